package com.bralevex.library.permission

import android.content.pm.PackageManager
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity

/**
 * Asks for runtime permissions and answers through a small DSL:
 * `requestPermission(activity, perms) { onGranted { } ; onDenied { denied -> } }`.
 * Permissions already held answer at once; the rest are asked through a headless fragment.
 */
class PermissionManager private constructor() {

    class PermissionCallback {
        internal var granted: (() -> Unit)? = null
        internal var denied: ((List<String>) -> Unit)? = null

        fun onGranted(block: () -> Unit) {
            granted = block
        }

        /** [block] gets the permissions still denied. */
        fun onDenied(block: (List<String>) -> Unit) {
            denied = block
        }
    }

    fun requestPermission(activity: FragmentActivity, permissions: Array<String>, callback: PermissionCallback.() -> Unit) {
        val cb = PermissionCallback().apply(callback)
        val missing = permissions.filter {
            ContextCompat.checkSelfPermission(activity, it) != PackageManager.PERMISSION_GRANTED
        }
        if (missing.isEmpty()) {
            cb.granted?.invoke()
            return
        }
        val fragment = RequestFragment()
        fragment.permissions = missing.toTypedArray()
        fragment.callback = cb
        activity.supportFragmentManager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss()
    }

    /** Asks once when added, answers, and removes itself. */
    class RequestFragment : Fragment() {
        internal var permissions: Array<String> = emptyArray()
        internal var callback: PermissionCallback? = null

        override fun onCreate(savedInstanceState: Bundle?) {
            super.onCreate(savedInstanceState)
            // Recreated after process death without a caller to answer: just go away.
            if (callback == null) {
                parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
                return
            }
            @Suppress("DEPRECATION")
            requestPermissions(permissions, REQUEST_CODE)
        }

        @Deprecated("Deprecated in Java")
        override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
            if (requestCode != REQUEST_CODE) return
            val denied = permissions.filterIndexed { i, _ ->
                grantResults.getOrNull(i) != PackageManager.PERMISSION_GRANTED
            }
            val cb = callback
            callback = null
            parentFragmentManager.beginTransaction().remove(this).commitAllowingStateLoss()
            if (denied.isEmpty()) cb?.granted?.invoke() else cb?.denied?.invoke(denied)
        }
    }

    companion object {
        private const val TAG = "PermissionManager"
        private const val REQUEST_CODE = 0x5e
        private val lazyInstance by lazy { PermissionManager() }

        @JvmStatic
        fun getInstance(): PermissionManager = lazyInstance
    }
}
