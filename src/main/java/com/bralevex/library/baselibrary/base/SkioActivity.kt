package com.bralevex.library.baselibrary.base

import androidx.appcompat.app.AppCompatActivity
import com.bralevex.library.baselibrary.widget.LoadingDialog

/** The app's base activity: owns the loading dialog. */
open class SkioActivity : AppCompatActivity() {
    private var loadingDialog: LoadingDialog? = null

    /** Shows the loading dialog once; repeated calls while it shows do nothing. */
    fun showLoadingDialog() {
        // A dialog cannot be shown on a finishing or destroyed activity.
        if (isFinishing || isDestroyed) return
        val dialog = loadingDialog ?: LoadingDialog(this).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroy() {
        dismissLoading()
        // Released so the destroyed activity's dialog is not kept around.
        loadingDialog = null
        super.onDestroy()
    }
}
