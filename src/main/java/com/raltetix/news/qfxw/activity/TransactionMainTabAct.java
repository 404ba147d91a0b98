/*
 * Runs the app's main screen: a pager of five fragments that the user switches with a custom
 * bottom tab bar, while the application object's tabHostId holds the selected index. onCreate
 * picks a layout, builds the pager and then binds the tab views, and marks tab 0. On first launch
 * it asks about notification permission if notifications are off; otherwise it checks for an
 * update. Tab taps, local broadcasts and setCurrentPage all write tabHostId, move the pager and
 * repaint the tabs through updateTabIcons, and the pager's page listener recolors the status bar
 * for each fragment type. Other methods handle double-back exit, hiding the bars when a fragment
 * asks, and installing a downloaded APK.
 */
package com.raltetix.news.qfxw.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltetix.news.qfxw.AheadNews2Application;
import com.raltetix.news.qfxw.AppConfig;
import com.raltetix.news.qfxw.R;
import com.raltetix.news.qfxw.listener.FragmentInteractionListener;
import com.raltetix.news.qfxw.listener.TabSwitchListener;
import com.raltetix.news.qfxw.activity.base.BaseNewActivity;
import com.raltetix.news.qfxw.adapter.MainPagerAdapter;
import com.raltetix.news.qfxw.fragment.column.ColumnFragment;
import com.raltetix.news.qfxw.fragment.column.ColumnListFragment;
import com.raltetix.news.qfxw.fragment.column.ColumnNewsFragment;
import com.raltetix.news.qfxw.fragment.column.ListFragment;
import com.raltetix.news.qfxw.fragment.service.GovernmentFragment;
import com.raltetix.news.qfxw.fragment.service.ServiceCenterFragment;
import com.raltetix.news.qfxw.fragment.service.ServiceFragment;
import com.raltetix.news.qfxw.fragment.service.ServiceListFragment;
import com.raltetix.news.qfxw.fragment.service.ShopFragment;
import com.raltetix.news.qfxw.fragment.home.HongheMainActivity;
import com.raltetix.news.qfxw.fragment.home.YanbianMainActivity;
import com.raltetix.news.qfxw.fragment.home.HomeFragment;
import com.raltetix.news.qfxw.fragment.home.HomeNewsFragment;
import com.raltetix.news.qfxw.fragment.life.LifeFragment;
import com.raltetix.news.qfxw.fragment.mine.MineFragment;
import com.raltetix.news.qfxw.fragment.subscribe.SubscribeFragment;
import com.raltetix.news.qfxw.fragment.subscribe.SubscribeListFragment;
import com.raltetix.news.qfxw.fragment.video.VideoFragment;
import com.raltetix.news.qfxw.requestnet.download.DownLoadService;
import com.raltetix.news.qfxw.util.ImmersiveHelper;
import com.raltetix.news.qfxw.util.LogUtil;
import com.raltetix.news.qfxw.util.NetworkUtil;
import com.raltetix.news.qfxw.util.SettingsUtil;
import com.raltetix.news.qfxw.weiget.ViewPagerNoScroll;
import com.raltetix.news.qfxw.weiget.dialog.CustomDialog;
import com.raltetix.news.qfxw.weiget.statusbar.StatusBarHelper;
import com.raltetix.news.qfxw.weiget.ToastUtil;

import java.io.File;
import java.util.ArrayList;

public class TransactionMainTabAct extends BaseNewActivity implements TabSwitchListener, FragmentInteractionListener {

    private LinearLayout bottomBar;
    private View topView;
    private View lineView;
    /**
     * Default only; onCreate overwrites this in every branch before any tab is painted.
     */
    private String normalTextColor = "#969696";
    /**
     * Both selected colors are replaced by themeColor in onCreate, so these literals only hold
     * until then.
     */
    private String selectedTextColor = "#e76414";
    private String selectedIconColor = "#e76414";
    private HomeFragment homeFragment;
    /**
     * The list order is the tab order: the fragment at position i is shown when tabHostId is i.
     * initViewPager fills it, and both the page listener and the tab click listener read it by
     * index.
     */
    ArrayList<Fragment> fragments;
    /**
     * Starting at 0 means the first back press is always more than 2000 ms after it, so it shows
     * the exit toast instead of exiting.
     */
    private long lastBackPressTime = 0;
    private MessageBroadcastReceiver messageReceiver = null;

