/*
 * Lock-screen page that shows the date, battery level, today's data usage and the remaining plan,
 * plus a bottom panel that holds either an ad or a function view. onCreateView sets window flags,
 * inflates the layout once and picks the panel; when hasAds finds no usable priority entry, the
 * host activity is finished. When onResume follows onStart, resumeRunnable reloads the data plan
 * on a background thread and hands it to uiHandler, which calls updateDataFlowUi. Once ad or
 * function content reports loaded while the page is resumed, prepareAdSpace fixes the blank area
 * and animateAdIn slides the panel, info block and date view upward; hideFunctionView slides them
 * back. EventBus events feed network, CPU and Wi-Fi readings into the function view.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.BaseFragmentActivity;
import com.fentedex.netmaster.activity.SmartLockActivity;
import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventCpu;
import com.fentedex.netmaster.eventbus.message.EventNetworkSpeed;
import com.fentedex.netmaster.eventbus.message.EventWifiSignals;
import com.fentedex.netmaster.view.FontIconView;
import com.fentedex.netmaster.view.ScreenBattryView;
import com.fentedex.netmaster.view.ScreenDateView;
import com.fentedex.netmaster.view.ScreenLockWeatherView;

import java.util.List;
import java.util.Timer;

public class SmartLockFragment extends Fragment implements View.OnClickListener,
        ScreenLockFunctionManager.FunctionViewCallback {

    private View rootView;
    private ScreenLockWeatherView weatherView;
    private ScreenBattryView batteryView;
    private FontIconView slideIcon1;
    private FontIconView slideIcon2;
    private FontIconView slideIcon3;
    private TextView notificationCountText;
    private View menuIcon;
    private Timer timer;
    /**
     * Badge count shown by updateNotifiCountView; zero or less hides the badge.
     */
    private int notifiCount = 0;
    private BroadcastReceiver batteryReceiver;
    private ScreenDateView dateView;
    private View infosView, adView, blankView, adContainer, mopubContainer;
    private View restFlowView;
    private TextView dataFlowTodayText, restFlowMonthText, restFlowMonthUnitText, dataPlanDesText;
    private FontIconView settingIcon;
    DataPlanBean dataPlan;

    private TrafficDataManager flowStatsManager;
    private SettingsManager settingInstance;

    private LockScreenAdManager adManager;
    /**
     * targetOffset is how far the info block and panel move up, and adOffset is how far the date
     * view moves. blankHeight is the blank view's height fixed in prepareAdSpace. animateAdIn sets
     * these values and animateAdOut reuses them to move the views back.
     */
    private int targetOffset = 0, adOffset = 0, blankHeight = 0, adHeight = 0;
    private int screenWidth = 0;
    /**
     * Set true when the slide-in ends and false when the slide-out ends. animateAdIn refuses to
     * start while it is true, and hideFunctionView slides out only while it is true.
     */
    private boolean animating = false;

    /**
     * Set in onStart and cleared by resumeRunnable, so the resume work runs once per start rather
     * than on every resume.
     */
    boolean started = false;

    /**
     * Main-thread handler. Message 1 comes from the data-plan thread, so the views are touched
     * only on the UI thread.
     */
    Handler uiHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) {
                updateDataFlowUi();
            }
        };
    };

    /**
     * Stamped when updateDataFlowUi draws a plan; resumeRunnable uses it to throttle reloads.
     */
    long lastUpdateTime = 0;
    /**
     * Stops a second loader thread from starting while one is running; the thread clears it after
     * posting its result.
     */
    boolean loadingDataPlan = false;

    private Runnable resumeRunnable = new Runnable() {

        public void run() {
            // The runnable is posted, so onPause or onStop may have run before it executes; both
            // flags are checked again here.
            if (resumed && started) {
                started = false;
                prepareAdSpace();
                updateAD();
                updateTimeView();

                final Activity activity = getActivity();
                if (activity != null) {

                    FlurryAgent.logEvent("Smartlock -onResume");

                    // Refresh the data plan at most every 10 seconds
                    if (System.currentTimeMillis() - lastUpdateTime > 1000 * 10 && !loadingDataPlan) {
                        loadingDataPlan = true;

                        new Thread(new Runnable() {

                            public void run() {
                                // Runs off the main thread. The result is passed through the
                                // dataPlan field, and message 1 tells the UI thread to draw it.
                                dataPlan = DataPlanCalculator.updateDataPlanData(activity);
                                uiHandler.sendEmptyMessage(1);
                                loadingDataPlan = false;
                            }
                        }).start();
                    }
                }
            }
        }

    };

    /**
     * True between onResume and onPause; prepareAdSpace and setUserVisibleHint read it.
     */
    boolean resumed = false;

    Handler colorHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 2) {
                cycleSlideColors();
            }
        };
    };

    /**
     * Three ten-entry alpha ramps of white, one per slide icon. cycleSlideColors reads the same
     * index from each array, so the three icons shift together.
     */
    final int[] colorSet1 = { 0x77ffffff, 0x55ffffff, 0x33ffffff, 0x22ffffff, 0x11ffffff, 0x44ffffff, 0xffffffff,
            0xddffffff, 0xbbffffff, 0x99ffffff

    };

    final int[] colorSet2 = { 0xaaffffff, 0x88ffffff, 0x66ffffff, 0x55ffffff, 0x44ffffff, 0x33ffffff, 0x22ffffff,
            0xffffffff, 0xeeffffff, 0xeeffffff

    };

    final int[] colorSet3 = { 0xddffffff, 0xeeffffff, 0xffffffff, 0xccffffff, 0x99ffffff, 0x77ffffff, 0x66ffffff,
            0x33ffffff, 0x66ffffff, 0x88ffffff

    };

    /**
     * Must not exceed the length of any color array, because cycleSlideColors indexes all three
     * with a value modulo this count.
     */
    final int colorCount = 10;
    int colorIndex = 0;

    /**
     * Popup offsets in pixels, computed once when the popup is first built.
     */
    int popupXOffset, popupYOffset;
    PopupWindow settingPopup = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept for sizing the bottom panel in initAdManager and initFunctionView.
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        // The fragment is attached before onCreate, so getActivity() is normally available here;
        // registerBatteryReceiver does nothing without an activity.
        registerBatteryReceiver();

        // The check keeps the fragment from being registered twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Show above the keyguard in fullscreen
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        // Together these flags let the page appear over the keyguard in fullscreen.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The inflated view is kept across onCreateView calls, so views, listeners and the initial
        // state are set up only the first time.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_smartlock, null);

            initViews();

            updateTimeView();

            // Stays hidden until the first battery broadcast makes it visible.
            batteryView.setVisibility(View.INVISIBLE);
            weatherView.setVisibility(View.GONE);

            updateNotifiCountView();

            View notification = rootView.findViewById(R.id.rl_notification);

            // The notification entry is hidden on API level 18 and below.
            if (Build.VERSION.SDK_INT <= 18) {
                notification.setVisibility(View.GONE);
            }
            notification.setOnClickListener(this);
            menuIcon = rootView.findViewById(R.id.font_icon_menu);
            menuIcon.setOnClickListener(this);
        }

        if (flowStatsManager == null) {
            flowStatsManager = TrafficDataManager.getInstance(getActivity());
        }

        if (settingInstance == null) {
            settingInstance = SettingsManager.getSettingInstance(getActivity());
        }

        boolean adsIsOpen = hasAds(getActivity());
        if (adsIsOpen) {
            boolean isVpnConnect = StatusBarUtil.isVpnConnecting(getActivity());
            // This is true only when a VPN is connecting and ServerConfig.enableSlFunction allows
            // the function view. For example, ads on with no VPN gives false here, and the branch
            // below then loads ads.
            boolean showFunctionView = (adsIsOpen && !isVpnConnect)
                    || !ServerConfig.enableSlFunction(getActivity()) ? false : true;

            if (showFunctionView) {
                initFunctionView();
            } else if (adsIsOpen && !isVpnConnect) {
                initAdManager();
                updateAD();
            }
        } else {
            // Without ads the host activity is closed, but the view is still returned.
            try {
                getActivity().finish();
            } catch (Exception e) {
            }
        }

        return rootView;
    }

    /**
     * Ads count as available when the priority list for "DAILY_REPORT_DETAIL" exists, is non-empty
     * and its first entry is not "none". A null context returns false.
     */
    public static boolean hasAds(Context context) {
        if (context != null) {
            List<String> priorityList = PriorityListProvider.initInstance().getPriorityList(
                    context.getApplicationContext(), "DAILY_REPORT_DETAIL");
            if (priorityList != null && priorityList.size() > 0 && !"none".equals(priorityList.get(0))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Caches the views used later. The setting icon, plan description and remaining-flow texts all
     * share this fragment's click handler, which opens the plan screen.
     */
    private void initViews() {

        slideIcon1 = (FontIconView) rootView.findViewById(R.id.font_icon_slide_1);
        slideIcon2 = (FontIconView) rootView.findViewById(R.id.font_icon_slide_2);
        slideIcon3 = (FontIconView) rootView.findViewById(R.id.font_icon_slide_3);
        batteryView = (ScreenBattryView) rootView.findViewById(R.id.battry_view);
        weatherView = (ScreenLockWeatherView) rootView.findViewById(R.id.weather_view);
        notificationCountText = (TextView) rootView.findViewById(R.id.tv_notification_count);

        dateView = (ScreenDateView) rootView.findViewById(R.id.screen_date_view);

        blankView = rootView.findViewById(R.id.v_blank);
        infosView = rootView.findViewById(R.id.rl_infos);
        // Kept invisible until updateDataFlowUi has a data plan to show.
        infosView.setVisibility(View.INVISIBLE);

        adView = rootView.findViewById(R.id.ll_adview);

        adContainer = adView.findViewById(R.id.ll_ad_container);
        mopubContainer = rootView.findViewById(R.id.ll_ad_mopub_container);

        dataFlowTodayText = (TextView) rootView.findViewById(R.id.tv_dataflow_today);
        restFlowView = rootView.findViewById(R.id.ll_restflow);

        restFlowMonthText = (TextView) rootView.findViewById(R.id.tv_restflow_month);
        restFlowMonthUnitText = (TextView) rootView.findViewById(R.id.tv_restflow_month_unit);

        dataPlanDesText = (TextView) rootView.findViewById(R.id.tv_dataplan_des);
        settingIcon = (FontIconView) rootView.findViewById(R.id.font_icon_setting);

        settingIcon.setOnClickListener(this);

        dataPlanDesText.setOnClickListener(this);

        restFlowMonthText.setOnClickListener(this);
        restFlowMonthUnitText.setOnClickListener(this);
    }

    /**
     * Safe to call before the view exists: the count is stored, and onCreateView shows it once the
     * badge view is created.
     */
    public void setNotifiCount(int count) {
        notifiCount = count;

        updateNotifiCountView();
    }

    private void updateNotifiCountView() {
        if (notificationCountText != null) {
            if (notifiCount > 0) {
                notificationCountText.setVisibility(View.VISIBLE);
                notificationCountText.setText(String.valueOf(notifiCount));
            } else {
                notificationCountText.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Arms resumeRunnable for the next resume.
        started = true;
    }

    private void updateDataFlowUi() {

        final FragmentActivity activity = getActivity();

        // Nothing is drawn until the loader has produced a plan, or while the fragment is
        // detached.
        if (dataPlan == null || activity == null)
            return;

        infosView.setVisibility(View.VISIBLE);

        // Stamped only when a plan is drawn, so a load that yields null lets the next resume retry
        // without waiting ten seconds.
        lastUpdateTime = System.currentTimeMillis();

        long dayFlow = 0;
        // If the plan load did not succeed, today's usage is shown as zero.
        if (dataPlan.isSuccess()) {
            dayFlow = dataPlan.getDayFlow();
        }

        String flow = FileSizeFormatter.formatFileSize(getContext(), dayFlow);

        dataFlowTodayText.setText(flow);

        if (dataPlan.isSetDataPlan()) {
            setDataPlanVisible(true);

            long remain = dataPlan.getRemainDataPlan();

            // Element 0 holds the number and element 1 the unit. When the result is null, the page
            // shows 0.0 with the short megabyte unit.
            String flowStr[] = FileSizeFormatter.formatFileSizeValueSuffix(getContext(), remain, true);

            if (flowStr != null) {
                restFlowMonthText.setText(flowStr[0]);
                restFlowMonthUnitText.setText(flowStr[1]);
            } else {
                restFlowMonthText.setText(String.format(LayoutUtils.getLocale(activity), "%.1f", 0f));
                restFlowMonthUnitText.setText(R.string.megabyteShort);
            }

        } else {
            setDataPlanVisible(false);
        }
    }

    /**
     * With a plan set, the remaining amount is shown and the setting icon and description are
     * disabled. Without a plan, the setting prompt is shown and both can be clicked.
     */
    private void setDataPlanVisible(boolean show) {
        if (show) {
            restFlowView.setVisibility(View.VISIBLE);
            settingIcon.setVisibility(View.INVISIBLE);
            settingIcon.setEnabled(false);
            dataPlanDesText.setText(R.string.smartlock_flow_rest);
            dataPlanDesText.setEnabled(false);
        } else {
            restFlowView.setVisibility(View.INVISIBLE);
            restFlowMonthText.setText("");
            settingIcon.setVisibility(View.VISIBLE);
            settingIcon.setEnabled(true);
            dataPlanDesText.setText(R.string.smartlock_setplan_des);
            dataPlanDesText.setEnabled(true);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;

        // Removing the pending copy first keeps at most one queued runnable when resumes come in
        // quick succession.
        uiHandler.removeCallbacks(resumeRunnable);
        uiHandler.post(resumeRunnable);
        if(functionModule != null) {
            functionModule.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        if (userVisible) {
            visibleStartTime = System.currentTimeMillis();
        }
        if (userVisible) {
            reportStayTime();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if(functionModule != null) {
            functionModule.onStop();
        }
        started = false;
        cancelTimer();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Paired with the registration in onCreate; the activity is still reachable at this point.
        unregisterReceiver();

        flowStatsManager = null;
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (adManager != null) {
            adManager.finitAd();
        }
        if (functionModule != null) {
            // Hands the panel back to the shared function manager.
            functionModule.releaseFunctionView(adView);
        }

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
        case R.id.font_icon_menu:

            showSettingPopup(view);
            break;
        case R.id.rl_notification:

            FragmentActivity activity = getActivity();

            if (activity != null && activity instanceof SmartLockActivity) {
                ((SmartLockActivity) activity).gotoNotification();
            }

            break;
        case R.id.font_icon_setting:
        case R.id.tv_restflow_month:
        case R.id.tv_restflow_month_unit:
        case R.id.tv_dataplan_des:

            // The setting icon is visible only while no plan is set, so its visibility decides
            // which of the two click events is logged.
            if (settingIcon.getVisibility() == View.VISIBLE) {
                FlurryAgent.logEvent("Smartlock-点击设置套餐");
            } else {
                FlurryAgent.logEvent("Smartlock-点击剩餘流量");
            }

            Activity act = getActivity();
            if (act != null && !act.isFinishing()) {

                // Opens the data-plan screen and closes the lock page. onSlideFinishLock is also
                // called when the host is a BaseFragmentActivity.
                Intent intent = FamilyNavigator.getDataPlanIntent(act, true);

                act.startActivity(intent);
                act.finish();
                if (act instanceof BaseFragmentActivity) {
                    ((BaseFragmentActivity) act).onSlideFinishLock();
                }
            }
            break;
        }
    }

    /**
     * EventBus delivers this on the main thread. It closes the host unless the host is already
     * finishing.
     */
    public void onEventMainThread(EventFinishActivity event) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            getActivity().finish();
        }
    }

    private void cancelTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    };

    private void registerBatteryReceiver() {
        Activity activity = getActivity();
        if (activity != null && batteryReceiver == null) {
            batteryReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    // One receiver handles both actions. Time ticks arrive each minute and refresh
                    // the date view.
                    if (Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                        if (batteryView != null) {
                            // The values are read as floats so the division gives a fraction:
                            // level 45 with scale 100 gives 0.45. The scale defaults to 100 when
                            // the extra is missing.
                            float level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
                            float scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);

                            batteryView.setVisibility(View.VISIBLE);
                            batteryView.setBattry(level / scale);
                        }

                    } else if (Intent.ACTION_TIME_TICK.equals(action)) {
                        updateTimeView();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
            intentFilter.addAction(Intent.ACTION_TIME_TICK);
            activity.registerReceiver(batteryReceiver, intentFilter);
        }
    }

    public void unregisterReceiver() {
        Activity activity = getActivity();
        if (activity != null && batteryReceiver != null) {
            try {
                activity.unregisterReceiver(batteryReceiver);
                batteryReceiver = null;
            } catch (Exception e) {
            }
        }
    }

    private void updateTimeView() {
        if (dateView != null) {
            dateView.updateTime();
        }
    }

    public void updateAD() {
        if (adManager != null) {
            adManager.updateAd();
        }
    }

    private void cycleSlideColors() {
        if (slideIcon1 != null) {
            // The index cycles from 0 to 9; for example, colorIndex 23 gives index 3.
            colorIndex++;
            int index = colorIndex % colorCount;

            slideIcon1.setTextColor(colorSet1[index]);
            slideIcon2.setTextColor(colorSet2[index]);
            slideIcon3.setTextColor(colorSet3[index]);
        }
    }

    private void showSettingPopup(View anchorView) {
        // The popup is built once and reused. Later calls only show it, and only when it is not
        // already showing.
        if (settingPopup == null) {
            Context context = getContext();
            LayoutInflater mLayoutInflater = LayoutInflater.from(context);
            View popView = mLayoutInflater.inflate(R.layout.layout_lock_setting_window, null);

            TextView appTitle = (TextView) popView.findViewById(R.id.tv_disable);
            appTitle.setText(R.string.setting_title);

            appTitle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {

                    Activity act = getActivity();
                    if (act != null && !act.isFinishing()) {
                        settingPopup.dismiss();
                        // Opens the lock-screen settings, then finishes the lock page.
                        FamilyNavigator.toSettingSmartlock(act, true);

                        act.finish();
                        if (act instanceof SmartLockActivity) {
                            ((SmartLockActivity) act).onSlideFinishLock();
                        }
                    }

                }
            });

            settingPopup = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
            settingPopup.setTouchable(true);
            settingPopup.setTouchInterceptor(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Returning false lets touches reach the popup's own views.
                    return false;
                }
            });

            // A background is set together with outside-touchable, so a tap outside the popup
            // dismisses it.
            settingPopup.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
            settingPopup.setOutsideTouchable(true);
            popupXOffset = DensityUtil.dp2Px(8);
            popupYOffset = -DensityUtil.dp2Px(8);
        }

        if (!settingPopup.isShowing()) {

            settingPopup.showAsDropDown(anchorView, popupXOffset, popupYOffset);
        }
    }

    private boolean adShown = false, adLoaded = false;

    private void prepareAdSpace() {

        // This is called from onResume and from the load callbacks, so it acts only once both
        // conditions hold, in whichever order they arrive. adShown stops it from running again.
        if (!adShown && resumed && adLoaded) {
            if (adContainer.getVisibility() == View.VISIBLE || mopubContainer.getVisibility() == View.VISIBLE) {
                // Fixes the blank view at its current measured height before the panel becomes
                // visible. animateAdIn uses this height to limit the slide.
                blankHeight = blankView.getMeasuredHeight();
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                        blankHeight);
                blankView.setLayoutParams(params);

                adView.setVisibility(View.VISIBLE);

                // Posted so the panel is laid out before animateAdIn reads its measured height.
                // adShown is checked again because several posts may be queued.
                blankView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (!adShown) {
                            adShown = true;
                            animateAdIn();
                        }
                    }
                });
            }

        }
    }

    private void animateAdIn() {
        final Activity activity = getActivity();
        if (rootView == null || activity == null || activity.isFinishing() || animating) {
            return;
        }

        // The animator holds a single dummy value. Its evaluator serves only as a per-frame hook
        // that moves the views by the animated fraction.
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(700);
        valueAnimator.setObjectValues(new Object());

        int animatePadding = blankHeight + activity.getResources().getDimensionPixelSize(R.dimen.dp40);

        adHeight = adView.getMeasuredHeight();
        targetOffset = adHeight + activity.getResources().getDimensionPixelSize(R.dimen.dp40);

        // Limit the slide to the blank space plus a margin; the date view moves a bit further
        if (targetOffset > blankHeight) {
            // For example, with blankHeight 300, adHeight 722 and dp40 120: targetOffset is 842,
            // which is capped to 420, and adOffset = (int)(120*1.1)+120 = 252. If targetOffset
            // does not exceed blankHeight, adOffset keeps its previous value.
            if (targetOffset > animatePadding) {
                targetOffset = animatePadding;

                adOffset = (int) ((targetOffset - blankHeight) * 1.1) + activity.getResources().getDimensionPixelSize(
                        R.dimen.dp40);

            } else {
                adOffset = (int) ((targetOffset - blankHeight) * 1.1);
            }
        }

        // The start positions are captured once, so each frame sets an absolute Y instead of
        // adding to the last one.
        final float dateY = dateView.getY();
        final float infoY = infosView.getY();
        final float adY = adView.getY();

        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                if (adOffset != 0) {
                    setEvaluator(fraction, dateView, dateY, -adOffset);
                }
                setEvaluator(fraction, infosView, infoY, -targetOffset);
                setEvaluator(fraction, adView, adY, -targetOffset);
                return null;
            }

        });

        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = true;
            }
        });
        valueAnimator.start();

    }

    private void animateAdOut() {

        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(700);
        valueAnimator.setObjectValues(new Object());

        // Starts from the current, raised positions and moves down by the same offsets that
        // animateAdIn applied.
        final float dateY = dateView.getY();
        final float infoY = infosView.getY();
        final float adY = adView.getY();

        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                if (adOffset != 0) {
                    setEvaluator(fraction, dateView, dateY, adOffset);
                }
                setEvaluator(fraction, infosView, infoY, targetOffset);
                setEvaluator(fraction, adView, adY, targetOffset);
                return null;
            }

        });
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animating = false;
            }
        });
        valueAnimator.start();

    }

    /**
     * Linear interpolation: a fraction of 0.5 with offset -420 places the view 210 pixels above y.
     */
    public void setEvaluator(float fr, View view, float y, int offset) {
        if (view != null) {
            view.setY(y + offset * fr);
        }
    }

    private void initAdManager() {
        // Height is 230/344 of the screen width: a 1080-pixel-wide screen gives 1080*230/344 = 722
        // with integer division.
        adHeight = screenWidth * 230 / 344;
        adView.getLayoutParams().height = adHeight;
        adView.setLayoutParams(adView.getLayoutParams());
        adManager = new LockScreenAdManager(getContext(), mopubContainer, adContainer);
        adManager.setLockMopubAdCallback(new LockScreenAdManager.LockAdCallback() {

            @Override
            public void onAdLoaded() {
                // The flag is set before the activity check, so a later onResume can still show
                // the ad.
                adLoaded = true;
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    prepareAdSpace();
                }
            }

            @Override
            public void onAdClicked() {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    // Clicking the ad also closes the lock page.
                    activity.finish();
                    if (activity instanceof SmartLockActivity) {
                        ((SmartLockActivity) activity).onSlideFinishLock();
                    }
                }
            }
        });

    }

    private long visibleStartTime = 0;

    private void reportStayTime() {
        NotificationStatistics.statisticsStayTime("SmartLockFragment", visibleStartTime);
    }

    private boolean userVisible = false;

    /**
     * While resumed, becoming visible starts a stay period and becoming hidden reports it. When
     * not resumed, only the flag is stored, and onPause reports instead.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        userVisible = isVisibleToUser;
        super.setUserVisibleHint(isVisibleToUser);
        if (resumed) {
            if (isVisibleToUser) {
                visibleStartTime = System.currentTimeMillis();
            } else {
                reportStayTime();
            }
        }
    }

    private ScreenLockFunctionManager functionModule;

    private void initFunctionView() {

        adHeight = screenWidth * 230 / 344;
        adView.getLayoutParams().height = adHeight;
        adView.setPadding(0, 0, 0, 0);
        adView.setBackgroundResource(R.drawable.shape_white_round);
        adView.setLayoutParams(adView.getLayoutParams());
        // The shared manager takes this fragment's panel as its root. It calls back through
        // clickAtion, loadedFunction and hideFunctionView.
        functionModule = ScreenLockFunctionManager.getInstance(getActivity());
        functionModule.rootView = adView;
        functionModule.addFunctionViewActionCallBack(this);

        // Builds the function module first, then fills it.
        functionModule.initFunctionModule();

        functionModule.refreshFunctionModule();

    }

    /**
     * EventBus main-thread handler. It does nothing while no function view exists, as do the next
     * three handlers.
     */
    public void onEventMainThread(EventNetworkSpeed se) {
        if (functionModule != null)
            functionModule.updataNetworkSpeed(se.getDownloadSpeed(), se.getUploadSpeed());
    }

    public void onEventMainThread(EventConnectionTypeChanged se) {
        if (functionModule != null)
            functionModule.updateNetworkState(NetworkUtils.setNetworkState(ApplicationEx.getInstance()
                    .getApplicationContext(), se.networkType, se.description));
    }

    public void onEventMainThread(EventCpu se) {
        if (functionModule != null)
            functionModule.updateCpu(se.usage);
    }

    public void onEventMainThread(EventWifiSignals se) {
        if (functionModule != null)
            functionModule.updateWifiSignals(se.level, se.strength);
    }

    @Override
    public void clickAtion(int position) {
        // The position is not consulted: any function action closes the lock page.
        Activity activity = getActivity();
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
            if (activity instanceof SmartLockActivity) {
                ((SmartLockActivity) activity).onSlideFinishLock();
            }
        }
    }

    @Override
    public void loadedFunction(int position) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            adLoaded = true;
            // Clearing adShown lets freshly loaded function content slide in again through
            // prepareAdSpace.
            adShown = false;
            prepareAdSpace();
        }
    }

    @Override
    public void hideFunctionView() {
        // Slides out only when the panel has finished sliding in, which is when animating is true.
        if (animating) {
            animateAdOut();
        }
    }

    /**
     * What the lock page asks of the activity that hosts it.
     */
    public interface SmartLockCallback {
        void gotoNotification();
    }
}
