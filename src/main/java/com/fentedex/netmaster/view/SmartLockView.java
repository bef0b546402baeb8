/*
 * Builds the smart lock screen page: it shows the time, the notification count, the battery level
 * and today's and remaining data usage, and fills the lower area with either an ad or the shared
 * function panel. The host drives the lifecycle. onShow and onResume set the flags that
 * resumeRunnable checks. That runnable refreshes the time and the ad and, at most once per 10
 * seconds, recomputes the data plan on a worker thread. The result reaches the views through
 * refreshHandler. When the ad or panel reports it has loaded, prepareAdLayout and animateAdIn
 * slide the info, ad and date views up, and hideFunctionView slides them back. EventBus events
 * pass network, CPU and Wi-Fi readings to the panel.
 */
package com.fentedex.netmaster.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SmartLockNewActivity;
import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventCpu;
import com.fentedex.netmaster.eventbus.message.EventNetworkSpeed;
import com.fentedex.netmaster.eventbus.message.EventWifiSignals;

import java.util.Timer;

import unnamed.StatusBarUtil;
import unnamed.LayoutUtils;
import unnamed.NetworkUtils;
import unnamed.ServerConfig;
import unnamed.FileSizeFormatter;
import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;
import unnamed.LockScreenAdManager;
import unnamed.LockSettingPopup;
import unnamed.SettingTipView;
import unnamed.EventFinishActivity;
import unnamed.SmartLockFragment;
import unnamed.DataPlanCalculator;
import unnamed.ScreenLockFunctionManager;
import unnamed.SettingsManager;
import unnamed.TrafficDataManager;

public class SmartLockView extends ScreenLockRelativeLayout implements View.OnClickListener, ScreenLockFunctionManager.FunctionViewCallback {

    private SettingsManager mSettingManager;
    private TrafficDataManager mFlowStatsManager;
    private View contentView;
    private ScreenDateView mDateView;
    private ScreenBattryView mBatteryView;
    private TextView mNotificationCount;
    private ScreenLockWeatherView mWeatherView;
    private View menuIcon;
    /**
     * Count shown in the notification badge; zero or a negative number hides the badge.
     */
    private int notifyNum = 0;
    /**
     * Pixels the info layout and ad view move up in animateAdIn and back down in animateAdOut;
     * computed in animateAdIn.
     */
    private int slideOffset = 0;
    /**
     * Extra movement of the date view; while it is 0 the date view is not animated at all.
     */
    private int dateSlideOffset = 0;
    /**
     * Measured height of the spacer view, captured in prepareAdLayout just before the spacer is
     * pinned to that height.
     */
    private int blankHeight = 0;
    /**
     * Measured from adView in animateAdIn, or derived from the screen width in initFunctionView.
     */
    private int adHeight = 0;
    private ScreenLockPageListener lockListener;
    private ViewStub adStub;
    private ViewStub settingStub;
    private View infoLayout;
    private View adView;
    private View adContainer;
    private View mopubAdContainer;
    private View restFlowLayout;

    private TextView dataflowToday;
    private TextView restFlowMonth;
    private TextView restFlowMonthUnit;
    private TextView dataPlanDes;
    private FontIconView settingIcon;
    private View blankView;

    private ScreenLockFunctionManager functionModule;
    /**
     * 主界面图标1-3
     */
    private FontIconView slideIcon1;
    private FontIconView slideIcon2;
    private FontIconView slideIcon3;
    private Timer refreshTimer;
    /**
     * DATA_PLAN_REFRESH is handled by refreshHandler and SLIDE_FONT_REFRESH by progressHandler.
     */
    private static final int DATA_PLAN_REFRESH = 1;
    private static final int SLIDE_FONT_REFRESH = 2;

    /**
     * Set by onShow and onDismiss; resumeRunnable and prepareAdLayout only act while both this and
     * resumed are true.
     */
    private boolean showing = false;

