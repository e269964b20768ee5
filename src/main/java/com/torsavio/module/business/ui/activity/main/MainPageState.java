package com.torsavio.module.business.ui.activity.main;

/**
 * Holds the currently selected page of the main screen.
 */
public final class MainPageState {

    /**
     * Static, so every reference to this class shares one page value, whatever instance is used.
     */
    private static int currentPage;

    public final static int TAB_HOME = 0;

    public final static int TAB_MESSAGES = 1;

    // Private constructor to prevent instantiation
    private MainPageState() {
    }

    /**
     * Single shared instance, since the constructor is private.
     */
    public static final MainPageState INSTANCE = new MainPageState();



    /**
     * Set current page position
     *
     * @param page Page index
     */
    public final void setCurrentPage(int page) {
        currentPage = page;
    }

    /**
     * Get current page position
     *
     * @return Current page index
     */
    public final int getCurrentPage() {
        return currentPage;
    }

    /**
     * Get the pageIndex property
     *
     * @return Current page index
     */
    public final int getPageIndex() {
        // Reads the same field as getCurrentPage, so the two getters always agree.
        return currentPage;
    }

    /**
     * Set the pageIndex property
     *
     * @param pageIndex Page index to set
     */
    public final void setPageIndex(int pageIndex) {
        // Writes the same field as setCurrentPage; no range check is made against TAB_HOME or
        // TAB_MESSAGES.
        currentPage = pageIndex;
    }

}
