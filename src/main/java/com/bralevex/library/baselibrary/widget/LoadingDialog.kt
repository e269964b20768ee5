package com.bralevex.library.baselibrary.widget

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import com.talrivan.driver.R

/** Spinner shown while a request runs; it cannot be cancelled by the user. */
class LoadingDialog(context: Context) : Dialog(context) {

    /**
     * Neither a back press nor an outside tap closes it, so the caller must dismiss it.
     */
    init {
        setCancelable(false)
        setCanceledOnTouchOutside(false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_loading_core)
        // Removes the window's default frame so only the layout shows.
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }
}