    /**
     * These tab views are static, so every instance shares them and the last call to initViews
     * decides what they point to. Index mapping: mBut0 is tab 0, mBut1 tab 1, mBut3 tab 2, mBut4
     * tab 3, mBut5 tab 4.
     */
    public static LinearLayout mBut0;
    public static TextView mTv0;
    public static ImageView mIv0;

    public static LinearLayout mBut1;
    public static TextView mTv1;
    public static ImageView mIv1;

    public static LinearLayout mBut2;
    public static TextView mTv2;
    public static ImageView mIv2;

    public static View mBut3;
    public static TextView mTv3;
    public static ImageView mIv3;

    public static LinearLayout mBut4;
    public static ImageView mIv4;
    public static TextView mTv4;

    public static LinearLayout mBut5;
    public static TextView mTv5;
    public static ImageView mIv5;
    private ViewPagerNoScroll viewPager;
    private AheadNews2Application app;
    /**
     * When true, a white status bar with dark font is used at startup and on pages without their
     * own style; it stays false in the branch that runs.
     */
    boolean whiteTopBar = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);

        // The two literals are equal, so this first branch always runs, using the yingtan layout
        // with #777777 for unselected labels; the later branches are not reached as written.
        if ("9999".equals("9999")){
            setContentView(R.layout.activity_main_yingtan);
            normalTextColor = "#777777";
        }else if ("2132".equals("9999")){
            setContentView(R.layout.activity_hengyang_tab);
            normalTextColor = "#777777";
            whiteTopBar = true;
        }else if ("8607".equals("9999")){
            setContentView(R.layout.activity_tabmain_jwt);
            normalTextColor = "#969696";
        }else if ("8679".equals("9999")){
            setContentView(R.layout.activity_yanbian_tab);
            normalTextColor = "#969696";
            whiteTopBar = true;
        }else{
            setContentView(R.layout.activity_main_tab);
            normalTextColor = "#969696";
        }

        app = (AheadNews2Application)getApplication();
        // installApk starts its intent through app.mainActivity, so this must be set before any
        // install can happen.
        app.mainActivity = this;
        // 获取布局文件中的标题栏背景,用于设置标题栏颜色
        topView = findViewById(R.id.top_view);
        lineView = findViewById(R.id.line_main);

        //初始化状态栏颜色
        if (whiteTopBar){
            StatusBarHelper.with(this).statusBarColor("#ffffff",0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
        }else{
            StatusBarHelper.with(this).statusBarColor(themeColor,0.2f).statusBarDarkFont(false).titleBar(R.id.top_view).fitsSystemWindows(false).init();
        }
        bottomBar = findViewById(R.id.home_bottom);
        viewPager = findViewById(R.id.viewpager);
        fragments = new ArrayList<>();

        // themeColor comes from the base activity and must be a string Color.parseColor accepts,
        // or the tab coloring below throws IllegalArgumentException.
        selectedTextColor = themeColor;
        selectedIconColor = themeColor;

        // tabHostId lives on the application object, not this activity, so it is reset here so a
        // value left from an earlier instance does not carry over.
        app.tabHostId = 0;

        // The receiver's handler calls setCurrentPage, which needs viewPager and homeFragment;
        // initViewPager creates both, and initViews must run before the lines below because they
        // use the static tab views it assigns.
        registerMessageReceiver();
        initViewPager();
        initViews();

        // Only tab 0 is painted as selected here, directly rather than through updateTabIcons, so
        // the other tabs keep the look from the layout until the first switch.
        mIv0.setColorFilter(Color.parseColor(selectedIconColor));
        if ("9999".equals("9999")){
            mIv0.setImageResource(R.mipmap.icon_home_selected);
        }

        mTv0.setTextColor(Color.parseColor(selectedTextColor));

        // The dialog is only a prompt; startup continues without network.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            showNoNetworkDialog();
        }

        SharedPreferences settings = getSharedPreferences("PrefsFile",MODE_PRIVATE);
        // A missing key reads as 0, which is treated as the first launch.
        int isFirstInstall = settings.getInt("isFirstInstall", 0);

        // 首次安装app
        if (isFirstInstall == 0) {
            SharedPreferences.Editor editor = settings.edit();
            editor.putInt("isFirstInstall", 1);
            // commit writes synchronously, so the flag is stored before any dialog opens and the
            // first-launch path runs only once even if the user leaves at once.
            editor.commit();
            // With notifications off, the update check happens only if the user cancels the
            // permission dialog; confirming it skips the check for this launch.
            if (SettingsUtil.isNotificationEnabled(this)){
                // 已经打开通知权限。直接调APP升级
                gotoUpdate();
            }else{
                // 跳转通知权限设置。
                gotoNotificationSystemSettings();
            }
        } else {
            // 不是首次安装,检查更新
            gotoUpdate();
        }
    }

    /**
     * Binds the static tab views and gives one shared click listener to the five tab containers.
     * Layout ids do not match indices: main_tab3 is index 2, main_tabf is index 3 and main_tabv is
     * index 4, a mapping that TabClickListener repeats.
     */
    private void initViews() {
        mBut0 = findViewById(R.id.main_tab0);
        mIv0 = findViewById(R.id.transaction_main_tab0_iv);
        mTv0 = findViewById(R.id.transaction_main_tab0_tv);

        mBut1 = findViewById(R.id.main_tab1);
        mIv1 = findViewById(R.id.transaction_main_tab1_iv);
        mTv1 = findViewById(R.id.transaction_main_tab1_tv);

        mBut3 = findViewById(R.id.main_tab3);
        mIv3 = findViewById(R.id.transaction_main_tab3_iv);
        mTv3 = findViewById(R.id.transaction_main_tab3_tv);

        // Neither literal matches, so tab 2 keeps its layout styling here.
        if ("8679".equals("9999")){
            mTv3.setTextColor(Color.parseColor(selectedTextColor));
            mIv3.setColorFilter(Color.parseColor(selectedIconColor));
        }else if ("2132".equals("9999")){
            mTv3.setTextColor(Color.parseColor("#ffffff"));
            mIv3.setColorFilter(Color.parseColor(selectedIconColor));
        }

        mBut4 = findViewById(R.id.main_tabf);
        mIv4 = findViewById(R.id.transaction_main_tab4);
        mTv4 = findViewById(R.id.transaction_main_tv4);

        mBut5 = findViewById(R.id.main_tabv);
        mIv5 = findViewById(R.id.transaction_main_iv5);
        mTv5 = findViewById(R.id.transaction_main_tv5);


        TabClickListener tabClickListener = new TabClickListener();
        mBut0.setOnClickListener(tabClickListener);
        mBut1.setOnClickListener(tabClickListener);
        mBut3.setOnClickListener(tabClickListener);
        mBut4.setOnClickListener(tabClickListener);
        mBut5.setOnClickListener(tabClickListener);
    }

    /**
     * Builds the five pages, attaches them to the pager and installs the listener that recolors
     * the status bar on each page change. homeFragment is created first in every case, so
     * setCurrentPage always has a non-null target even when it is not one of the pages.
     */
    private void initViewPager() {
        homeFragment = new HomeFragment();
        // This branch is the one taken: positions 0 to 4 hold HomeNewsFragment, ColumnFragment,
        // ListFragment, SubscribeFragment and MineFragment.
        if ("9999".equals("9999")){
            // Clearing first means a repeated call replaces the pages instead of appending five
            // more.
            fragments.clear();
            fragments.add(new HomeNewsFragment());
            fragments.add(new ColumnFragment());
            fragments.add(new ListFragment());
            fragments.add(new SubscribeFragment());
            fragments.add(new MineFragment());
        }else if ("2132".equals("9999")){
            fragments.clear();
            fragments.add(new HongheMainActivity());
            fragments.add(new VideoFragment());
            fragments.add(new SubscribeListFragment());
            fragments.add(new ColumnListFragment());
            fragments.add(new MineFragment());
        }else if ("8607".equals("9999")){
            fragments.clear();
            fragments.add(homeFragment);
            fragments.add(new ServiceFragment());
            fragments.add(new ShopFragment());
            fragments.add(new ServiceListFragment());
            fragments.add(new MineFragment());
        }else if ("8679".equals("9999")){
            fragments.clear();
            fragments.add(new YanbianMainActivity());
            fragments.add(new ServiceCenterFragment());
            fragments.add(new ColumnNewsFragment());
            fragments.add(new ServiceListFragment());
            fragments.add(new MineFragment());
        }else{
            fragments.clear();
            homeFragment = new HomeFragment();
            fragments.add(homeFragment);
            fragments.add(new ServiceListFragment());
            fragments.add(new LifeFragment());
            fragments.add(new GovernmentFragment());
            fragments.add(new MineFragment());
        }

        MainPagerAdapter adapter = new MainPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(adapter);
        //设置缓存数量
        viewPager.setOffscreenPageLimit(5);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                }

                @Override
                public void onPageSelected(int position) {

                    StatusBarHelper.with(TransactionMainTabAct.this).reset();

                    // Example in the branch that runs: position 4 (MineFragment) gives white with
                    // dark font, 3 (SubscribeFragment) gives #f9f9f9, 1 and 2 (ColumnFragment,
                    // ListFragment) give #fafafa and reset listPageState, and 0 (HomeNewsFragment)
                    // falls to the last branch with themeColor and light font, since whiteTopBar
                    // is false.
                    if (fragments.get(position) instanceof MineFragment) {
                        StatusBarHelper.with(TransactionMainTabAct.this).statusBarColor("#ffffff",0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                    } else if (fragments.get(position) instanceof SubscribeFragment) {
                        StatusBarHelper.with(TransactionMainTabAct.this).statusBarColor("#f9f9f9",0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                    } else if (fragments.get(position) instanceof ListFragment
                            || fragments.get(position) instanceof ColumnFragment
                            || fragments.get(position) instanceof SubscribeListFragment){

                        // Each time one of these list-type pages is selected, the shared
                        // AppConfig.listPageState is set back to 0.
                        AppConfig.listPageState = 0;
                        StatusBarHelper.with(TransactionMainTabAct.this).statusBarColor("#fafafa",0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                    }else{
                        if (whiteTopBar){
                            StatusBarHelper.with(TransactionMainTabAct.this).statusBarColor("#ffffff",0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                        }else{
                            StatusBarHelper.with(TransactionMainTabAct.this).statusBarColor(themeColor,0.2f).statusBarDarkFont(false).titleBar(R.id.top_view).fitsSystemWindows(false).init();
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });

        // The first status bar style is applied in onCreate directly, not by this call.
        viewPager.setCurrentItem(0);
    }

    /**
     * Repaints all five tabs from app.tabHostId: the selected tab gets its selected image, a
     * selectedIconColor tint and selectedTextColor; every other tab gets its plain image, no tint
     * and normalTextColor. Example: tabHostId 3 turns mIv4 into icon_subscibe_selected tinted with
     * themeColor and resets tabs 0, 1, 2 and 4.
     */
    private void updateTabIcons() {

        if (app.tabHostId == 0) {
            if ("9999".equals("9999")){
                mIv0.setImageResource(R.mipmap.icon_home_selected);
            }
            mIv0.setColorFilter(Color.parseColor(selectedIconColor));
            mTv0.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            mIv0.clearColorFilter();
            if ("9999".equals("9999")){
                mIv0.setImageResource(R.mipmap.icon_home_unselected);
            }
            mTv0.setTextColor(Color.parseColor(normalTextColor));
        }

        if (app.tabHostId == 1) {
            if ("9999".equals("9999")){
                mIv1.setImageResource(R.mipmap.icon_my_show_selected);
            }
            mIv1.setColorFilter(Color.parseColor(selectedIconColor));
            mTv1.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            mIv1.clearColorFilter();
            if ("9999".equals("9999")){
                mIv1.setImageResource(R.mipmap.icon_my_show);
            }
            mTv1.setTextColor(Color.parseColor(normalTextColor));
        }

        // Index 2 is drawn with the mIv3 and mTv3 views.
        if (app.tabHostId == 2) {
            if ("9999".equals("9999")){
                mIv3.setImageResource(R.mipmap.icon_news_top_selected);
            }
            mIv3.setColorFilter(Color.parseColor(selectedIconColor));
            // The literals differ, so the label takes selectedTextColor.
            if ("2132".equals("9999")){
                mTv3.setTextColor(Color.parseColor("#ffffff"));
            }else{
                mTv3.setTextColor(Color.parseColor(selectedTextColor));
            }
        } else {
            // Both comparisons are false, so the else branch runs: plain icon and cleared tint.
            if ("8679".equals("9999") ||
                    "2132".equals("9999")){
                mIv3.setColorFilter(Color.parseColor(selectedIconColor));
            }else{
                if ("9999".equals("9999")){
                    mIv3.setImageResource(R.mipmap.icon_news_top);
                }
                mIv3.clearColorFilter();
            }

            if ("2132".equals("9999")){
                mTv3.setTextColor(Color.parseColor("#ffffff"));
            }else{
                mTv3.setTextColor(Color.parseColor(normalTextColor));
            }
        }

        if (app.tabHostId == 3) {
            if ("9999".equals("9999")){
                mIv4.setImageResource(R.mipmap.icon_subscibe_selected);
            }
            mIv4.setColorFilter(Color.parseColor(selectedIconColor));
            mTv4.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            mIv4.clearColorFilter();
            if ("9999".equals("9999")){
                mIv4.setImageResource(R.mipmap.icon_subscibe);
            }
            mTv4.setTextColor(Color.parseColor(normalTextColor));
        }

        if (app.tabHostId == 4) {
            if ("9999".equals("9999")){
                mIv5.setImageResource(R.mipmap.icon_mine_selected);
            }
            mIv5.setColorFilter(Color.parseColor(selectedIconColor));
            mTv5.setTextColor(Color.parseColor(selectedTextColor));
        } else {
            mIv5.clearColorFilter();
            if ("9999".equals("9999")){
                mIv5.setImageResource(R.mipmap.icon_mine_unselected);
            }
            mTv5.setTextColor(Color.parseColor(normalTextColor));
        }
    }

    /**
     * Turns the tapped view's id into a tab index. An id outside the five leaves tabHostId
     * unchanged but still repaints and reselects that tab.
     */
    private class TabClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.main_tab0) {
                app.tabHostId = 0;
            }

            if (id == R.id.main_tab1) {
                app.tabHostId = 1;
            }

            if (id == R.id.main_tab3) {
                app.tabHostId = 2;
            }

            if (id == R.id.main_tabf) {
                app.tabHostId = 3;
            }

            if (id == R.id.main_tabv) {
                app.tabHostId = 4;
            }

            // The first comparison is true, so this check always runs; only when the fragment at
            // the tapped index is a HomeFragment does the tap also go through setCurrentPage with
            // column 0.
            if ("9999".equals("9999") || "2132".equals("9999") ){
                if (fragments.get(app.tabHostId) instanceof HomeFragment ) {
                    setCurrentPage(app.tabHostId,0);
                }
            }
            // Icons are repainted before the page moves; the page listener then restyles the
            // status bar for the new page.
            updateTabIcons();
            viewPager.setCurrentItem(app.tabHostId);
        }
    }

    /**
     * 广播接收器
     *
     */
    public class MessageBroadcastReceiver extends BroadcastReceiver {
        /**
         * Handles local broadcasts that ask for a tab switch. Any exception, including a
         * NullPointerException from an intent with no action, is caught and logged, so a bad
         * broadcast never reaches the main thread's caller.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("android.intent.action.MAIN")) {
                    // A broadcast with no msg extra reads as 0 and is treated as a tab switch;
                    // tabIndex and classifyid also default to 0.
                    int msgtype = intent.getIntExtra("msg", 0);
                    if (msgtype == 0) {//选项卡切换
                        int tabIndex = intent.getIntExtra("tabIndex", 0);
                        int classifyid = intent.getIntExtra("classifyid", 0);
                        setCurrentPage(tabIndex,classifyid);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                LogUtil.error("url", e.getMessage());
            }
        }
    }

    /*
    切换界面
     */
    public void setCurrentPage(int currentPageValue,int currentColumnId){
        // Example: tabIndex 2 and classifyid 7 show ListFragment, paint mIv3 and mTv3 as selected
        // and call homeFragment.switchColumn(7). ViewPager clamps an index out of range, but
        // tabHostId keeps the raw value, so updateTabIcons then marks no tab at all.
        app.tabHostId = currentPageValue;
        viewPager.setCurrentItem(app.tabHostId);
        updateTabIcons();
        //更新点击的位置
        homeFragment.switchColumn(currentColumnId);
    }

    private void registerMessageReceiver() {
        // The null check stops a second registration; only broadcasts sent through
        // LocalBroadcastManager in this process with the MAIN action reach this receiver.
        if (messageReceiver == null) {
            messageReceiver = new MessageBroadcastReceiver();
            IntentFilter filter = new IntentFilter("android.intent.action.MAIN");
            LocalBroadcastManager.getInstance(this).registerReceiver(messageReceiver, filter);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (messageReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(messageReceiver);
            // Setting the field to null lets registerMessageReceiver register again on a later
            // call.
            messageReceiver = null;
        }
    }

    /**
     * 跳转到通知権限设置页面。
     */
    public void gotoNotificationSystemSettings(){
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Confirm opens the system notification settings without checking for an update; cancel
        // dismisses and then runs gotoUpdate.
        builder.setTitle(R.string.app_name).setMessage(R.string.whether_to_open_notification_permission).setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SettingsUtil.openNotificationSettings(TransactionMainTabAct.this);
                dialog.dismiss();

            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                gotoUpdate();
            }
        }).show();
    }

    /**
     * 跳转到APP升级画面
     */
    public void gotoUpdate(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Versions are compared part by part, numbers by value, so 1.10 follows 1.9. A null
        // app.appVersion throws NullPointerException.
        if (compareVersions(getResources().getString(R.string.version_name), app.appVersion) < 0) {
            // String.valueOf shows a null appUpdateInfo as the text "null". The replace calls work
            // on the two-character sequences backslash-r and backslash-n in the text: the first is
            // removed and the second becomes a real line break.
            builder.setTitle(R.string.app_name).setMessage(String.valueOf(app.appUpdateInfo).replace("\\r", "").replace("\\n", "\n")).setPositiveButton(R.string.update_now, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // 调用下载的服务
                    Intent intent = new Intent(TransactionMainTabAct.this, DownLoadService.class);
                    intent.putExtra("url", app.appUrl);
                    // 启动服务
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        startForegroundService(intent);
                    } else {
                        startService(intent);
                    }
                    dialog.dismiss();

                }
            }).setNegativeButton(R.string.update_wait, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }).show();
        }
    }

    /**
     * Compares two versions such as "1.9.0" part by part: parts of digits by their value, other
     * parts as text, ignoring case; a missing part counts as "0".
     */
    private static int compareVersions(String a, String b) {
        // Example: "1.9" against "1.10" compares 9 with 10 and returns a negative value, so an
        // update is offered; "2.0" against "2" pads the missing part to "0" and returns 0.
        // BigInteger keeps long digit runs from overflowing.
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
            // Mixed parts such as "0b" and "0a" fail the digit test and compare as text, so "1.0b"
            // sorts after "1.0a".
            int c = p.matches("\\d+") && q.matches("\\d+")
                    ? new java.math.BigInteger(p).compareTo(new java.math.BigInteger(q)) : p.compareToIgnoreCase(q);
            if (c != 0) {
                // The result is the raw compareTo value, not limited to -1, 0 or 1, so callers
                // should test only its sign.
                return c;
            }
        }
        return 0;
    }

    private void showNoNetworkDialog() {
        new CustomDialog.AlertDialogBuilder(this).setTitle(R.string.new_reminder).setMessage(R.string.no_net).setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = null;
                // Above API 10 the public wireless-settings action is used; older systems get an
                // explicit settings component instead.
                if (Build.VERSION.SDK_INT > 10) {
                    intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
                } else {
                    intent = new Intent();
                    intent.setClassName("com.android.settings",
                            "com.android.settings.WirelessSettings");
                }
                startActivity(intent);
            }
        }).setNegativeButton(R.string.continue_too, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).create(this).show();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key-down of back is handled; the key-up goes on to the default dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long curTime = System.currentTimeMillis();
            // Example: a press at time t shows the toast and records t; a press at t+1500 ms is
            // within 2000 ms and exits; a press at t+2500 ms shows the toast again and starts a
            // new window.
            if (curTime - lastBackPressTime > 2000) {
                ToastUtil.makeText(getApplicationContext(), R.string.warn_exit_msg).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                //结束当前Activity，不移动至后台
                finish();
                //清除Activity栈
                app.clearActivityList();
                // Ending the process after finishing the activities stops the app fully instead of
                // leaving it in the background.
                System.exit(0);
            }
            // Returning true consumes both presses, so the default back handling never runs for a
            // handled press.
            return true;

        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onFragmentInteraction(boolean isFresh) {
        // true hides the bars and sets the full-screen flag, which replaces any other system UI
        // flags; false shows the bars again and restyles the status bar white with dark font,
        // whatever the current page is.
        if (isFresh){
            titleGone();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else{
            titleVisible();
            StatusBarHelper.with(this).statusBarColor("#ffffff",0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
        }
    }

    @Override
    public void onFragmentReportListener(boolean isFresh) {
        // Same behavior as onFragmentInteraction, reached through the second listener method.
        if (isFresh){
            titleGone();
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
        }else{
            titleVisible();
            StatusBarHelper.with(this).statusBarColor("#ffffff",0.2f).statusBarDarkFont(true).titleBar(R.id.top_view).fitsSystemWindows(false).init();
        }
    }

    /**
     * Hides the bottom bar, the title background and the divider line together; titleVisible
     * reverses exactly these three views.
     */
    public void titleGone(){
        bottomBar.setVisibility(View.GONE);
        topView.setVisibility(View.GONE);
        lineView.setVisibility(View.GONE);
    }

    public void titleVisible(){
        bottomBar.setVisibility(View.VISIBLE);
        topView.setVisibility(View.VISIBLE);
        lineView.setVisibility(View.VISIBLE);
    }

    /**
     * 0x55 is 85; onActivityResult installs only for a result that returns with this request code.
     */
    private int installRequestCode = 0x55;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both conditions are needed: a cancelled or unrelated result does nothing.
        if (resultCode == Activity.RESULT_OK
                && requestCode ==installRequestCode) {
            // 用户授权完成,继续安装程序
            SharedPreferences prgSetting = getSharedPreferences(
                    "PrefsFile", MODE_PRIVATE);
            String fileUrl = prgSetting.getString(
                    "PREF_KEY_INSTALL_APK_UIL", "");
            // The saved APK path defaults to the empty string, and an empty path skips the
            // install.
            if (!TextUtils.isEmpty(fileUrl)) {
                installApk(new File(fileUrl));
            }
        }
    }

    private void installApk(File f) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // From API 24, file URIs passed to another app throw FileUriExposedException, so the APK
        // goes out as a FileProvider content URI with read permission granted. Its authority,
        // package name plus ".provider", must match a provider declared in the manifest.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

            Uri data = FileProvider.getUriForFile(getApplicationContext(),
                    getApplication().getPackageName() + ".provider", f);

            intent.setDataAndType(data,
                    "application/vnd.android.package-archive");

        } else {
            // setFlags replaces any flags already on the intent; before API 24 a plain file URI is
            // used.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(f),
                    "application/vnd.android.package-archive");
        }
        // Starts the installer through the activity stored on the application in onCreate, not
        // through this instance.
        AheadNews2Application.getInstance().mainActivity.startActivity(intent);
    }

    /**
     * 屏幕方向被改变时调用.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // The literals differ, so this block does not run as written, whatever the orientation.
        if (app.tabHostId == 0 && "8673".equals("9999")){
            if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
//                显示状态栏，不是全屏
                StatusBarHelper.with(this).statusBarColor(themeColor,0.2f).statusBarDarkFont(false).titleBar(R.id.top_view).fitsSystemWindows(false).init();
            } else {
                //隐藏状态栏
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ImmersiveHelper.setFullScreen(this);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Every pause asks for portrait orientation, so the screen returns in portrait even if it
        // was left in landscape.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        LogUtil.debug("fragment","activity的onPause走了");

    }
}