    /**
     * Bound to the thread that builds the view, so the data-plan worker thread sends
     * DATA_PLAN_REFRESH here to touch views on the UI thread; resumeRunnable is also posted on it.
     */
    Handler refreshHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case DATA_PLAN_REFRESH:
                updateDataPlan();
                break;
            }
        };
    };

    /**
     * Updated only when updateDataPlan displays a non-null plan, so a failed computation leaves it
     * unchanged and the next resume tries again.
     */
    long lastDataPlanTime = 0;
    DataPlanBean dataPlan;

    private int screenWidth = 0;
    /**
     * True while a background computation runs, so repeated resumes do not start a second worker
     * thread.
     */
    boolean updatingDataPlan = false;

    private Runnable resumeRunnable = new Runnable() {

        @Override
        public void run() {
            // The runnable is queued, so onPause or onDismiss may have run before it executes;
            // both flags are checked again here.
            if (showing && resumed) {
                prepareAdLayout();
                updateAD();
                updateTime();

                FlurryAgent.logEvent("Smartlock -onResume");
                // Example: if the plan was last shown at 0 s, a resume at 8 s skips the
                // recomputation and a resume at 12 s starts a new worker thread.
                if (System.currentTimeMillis() - lastDataPlanTime > 10000 && !updatingDataPlan) {
                    updatingDataPlan = true;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            // The result goes into the dataPlan field first; the handler message
                            // then makes updateDataPlan read it on the UI thread.
                            dataPlan = DataPlanCalculator.updateDataPlanData(getContext());
                            refreshHandler.sendEmptyMessage(DATA_PLAN_REFRESH);
                            updatingDataPlan = false;
                        }
                    }).start();
                }
            }
        }
    };
    boolean resumed = false;
    /**
     * Steps the slide icon colours once for each SLIDE_FONT_REFRESH message it receives.
     */
    android.os.Handler progressHandler = new android.os.Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case SLIDE_FONT_REFRESH:
                updateSlideColors();
                break;
            }
        }
    };

    private BroadcastReceiver mBatteryReceiver = null;
    /**
     * All entries are white with different alpha values; each icon has its own table, so each step
     * gives the three icons different opacities.
     */
    final int[] slideColorsOne = new int[] { 0x77FFFFFF, 0x55FFFFFF, 0x33FFFFFF, 0x22FFFFFF, 0x11FFFFFF,
            0x44FFFFFF, 0xffffffff, 0xDDFFFFFF, 0xBBFFFFFF, 0x99FFFFFF };
    final int[] slideColorsTwo = new int[] { 0xAAFFFFFF, 0x88FFFFFF, 0x66FFFFFF, 0x55FFFFFF, 0x44FFFFFF,
            0x33FFFFFF, 0x22FFFFFF, 0xffffffff, 0xEEFFFFFF, 0xEEFFFFFF };

    final int[] slideColorsThree = new int[] { 0xDDFFFFFF, 0xEEFFFFFF, 0xffffffff, 0xCCFFFFFF, 0x99FFFFFF,
            0x77FFFFFF, 0x66FFFFFF, 0x33FFFFFF, 0x66FFFFFF, 0x88FFFFFF };

    /**
     * Must equal the length of each colour table (10), because updateSlideColors indexes all three
     * with colorIndex % colorCycle.
     */
    final int colorCycle = 10;
    int colorIndex = 0;

    /**
     * The two stubs belong to the host layout and are inflated later for the ad and the settings
     * tip; the EventBus registration here is undone in onDestroy.
     */
    public SmartLockView(Context context, ScreenLockPageListener listener, ViewStub adStub, ViewStub settingStub) {
        super(context);
        lockListener = listener;
        this.adStub = adStub;
        this.settingStub = settingStub;

        // Read before initView because initFunctionView sizes the panel from it.
        screenWidth = getResources().getDisplayMetrics().widthPixels;
        initView(context);
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);

    }

    private void initView(Context context) {
        Context applicationContext = context.getApplicationContext();
        setBackgroundColor(Color.RED);
        // Inflated without a parent, then added to this layout below with match-parent parameters.
        contentView = LayoutInflater.from(context).inflate(R.layout.fragment_smartlock, null);
        bindViews();
        updateTime();
        // The battery view stays hidden until the first battery broadcast reaches the receiver
        // created in registerReceiver.
        mBatteryView.setVisibility(View.INVISIBLE);
        mWeatherView.setVisibility(View.GONE);
        updateNotifyCount();

        View notification = contentView.findViewById(R.id.rl_notification);
        // The notification entry is hidden on API 18 and lower, but it still gets its click
        // listener.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2)
            notification.setVisibility(View.GONE);
        notification.setOnClickListener(this);

        menuIcon = contentView.findViewById(R.id.font_icon_menu);
        menuIcon.setOnClickListener(this);
        addView(contentView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));

        if (mFlowStatsManager == null)
            mFlowStatsManager = TrafficDataManager.getInstance(applicationContext);
        if (mSettingManager == null)
            mSettingManager = SettingsManager.getSettingInstance(applicationContext);

        // The managers are fetched with the application context, and only when not already set.
        boolean hasAds = SmartLockFragment.hasAds(applicationContext);
        boolean vpnConnecting = StatusBarUtil.isVpnConnecting(applicationContext);
        // The function panel is built right away when ads are unavailable or a VPN is connecting,
        // and only when ServerConfig.enableSlFunction is true.
        boolean showFunctionDirectly = (!hasAds || vpnConnecting) && ServerConfig.enableSlFunction(applicationContext);

        // Three outcomes: the function panel, the ad, or neither. Neither happens when the panel
        // is disabled in ServerConfig and ads are missing or a VPN is connecting.
        if (showFunctionDirectly)
            initFunctionView();
        else if (hasAds && !vpnConnecting) {
            initMopubAd();
            updateAD();
        }

    }

    /**
     * Must run right after inflation, because every later step reads these fields; the info layout
     * starts invisible and only updateDataPlan shows it.
     */
    private void bindViews() {
        slideIcon1 = (FontIconView) contentView.findViewById(R.id.font_icon_slide_1);
        slideIcon2 = (FontIconView) contentView.findViewById(R.id.font_icon_slide_2);
        slideIcon3 = (FontIconView) contentView.findViewById(R.id.font_icon_slide_3);
        mBatteryView = (ScreenBattryView) contentView.findViewById(R.id.battry_view);
        mWeatherView = (ScreenLockWeatherView) contentView.findViewById(R.id.weather_view);
        mNotificationCount = (TextView) contentView.findViewById(R.id.tv_notification_count);
        mDateView = (ScreenDateView) contentView.findViewById(R.id.screen_date_view);
        blankView = contentView.findViewById(R.id.v_blank);
        infoLayout = contentView.findViewById(R.id.rl_infos);
        infoLayout.setVisibility(View.INVISIBLE);

        adView = contentView.findViewById(R.id.ll_adview);
        adContainer = contentView.findViewById(R.id.ll_ad_container);
        mopubAdContainer = contentView.findViewById(R.id.ll_ad_mopub_container);

        dataflowToday = (TextView) contentView.findViewById(R.id.tv_dataflow_today);
        restFlowLayout = contentView.findViewById(R.id.ll_restflow);
        restFlowMonth = (TextView) contentView.findViewById(R.id.tv_restflow_month);
        restFlowMonthUnit = (TextView) contentView.findViewById(R.id.tv_restflow_month_unit);
        dataPlanDes = (TextView) contentView.findViewById(R.id.tv_dataplan_des);
        settingIcon = (FontIconView) contentView.findViewById(R.id.font_icon_setting);
        // These four views share the data-plan case in onClick.
        settingIcon.setOnClickListener(this);

        dataPlanDes.setOnClickListener(this);
        restFlowMonth.setOnClickListener(this);
        restFlowMonthUnit.setOnClickListener(this);

    }

    public void setNotifyNum(int number) {
        notifyNum = number;
        updateNotifyCount();
    }

    /**
     * Does nothing until bindViews has set the badge view.
     */
    private void updateNotifyCount() {
        if (mNotificationCount != null) {
            if (notifyNum > 0) {
                mNotificationCount.setVisibility(View.VISIBLE);
                mNotificationCount.setText(String.valueOf(notifyNum));
            } else {
                mNotificationCount.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Runs on the UI thread through refreshHandler. When the plan is null nothing changes and the
     * info layout stays hidden. Today's usage falls back to 0 when the computation did not
     * succeed.
     */
    private void updateDataPlan() {
        if (dataPlan != null) {

            infoLayout.setVisibility(View.VISIBLE);
            lastDataPlanTime = System.currentTimeMillis();
            long todayFlow = dataPlan.isSuccess() ? dataPlan.getDayFlow() : 0;
            String todayFlowString = FileSizeFormatter.formatFileSize(getContext(), todayFlow);
            dataflowToday.setText(todayFlowString);// 设置今日已用流量

            if (dataPlan.isSetDataPlan()) {
                setDataPlanStyle(true);

                long remainBytes = dataPlan.getRemainDataPlan();
                // The formatter returns value and unit separately; when it returns null the view
                // shows 0.0 with the megabyte unit.
                String[] formatStrs = FileSizeFormatter.formatFileSizeValueSuffix(getContext(), remainBytes, true);
                if (formatStrs != null) {
                    restFlowMonth.setText(formatStrs[0]);
                    restFlowMonthUnit.setText(formatStrs[1]);
                } else {
                    restFlowMonth.setText(String.format(LayoutUtils.getLocale(getContext()), "%.1f", 0f));
                    restFlowMonthUnit.setText(R.string.megabyteShort);
                }

            } else {
                setDataPlanStyle(false);
            }
        }
    }

    /**
     * With a plan, the remaining-data row is shown and the setting icon and description are
     * disabled, so only the remaining value views take clicks. Without a plan, the row is hidden
     * and cleared and the icon and description become clickable. onClick reads the icon's
     * visibility to choose its analytics event.
     */
    private void setDataPlanStyle(boolean isSetDataplan) {
        if (isSetDataplan) {
            restFlowLayout.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.INVISIBLE);
            settingIcon.setEnabled(false);
            dataPlanDes.setText(R.string.smartlock_flow_rest);
            dataPlanDes.setEnabled(false);
        } else {
            restFlowLayout.setVisibility(View.INVISIBLE);
            restFlowMonth.setText("");
            settingIcon.setVisibility(View.VISIBLE);
            settingIcon.setEnabled(true);
            dataPlanDes.setText(R.string.smartlock_setplan_des);
            dataPlanDes.setEnabled(true);
        }
    }

    public void onShow() {
        super.onShow();
        showing = true;
    }

    public void onDismiss() {
        super.onDismiss();
        showing = false;
    }

    public void onResume() {
        resumed = true;
        // Removing any pending copy first means repeated resumes queue only one run.
        refreshHandler.removeCallbacks(resumeRunnable);
        refreshHandler.post(resumeRunnable);

        // refresh network monitor
        if (functionModule != null)
            functionModule.onResume();
    }

    public void onPause() {
        super.onPause();
        // Clearing this makes a still-queued resumeRunnable do nothing and stops prepareAdLayout
        // from acting.
        resumed = false;
    }

    private void cancelRefreshTimer() {
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    public void onStop() {
        cancelRefreshTimer();
        if (functionModule != null)
            functionModule.onStop();
    }

    /**
     * Unregisters from the event bus, releases the ad manager and takes this view out of the
     * shared function module, unless a newer lock screen holds it already. The battery/time
     * receiver must be removed separately through unregisterReceiver.
     */
    public void onDestroy() {
        mFlowStatsManager = null;
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (adManager != null)
            adManager.finitAd();
        if (functionModule != null)
            functionModule.releaseFunctionView(adView);

    }

    /**
     * The data-plan targets open the data plan screen. When the host is SmartLockNewActivity, they
     * also finish it and call onSlideFinishLock so the lock screen closes behind the new screen.
     */
    @Override
    public void onClick(View view) {
        Context context = getContext();
        switch (view.getId()) {
        case R.id.font_icon_menu:
            showSettingDialog();
            break;
        case R.id.rl_notification:
            if (lockListener != null)
                lockListener.gotoNotification();
            break;
        case R.id.font_icon_setting:
        case R.id.tv_dataplan_des:
        case R.id.tv_restflow_month:
        case R.id.tv_restflow_month_unit:
            // A visible setting icon means no plan is set, so the first event is logged; otherwise
            // the remaining-data event is logged.
            if (settingIcon.getVisibility() == View.VISIBLE)
                FlurryAgent.logEvent("Smartlock-\u70b9\u51fb\u8bbe\u7f6e\u5957\u9910");
            else
                FlurryAgent.logEvent("Smartlock-\u70b9\u51fb\u5269\u9918\u6d41\u91cf");

            context.startActivity(FamilyNavigator.getDataPlanIntent(context, true));
            if (context instanceof SmartLockNewActivity) {
                SmartLockNewActivity activity = (SmartLockNewActivity) context;
                activity.finish();
                activity.onSlideFinishLock();
            }
            break;
        }
    }

    public void onEventMainThread(EventFinishActivity eventFinishActivity) {
        if (lockListener != null)
            lockListener.unLock();
    }

    /**
     * Network, CPU and Wi-Fi events are ignored when no function panel exists, which is the ad
     * case.
     */
    public void onEventMainThread(EventNetworkSpeed networkSpeed) {
        if (functionModule != null)
            functionModule.updataNetworkSpeed(networkSpeed.getDownloadSpeed(), networkSpeed.getUploadSpeed());
    }

    public void onEventMainThread(EventConnectionTypeChanged networkType) {
        // The raw connection type and description are turned into a state through NetworkUtils
        // using the application context.
        if (functionModule != null)
            functionModule.updateNetworkState(NetworkUtils.setNetworkState(ApplicationEx.getInstance()
                    .getApplicationContext(), networkType.networkType, networkType.description));
    }

    public void onEventMainThread(EventCpu cpu) {
        if (functionModule != null)
            functionModule.updateCpu(cpu.usage);
    }

    public void onEventMainThread(EventWifiSignals event) {
        if (functionModule != null)
            functionModule.updateWifiSignals(event.level, event.strength);
    }

    /**
     * Each call creates a new receiver and replaces the field, so every call should be paired with
     * unregisterReceiver. Because ACTION_BATTERY_CHANGED is sticky, the current battery state
     * arrives right after registration. ACTION_TIME_TICK updates the date view each minute.
     */
    public void registerReceiver(Activity ctx) {
        if (ctx != null) {
            mBatteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        if (mBatteryView != null) {
                            // Example: level 45 with scale 100 gives 0.45. Missing extras fall
                            // back to 0 and 100, which gives 0.
                            float level = (float) intent.getIntExtra("level", 0);
                            float scale = (float) intent.getIntExtra("scale", 100);
                            mBatteryView.setVisibility(View.VISIBLE);
                            mBatteryView.setBattry(level / scale);
                        }
                    } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                        updateTime();
                    }
                }
            };
            IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            filter.addAction(Intent.ACTION_TIME_TICK);
            ctx.registerReceiver(mBatteryReceiver, filter);
        }
    }

    public void unregisterReceiver(Activity ctx) {
        // Exceptions from the unregister call are swallowed, and the field is cleared only when
        // the call succeeds.
        if (ctx != null && mBatteryReceiver != null) {
            try {
                ctx.unregisterReceiver(mBatteryReceiver);
                mBatteryReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    private void updateTime() {
        if (mDateView != null)
            mDateView.updateTime();
    }

    public void updateAD() {
        if (adManager != null)
            adManager.updateAd();
    }

    /**
     * The counter is advanced before use. Example: when colorIndex goes from 9 to 10, index 0 is
     * used, so the first icon gets 0x77FFFFFF.
     */
    private void updateSlideColors() {
        if (slideIcon1 != null) {
            colorIndex++;
            int index = colorIndex % colorCycle;
            slideIcon1.setTextColor(slideColorsOne[index]);
            slideIcon2.setTextColor(slideColorsTwo[index]);
            slideIcon3.setTextColor(slideColorsThree[index]);

        }
    }

    @Override
    public void dismissSettingLayout() {
        super.dismissSettingLayout();
        if (settingPopup != null)
            settingPopup.dismiss();
        if (settingDialog != null)
            settingDialog.dismiss();
    }

    LockSettingPopup settingPopup;
    SettingTipView settingDialog = null;

    /**
     * The tip view is created once over settingStub and reused. Its button dismisses the tip,
     * opens the smart lock settings and finishes the host activity, casting getContext() to
     * SmartLockNewActivity.
     */
    private void showSettingDialog() {
        if (settingDialog == null) {
            settingDialog = new SettingTipView(settingStub, new OnClickListener() {

                @Override
                public void onClick(View v) {
                    settingDialog.dismiss();
                    final SmartLockNewActivity context = (SmartLockNewActivity) getContext();

                    FamilyNavigator.toSettingSmartlock(context, true);
                    if (context != null && !context.isFinishing()) {
                        context.finish();
                        context.onSlideFinishLock();
                    }

                }
            });
        }
        settingDialog.show();
    }

    /**
     * animStarted limits the slide-in to one start per load, and loadedFunction resets it.
     * adLoaded is set by the ad callback or by the function panel.
     */
    private boolean animStarted = false;
    private boolean adLoaded = false;

    /**
     * Called from resumeRunnable, onAdLoaded and loadedFunction, so whichever of showing, resumed
     * and loaded comes last triggers the layout. Either container must also be visible.
     */
    private void prepareAdLayout() {
        if (!animStarted && showing && resumed && adLoaded)
            if (adContainer.getVisibility() == View.VISIBLE || mopubAdContainer.getVisibility() == View.VISIBLE) {
                // The spacer is fixed at its current measured height, which animateAdIn uses as
                // the start height.
                int maxHeight = blankView.getMeasuredHeight();
                blankHeight = maxHeight;
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        maxHeight);
                blankView.setLayoutParams(lp);
                adView.setVisibility(View.VISIBLE);
                // Posted so the animation starts in a later message, after the visibility change
                // is handled; the flag is checked again in case another post got there first.
                adView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!animStarted) {
                            animStarted = true;
                            animateAdIn();
                        }
                    }
                });
            }
    }

    /**
     * Set to true when the slide-in ends and to false when the slide-out ends; hideFunctionView
     * and animateAdIn check it.
     */
    private boolean adShown = false;

    /**
     * With startGap as 40 dp in pixels, example values blank 300, gap 120, ad 350 give slideOffset
     * 470. That is capped at 300 + 120 = 420, and the date offset becomes 120 * 1.1 + 120 = 252.
     * With an ad of 250, slideOffset is 370 and the date offset is 70 * 1.1 = 77. With an ad of
     * 150, slideOffset is 270, which does not exceed 300, so dateSlideOffset keeps its earlier
     * value, 0 on the first run.
     */
    private void animateAdIn() {
        if (contentView != null && !adShown) {

            ValueAnimator valueAnimator = new ValueAnimator();
            int duration = 700;
            valueAnimator.setDuration(duration);

            // A single placeholder object only gives the animator something to run; the evaluator
            // moves the views as a side effect and returns null.
            valueAnimator.setObjectValues(new Object());
            int startBlankHeight = blankHeight;
            int startGap = getResources().getDimensionPixelSize(R.dimen.dp40);
            int endBlankHeight = startBlankHeight + startGap;
            adHeight = adView.getMeasuredHeight();

            slideOffset = adHeight + startGap;
            if (slideOffset > startBlankHeight) {
                if (slideOffset > endBlankHeight) {
                    slideOffset = endBlankHeight;
                    dateSlideOffset = (int) ((double) (slideOffset - startBlankHeight) * 1.1) + startGap;
                } else
                    dateSlideOffset = (int) ((double) (slideOffset - startBlankHeight) * 1.1);
            }

            // Start positions are captured once, so each frame places views at startY plus
            // fraction times the offset, not relative to the previous frame.
            final float infoY = infoLayout.getY();
            final float adY = adView.getY();
            final float dateY = mDateView.getY();

            valueAnimator.setEvaluator(new TypeEvaluator() {

                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    if (dateSlideOffset != 0)
                        setEvaluator(fraction, mDateView, dateY, -dateSlideOffset);
                    setEvaluator(fraction, infoLayout, infoY, -slideOffset);
                    setEvaluator(fraction, adView, adY, -slideOffset);
                    return null;
                }
            });
            valueAnimator.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    adShown = true;
                }

            });
            valueAnimator.start();
        }
    }

    /**
     * Reuses the offsets stored by animateAdIn with the sign reversed, starting from the views'
     * current Y, so it only undoes a prior slide-in.
     */
    private void animateAdOut() {

        ValueAnimator valueAnimator = new ValueAnimator();
        int duration = 700;
        valueAnimator.setDuration(duration);

        valueAnimator.setObjectValues(new Object());

        final float infoY = infoLayout.getY();
        final float adY = adView.getY();
        final float dateY = mDateView.getY();

        valueAnimator.setEvaluator(new TypeEvaluator() {

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                if (dateSlideOffset != 0)
                    setEvaluator(fraction, mDateView, dateY, dateSlideOffset);
                setEvaluator(fraction, infoLayout, infoY, slideOffset);
                setEvaluator(fraction, adView, adY, slideOffset);
                return null;
            }
        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {

            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                adShown = false;
            }

        });
        valueAnimator.start();
    }

    /**
     * Linear interpolation. Example: startY 800, Y -420 and fraction 0.5 give 590. Null views are
     * skipped.
     */
    public void setEvaluator(float fraction, View v, float startY, int Y) {
        if (v != null) {
            float y = startY + fraction * Y;
            v.setY(y);
        }
    }

    private LockScreenAdManager adManager;

    /**
     * The manager fills the two ad containers. onAdLoaded marks the ad ready and tries the layout,
     * and onAdClicked finishes the host lock activity.
     */
    private void initMopubAd() {
        adManager = new LockScreenAdManager(getContext(), mopubAdContainer, adContainer);
        adManager.setLockMopubAdCallback(new LockScreenAdManager.LockAdCallback() {

            @Override
            public void onAdLoaded() {
                adLoaded = true;
                prepareAdLayout();
            }

            @Override
            public void onAdClicked() {
                final SmartLockNewActivity context = (SmartLockNewActivity) getContext();
                if (context != null && !context.isFinishing()) {
                    context.finish();
                    context.onSlideFinishLock();
                }
            }
        });
    }

    private void initFunctionView() {
        // panel height follows the screen width at a 344:230 ratio
        adHeight = screenWidth * 230 / 344;
        adView.getLayoutParams().height = adHeight;
        adView.setPadding(0, 0, 0, 0);
        adView.setBackgroundResource(R.drawable.shape_white_round);
        adView.setLayoutParams(adView.getLayoutParams());

        // The manager is shared, so this view sets itself as root and callback before init and
        // refresh; any loadedFunction or clickAtion fired during those calls then reaches this
        // view.
        functionModule = ScreenLockFunctionManager.getInstance(getContext());
        functionModule.rootView = adView;
        functionModule.addFunctionViewActionCallBack(this);

        functionModule.initFunctionModule();
        functionModule.refreshFunctionModule();

    }

    @Override
    public void clickAtion(int index) {
        // Any panel click, whatever its index, closes the lock activity through finish and
        // onSlideFinishLock.
        final SmartLockNewActivity context = (SmartLockNewActivity) getContext();
        if (context != null && !context.isFinishing()) {
            context.finish();
            context.onSlideFinishLock();
        }
    }

    @Override
    public void loadedFunction(int index) {
        // Clearing animStarted lets each load run prepareAdLayout again; animateAdIn still skips
        // while adShown is true.
        adLoaded = true;
        animStarted = false;
        prepareAdLayout();
    }

    @Override
    public void hideFunctionView() {
        // Only slides back when a slide-in has finished.
        if (adShown)
            animateAdOut();
    }
}
