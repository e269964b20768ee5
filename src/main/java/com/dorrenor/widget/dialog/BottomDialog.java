package com.dorrenor.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;

import com.dorrenor.widget.R;

/**
 * Dialog pinned to the bottom of the screen at full width; the caller supplies the content view.
 */
public class BottomDialog extends Dialog {

    public BottomDialog(@NonNull Context context) {
        super(context, R.style.common_dialog);
    }

    /**
     * Use this instead of setContentView. It also places the window at the bottom and makes it
     * full width.
     */
    public void setContentLayout(View view) {
        setContentView(view);
        Window window = getWindow();
        // Without a window the content is still set but not placed.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }
}
