package com.raltetix.news.qfxw.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.graphics.ColorUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltetix.news.qfxw.AheadNews2Application;
import com.raltetix.news.qfxw.AppConfig;
import com.raltetix.news.qfxw.R;
import com.raltetix.news.qfxw.fragment.column.ColumnFragment;
import com.raltetix.news.qfxw.fragment.column.ListFragment;
import com.raltetix.news.qfxw.fragment.home.HomeNewsFragment;
import com.raltetix.news.qfxw.fragment.mine.MineFragment;
import com.raltetix.news.qfxw.fragment.subscribe.SubscribeFragment;
import com.raltetix.news.qfxw.requestnet.download.DownLoadService;
import com.raltetix.news.qfxw.weiget.ViewPagerNoScroll;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class TransactionMainTabActTest {

    private static final String THEME = "#e76414";
    private AheadNews2Application app;

    @Before
    public void setUp() {
        app = (AheadNews2Application) RuntimeEnvironment.getApplication();
    }

    private TransactionMainTabAct start() {
        return Robolectric.buildActivity(TransactionMainTabAct.class).setup().get();
    }

    private static int bar(String color) {
        return ColorUtils.blendARGB(Color.parseColor(color), Color.BLACK, 0.2f);
    }

    private static void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int icon(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static boolean darkFont(Activity activity) {
        return (activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0;
    }

    @Test
    public void startShowsFivePagesWithTheFirstTabSelected() {
        TransactionMainTabAct activity = start();
        ViewPagerNoScroll pager = activity.findViewById(R.id.viewpager);
        Class<?>[] pages = {HomeNewsFragment.class, ColumnFragment.class, ListFragment.class,
                SubscribeFragment.class, MineFragment.class};
        assertEquals(5, pager.getAdapter().getCount());
        for (int i = 0; i < pages.length; i++) {
            assertEquals(pages[i], activity.fragments.get(i).getClass());
        }
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_home_selected, icon(TransactionMainTabAct.mIv0));
        assertEquals(Color.parseColor(THEME), TransactionMainTabAct.mTv0.getCurrentTextColor());
        assertEquals(bar(THEME), activity.getWindow().getStatusBarColor());
        assertFalse(darkFont(activity));
        assertTrue(activity.fragments.get(0).isAdded());
    }

    @Test
    public void tabClicksSelectPagesAndRestyleTheBars() {
        TransactionMainTabAct activity = start();
        ViewPagerNoScroll pager = activity.findViewById(R.id.viewpager);

        TransactionMainTabAct.mBut4.performClick();
        assertEquals(3, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_subscibe_selected, icon(TransactionMainTabAct.mIv4));
        assertEquals(R.mipmap.icon_home_unselected, icon(TransactionMainTabAct.mIv0));
        assertEquals(Color.parseColor("#777777"), TransactionMainTabAct.mTv0.getCurrentTextColor());
        assertEquals(Color.parseColor(THEME), TransactionMainTabAct.mTv4.getCurrentTextColor());
        assertEquals(bar("#f9f9f9"), activity.getWindow().getStatusBarColor());
        assertTrue(darkFont(activity));

        TransactionMainTabAct.mBut5.performClick();
        assertEquals(4, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_mine_selected, icon(TransactionMainTabAct.mIv5));
        assertEquals(R.mipmap.icon_subscibe, icon(TransactionMainTabAct.mIv4));
        assertEquals(bar("#ffffff"), activity.getWindow().getStatusBarColor());

        AppConfig.listPageState = 3;
        TransactionMainTabAct.mBut3.performClick();
        assertEquals(2, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_news_top_selected, icon(TransactionMainTabAct.mIv3));
        assertEquals(0, AppConfig.listPageState);
        assertEquals(bar("#fafafa"), activity.getWindow().getStatusBarColor());

        TransactionMainTabAct.mBut1.performClick();
        assertEquals(1, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_my_show_selected, icon(TransactionMainTabAct.mIv1));
        assertEquals(R.mipmap.icon_news_top, icon(TransactionMainTabAct.mIv3));

        TransactionMainTabAct.mBut0.performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(R.mipmap.icon_home_selected, icon(TransactionMainTabAct.mIv0));
        assertEquals(bar(THEME), activity.getWindow().getStatusBarColor());
        assertFalse(darkFont(activity));
    }

    @Test
    public void localBroadcastSwitchesTabAndColumn() throws Exception {
        TransactionMainTabAct activity = start();
        Intent intent = new Intent("android.intent.action.MAIN");
        intent.putExtra("tabIndex", 3);
        intent.putExtra("classifyid", 42);
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(3, ((ViewPagerNoScroll) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals(3, app.tabHostId);
        Field home = TransactionMainTabAct.class.getDeclaredField("homeFragment");
        home.setAccessible(true);
        Object homeFragment = home.get(activity);
        Field column = homeFragment.getClass().getDeclaredField("columnId");
        column.setAccessible(true);
        assertEquals(42, column.getInt(homeFragment));
    }

    @Test
    public void offlineStartOffersSettingsOrContinue() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        TransactionMainTabAct activity = start();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(app.getString(R.string.no_net),
                ((TextView) dialog.findViewById(R.id.dialog_message)).getText().toString());

        dialog.findViewById(R.id.dialog_positive).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        dialog.findViewById(R.id.dialog_negative).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstRunWithNotificationsOffAsksForThem() {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        shadowOf(nm).setNotificationsEnabled(false);
        TransactionMainTabAct activity = start();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.whether_to_open_notification_permission),
                shadowOf(prompt).getMessage().toString());
        click(prompt, DialogInterface.BUTTON_POSITIVE);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(app.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(prompt.isShowing());

        // Cancel dismisses and runs the update check, which here finds a newer version.
        app.getSharedPreferences("PrefsFile", Context.MODE_PRIVATE).edit().remove("isFirstInstall").commit();
        app.appVersion = "9.0.0";
        start();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        click(again, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(again.isShowing());
        AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(update.isShowing());
        assertEquals(app.getString(R.string.update_now), update.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
    }

    @Test
    public void newerVersionDownloadsAndInstallsTheUpdate() throws Exception {
        File apk = File.createTempFile("update", ".apk");
        try (FileWriter writer = new FileWriter(apk)) {
            writer.write("apk bytes");
        }
        // 1.10.0 follows the installed 1.9.0 by number, though not by text.
        app.appVersion = "1.10.0";
        app.appUpdateInfo = "Fixes\\r\\nFaster";
        app.appUrl = apk.toURI().toString();
        TransactionMainTabAct activity = start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Fixes\nFaster", shadowOf(dialog).getMessage().toString());

        click(dialog, DialogInterface.BUTTON_POSITIVE);
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(DownLoadService.class.getName(), service.getComponent().getClassName());
        assertEquals(app.appUrl, service.getStringExtra("url"));

        Robolectric.buildService(DownLoadService.class, service).create().startCommand(0, 1);
        for (int i = 0; i < 200 && shadowOf(activity).peekNextStartedActivityForResult() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        File saved = new File(app.getSharedPreferences("PrefsFile", 0).getString("PREF_KEY_INSTALL_APK_UIL", ""));
        assertEquals(9, saved.length());
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, ask.getAction());

        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.raltetix.news.qfxw.provider/download/update.apk", install.getData().toString());
    }

    @Test
    public void updateWaitDismissesAndEqualVersionShowsNothing() {
        start();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        app.appVersion = "2.0.0";
        start();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void firstBackWarnsAndExitClearsTheActivityList() {
        TransactionMainTabAct activity = start();
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(app.getString(R.string.warn_exit_msg), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        app.clearActivityList();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fragmentInteractionHidesAndRestoresTheBars() {
        TransactionMainTabAct activity = start();
        View bottom = activity.findViewById(R.id.home_bottom);
        activity.onFragmentInteraction(true);
        assertEquals(View.GONE, bottom.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.top_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.line_main).getVisibility());
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN, activity.getWindow().getDecorView().getSystemUiVisibility());

        activity.onFragmentReportListener(false);
        assertEquals(View.VISIBLE, bottom.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.line_main).getVisibility());
        assertEquals(bar("#ffffff"), activity.getWindow().getStatusBarColor());
        assertTrue(darkFont(activity));
    }
}
