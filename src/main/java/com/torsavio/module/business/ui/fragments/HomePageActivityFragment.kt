package com.torsavio.module.business.ui.fragments

import android.os.Bundle
import android.view.View
import com.bralevex.library.baselibrary.http.LxHttpUtil
import com.torsavio.module.basecommon.response.driver.EventMessage

/** The home card's latest events (activities); a row opens its event. */
class HomePageActivityFragment : MessagePageFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.setOnItemClickListener(HomeEventItemClickListener(this))
        super.onViewCreated(view, savedInstanceState)
    }

    override fun load(page: Int, onLoaded: (List<EventMessage>?) -> Unit) {
        LxHttpUtil.exec(lxApi.getEventList(page, pageSize), this,
            { onLoaded(it?.list.orEmpty()) }, { onLoaded(null) }, { onLoaded(null) })
    }
}
