package com.torsavio.module.business.ui.fragments

import android.os.Bundle
import android.view.View
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.response.driver.EventMessage

/** The messages screen's events, page by page; a row opens its event. */
class EventMsgFragment : MessagePageFragment() {

    override val paged = true
    override val pageSize = 20

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.setOnItemClickListener(EventItemClickListener(this))
        super.onViewCreated(view, savedInstanceState)
    }

    override fun load(page: Int, onLoaded: (List<EventMessage>?) -> Unit) {
        LxHttpUtil.exec(lxApi.getEventList(page, pageSize), this,
            { onLoaded(it?.list.orEmpty()) }, { onLoaded(null) }, { onLoaded(null) })
    }
}
