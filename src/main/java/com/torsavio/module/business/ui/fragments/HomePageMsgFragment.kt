package com.torsavio.module.business.ui.fragments

import android.os.Bundle
import android.view.View
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.response.driver.EventMessage
import com.torsavio.module.business.ui.adapter.MessageListAdapter

/** The home card's latest system messages; a row opens its message. */
class HomePageMsgFragment : MessagePageFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.setOnItemClickListener(HomeMessageItemClickListener(this))
        super.onViewCreated(view, savedInstanceState)
    }

    override fun load(page: Int, onLoaded: (List<EventMessage>?) -> Unit) {
        LxHttpUtil.exec(lxApi.getMessageList(page, pageSize), this,
            { onLoaded(it?.list.orEmpty().map(MessageListAdapter::fromSystem)) }, { onLoaded(null) }, { onLoaded(null) })
    }
}
