/*
 * Shows one row per permission plus a next row, each wired to its own click listener.
 * refreshStates rebuilds the row texts whenever the screen resumes, a runtime request answers, or
 * the overlay callback fires, so a grant made in system settings appears on return. Next moves on
 * whether or not anything was granted.
 */
package com.torsavio.module.login

import android.Manifest
import android.content.pm.PackageManager
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.base.BaseFullScreenActivity
import com.fenrano.api.WindowPermissionUtil
import com.torsavio.module.business.R
import kotlinx.android.synthetic.main.activity_login_permission.*

/**
 * After login: lets the driver grant location, microphone and floating window one by one, then
 * go on to the home screen.
 */
@Route(path = "/login/permission")
class LoginPermissionActivity : BaseFullScreenActivity() {

    override fun getLayoutId(): Int = R.layout.activity_login_permission

    override fun getBarTitle(): String? = getString(R.string.home_permission_title)

    // Each listener holds this activity to call back into it.
    override fun registerListener() {
        tv_perm_location.setOnClickListener(LocationPermissionClickListener(this))
        tv_perm_audio.setOnClickListener(RecordPermissionClickListener(this))
        tv_perm_window.setOnClickListener(WindowPermissionClickListener(this))
        tv_perm_next.setOnClickListener(PermissionNextClickListener(this))
    }

    // Also covers coming back from a settings screen where a permission was changed.
    override fun onResume() {
        super.onResume()
        refreshStates()
    }

    // Location and microphone requests, codes 1 and 2, both land here; the code is not checked.
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        refreshStates()
    }

    /** Each row reads "granted" or "go grant" after its permission's state. */
    fun refreshStates() {
        showState(tv_perm_location, R.string.home_perm_location, granted(Manifest.permission.ACCESS_FINE_LOCATION))
        showState(tv_perm_audio, R.string.home_perm_audio, granted(Manifest.permission.RECORD_AUDIO))
        // The overlay grant is read through WindowPermissionUtil, since it is not a runtime
        // permission.
        showState(tv_perm_window, R.string.home_perm_window, WindowPermissionUtil.hasPermission(this))
    }

    /** Asks for the floating-window permission; the rows are redrawn when its screen returns. */
    fun requestWindowPermission() {
        WindowPermissionUtil.requestPermission(this, object : WindowPermissionUtil.PermissionCallback {
            override fun onResult() {
                refreshStates()
            }
        })
    }

    private fun granted(permission: String) =
        ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

    private fun showState(view: TextView, nameId: Int, granted: Boolean) {
        val state = getString(if (granted) R.string.home_perm_granted else R.string.home_go_grant)
        // Name and state are joined by two spaces.
        view.text = "${getString(nameId)}  $state"
    }
}
