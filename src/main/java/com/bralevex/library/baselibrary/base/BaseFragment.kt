/*
 * A fragment base that records the context it is attached to and shows one reusable LoadingDialog
 * over its host activity. The dialog is hidden when the fragment's view is destroyed and dropped
 * on detach.
 */
package com.bralevex.library.baselibrary.base

import android.content.Context
import androidx.fragment.app.Fragment
import com.bralevex.library.baselibrary.widget.LoadingDialog

/** Base fragment: keeps its host context in [mContext] and owns a loading dialog. */
open class BaseFragment : Fragment() {
    protected lateinit var mContext: Context
    private var loadingDialog: LoadingDialog? = null

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mContext = context
    }

    fun showLoadingDialog() {
        // Nothing is shown when the fragment has no host activity or the host is finishing.
        val host = activity ?: return
        if (host.isFinishing) return
        // Created on first use and reused while the fragment stays attached.
        val dialog = loadingDialog ?: LoadingDialog(host).also { loadingDialog = it }
        if (!dialog.isShowing) dialog.show()
    }

    fun dismissLoading() {
        loadingDialog?.takeIf { it.isShowing }?.dismiss()
    }

    override fun onDestroyView() {
        dismissLoading()
        super.onDestroyView()
    }

    override fun onDetach() {
        // Dropped so that a fragment attached again builds a new dialog for its new activity.
        loadingDialog = null
        super.onDetach()
    }
}
