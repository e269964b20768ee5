package com.fenrano.api

import android.content.Context
import androidx.fragment.app.Fragment
import com.bralevex.library.baselibrary.base.BaseApplication

/**
 * Never returns null. The application context has no activity theme and can't show dialogs.
 */
object ContextProvider {
    /** The fragment's context, or the application's once the fragment is detached. */
    @JvmStatic
    fun of(fragment: Fragment): Context = fragment.context ?: BaseApplication.getAppContext()
}
