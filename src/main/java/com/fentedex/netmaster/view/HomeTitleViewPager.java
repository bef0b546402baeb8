/*
 * Shows the home screen's header as a swipeable pager. One page reflects the current connection
 * (Wi-Fi, airplane mode or mobile), and a second page offering speed boost is present only while
 * the boost percentage is above zero. updateByNetworkType picks which indicator shows and sets the
 * colours, the status text and the action bound to the button and small circle, using the stored
 * test record for the current Wi-Fi SSID. A Timer samples Wi-Fi RSSI every five seconds on its own
 * thread and posts messages to a Handler, which updates the Wi-Fi bars and pulses the center
 * circle. Clicks route to the check-all, speed test, settings or main screens and log analytics
 * events.
 */
package com.fentedex.netmaster.view;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.BaseActivity;
import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import unnamed.SignalLevelUtils;
import unnamed.NewUserRecorder;
import unnamed.AppRunningUtils;
import unnamed.WifiConfigQuery;
import de.greenrobot.event.EventBus;
import android.support.v4.view.PagerAdapter;
import unnamed.FamilyNavigator;
import unnamed.WifiConfigDao;
import unnamed.WifiRecord;
import unnamed.EventOpenWifiRequest;
import unnamed.WifiHelper;

public class HomeTitleViewPager extends ViewPager {

    // Network type codes compared against networkType
    private static final int TYPE_WIFI = 4096;
    private static final int TYPE_FLIGHT = 268435458;
    /**
     * Mobile codes carry this bit, so the mobile branch tests networkType & TYPE_MOBILE: for
     * example 8196 & 0x2000 = 0x2000, while 4096 & 0x2000 = 0, so Wi-Fi never takes that branch.
     */
    private static final int TYPE_MOBILE = 0x2000;
    /**
     * Only these three exact codes get a 2G, 3G or 4G label; any other code with the mobile bit
     * gets the generic mobile label.
     */
    private static final int TYPE_MOBILE_2G = 8193;
    private static final int TYPE_MOBILE_3G = 8194;
    private static final int TYPE_MOBILE_4G = 8196;

    /**
     * Backing list for HomePagerAdapter. It holds the Wi-Fi page alone, or Wi-Fi then boost, and
     * is rebuilt before each new adapter is set.
     */
    private List<View> pages;

    private View boostPage;
    private View wifiPage;

    private WifiView wifiView;
    private View flightView;

    private Context context;

    private View smallCircle;

    private View yellowCardButton;

    /**
     * Created in initListeners. Timer callbacks send what=1 (refresh the Wi-Fi bars, then pulse)
     * or what=3 (pulse only) here, so the views are changed on the handler's thread rather than
     * the timer's.
     */
    private Handler messageHandler;

    public TextView wifiStatusText;
    public TextView optimizeText;

    private WifiManager wifiManager;
    private WifiInfo wifiInfo;

    /**
     * Read by the timer thread as well as by click handlers. It starts from the active network at
     * construction and is replaced by each updateByNetworkType call.
     */
    public int networkType = 0;
    /**
     * Null until createWifiSignalTimer runs. destroyTimer cancels it and sets it back to null, so
     * a later Wi-Fi update starts a fresh timer.
     */
    private Timer signalTimer;
    /**
     * Written by the timer thread just before it sends message 1, then read by the handler to
     * compute the bar level.
     */
    private int rssi = 0;
    /**
     * While this is null, the mobile label falls back to the not_open string with no generation
     * suffix.
     */
    private String mobileOperator = null;

    /**
     * Set to true once the delayed switch to the boost page runs; nothing in this class sets it
     * back to false.
     */
    public boolean redCardShowing = false;
    private WaveView bigCircleWave;
    private View centerCircle;
    private SignalView signalView;
    /**
     * Zero until setMobileSignal is called, so initViews maps a level of zero when the view is
     * built.
     */
    private int mobileSignalLevel;
    private TextView boostPercentText;
    /**
     * Holds the previous value, which setBoostPercent compares against to detect a crossing to or
     * from zero.
     */
    private int boostPercent;
    private ObjectAnimator alphaAnimator;


