package com.torsavio.module.business.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.module.LoadMoreModule
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.fenrano.api.DateUtil
import com.torsavio.module.basecommon.response.driver.EventMessage
import com.torsavio.module.basecommon.response.driver.SystemMessage
import com.torsavio.module.business.R

/**
 * Rows of messages and events: title, summary and time, paged by its load-more module. With
 * [openOnClick] a row opens its message itself (through MessageRouter); otherwise the list's
 * item click listener does.
 */
class MessageListAdapter(private val openOnClick: Boolean = false) :
    BaseQuickAdapter<EventMessage, BaseViewHolder>(R.layout.item_home_message), LoadMoreModule {

    override fun convert(holder: BaseViewHolder, item: EventMessage) {
        holder.setText(R.id.tv_msg_title, item.title ?: "")
            .setText(R.id.tv_msg_summary, item.summary ?: "")
            .setText(R.id.tv_msg_time, item.messageTime?.let { DateUtil.formatTime(it) } ?: "")
        if (openOnClick) holder.itemView.setOnClickListener(MessageRowClickListener(this, item))
    }

    companion object {
        /** A system message as a routable row: its content is the summary, its date the time. */
        @JvmStatic
        fun fromSystem(message: SystemMessage) = EventMessage(
            messageNo = message.messageNo,
            title = message.title,
            summary = message.msgContent,
            contextType = message.contextType,
            context = message.context,
            messageTime = message.msgDate
        )
    }
}
