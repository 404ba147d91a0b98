package com.raltetix.news.qfxw.activity.base;

import android.support.v4.app.FragmentActivity;

/**
 * Base of the app's screens: holds the theme colour and the swipe-back flag.
 */
public class BaseNewActivity extends FragmentActivity {

    /** The app's theme colour, as Color.parseColor reads it. */
    protected String themeColor = "#e76414";

    /** There is no swipe gesture here; the flag is only kept. */
    protected boolean swipeBackEnable = true;

    public void setSwipeBackEnable(boolean enable) {
        swipeBackEnable = enable;
    }
}
