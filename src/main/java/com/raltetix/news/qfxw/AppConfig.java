package com.raltetix.news.qfxw;

/**
 * App-wide state shared between screens.
 */
public class AppConfig {

    /** State of the list pages; reset to 0 whenever a list page is selected. */
    public static int listPageState = 0;
}
