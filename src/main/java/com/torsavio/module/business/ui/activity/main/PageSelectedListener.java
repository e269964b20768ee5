package com.torsavio.module.business.ui.activity.main;

/**
 * Notified when a page of the main screen is selected.
 */
public interface PageSelectedListener {

    /**
     * Called when a page is selected
     *
     * @param page Selected page index
     */
    void onPageSelected(int page);
}
