/*
 * Base for the library's dialogs: the single-argument constructor applies the common_dialog theme,
 * and onCreate inflates the layout from getLayoutId and then calls bindViews.
 */
package com.dorrenor.widget.dialog.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.dorrenor.widget.R;

public abstract class BaseDialog extends Dialog {
    public BaseDialog(@NonNull Context context) {
        this(context, R.style.common_dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating with a null parent drops the layout params of the root element in the layout
        // file, so the explicit MATCH_PARENT params set the content size.
        setContentView(LayoutInflater.from(getContext()).inflate(getLayoutId(), null), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // bindViews runs only after setContentView, so findViewById in a subclass finds the
        // inflated views.
        bindViews();
    }

    protected abstract int getLayoutId();

    public BaseDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    public abstract void bindViews();
}
