/*
 * Hosts a three-page pager (home, Wi-Fi list, rank) with a bottom tab row and a side drawer, and
 * routes tab, menu and back-button actions between them. onCreate binds the views and builds the
 * pages through setupPages. It then wires click handlers by method name through AQuery, runs
 * initData and fires the server and report calls. A "fragment_index" intent extra chooses the page
 * at creation, and handleIntent checks it again on each resume or new intent. onResume relies on
 * initData having already built arrowAnimation, which it starts on the ad container.
 */
package com.ralvitec.powerwifi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.ApplicationEx;
import com.ralvitec.powerwifi.utils.ReportUtil;
import com.ralvitec.powerwifi.utils.SettingsUtil;
import com.ralvitec.powerwifi.utils.StatusBarUtils;
import com.ralvitec.powerwifi.view.ArrowView;
import com.ralvitec.powerwifi.view.NotScrollViewPager;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MainActivity extends BaseActivity implements com.ralvitec.powerwifi.fragment.HomeFragmentCallback
{
    private AppEventsLogger logger;
    private com.ralvitec.powerwifi.adapter.MainPagerAdapter pagerAdapter;
    /**
     * Holds the page fragments in pager order: 0 home, 1 Wi-Fi list, 2 rank; the tab handlers and
     * handleIntent address pages by these indices.
     */
    private List fragments;
    com.ralvitec.powerwifi.fragment.HomeFragment homeFragment;
    com.ralvitec.powerwifi.fragment.WifiListFragment wifiListFragment;
    private com.ralvitec.powerwifi.fragment.RankFragment rankFragment;
    private NotScrollViewPager pager;

    private ApplicationEx app = null;

    private AQuery query = null;
    TextView homeTab;
    TextView wifiListTab;
    TextView rankTab;
    private NotScrollViewPager viewPager;
    private DrawerLayout drawerLayout;
    private LinearLayout sideslipMenu;
    private FrameLayout adContainer;
    private RotateAnimation arrowAnimation;
    ArrowView arrowView;
    /**
     * Time of the last back press that showed the exit hint; 0 until the first such press.
     */
    private long lastBackPressTime = 0;
    private final long exitIntervalMillis = 2000L;
    /**
     * Time of the last accepted ad click, used to ignore repeat clicks that come within one
     * second.
     */
    private long lastGoldenballsClickTime = 0L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.app = ((ApplicationEx) getApplication());
        this.logger = AppEventsLogger.newLogger(this);
        setContentView(R.layout.activity_main);
        StatusBarUtils.translucentStatusBar(this);
        this.pager = ((NotScrollViewPager) findViewById(R.id.viewpager));
        this.homeTab = ((TextView) findViewById(R.id.img_home));
        this.wifiListTab = ((TextView) findViewById(R.id.img_wifilist));
        this.rankTab = ((TextView) findViewById(R.id.img_rank));
        this.drawerLayout = ((DrawerLayout) findViewById(R.id.main_drawer_layout));
        this.viewPager = ((NotScrollViewPager) findViewById(R.id.viewpager));
        this.sideslipMenu = ((LinearLayout) findViewById(R.id.left_drawer));
        this.adContainer = ((FrameLayout) findViewById(R.id.goldenballs_ad));
        this.arrowView = ((ArrowView) findViewById(R.id.arrow_view));
        this.arrowView.setState(1.0F);
        // -1 as an ARGB int is opaque white.
        this.arrowView.setOpenBackgroundColor(-1);
        // The default 255 lies past the last page index 2, so a missing extra becomes page 0; for
        // example 255 or 3 both become home.
        int fragmentIndex = getIntent().getIntExtra("fragment_index", 255);
        if (fragmentIndex >= 3) fragmentIndex = 0;

        setupPages(fragmentIndex);
        this.query = new AQuery(this);
        // AQuery binds each click to the public method of the given name that takes a View, so
        // renaming a handler below silently unbinds its button.
        this.query.id(R.id.btn_home).clicked(this, "onHome");
        query.id(R.id.btn_wifilist).clicked(this, "onWifiConnectionAction");
        query.id(R.id.bt_rank).clicked(this, "onDataUsageAction");
        query.id(R.id.menu_settings).clicked(this, "onSettings");
        query.id(R.id.menu_about).clicked(this, "onAbout");
        query.id(R.id.menu_play).clicked(this, "onRate");
        query.id(R.id.goldenballs_ad).clicked(this, "onGoldenballsAd");
        query.id(R.id.rl_sideslip_menu).clicked(this, "openSideslip");

        // initData must run before onResume, because it creates the arrowAnimation that onResume
        // starts.
        initData();
        com.ralvitec.powerwifi.utils.ServerSwitchUtil.getSwitchFromServer(this);
        ReportUtil.uploadWifiInfo(this);
        ReportUtil.uploadNotifyCation(this);
        listener();

    }

    public void listener() {

    }

    protected void onStart() {
        super.onStart();
        // Flurry is set to keep its console logging off while event logging stays on.
        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setLogLevel(2);
        FlurryAgent.setLogEvents(true);
    }

    protected void onResume() {
        super.onResume();
        // handleIntent removes the extra after use, so only the first resume after a given intent
        // switches pages.
        handleIntent(getIntent());
        adContainer.startAnimation(this.arrowAnimation);
        FlurryAgent.logEvent("显示主窗体");
        ReportUtil.sendMainData(this);
    }

    /**
     * setIntent is not called, so getIntent() in onResume still returns the launch intent, whose
     * extra handleIntent has already removed.
     */
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handleIntent(intent);
    }



    private void handleIntent(Intent intent) {
        int index = intent.getIntExtra("fragment_index", 255);
        // Only indices 0 to 2 act; a missing extra yields 255 and leaves the current page
        // unchanged.
        if ((index >= 3) || (index < 0)) return;
        intent.removeExtra("fragment_index");
        if ((index < 3) && (this.wifiListFragment != null) && (
                (this.wifiListFragment.getmScrollLayout() != null)))
        {
            // Before switching pages, the Wi-Fi list's scroll layout is set to state -1.0 with
            // argument 100.
            this.wifiListFragment.getmScrollLayout().setState(-1.0F, 100);
        }

        this.pager.setCurrentItem(index, false);
        // Entry from the tools bar is logged only for pages 0 and 2; page 1 logs nothing.
        if (intent.getBooleanExtra("enter_tools_bar", false)) {
            if (index == 0)
                FlurryAgent.logEvent("工具栏首页");
            else if (index == 2)
                FlurryAgent.logEvent("工具栏排行榜");
        }
    }

    protected void onPause() {
        super.onPause();
        // Closes the drawer when the activity leaves, so it is shut when the user returns.
        closeSlideslip();
    }

    protected void onDestroy() {
        super.onDestroy();
        this.query.clear();
    }

    /**
     * Back is handled in priority order: collapse the Wi-Fi list's open scroll layout, else close
     * an open drawer, else apply the double-press exit rule.
     */
    public void onBackPressed() {
        long now = new Date().getTime();
        if (this.wifiListFragment.getScrollLayoutState()) {
            this.wifiListFragment.setScrollLayoutState(-1.0F);
        }
        else if(!closeSlideslip()) {
            // For example, presses at 10000 and 11500 ms differ by 1500 < 2000, so the app exits;
            // a second press at 12500 ms instead shows the hint again and becomes the new
            // reference time.
            if (now - this.lastBackPressTime < 2000L) {
                FlurryAgent.logEvent("ExitApplication");
                finish();

                // Kill the process shortly after the activity finishes
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        System.exit(0);
                    }
                }, 200L);
            }
            else {
                this.lastBackPressTime = now;
                if (!(isFinishing()))
                    Toast.makeText(this, getResources().getString(R.string.quithint), 0).show();
            }
        }

    }

    /**
     * Each tab handler colors its own tab color1 and the others color2, then scrolls with
     * animation; onPageSelected repeats the tab colors and also colors the text labels.
     */
    public void onWifiConnectionAction(View v) {
        FlurryAgent.logEvent("WIFI链接点击");
        this.homeTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        this.wifiListTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        this.rankTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        this.pager.setCurrentItem(1, true);
    }

    public void onDataUsageAction(View v) {
        FlurryAgent.logEvent("流量排行榜点击");
        this.homeTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        this.wifiListTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        this.rankTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        this.pager.setCurrentItem(2, true);
    }

    public void onHome(View v) {
        FlurryAgent.logEvent("首页点击");
        this.homeTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        this.wifiListTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        this.rankTab.setTextColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        this.pager.setCurrentItem(0, true);
    }

    public void onSettings(View v) {
        FlurryAgent.logEvent("设置点击");
        Intent intent = new Intent(this, SettingActivity.class);
        startActivity(intent);
    }

    public void onAbout(View v) {
        FlurryAgent.logEvent("关于点击");
        Intent intent = new Intent(this, AboutActivity.class);
        startActivity(intent);
    }

    public void onRate(View v) {
        FlurryAgent.logEvent("评分点击");
            // The first attempt targets the store app's activity by class name; if that throws, a
            // plain VIEW intent lets any app that handles the link open it.
            try {
                String packageName = getApplicationContext().getPackageName();
                Intent rateIntent = new Intent("android.intent.action.VIEW", com.ralvitec.powerwifi.utils.market.MarketLinkUtil.getGooglePlay(packageName));
                rateIntent.setClassName("com.android.vending", "com.android.vending.AssetBrowserActivity");
                       startActivity(rateIntent);
                System.gc();
            }
            catch (Exception localException1) {
                String packageName = getApplicationContext().getPackageName();
                Intent rateIntent = new Intent("android.intent.action.VIEW", com.ralvitec.powerwifi.utils.market.MarketLinkUtil.getGooglePlay(packageName));
                try {
                    startActivity(rateIntent);
                }
                catch (ActivityNotFoundException localException2) {
                    // When neither launch succeeds, the method returns before the dialog flag is
                    // cleared.
                    return;
                }
            }

        // Reached only after one of the two launches did not throw.
        SettingsUtil.setAgreeShowDialog(this, false);
    }

    public void onGoldenballsAd(View view) {
        FlurryAgent.logEvent("金蛋点击");
        long currentTimeMillis = System.currentTimeMillis();
        // For example, clicks at 5000 and 5800 ms differ by 800, which is not > 1000, so the
        // second is ignored and the timer is kept; a click at 6100 ms opens the ad. The event is
        // logged on every click.
        if (currentTimeMillis - lastGoldenballsClickTime > 1000L) {
            lastGoldenballsClickTime = currentTimeMillis;
            startActivity(new Intent(this, GoldenballsAdActivity.class));
        }
    }

    public void openSideslip(View view) {
        if (!drawerLayout.isDrawerOpen(sideslipMenu)){
            drawerLayout.openDrawer(sideslipMenu);
        }
    }

    public boolean closeSlideslip(){
        // Returns whether the drawer was open, which tells onBackPressed that the press was
        // consumed.
        boolean isOpen = drawerLayout.isDrawerOpen(sideslipMenu);
        if(isOpen) {
            drawerLayout.closeDrawer(sideslipMenu);
        }
        return isOpen;

    }

    private void setupPages(int paramInt)
    {
        // Insertion order sets each fragment's page index.
        this.fragments = new ArrayList();
        this.homeFragment = new com.ralvitec.powerwifi.fragment.HomeFragment();
        this.homeFragment.setCallback(this);
        this.fragments.add(this.homeFragment);
        this.wifiListFragment = new com.ralvitec.powerwifi.fragment.WifiListFragment();
        this.fragments.add(this.wifiListFragment);
        this.rankFragment = new com.ralvitec.powerwifi.fragment.RankFragment();
        this.fragments.add(this.rankFragment);
        this.pagerAdapter = new com.ralvitec.powerwifi.adapter.MainPagerAdapter(getFragmentManager(), this.fragments, this);
        this.pager.setAdapter(this.pagerAdapter);
        this.pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int i)
            {
            }

            public void onPageScrolled(int position, float v, int i1)
            {
                // position is the leftmost visible page and i1 its pixel offset; on page 0 with
                // the home view not scrolled, the arrow follows the swipe at a third of the
                // offset, so 300 px gives y 100.
                if ((arrowView != null) && (position == 0) && (!(homeFragment.getScrollViewScrolled()))) {
                    arrowView.setY(i1 / 3);
                }

                // This is called on every scroll callback, whatever the page.
                homeFragment.onTouchLayoutOnUp();
                if (position == 1) {
                    if (i1 == 0) {
                        // Runs only when page 1 is settled exactly, at offset 0.
                        wifiListFragment.StartSafeCheck();
                    }
                }
                // On any page other than 0, the arrow is held at y 200.
                if (position != 0)
                    arrowView.setY(200.0F);
            }

            public void onPageSelected(int position)
            {
                homeTab.setTextColor(getResources().getColor(position == 0 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                wifiListTab.setTextColor(getResources().getColor(position == 1 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                rankTab.setTextColor(getResources().getColor(position == 2 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                ((TextView) findViewById(R.id.txt_home)).setTextColor(getResources().getColor(position == 0 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                ((TextView)findViewById(R.id.txt_wifilist)).setTextColor(getResources().getColor(position == 1 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
                ((TextView)findViewById(R.id.txt_rank)).setTextColor(getResources().getColor(position == 2 ? R.color.main_page_wifi_blue_color1 : R.color.main_page_wifi_blue_color2));
            }
        });
        // The initial page is shown without animation.
        this.pager.setCurrentItem(paramInt, false);
        // A limit of 3 covers both other pages from any page, so all three fragments stay alive
        // while switching.
        this.pager.setOffscreenPageLimit(3);
    }

    public void initData() {
        app.loadAdClose(this);

        // On the first launch, the install time is recorded and the first-start flag is cleared;
        // commit() writes both synchronously.
        SharedPreferences sp = getSharedPreferences("com.fentedex.powerclean_preferences", MODE_PRIVATE);
        boolean isFirst = sp.getBoolean("is_first_start",true);
        if (isFirst){
            sp.edit().putLong("inStall_time",System.currentTimeMillis()).commit();
            getSharedPreferences("com.fentedex.powerclean_preferences", MODE_PRIVATE).edit().putBoolean("is_first_start", false).commit();
        }

        // Rotates between +5 and -5 degrees about the view's bottom-center point; 60 ms per pass,
        // with 6 reversing repeats, gives 7 passes, or about 420 ms of shaking.
        arrowAnimation = new RotateAnimation(5, -5 ,Animation.RELATIVE_TO_SELF ,0.5f, Animation.RELATIVE_TO_SELF,1.0f);
        arrowAnimation.setRepeatCount(6) ;
        arrowAnimation.setDuration(60L);
        arrowAnimation.setRepeatMode(Animation.REVERSE);
    }

    public ViewPager getViewpager() {
        return viewPager;
    }

    public ArrowView getmArrowView() {
        return arrowView;
    }
}
