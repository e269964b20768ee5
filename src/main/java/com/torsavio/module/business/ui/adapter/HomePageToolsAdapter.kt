package com.torsavio.module.business.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.torsavio.module.basecommon.response.driver.QueryToolsResponse
import com.torsavio.module.business.R

/** The home screen's tools grid: one named cell per tool. */
class HomePageToolsAdapter :
    BaseQuickAdapter<QueryToolsResponse, BaseViewHolder>(R.layout.item_home_tool) {

    override fun convert(holder: BaseViewHolder, item: QueryToolsResponse) {
        holder.setText(R.id.tv_tool_name, item.name ?: "")
    }
}
