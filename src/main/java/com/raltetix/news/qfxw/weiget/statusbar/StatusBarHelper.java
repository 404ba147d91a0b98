package com.raltetix.news.qfxw.weiget.statusbar;

import android.app.Activity;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

/**
 * Styles an activity's status bar: collect the settings, then init() applies them to the window.
 */
public class StatusBarHelper {

    private final Activity activity;
    private int statusBarColor = Color.BLACK;
    private boolean darkFont;
    private int titleBarId;
    private boolean fitsSystemWindows;

    private StatusBarHelper(Activity activity) {
        this.activity = activity;
    }

    public static StatusBarHelper with(Activity activity) {
        return new StatusBarHelper(activity);
    }

    /**
     * The colour, blended toward black by alpha (0 keeps it, 1 makes it black).
     */
    public StatusBarHelper statusBarColor(String color, float alpha) {
        statusBarColor = ColorUtils.blendARGB(Color.parseColor(color), Color.BLACK, alpha);
        return this;
    }

    public StatusBarHelper statusBarDarkFont(boolean darkFont) {
        this.darkFont = darkFont;
        return this;
    }

    /** The view that is to stay clear of the status bar. */
    public StatusBarHelper titleBar(int viewId) {
        titleBarId = viewId;
        return this;
    }

    public StatusBarHelper fitsSystemWindows(boolean fits) {
        fitsSystemWindows = fits;
        return this;
    }

    public void init() {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(statusBarColor);
        int flags = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
        if (darkFont) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        window.getDecorView().setSystemUiVisibility(flags);

        ViewGroup content = activity.findViewById(android.R.id.content);
        if (content != null && content.getChildCount() > 0) {
            content.getChildAt(0).setFitsSystemWindows(fitsSystemWindows);
        }
        View titleBar = titleBarId == 0 ? null : activity.findViewById(titleBarId);
        if (titleBar != null) {
            titleBar.setPadding(titleBar.getPaddingLeft(), statusBarHeight(),
                    titleBar.getPaddingRight(), titleBar.getPaddingBottom());
        }
    }

    /**
     * Puts the window's status bar back to the theme's colour and the default flags.
     */
    public void reset() {
        TypedArray a = activity.obtainStyledAttributes(new int[]{android.R.attr.statusBarColor});
        activity.getWindow().setStatusBarColor(a.getColor(0, Color.BLACK));
        a.recycle();
        activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }

    private int statusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
