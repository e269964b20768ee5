/*
 * Shows an alert with a message and positive and negative buttons, built either directly with
 * setters or through SkioAlertDialogBuilder, whose build copies its fields onto a new dialog. On
 * first show, BaseDialog inflates dialog_alert and calls bindViews, which applies the stored text,
 * colors and visibility once and attaches debounced click handlers. A click dismisses the dialog
 * and then passes callbackData and the dialog to the positive or negative listener, if set.
 */
package com.dorrenor.widget.dialog.loading;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.ColorInt;

import com.dorrenor.widget.R;
import com.dorrenor.widget.base.DebouncedClickListener;
import com.dorrenor.widget.dialog.base.BaseDialog;

public class SkioAlertDialog extends BaseDialog {
    /**
     * callbackData is only handed back to the listeners; it does not appear anywhere in the
     * layout.
     */
    private String message, positiveText, negativeText, callbackData;
    private OnPositiveClickListener positiveListener;
    private OnNegativeClickListener negativeListener;

    private boolean hideNegative;
    /**
     * A color of 0 counts as unset and leaves the layout's color, because bindViews applies only
     * nonzero values.
     */
    private int messageColor, positiveTextColor, negativeTextColor;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_alert;
    }

    public SkioAlertDialog(Context context) {
        super(context);
    }

    @Override
    public void bindViews() {
        TextView messageView = findViewById(R.id.tv_message);
        Button positiveButton = findViewById(R.id.btn_positive);
        Button negativeButton = findViewById(R.id.btn_negative);
        View negativeBtnContainer = findViewById(R.id.lin_btn);

        // The message is parsed as HTML when it is non-empty, so markup such as "<br>" breaks
        // lines; a null or empty message keeps the layout text.
        if (messageView != null && !TextUtils.isEmpty(message)) messageView.setText(Html.fromHtml(message));
        if (messageView != null && messageColor != 0) messageView.setTextColor(messageColor);

        // Button labels go in as plain text, and a null or empty label keeps the layout's default.
        if (positiveButton != null && !TextUtils.isEmpty(positiveText)) positiveButton.setText(positiveText);
        if (positiveButton != null && positiveTextColor != 0) positiveButton.setTextColor(positiveTextColor);

        if (negativeButton != null && !TextUtils.isEmpty(negativeText)) negativeButton.setText(negativeText);
        if (negativeButton != null && negativeTextColor != 0) negativeButton.setTextColor(negativeTextColor);

        // Each button gets its own DebouncedClickListener, so the 500 ms window is tracked per
        // button, not shared between them.
        if (positiveButton != null) positiveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                // The dialog is dismissed before the listener runs, and a missing listener makes
                // the click only dismiss.
                SkioAlertDialog.this.dismiss();
                if (positiveListener != null) positiveListener.onClick(callbackData, SkioAlertDialog.this);
            }
        });

        if (negativeButton != null) {
            // Hiding affects both the negative button and the lin_btn view; if the layout lacks
            // the negative button, this whole block is skipped.
            negativeButton.setVisibility(hideNegative ? View.GONE : View.VISIBLE);
            negativeBtnContainer.setVisibility(hideNegative ? View.GONE : View.VISIBLE);
            negativeButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    SkioAlertDialog.this.dismiss();
                    if (negativeListener != null) negativeListener.onClick(callbackData, SkioAlertDialog.this);
                }
            });
        }
    }

    public void setNegativeTextColor(@ColorInt int negativeTextColor) {
        this.negativeTextColor = negativeTextColor;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setNegativeText(String negativeText) {
        this.negativeText = negativeText;
    }

    public void setMessageColor(@ColorInt int messageColor) {
        this.messageColor = messageColor;
    }

    public void setPositiveTextColor(@ColorInt int positiveTextColor) {
        this.positiveTextColor = positiveTextColor;
    }

    public void setHideNegative(boolean hideNegative) {
        this.hideNegative = hideNegative;
    }

    public void setPositiveText(String positiveText) {
        this.positiveText = positiveText;
    }

    public void setOnPositiveClickListener(OnPositiveClickListener listener) {
        this.positiveListener = listener;
    }

    public void setOnNegativeClickListener(OnNegativeClickListener listener) {
        this.negativeListener = listener;
    }


    public void setCallbackData(String callbackData) {
        this.callbackData = callbackData;
    }

    /**
     * Holds the alert's settings until build; cancelable defaults to true, and the colors default
     * to 0, which means the layout's colors are kept.
     */
    public static class SkioAlertDialogBuilder {
        private String message, positiveText, negativeText, callbackData;
        private OnPositiveClickListener positiveListener;
        private OnNegativeClickListener negativeListener;
        private boolean hideNegative, cancelable = true;
        private int messageColor, positiveColor, negativeColor;

        private Context context;

        public SkioAlertDialogBuilder(Context context) {
            this.context = context;
        }

        public SkioAlertDialogBuilder setNegativeText(String nText) {
            this.negativeText = nText;
            return this;
        }

        public SkioAlertDialogBuilder setCallbackData(String data) {
            this.callbackData = data;
            return this;
        }

        public SkioAlertDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public SkioAlertDialogBuilder setPositiveText(String pText) {
            this.positiveText = pText;
            return this;
        }

        public SkioAlertDialogBuilder setNegativeTextColor(@ColorInt int nColor) {
            this.negativeColor = nColor;
            return this;
        }

        public SkioAlertDialogBuilder setMessageColor(@ColorInt int mColor) {
            this.messageColor = mColor;
            return this;
        }

        public SkioAlertDialogBuilder setPositiveTextColor(@ColorInt int pColor) {
            this.positiveColor = pColor;
            return this;
        }

        /**
         * Builds a new dialog and shows it right away, which triggers onCreate and bindViews; the
         * same dialog is returned for later dismiss calls.
         */
        public SkioAlertDialog show() {
            SkioAlertDialog skioAlertDialog = build();
            skioAlertDialog.show();
            return skioAlertDialog;
        }

        public SkioAlertDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * There is no builder call that turns hiding back off once it has been turned on.
         */
        public SkioAlertDialogBuilder hideNegativeButton() {
            this.hideNegative = true;
            return this;
        }

        public SkioAlertDialogBuilder setOnPositiveClickListener(OnPositiveClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public SkioAlertDialogBuilder setOnNegativeClickListener(OnNegativeClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * Every builder field is copied before return, so the returned dialog can be shown later
         * with the same result as calling show.
         */
        public SkioAlertDialog build() {
            SkioAlertDialog skioAlertDialog = new SkioAlertDialog(context);
            skioAlertDialog.setCallbackData(this.callbackData);
            skioAlertDialog.setMessage(this.message);
            skioAlertDialog.setMessageColor(this.messageColor);
            skioAlertDialog.setPositiveText(this.positiveText);
            skioAlertDialog.setPositiveTextColor(this.positiveColor);
            skioAlertDialog.setNegativeText(this.negativeText);
            skioAlertDialog.setNegativeTextColor(this.negativeColor);
            skioAlertDialog.setHideNegative(this.hideNegative);
            skioAlertDialog.setOnPositiveClickListener(this.positiveListener);
            skioAlertDialog.setOnNegativeClickListener(this.negativeListener);
            // The single cancelable flag drives both the back key and touches outside the dialog.
            skioAlertDialog.setCancelable(this.cancelable);
            skioAlertDialog.setCanceledOnTouchOutside(this.cancelable);
            return skioAlertDialog;
        }

    }

    /**
     * Receives the callbackData set on the dialog, or null, after the dialog has dismissed itself.
     */
    public interface OnNegativeClickListener {
        void onClick(String callbackData, SkioAlertDialog dialog);
    }

    public interface OnPositiveClickListener {
        void onClick(String callbackData, SkioAlertDialog skioAlertDialog);
    }

}
