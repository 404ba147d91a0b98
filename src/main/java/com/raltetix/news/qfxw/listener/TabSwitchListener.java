package com.raltetix.news.qfxw.listener;

/**
 * Switches the main screen to a tab and hands the column to show to its home page.
 */
public interface TabSwitchListener {

    void setCurrentPage(int currentPageValue, int currentColumnId);
}
