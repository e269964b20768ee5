package com.torsavio.module.business.ui.activity

import android.graphics.Color
import android.widget.TextView
import com.alibaba.android.arouter.facade.annotation.Route
import com.bralevex.library.baselibrary.base.BaseFullScreenActivity
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.fragments.EventMsgFragment
import com.torsavio.module.business.ui.fragments.SystemMsgFragment
import kotlinx.android.synthetic.main.activity_messages.*

/**
 * The messages screen: events and notifications, each a paged list. KEY_GOTO_NOTIFICATION opens
 * the notifications tab. Leaving answers RESULT_OK: the messages have been seen.
 */
@Route(path = "/app/messages")
class MessagesActivity : BaseFullScreenActivity() {

    companion object {
        const val KEY_GOTO_NOTIFICATION = "KEY_GOTO_NOTIFICATION"
        private const val TAB_EVENT = 0
        private const val TAB_NOTICE = 1
    }

    private lateinit var tabs: Array<TextView>

    override fun getLayoutId(): Int = R.layout.activity_messages

    override fun getBarTitle(): String? = getString(R.string.home_messages_title)

    override fun initView() {
        tabs = arrayOf(tv_messages_tab_event, tv_messages_tab_notice)
        val fm = supportFragmentManager
        if (fm.findFragmentByTag("tab_$TAB_EVENT") == null) {
            fm.beginTransaction()
                .add(R.id.fl_messages_container, EventMsgFragment(), "tab_$TAB_EVENT")
                .add(R.id.fl_messages_container, SystemMsgFragment(), "tab_$TAB_NOTICE")
                .commitNow()
        }
        select(if (intent.getBooleanExtra(KEY_GOTO_NOTIFICATION, false)) TAB_NOTICE else TAB_EVENT)
    }

    override fun registerListener() {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { select(index) } }
    }

    private fun select(tab: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        tabs.indices.forEach { index ->
            supportFragmentManager.findFragmentByTag("tab_$index")?.let {
                if (index == tab) transaction.show(it) else transaction.hide(it)
            }
            tabs[index].setTextColor(Color.parseColor(if (index == tab) "#2F7CF6" else "#666666"))
        }
        transaction.commitAllowingStateLoss()
    }

    override fun finish() {
        setResult(RESULT_OK)
        super.finish()
    }
}
