package com.torsavio.module.business.ui.fragments

import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.bralevex.library.util.app.ActivityLifecycleManager
import com.fenrano.api.MessageRouter
import com.torsavio.module.basecommon.response.driver.EventMessage
import com.torsavio.module.business.ui.adapter.MessageListAdapter

/** The messages screen's system notifications, page by page; each row opens itself. */
class SystemMsgFragment : MessagePageFragment() {

    /**
     * Rows arrive page by page, pageSize at a time.
     */
    override val paged = true
    override val pageSize = 20

    override fun createAdapter() = MessageListAdapter(openOnClick = true)

    override fun load(page: Int, onLoaded: (List<EventMessage>?) -> Unit) {
        // The two failure callbacks both report null, while a success without a list reports an
        // empty one, so the caller can tell a failed load from an empty page.
        LxHttpUtil.exec(lxApi.getMessageList(page, pageSize), this,
            { onLoaded(it?.list.orEmpty().map(MessageListAdapter::fromSystem)) }, { onLoaded(null) }, { onLoaded(null) })
    }

    companion object {
        /**
         * Opens a home tool from the top screen: [appCode] says how, as a message's context type
         * (0 detail, 1 URL, 2 page code), and [skipId] what.
         */
        @JvmStatic
        fun openTool(appCode: Int?, skipId: String?) {
            // With no activity on top, the tool is not opened.
            val activity = ActivityLifecycleManager.getActivityStack().peek() ?: return
            // skipId serves both as the message number and as the context that the type is applied
            // to.
            MessageRouter.dispatchEvent(
                EventMessage(messageNo = skipId, contextType = appCode, context = skipId), activity
            )
        }
    }
}
