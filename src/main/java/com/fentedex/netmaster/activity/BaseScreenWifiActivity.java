/*
 * Screen activity that, when launched with enter_screen_on_function, decides at random whether
 * Back is ignored. When the screen does close, a second random draw picks whether it opens the
 * main activity first, and it always finishes. Percentages come from screenWifiConfig when set,
 * otherwise from ServerConfig. It logs Back key, back icon and Home presses under a per-class
 * screen name and stores the popup show time on each resume.
 */
package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.os.Bundle;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;

import java.util.Random;

import unnamed.FamilyNavigator;
import unnamed.NotificationStatistics;
import unnamed.ProtectPolicy;
import unnamed.ServerConfig;
import unnamed.SettingsManager;

public class BaseScreenWifiActivity extends BaseActivity {
    protected boolean forceAppBack = false;
    private boolean screenOnFunctionEnabled = false;
    private ProtectPolicy screenWifiConfig = null;
    protected boolean homeHandled = false;
    protected boolean screenReady = false;
    /**
     * Null until the first Back press; the draw is then kept for the rest of this activity's life.
     */
    private Boolean backPressChoice = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        screenOnFunctionEnabled = isEnterScreenOnFunction();
        screenWifiConfig = null;
        homeHandled = false;
        screenReady = true;
    }

    @Override
    public void onBackPressed() {
        if (screenOnFunctionEnabled) {
            if (backPressChoice == null) {
                // Example: getBackPressEnablePa of 30 gives a block percent of 70, so draws 0 to
                // 69 make the choice true and Back is ignored unless forceAppBack is set.
                int backBlockPercent = screenWifiConfig != null ? 100 - screenWifiConfig.getBackPressEnablePa() : ServerConfig.getSwsBackBlockPercent(this);
                int randomValue = new Random().nextInt(100);
                backPressChoice = backBlockPercent > randomValue;
            }

            if (forceAppBack || !backPressChoice) {
                doBack(true);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * isBackPress is true for the Back key and false for the on-screen back icon; each uses its
     * own percentage and event name. The activity finishes in every case.
     */
    protected void doBack(boolean isBackPress) {
        if (screenOnFunctionEnabled) {
            int percent = 0;
            if (!isBackPress) {
                percent = screenWifiConfig != null ? screenWifiConfig.getBackIconPress2AppPa() : ServerConfig.getSwsBackHomePercent(this);

                FlurryAgent.logEvent(screenName() + "--点击返回按钮");
            } else {
                percent = screenWifiConfig != null ? screenWifiConfig.getBackPress2AppPa() : ServerConfig.getSwsBackHomePercent(this);

                FlurryAgent.logEvent(screenName() + "--点击返回键");
            }
            // With percent 40, draws 0 to 39 (40 of 100) open the main activity first.
            if (new Random().nextInt(100) < percent) {
                launchMainActivity();
                if (screenWifiConfig != null) {
                    if (isBackPress) {
                        screenWifiConfig.isTiggerBackPress2AppEnable();
                    } else {
                        screenWifiConfig.isTiggerBackIconPress2AppEnable();
                    }
                }
            } else {
                if (screenWifiConfig != null) {
                    if (isBackPress) {
                        screenWifiConfig.isTiggerBackPress2HomeEnable();
                    } else {
                        screenWifiConfig.isTiggerBackIconPress2HomeEnable();
                    }
                }
            }
        }
        finish();
    }

    private void launchMainActivity() {
        Intent intent = FamilyNavigator.getMainIntent(this, 0, false);
        // Marks the main activity as entered from the screen-on function.
        intent.putExtra("enter_screen_on_function", true);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        // Runs before super.onResume, so this entrance is tried before the one BaseActivity
        // records.
        NotificationStatistics.tryStaticActiveEntrance(this, "show_active_entrance_popwindow");
        super.onResume();
        updateScreenLastShow();
        resumed = true;
    }

    boolean resumed = false;
    private long pauseTime = 0;

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
        pauseTime = System.currentTimeMillis();
    }

    protected void updateScreenLastShow() {
        SettingsManager.updatePopupWindowShowTime(this, System.currentTimeMillis(), "all_popup_window_last_show_time");
    }

    public void onEventMainThread(EventOnHomeClick event) {
        if (screenOnFunctionEnabled) {
            long time = System.currentTimeMillis() - pauseTime;
            // A Home click is logged while resumed or within 1000 ms after onPause, so a click
            // arriving just after pausing still counts.
            if (resumed || time < 1000) {
                FlurryAgent.logEvent(screenName() + "--点击HOME");
            }
        }
        finish();
    }

    private String screenName() {
        // Picks the event-name prefix from the concrete class, falling back to "ScreenOther".
        return this instanceof ScreenWifiScanBaseActivity ? "ScreenWifiScan" : this instanceof ScreenWifiBoostActivity ? "ScreenWifiBoost" : "ScreenOther";
    }
}
