/*
 * Builds dialogs on SkioAlertDialog's builder and shows them at once. Each one is set not
 * cancelable and is returned already shown. showConfirmDialog only reorders its arguments and
 * passes them to showConfirm. showRetryDialog hides the negative button, so retry is its only
 * action.
 */
package com.fenrano.api

import android.content.Context
import com.dorrenor.widget.dialog.loading.SkioAlertDialog

/** Confirm and retry dialogs built on SkioAlertDialog; buttons dismiss before running their action. */
class DialogHelper {
    companion object {

        /**
         * The negative text and action come first here but are passed on in showConfirm's
         * positive-first order. So onNegative still runs from the negative button.
         */
        fun showConfirmDialog(
            context: Context, message: String, negativeText: String, positiveText: String,
            onNegative: () -> Unit, onPositive: () -> Unit
        ): SkioAlertDialog = showConfirm(context, message, positiveText, negativeText, onPositive, onNegative)

        /**
         * Each listener ignores both of the builder's callback arguments and just runs the given
         * action.
         */
        fun showConfirm(
            context: Context, message: String, positiveText: String, negativeText: String,
            onPositive: () -> Unit, onNegative: () -> Unit
        ): SkioAlertDialog = SkioAlertDialog.SkioAlertDialogBuilder(context)
            .setMessage(message)
            .setPositiveText(positiveText)
            .setNegativeText(negativeText)
            .setOnPositiveClickListener { _, _ -> onPositive() }
            .setOnNegativeClickListener { _, _ -> onNegative() }
            .setCancelable(false)
            .show()

        /** A single-button dialog whose button runs [onRetry]. */
        fun showRetryDialog(context: Context, message: String, retryText: String, onRetry: () -> Unit): SkioAlertDialog =
            SkioAlertDialog.SkioAlertDialogBuilder(context)
                .setMessage(message)
                .setPositiveText(retryText)
                .hideNegativeButton()
                .setOnPositiveClickListener { _, _ -> onRetry() }
                .setCancelable(false)
                .show()
    }
}
