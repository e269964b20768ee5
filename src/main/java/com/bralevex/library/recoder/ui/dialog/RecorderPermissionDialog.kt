package com.bralevex.library.recoder.ui.dialog

import android.app.AlertDialog
import android.content.Context
import com.torsavio.module.business.R

/**
 * Tells the driver that trips are recorded and the microphone permission is needed; the positive
 * button runs the listener (usually: open the app's settings).
 */
class RecorderPermissionDialog private constructor(private val dialog: AlertDialog) {

    fun show() = dialog.show()

    fun dismiss() = dialog.dismiss()

    class Builder(private val context: Context) {
        private var canCancel = false
        private var listener: (() -> Unit)? = null

        fun setCanCancel(canCancel: Boolean) = apply { this.canCancel = canCancel }

        fun setListener(listener: () -> Unit) = apply { this.listener = listener }

        fun build(): RecorderPermissionDialog {
            val dialog = AlertDialog.Builder(context)
                .setTitle(R.string.str_recorder_permission_title)
                .setMessage(R.string.str_desc_of_recorder_permission)
                .setPositiveButton(R.string.str_recorder_permission_go) { _, _ -> listener?.invoke() }
                .setCancelable(canCancel)
                .create()
            dialog.setCanceledOnTouchOutside(canCancel)
            return RecorderPermissionDialog(dialog)
        }
    }
}
