/*
 * Shows a dialog with a title, a message and positive and negative buttons, set up either through
 * its setters or through TitleMsgDialogBuilder, whose build copies each collected field onto a new
 * dialog. BaseDialog inflates dialog_title_msg in onCreate and then calls bindViews, which reads
 * the stored fields once, so setters called after the dialog is first shown do not change its
 * views. Each button click is debounced, dismisses the dialog and then hands callbackData and the
 * dialog to the matching listener.
 */
package com.dorrenor.widget.dialog;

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

public class TitleMsgDialog extends BaseDialog {
    /**
     * callbackData is never shown; it is passed unchanged to whichever listener fires, and it is
     * null if never set.
     */
    private String title, message, positiveText, negativeText, callbackData;
    private OnPositiveClickListener positiveListener;
    private OnNegativeClickListener negativeListener;

    private boolean hideNegative;
    /**
     * Zero means "not set" for every color here: bindViews skips setTextColor at 0, so a fully
     * transparent color of value 0 cannot be applied and the layout color stays.
     */
    private int titleColor, messageColor, positiveTextColor, negativeTextColor;

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_title_msg;
    }

    public TitleMsgDialog(Context context) {
        super(context);
    }

    public void setCallbackData(String callbackData) {
        this.callbackData = callbackData;
    }

    @Override
    public void bindViews() {
        TextView titleView = findViewById(R.id.tv_title);
        TextView messageView = findViewById(R.id.tv_message);
        Button positiveButton = findViewById(R.id.btn_positive);
        Button negativeButton = findViewById(R.id.btn_negative);
        View negativeBtnContainer = findViewById(R.id.lin_btn);

        // A null or empty title or message leaves the layout's own text; otherwise the string is
        // parsed as HTML, so "<b>Save?</b>" shows bold and a literal "<" must be escaped.
        if (titleView != null && !TextUtils.isEmpty(title)) titleView.setText(Html.fromHtml(title));
        if (titleView != null && titleColor != 0) titleView.setTextColor(titleColor);

        if (messageView != null && !TextUtils.isEmpty(message)) messageView.setText(Html.fromHtml(message));
        if (messageView != null && messageColor != 0) messageView.setTextColor(messageColor);

        // Button labels are set as plain text, unlike the title and message, so tags in them are
        // shown as written.
        if (positiveButton != null && !TextUtils.isEmpty(positiveText)) positiveButton.setText(positiveText);
        if (positiveButton != null && positiveTextColor != 0) positiveButton.setTextColor(positiveTextColor);

        if (negativeButton != null && !TextUtils.isEmpty(negativeText)) negativeButton.setText(negativeText);
        if (negativeButton != null && negativeTextColor != 0) negativeButton.setTextColor(negativeTextColor);

        // Dismissal runs before the listener, so the listener always receives a dialog that is
        // already dismissed; with no listener set, the click only dismisses.
        if (positiveButton != null) positiveButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View view) {
                TitleMsgDialog.this.dismiss();
                if (positiveListener != null) positiveListener.onClick(callbackData, TitleMsgDialog.this);
            }
        });

        if (negativeButton != null) {
            // The button and the lin_btn view are shown or hidden together; when the layout has no
            // negative button, neither is changed and no negative listener is attached.
            negativeButton.setVisibility(hideNegative ? View.GONE : View.VISIBLE);
            negativeBtnContainer.setVisibility(hideNegative ? View.GONE : View.VISIBLE);
            negativeButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View view) {
                    TitleMsgDialog.this.dismiss();
                    if (negativeListener != null) negativeListener.onClick(callbackData, TitleMsgDialog.this);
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

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTitleColor(@ColorInt int titleColor) {
        this.titleColor = titleColor;
    }

    /**
     * Collects the same settings as the dialog's setters and applies them in build; cancelable
     * starts as true and hideNegative starts as false.
     */
    public static class TitleMsgDialogBuilder {
        private String title, message, positiveText, negativeText, callbackData;
        private OnPositiveClickListener positiveListener;
        private OnNegativeClickListener negativeListener;
        private boolean hideNegative, cancelable = true;
        private int titleColor, messageColor, positiveColor, negativeColor;

        private Context context;

        public TitleMsgDialogBuilder(Context context) {
            this.context = context;
        }

        public TitleMsgDialogBuilder setCallbackData(String data) {
            this.callbackData = data;
            return this;
        }

        public TitleMsgDialogBuilder setNegativeText(String nText) {
            this.negativeText = nText;
            return this;
        }

        public TitleMsgDialogBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public TitleMsgDialogBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public TitleMsgDialogBuilder setPositiveText(String pText) {
            this.positiveText = pText;
            return this;
        }

        public TitleMsgDialogBuilder setNegativeTextColor(@ColorInt int nColor) {
            this.negativeColor = nColor;
            return this;
        }

        public TitleMsgDialogBuilder setTitleColor(@ColorInt int tColor) {
            this.titleColor = tColor;
            return this;
        }

        public TitleMsgDialogBuilder setMessageColor(@ColorInt int mColor) {
            this.messageColor = mColor;
            return this;
        }

        public TitleMsgDialogBuilder setPositiveTextColor(@ColorInt int pColor) {
            this.positiveColor = pColor;
            return this;
        }

        /**
         * Each call builds and shows a new dialog, so calling show twice on one builder gives two
         * separate dialogs.
         */
        public TitleMsgDialog show() {
            TitleMsgDialog dialog = build();
            dialog.show();
            return dialog;
        }

        public TitleMsgDialogBuilder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * Hiding can only be turned on from the builder; there is no builder call that sets it
         * back to false.
         */
        public TitleMsgDialogBuilder hideNegativeButton() {
            this.hideNegative = true;
            return this;
        }

        public TitleMsgDialogBuilder setOnPositiveClickListener(OnPositiveClickListener listener) {
            this.positiveListener = listener;
            return this;
        }

        public TitleMsgDialogBuilder setOnNegativeClickListener(OnNegativeClickListener listener) {
            this.negativeListener = listener;
            return this;
        }

        /**
         * The one cancelable flag controls both back-key cancellation and dismissal by touching
         * outside the window.
         */
        public TitleMsgDialog build() {
            TitleMsgDialog dialog = new TitleMsgDialog(context);
            dialog.setCallbackData(this.callbackData);
            dialog.setTitle(this.title);
            dialog.setMessage(this.message);
            dialog.setTitleColor(this.titleColor);
            dialog.setMessageColor(this.messageColor);
            dialog.setPositiveText(this.positiveText);
            dialog.setPositiveTextColor(this.positiveColor);
            dialog.setNegativeText(this.negativeText);
            dialog.setNegativeTextColor(this.negativeColor);
            dialog.setHideNegative(this.hideNegative);
            dialog.setOnPositiveClickListener(this.positiveListener);
            dialog.setOnNegativeClickListener(this.negativeListener);
            dialog.setCancelable(this.cancelable);
            dialog.setCanceledOnTouchOutside(this.cancelable);
            return dialog;
        }
    }


    /**
     * Called after the dialog has dismissed itself, with the string from setCallbackData.
     */
    public interface OnNegativeClickListener {
        void onClick(String callbackData, TitleMsgDialog dialog);
    }

    public interface OnPositiveClickListener {
        void onClick(String callbackData, TitleMsgDialog dialog);
    }
}