    /**
     * initViews must run before initListeners, because the listeners attach to the inflated boost
     * button and read the views found there. The pager starts with the Wi-Fi page only.
     */
    public HomeTitleViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        pages = new ArrayList<>();
        initViews(context);
        initListeners();
        pages.add(wifiPage);
        setAdapter(new HomePagerAdapter());

    }

    /**
     * Rebuilds the adapter only when the percentage crosses zero. For example, 0 then 30 adds the
     * boost page and swipes to it one second later; 30 then 0 removes it; 30 then 45 only updates
     * the text.
     */
    public void setBoostPercent(int boostPercent) {
        int red = this.boostPercent;
        if (red > 0 && boostPercent == 0) {
            pages.clear();
            pages.add(wifiPage);
            setAdapter(new HomePagerAdapter());
        } else if (red == 0 && boostPercent > 0) {
            pages.clear();
            pages.add(wifiPage);
            pages.add(boostPage);
            setAdapter(new HomePagerAdapter());
            // Runs on messageHandler after one second; index 1 exists at that point because the
            // list now holds two pages.
            messageHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    redCardShowing = true;
                    setCurrentItem(1, true);
                    FlurryAgent.logEvent("首页——红卡片展示");
                }
            }, 1000L);
        }
        // Stored after the comparison above, so the next call treats this value as the previous
        // one.
        this.boostPercent = boostPercent;
        // The number is passed to the format string as text, for example 30 becomes "30".
        boostPercentText.setText(String.format(getStringRes(R.string.homepage_boost_percent), "" + this.boostPercent));
    }

    /**
     * Pages are inflated without a parent; HomePagerAdapter attaches them to the pager later.
     * Every later lookup assumes these IDs exist in the two layouts.
     */
    private void initViews(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boostPage = LayoutInflater.from(context).inflate(R.layout.layout_home_title_boost, null);
        wifiPage = LayoutInflater.from(context).inflate(R.layout.layout_home_title_wifi, null);
        wifiStatusText = (TextView) wifiPage.findViewById(R.id.text_wifi_checked_activity_main);
        optimizeText = (TextView) wifiPage.findViewById(R.id.optimize_text);
        centerCircle = wifiPage.findViewById(R.id.center_circle);
        smallCircle = wifiPage.findViewById(R.id.small_circle);
        bigCircleWave = (WaveView) wifiPage.findViewById(R.id.big_circle);

        yellowCardButton = boostPage.findViewById(R.id.yellow_card_button);


        wifiView = (WifiView) wifiPage.findViewById(R.id.wifiView);
        wifiView.setFillColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        wifiView.setBackColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        wifiView.setNUMBER(4);
        wifiView.setState(0);
        signalView = (SignalView) wifiPage.findViewById(R.id.signalView);
        signalView.setFillColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        signalView.setBackColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        signalView.setNUMBER(3);

        // Uses the same 3 that was passed to setNUMBER just above.
        signalView.setState(SignalLevelUtils.getSignalLevel(mobileSignalLevel, 3));
        flightView = wifiPage.findViewById(R.id.flightView);
        boostPercentText = (TextView) boostPage.findViewById(R.id.homepage_boost_percent);
    }

    private void initListeners() {
        // The initial type comes from the active network. getActiveNetworkInfo returns null when
        // nothing is connected, and that value is passed to WifiHelper.getType as it is.
        networkType = WifiHelper.getType(((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo());
        messageHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 1:
                        // calculateSignalLevel maps the RSSI to one of five levels from 0 to 4, so
                        // a strong signal gives 4 and a very weak one gives 0.
                        wifiView.setState(WifiManager.calculateSignalLevel(rssi, 5));
                        playCircleAnimation();
                        break;
                    // Sent by the timer when the type is not Wi-Fi, so only the pulse plays.
                    case 3:
                        playCircleAnimation();
                        break;
                }
            }
        };

        // The boost page button records action 74 for the new-user recorder, logs the click, and
        // opens the speed boost screen from this view's context.
        yellowCardButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 74);
                FlurryAgent.logEvent("首页点击黄色卡片进入网速优化");
                Intent serviceIntent = FamilyNavigator.getSpeedBoostIntent(context, null, null, -1, false);
                context.startActivity(
                        serviceIntent);
                logFbEvent("home_speedboost_click");

            }
        });


    }


    private String getStringRes(int resId) {
        return context.getString(resId);
    }

    /**
     * The field is set to null after cancelling, so a second call does nothing. Messages the timer
     * has already sent still reach the handler.
     */
    public void destroyTimer() {
        if (signalTimer != null) {
            signalTimer.cancel();
            signalTimer = null;
        }
    }

    /**
     * The wave can also be restarted by playCircleAnimation after each pulse, so stopping it here
     * lasts only until the next timer tick while the timer is running.
     */
    public void setWaveViewState(boolean start) {
        if (start) {
            bigCircleWave.startWave(1000, 1, getResources().getColor(R.color.main_page_circle_white_color3), 1f);
        } else {
            bigCircleWave.stopWave();
        }

    }


    /**
     * There are four branches: Wi-Fi, airplane, any code with the mobile bit, and a fallback that
     * shows only the flight indicator. Every branch except the fallback binds one listener to both
     * the button and the small circle, replacing whatever an earlier call bound.
     */
    public void updateByNetworkType(int networkType) {
        this.networkType = networkType;
        if (networkType == TYPE_WIFI) {
            signalView.setVisibility(View.GONE);
            flightView.setVisibility(View.GONE);
            wifiView.setVisibility(View.VISIBLE);
            // If there is no connection info, nothing below runs and the previous texts and
            // listeners stay in place.
            wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                // The SSID is normalised by WifiHelper and then used as the exact lookup key for
                // stored records.
                String ssid = WifiHelper.convertValidString(wifiInfo.getSSID());


                // The timer starts on the first Wi-Fi update and keeps running after the type
                // changes; its task checks networkType on each tick.
                if (signalTimer == null) {
                    createWifiSignalTimer();
                }
                List<WifiRecord> wifiConfigurationBeans = null;
                WifiConfigQuery wifiConfigQuery = null;
                try {
                    wifiConfigQuery = new WifiConfigQuery();
                    wifiConfigQuery.add(WifiConfigurationBeanDao.Properties.Ssid.eq(ssid));
                    wifiConfigQuery.build();
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Exceptions are printed and swallowed. When the lookup throws,
                // wifiConfigurationBeans stays null and the no-record branch below runs.
                try {
                    wifiConfigurationBeans = WifiConfigDao.queryWifiConfigurationBean(ApplicationEx.getInstance(), wifiConfigQuery);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // No stored record: an empty SSID shows the green safe state, any other SSID shows
                // yellow with the SSID named. Both cases bind the check-all action.
                if (wifiConfigurationBeans == null || wifiConfigurationBeans.size() <= 0
                        || wifiConfigurationBeans.get(0) == null) {
                    if (TextUtils.isEmpty(WifiHelper.convertValidString(ssid))) {
                        wifiView.setBackColor(getResources().getColor(R.color.main_page_wifi_green_color2));
                        wifiView.setFillColor(getResources().getColor(R.color.main_page_wifi_green_color1));
                        optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg2);
                        optimizeText.setText(R.string.main_text_optimize_button2);
                        wifiStatusText.setText(R.string.wifi_is_safe);
                    } else {
                        wifiView.setFillColor(getResources().getColor(R.color.main_page_wifi_yellow_color1));
                        wifiView.setBackColor(getResources().getColor(R.color.main_page_wifi_yellow_color2));
                        optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg1);
                        optimizeText.setText(R.string.main_text_optimize_button);
                        wifiStatusText.setText(String.format(getStringRes(R.string.wifi_is_not_checked_name), ssid));
                    }
                    OnClickListener clickListener = new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onTestTotal(v);
                        }
                    };
                    optimizeText.setOnClickListener(clickListener);
                    smallCircle.setOnClickListener(clickListener);
                } else {
                    // Only the first matching record is consulted.
                    boolean checked;

                    boolean has_speed;
                    // a safe test result of 5 counts as checked when it was done today
                    checked = wifiConfigurationBeans.get(0).getSafeTestResult().intValue() == 5
                            && AppRunningUtils.thisTimeIsToday(wifiConfigurationBeans.get(0).getSafeTestTime().longValue());
                    // A stored history speed above zero is also required. For example, a result of
                    // 5 tested today with a speed of 0 still shows the yellow state.
                    has_speed = wifiConfigurationBeans.get(0).getHistorySpeed().longValue() > 0L;

                    // The green state needs both conditions; failing either one shows yellow.
                    if (checked && has_speed) {

                        wifiView.setBackColor(getResources().getColor(R.color.main_page_wifi_green_color2));
                        wifiView.setFillColor(getResources().getColor(R.color.main_page_wifi_green_color1));
                        optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg2);
                        optimizeText.setText(R.string.main_text_optimize_button2);

                        // The status names the SSID from the stored record and falls back to the
                        // plain text when that SSID is empty.
                        if (TextUtils.isEmpty(wifiConfigurationBeans.get(0).getSsid())) {
                            wifiStatusText.setText(R.string.wifi_is_safe);
                        } else {
                            wifiStatusText.setText(String.format(getStringRes(R.string.wifi_is_safe_name), wifiConfigurationBeans.get(0).getSsid()));
                        }
                        OnClickListener clickListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTestTotal(v);
                            }
                        };
                        optimizeText.setOnClickListener(clickListener);
                        smallCircle.setOnClickListener(clickListener);
                    } else {
                        wifiView.setFillColor(getResources().getColor(R.color.main_page_wifi_yellow_color1));
                        wifiView.setBackColor(getResources().getColor(R.color.main_page_wifi_yellow_color2));
                        optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg1);
                        optimizeText.setText(R.string.main_text_optimize_button);


                        if (!TextUtils.isEmpty(wifiConfigurationBeans.get(0).getSsid())) {
                            wifiStatusText.setText(String.format(getStringRes(R.string.wifi_is_not_checked_name), wifiConfigurationBeans.get(0).getSsid()));
                        } else {
                            wifiStatusText.setText(R.string.wifi_is_not_checked);
                        }
                        OnClickListener clickListener = new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onTestTotal(v);
                            }
                        };
                        optimizeText.setOnClickListener(clickListener);
                        smallCircle.setOnClickListener(clickListener);
                    }
                }
            }
        } else if (networkType == TYPE_FLIGHT) {
            wifiView.setVisibility(View.GONE);
            signalView.setVisibility(View.GONE);
            flightView.setVisibility(View.VISIBLE);
            wifiStatusText.setText(R.string.flighting_mode);
            optimizeText.setText(R.string.shutdown_flight);
            optimizeText.setBackgroundResource(R.drawable.selector_gray_orange);

            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    FamilyNavigator.toMain(context, 2);
                }
            };

            optimizeText.setOnClickListener(clickListener);

            smallCircle.setOnClickListener(clickListener);
        } else if ((networkType & TYPE_MOBILE) != 0) {
            wifiView.setVisibility(View.GONE);
            signalView.setVisibility(View.VISIBLE);
            flightView.setVisibility(View.GONE);
            // The label starts with the operator name, or the not_open string when no operator is
            // known. Suffixes are added only when an operator is known.
            String networkName = mobileOperator != null ? mobileOperator : getStringRes(R.string.not_open);
            switch (networkType) {
                case TYPE_MOBILE_2G:
                    networkName += (mobileOperator != null ? " 2G" : "");
                    optimizeText.setText(R.string.main_text_optimize_button_2G);
                    break;
                case TYPE_MOBILE_3G:
                    networkName += (mobileOperator != null ? " 3G" : "");
                    optimizeText.setText(R.string.main_text_optimize_button_3G);
                    break;
                case TYPE_MOBILE_4G:
                    networkName += (mobileOperator != null ? " 4G" : "");
                    optimizeText.setText(R.string.main_text_optimize_button_4G);
                    break;
                default:
                    // The generic case appends the localised word for network unless the operator
                    // name already contains "network" in any letter case. For example, "Foo
                    // Network" stays as it is, while "Foo" becomes "Foo" plus a space and that
                    // word.
                    networkName += (mobileOperator != null ? (networkName.toLowerCase().contains("network") ? "" : " " + getStringRes(R.string.network)) : "");
                    optimizeText.setText(R.string.main_text_optimize_button_mobile);
                    break;
            }
            wifiStatusText.setText(networkName);
            optimizeText.setBackgroundResource(R.drawable.mainpage_button_bkg2);

            // The mobile branch binds the speed test instead of the check-all action.
            OnClickListener clickListener = new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSpeedTestAction(v);
                }
            };

            optimizeText.setOnClickListener(clickListener);

            smallCircle.setOnClickListener(clickListener);
        } else {
            wifiView.setVisibility(View.GONE);
            signalView.setVisibility(View.GONE);
            flightView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Maps the raw level with the same 3 used at construction and redraws the signal bars
     * immediately.
     */
    public void setMobileSignal(int mobileSignalLevel) {
        this.mobileSignalLevel = mobileSignalLevel;
        signalView.setState(SignalLevelUtils.getSignalLevel(mobileSignalLevel, 3));
    }

    /**
     * Synchronized so that only one caller at a time checks and replaces alphaAnimator. A pulse
     * that is still running is not restarted, so calls within its 500 ms are absorbed.
     */
    synchronized private void playCircleAnimation() {
        centerCircle.clearAnimation();
        if (alphaAnimator == null || !alphaAnimator.isRunning()) {
            // Fades the center circle from alpha 1 to 0.3 and back to 1 over 500 ms.
            alphaAnimator = ObjectAnimator.ofFloat(centerCircle, "alpha", 1f, 0.3f, 1f).setDuration(500L);
            alphaAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // After each pulse the outer wave restarts with inner radius 68, using the
                    // same colour and parameters as setWaveViewState.
                    if (context != null) {
                        bigCircleWave.setInnerRadius(68);
                        bigCircleWave.startWave(1000, 1, getResources().getColor(R.color.main_page_circle_white_color3), 1f);
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

            alphaAnimator.start();
        }
    }

    /**
     * Replaces any earlier timer so that only one sampling task runs. The first run comes after 1
     * s, then every 5 s at a fixed rate, on the timer's own thread; the task only reads state and
     * hands all view work to messageHandler.
     */
    public void createWifiSignalTimer() {
        if (signalTimer != null) {
            signalTimer.cancel();
        }
        signalTimer = new Timer();
        signalTimer.scheduleAtFixedRate(new TimerTask() {

            @Override
            public void run() {
                // networkType is checked again on every tick because the type may have changed
                // since the timer started.
                if (networkType == TYPE_WIFI) {
                    if (context != null) {
                        WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                        if (wifiInfo != null) {
                            rssi = wifiInfo.getRssi();
                            messageHandler.sendEmptyMessage(1);
                        }
                    }
                } else {
                    // For any type other than Wi-Fi the timer keeps pulsing the circle without
                    // sampling.
                    messageHandler.sendEmptyMessage(3);
                }
            }

        }, 1000L, 5000L);
    }


    /**
     * Logs which control was tapped, by its ID, then routes by the current type: airplane
     * handling, Wi-Fi check-all with the extra true argument, or check-all with 1, 1 for
     * everything else.
     */
    public void onTestTotal(View view) {
        logFbEvent("home_allcheck_click");
        if (view.getId() == R.id.optimize_text) {
            FlurryAgent.logEvent("首页点击按钮测试");
        } else if (view.getId() == R.id.small_circle) {
            FlurryAgent.logEvent("首页点击圆圈测试");
        }


        if (networkType == TYPE_FLIGHT) {
            // The system setting is read again because networkType may be stale. If airplane mode
            // is still on, the settings screen opens, but only from an Activity context, and any
            // failure is ignored. If it is off, the app goes to the main screen and posts a
            // request to open Wi-Fi.
            if (Settings.System.getInt(context.getContentResolver(),
                    Settings.System.AIRPLANE_MODE_ON, 0) != 0) {
                try {
                    if (context instanceof Activity) {
                        ((Activity) context).startActivityForResult(new Intent(Settings.ACTION_SETTINGS), 0);
                    }

                } catch (Exception ex) {

                }
            } else {

                if (context != null) {

                    FamilyNavigator.toMain(context, 2);
                    EventBus.getDefault().post(new EventOpenWifiRequest());
                }
            }
        } else if (networkType == TYPE_WIFI) {
            FamilyNavigator.toCheckAll(context, 1, 0, true);
        } else {
            FamilyNavigator.toCheckAll(context, 1, 1);
        }
    }

    /**
     * Checked again so that a stale binding does nothing once the type is neither Wi-Fi nor
     * mobile.
     */
    public void onSpeedTestAction(View v) {
        if ((networkType == TYPE_WIFI) || ((networkType & TYPE_MOBILE) != 0)) {
            FlurryAgent.logEvent("首页网速测试点击");
            logFbEvent("home_speedtest_click");
            FamilyNavigator.toCheckAll(context, 1, 1);
        }
    }

    /**
     * Serves views straight from pages. instantiateItem attaches the stored view and returns that
     * same view as the key, which isViewFromObject matches by identity.
     */
    class HomePagerAdapter extends PagerAdapter {

        private HomePagerAdapter() {
        }

        @Override
        public int getCount() {
            return pages.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(pages.get(position));
            return pages.get(position);
        }

        @Override
        public int getItemPosition(Object object) {
            return getCurrentItem();
        }
    }

    /**
     * Events are forwarded only when the context is a BaseActivity; with any other context the
     * event is dropped.
     */
    private void logFbEvent(String eventName) {
        if (context != null && context instanceof BaseActivity) {
            ((BaseActivity) context).fbLog(eventName);
        }
    }
}
