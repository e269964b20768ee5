/*
 * Supplies a pager with bill list fragments and their tab titles. setData replaces both at once
 * and notifies the pager, while getCount follows the fragment list alone.
 */
package com.dorrenor.module.personmodule.adapter;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.dorrenor.module.personmodule.fragments.BillListFragment;

import java.util.ArrayList;
import java.util.List;

public class WalletFragmentPagerAdapter extends FragmentStatePagerAdapter {

    public WalletFragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Holds copies of the list passed to setData, so the caller's list can change later without
     * changing the pages.
     */
    List<BillListFragment> fragments = new ArrayList<>();
    String[] titles;

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        // Titles may be shorter than the fragment list, and a position past their end gets an
        // empty title. titles stays null until setData runs, while getCount is still 0.
        if(titles.length > position) {
            return titles[position];
        }
        else {
            return "";
        }
    }

    public void setData(List<BillListFragment> fragments, String[] titles) {
        this.fragments.clear();
        this.fragments.addAll(fragments);
        this.titles = titles;
        notifyDataSetChanged();
    }
}
