package com.torsavio.module.business.ui.dialog

import android.content.Context
import android.view.View
import com.dorrenor.widget.dialog.base.BaseDialog
import com.torsavio.module.business.R

/**
 * Asks the driver to allow the floating window. Confirm closes the dialog and runs the confirm
 * listener; cancel and close only close it.
 */
class GrantPermissionDialog(context: Context) : BaseDialog(context) {

    var confirmListener: (() -> Unit)? = null

    fun setOnConfirmListener(listener: () -> Unit) {
        confirmListener = listener
    }

    override fun getLayoutId(): Int = R.layout.dialog_grant_permission

    override fun bindViews() {
        findViewById<View>(R.id.tv_grant_confirm)!!.setOnClickListener(GrantPermissionConfirmListener(this))
        findViewById<View>(R.id.tv_grant_cancel)!!.setOnClickListener(GrantPermissionCancelListener(this))
        findViewById<View>(R.id.tv_grant_close)!!.setOnClickListener(GrantPermissionCloseListener(this))
    }
}
