/*
 * Hosts two tab fragments in one container and switches between them. initFragments attaches one
 * fragment per tab, reusing any found under its tag, then reapplies the page stored in
 * MainPageState. onPageSelected, reached from tab clicks once registerListener has run, stores the
 * choice, shows the matching fragment, hides the other and recolors the tab labels. Positions in
 * pages and tabs line up, so position 0 is the events side and 1 the messages side.
 */
package com.torsavio.module.business.ui.view

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import com.torsavio.module.business.R
import com.torsavio.module.business.ui.activity.main.MainPageState
import com.torsavio.module.business.ui.activity.main.PageSelectedListener
import com.torsavio.module.business.ui.fragments.HomePageActivityFragment
import com.torsavio.module.business.ui.fragments.HomePageMsgFragment
import com.torsavio.module.business.ui.fragments.MessagePageFragment
import kotlinx.android.synthetic.main.view_main_card.view.*

/**
 * The home card: an events tab ([MainPageState.TAB_HOME]) and a messages tab
 * ([MainPageState.TAB_MESSAGES]), each a fragment in the card's container. The selected tab is
 * kept in [MainPageState].
 */
class MainCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs), PageSelectedListener {

    // Null until initFragments; until then onPageSelected only stores the page.
    private var fragmentManager: FragmentManager? = null
    private val pages = arrayOfNulls<MessagePageFragment>(2)
    private val tabs: Array<TextView>

    init {
        orientation = VERTICAL
        LayoutInflater.from(context).inflate(R.layout.view_main_card, this, true)
        tabs = arrayOf(tv_card_tab_event, tv_card_tab_message)
    }

    /** Adds both tab fragments (or takes back those restored with the activity). */
    fun initFragments(fm: FragmentManager) {
        fragmentManager = fm
        val transaction = fm.beginTransaction()
        // Fresh fragments are built on each call but added only when the tag finds none, so
        // fragments restored with the activity are not stacked twice.
        listOf(HomePageActivityFragment(), HomePageMsgFragment()).forEachIndexed { index, created ->
            val tag = "main_card_$index"
            val page = fm.findFragmentByTag(tag) as? MessagePageFragment
            pages[index] = page ?: created.also { transaction.add(R.id.fl_card_container, it, tag) }
        }
        // Committed now so the fragments exist before onPageSelected hides and shows them.
        transaction.commitNowAllowingStateLoss()
        onPageSelected(MainPageState.INSTANCE.getCurrentPage())
    }

    fun registerListener() {
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { onPageSelected(index) } }
    }

    /** Reloads both tabs. */
    fun refresh() {
        pages.forEach { it?.refresh() }
    }

    override fun onPageSelected(page: Int) {
        // Anything but TAB_MESSAGES falls back to TAB_HOME, and the result is compared directly
        // with array positions.
        val selected = if (page == MainPageState.TAB_MESSAGES) page else MainPageState.TAB_HOME
        MainPageState.INSTANCE.setCurrentPage(selected)
        val fm = fragmentManager ?: return
        val transaction = fm.beginTransaction()
        pages.forEachIndexed { index, fragment ->
            fragment?.let { if (index == selected) transaction.show(it) else transaction.hide(it) }
            tabs[index].setTextColor(if (index == selected) Color.parseColor("#2F7CF6") else Color.parseColor("#666666"))
        }
        transaction.commitAllowingStateLoss()
    }
}
