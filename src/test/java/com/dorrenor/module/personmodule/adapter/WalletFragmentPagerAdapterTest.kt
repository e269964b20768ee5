/*
 * Checks that WalletFragmentPagerAdapter counts its pages by the fragments, not by the titles, and
 * that any page beyond the end of the title array reads an empty title.
 */
package com.dorrenor.module.personmodule.adapter

import androidx.fragment.app.FragmentActivity
import com.dorrenor.module.personmodule.fragments.BillListFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WalletFragmentPagerAdapterTest {
    @Test
    fun aPageWithoutATitleGetsAnEmptyOne() {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val adapter = WalletFragmentPagerAdapter(activity.supportFragmentManager)
        // Two fragments but one title: index 1 has no title and reads as an empty string.
        adapter.setData(listOf(BillListFragment.newInstance(0), BillListFragment.newInstance(1)), arrayOf("全部"))
        assertEquals(2, adapter.count)
        assertEquals(listOf("全部", ""), (0..1).map { adapter.getPageTitle(it) })
    }
}
