package com.torsavio.module.business.ui.fragments

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.torsavio.module.basecommon.base.BaseKoinFragment
import com.torsavio.module.basecommon.response.driver.EventMessage
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.adapter.MessageListAdapter

/**
 * A list of messages or events. On the home card it shows the first [pageSize] rows; on the
 * messages screen ([paged]) it loads the next page when scrolled to the end.
 */
abstract class MessagePageFragment : BaseKoinFragment() {

    protected val adapter by lazy { createAdapter() }
    protected open val paged = false
    protected open val pageSize = 3
    private var page = 1

    protected open fun createAdapter() = MessageListAdapter()

    /** Requests page [page] (from 1); [onLoaded] gets its rows, or null when the request failed. */
    protected abstract fun load(page: Int, onLoaded: (List<EventMessage>?) -> Unit)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        RecyclerView(inflater.context).apply {
            layoutManager = LinearLayoutManager(inflater.context)
            adapter = this@MessagePageFragment.adapter
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        adapter.setEmptyView(TextView(view.context).apply {
            setText(R.string.home_no_message)
            gravity = Gravity.CENTER
            setPadding(0, 48, 0, 48)
        })
        if (paged) adapter.loadMoreModule.setOnLoadMoreListener { request(page + 1) }
        refresh()
    }

    /** Loads the first page again. */
    fun refresh() {
        if (view != null) request(1)
    }

    private fun request(target: Int) {
        load(target) { list ->
            if (list == null) {
                if (target > 1) adapter.loadMoreModule.loadMoreFail()
                return@load
            }
            page = target
            if (target == 1) adapter.setList(list) else adapter.addData(list)
            if (list.size < pageSize) adapter.loadMoreModule.loadMoreEnd() else adapter.loadMoreModule.loadMoreComplete()
        }
    }
}
