package com.raltetix.news.qfxw;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * The application: state shared by the screens, and the list of activities still open.
 */
public class AheadNews2Application extends Application {

    private static AheadNews2Application instance;

    /** The main tab screen, set when it is created. */
    public Activity mainActivity;
    /** The selected tab of the main screen. */
    public int tabHostId;
    /** The newest version known; the installed one until something tells of a newer one. */
    public String appVersion;
    /** What the newest version brings, and where to download it. */
    public String appUpdateInfo;
    public String appUrl;

    private final List<Activity> activityList = new ArrayList<>();

    public static AheadNews2Application getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        appVersion = getString(R.string.version_name);
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                activityList.add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                activityList.remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * Finishes every activity still open.
     */
    public void clearActivityList() {
        for (Activity activity : new ArrayList<>(activityList)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activityList.clear();
    }
}
