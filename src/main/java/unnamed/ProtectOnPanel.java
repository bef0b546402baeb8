/*
 * Drives the lock-screen panel shown while protection is on. It holds a shield graphic, a clock,
 * data-flow and saved-traffic text, and a bottom slot that holds either a native ad or a function
 * module. enable inflates the stub once and picks the slot content from the smartlock_app_function
 * and smartlock_ads_switch settings. onPostResume restarts the shield animation, tries to lay out
 * the slot and, throttled to ten seconds, loads block statistics on a background thread; the
 * handler then passes the results to setData. When the ad or module reports ready and the activity
 * has reported resumed, adjustLayout fixes the shield height and runs the entrance animation,
 * which shrinks the shield and slides the info and slot views up; runExitAnimation slides them
 * back down.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.ScreenLockProtectActivity;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventCpu;
import com.fentedex.netmaster.eventbus.message.EventNetworkSpeed;
import com.fentedex.netmaster.eventbus.message.EventWifiSignals;
import com.fentedex.netmaster.view.LockShieldView;
import com.fentedex.netmaster.view.ScreenDateView;

import java.util.Map;
import java.util.Set;

/**
 * 锁屏页锁屏时的处理类
 */
public class ProtectOnPanel implements View.OnClickListener, ScreenLockFunctionManager.FunctionViewCallback {
    final ViewStub viewStub;
    private View rootView;
    final Activity activity;
    private View adLayout;
    private View shieldLayout;
    private LockShieldView shieldView;
    private View infoLayout;
    private TextView dataFlowText, saveText, saveHintText, saveEmptyText;
    private View adContainer;
    private ScreenDateView dateView;
    private int adHeight;
    /**
     * Set by the activity through setOnResume; adjustLayout does nothing until it is true.
     */
    private boolean resumed = false;
    /**
     * Upward distance for the info and slot views, computed in runEntranceAnimation and reused by
     * runExitAnimation to move them back by the same amount.
     */
    private int slideOffset = 0;
    /**
     * Extra upward shift for the date view; it only becomes nonzero when the slide offset exceeds
     * the shield height.
     */
    private int extraOffset = 0;
    private float pivotX = 0;
    private float offsetX = 0;
    private int shieldHeight = 0;
    private int screenWidth = 0;
    /**
     * Set by clickAtion for action 0; onResume clears it and plays the exit animation when its
     * other conditions hold.
     */
    private boolean functionClicked = false;
    /**
     * True from the end of the entrance animation until the end of the exit animation; the
     * entrance animation refuses to start while it is true, and hideFunctionView and onResume need
     * it true.
     */
    private boolean animationFinished = false;
    private FrameLayout functionLayout;
    private ScreenLockFunctionManager functionModule;

    public ProtectOnPanel(Activity activity, ViewStub viewStub) {
        this.viewStub = viewStub;
        this.activity = activity;
        // Screen width in pixels, read once; it sets the shield pivot and the 344:230 slot height.
        this.screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
    }

    public boolean isEnable() {
        return this.rootView != null;
    }

    public void enable() {
        if (this.rootView == null) {
            this.rootView = this.viewStub.inflate();

            this.shieldLayout = this.rootView.findViewById(R.id.fl_shield);
            this.shieldView = this.rootView.findViewById(R.id.lock_shield_view);

            this.infoLayout = this.rootView.findViewById(R.id.ll_protect_on_info);
            // INVISIBLE keeps the info block's space in the layout until setData first makes it
            // visible.
            this.infoLayout.setVisibility(View.INVISIBLE);
            this.dataFlowText = this.rootView.findViewById(R.id.tv_protect_on_dataflow);
            this.adLayout = this.rootView.findViewById(R.id.ll_adview);
            this.adContainer = this.rootView.findViewById(R.id.ll_ad_container);
            this.dateView = this.rootView.findViewById(R.id.screen_date_view);

            saveText = rootView.findViewById(R.id.tv_flow_save);
            saveHintText = rootView.findViewById(R.id.tv_flow_save_hint);
            saveEmptyText = rootView.findViewById(R.id.tv_flow_save_empty);

	        this.functionLayout=rootView.findViewById(R.id.layout_function);
            // The pivot sits at the horizontal centre (integer division, so 1081 gives 540) and
            // the top edge, so the shield shrinks toward its top middle.
            this.pivotX = screenWidth / 2;
            this.shieldLayout.setPivotX(pivotX);
            this.shieldLayout.setPivotY(0);
            SettingsManager settings = SettingsManager.getSettingInstance(activity);
            // A nonzero function switch takes priority: the ad is loaded only when the function
            // switch is 0 and the ad switch, default 1, is nonzero.
            int function_switch = settings.getInt("smartlock_app_function", 0);
            adSwitchValue = settings.getInt("smartlock_ads_switch", 1);
            if (function_switch != 0) {
                loadFunctionModule();
            } else if (adSwitchValue != 0) {
                loadAd();
            }

            // Shows today's stored saved traffic straight away, before any background load has
            // finished.
            updateSavedTraffic(ScreenTrafficSaver.getTodayTrafficSave());
        }
        this.rootView.setVisibility(View.VISIBLE);
    }

    public void hide() {
        if (this.rootView != null) {
            this.rootView.setVisibility(View.GONE);
            // Stops the shield animator together with hiding the panel; onPostResume starts it
            // again.
            this.shieldView.stopAnimator();
        }
    }

    public void refreshTime() {
        if (this.isEnable()) {
            this.dateView.updateTime();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // All three text views lead to the firewall screen and finish the lock screen, in the
            // same way the off panel's open button does.
            case R.id.tv_protect_on_dataflow:
            case R.id.tv_flow_save:
            case R.id.tv_flow_save_hint:
                if (this.activity != null && !this.activity.isFinishing()) {
                    // blockAppMap holds whatever the most recent background load stored, and is
                    // null before the first load.
                    Intent intent = FamilyNavigator.getFirewallIntent(activity, new FirewallLogData(this.blockAppMap), true, 0);
                    activity.startActivity(intent);
                    activity.finish();
                    if (this.activity instanceof ScreenLockProtectActivity) {
                        ((ScreenLockProtectActivity) this.activity).onSlideFinishLock();
                    }
                }
                break;
        }
    }

    public void setOnResume(boolean value) {
        this.resumed = value;
    }

    /**
     * The order is: restart the shield animation, retry the slot layout, request an ad if none is
     * pending, then maybe reload statistics.
     */
    public void onPostResume() {
        if (this.isEnable()) {
            this.shieldView.startAnimator();
            this.adjustLayout();
            this.refreshAd();

            // Loads at most once per ten seconds and never while a load is running; for example,
            // resumes at 0 s and 4 s give one load, and another resume at 12 s gives a second.
            if (System.currentTimeMillis() - lastLoadTime > 10 * 1000 && !loadingData) {
                loadingData = true;
                (new Thread(new Runnable() {
                    @Override
                    public void run() {
                        VpnManager manager = VpnManager.getInstance(activity.getApplicationContext());
                        Object[] array = SmartLockManager.getLastLockDataFlow(manager, activity);
                        int appCount = 0;
                        int blockCount = 0;
                        // The map's size becomes the blocked-app count and its values are summed
                        // into the total block count; a null map leaves both at zero.
                        Map<String, Integer> map = manager.getBlockAppAndCount();
                        if (map != null) {
                            appCount = map.size();
                            Set<String> set = map.keySet();
                            for (String key : set) {
                                int count = map.get(key);
                                blockCount += count;
                            }
                        }
                        // Kept for onClick, which hands it to the firewall screen.
                        blockAppMap = map;
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = array[0];
                        msg.arg1 = appCount;
                        msg.arg2 = blockCount;
                        // The views are updated through the handler, not from this worker thread;
                        // the data flow travels in obj and the two counts in arg1 and arg2.
                        handler.sendMessage(msg);

                        // The timestamp is taken after loading, so the ten-second window counts
                        // from when a load finishes.
                        lastLoadTime = System.currentTimeMillis();
                        loadingData = false;
                    }
                })).start();
            }
        }
    }

    public void onResume() {
        if (functionModule != null) {
            this.functionModule.onResume();
        }

        // After a function click, returning plays the exit animation only if the module last
        // reported type 0 and the views are slid up.
        if (functionClicked && networkType == 0 && this.animationFinished) {
            functionClicked = false;
            this.runExitAnimation();
        }
    }

    public void onStop() {
        if (this.isEnable()) {
            this.shieldView.stopAnimator();
        }
        if (functionModule != null) {
            this.functionModule.onStop();
        }
    }

    /**
     * Releases the ad manager and the function view attached to the slot layout, whichever of them
     * was created.
     */
    public void onDestroy() {
        if (adManager != null) {
            adManager.finitAd();
        }
        if (functionModule != null) {
            functionModule.releaseFunctionView(adLayout);
        }
    }

    long lastLoadTime = 0;
    boolean loadingData = false;

    /**
     * Built without an explicit Looper, so messages are handled on the looper of the thread that
     * constructs this panel; only what == 1 is acted on.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                setData((Long) msg.obj, msg.arg1, msg.arg2);
            }
        }
    };

    public void setData(long dataFlow, int appCount, int blockCount) {
        if (this.isEnable()) {
            String[] arr;

            this.infoLayout.setVisibility(View.VISIBLE);

            // With no data flow and no blocks, it shows 0.0 with the short kilobyte unit and
            // leaves the saved-traffic text unchanged.
            if (dataFlow <= 0 && blockCount <= 0) {
                arr = new String[2];
                arr[0] = String.format(LayoutUtils.getLocale(activity), "%.1f", 0.0f);
                String dataFlowStr = arr[0] + activity.getString(R.string.kilobyteShort);
                this.dataFlowText.setText(Html.fromHtml(dataFlowStr));
            } else {
                arr = FileSizeFormatter.formatFileSizeValueSuffix(activity, dataFlow, true);
                if (arr == null) {
                    arr = new String[2];
                    arr[0] = String.format(LayoutUtils.getLocale(activity), "%.1f", 0.0f);
                    arr[1] = activity.getString(R.string.kilobyteShort);
                }
                String dataFlowStr = arr[0] + arr[1];
                this.dataFlowText.setText(Html.fromHtml(dataFlowStr));

                // saveTraffic derives today's saved total from the flow and block count;
                // updateSavedTraffic redraws only when that total changes.
                long trafficSave = ScreenTrafficSaver.saveTraffic(dataFlow, blockCount, activity);
                this.updateSavedTraffic(trafficSave);
            }
        }
    }

    long lastTrafficSave = -1;

    /**
     * Caches the last total, starting at -1, so repeated calls with the same value skip the view
     * work; a first call with 0 still differs from -1 and shows the empty text. A positive total
     * shows the formatted amount, and zero or less shows the empty text.
     */
    private void updateSavedTraffic(long trafficSave) {
        if (this.lastTrafficSave != trafficSave) {
            this.lastTrafficSave = trafficSave;
            if (this.lastTrafficSave > 0) {
                saveHintText.setVisibility(View.VISIBLE);
                saveText.setVisibility(View.VISIBLE);
                saveEmptyText.setVisibility(View.INVISIBLE);
                String[] arr = FileSizeFormatter.formatFileSizeValueSuffix(activity, trafficSave, true);
                String data = arr[0] + arr[1];
                this.saveText.setText(data);
            } else {
                saveHintText.setVisibility(View.INVISIBLE);
                saveText.setVisibility(View.INVISIBLE);
                saveEmptyText.setVisibility(View.VISIBLE);
            }
        }
    }

    Map<String, Integer> blockAppMap;

    private NativeAdManager adManager;
    private boolean layoutAdjusted = false;
    private boolean adReady = false;

    /**
     * adRequested blocks repeat requests until onAdLoaded or onRefreshFailed clears it.
     */
    public void refreshAd() {
        if (this.isEnable() && adManager != null) {
            if (!adRequested) {
                adRequested = true;
                adManager.refreshAd();
            }
        }
    }

    private boolean adRequested = false;
    private int networkType = -1;

    private void adjustLayout() {
        // Proceeds only when the layout has not yet been adjusted for the current ready ad or
        // module, the activity has reported resumed, and the ad container exists and is visible.
        if (!layoutAdjusted && resumed && adReady && this.adContainer != null && this.adContainer.getVisibility() == View.VISIBLE) {
            // Fixes the shield's height at its measured value before the slot below it is made
            // visible.
            this.shieldHeight = this.shieldLayout.getMeasuredHeight();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, this.shieldHeight);
            this.shieldLayout.setLayoutParams(params);
            this.adLayout.setVisibility(View.VISIBLE);
            // Posted to run later on the UI thread, after the slot becomes visible; the flag check
            // inside lets only one posted run start the animation.
            this.shieldLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (!layoutAdjusted) {
                        layoutAdjusted = true;
                        runEntranceAnimation();
                    }
                }
            });
        }
    }

    /**
     * Over one second, it shrinks the shield to nothing and slides the info and slot views up by
     * slideOffset, and the date view by extraOffset when that is nonzero. It skips when the views
     * are already slid up or the activity is gone or finishing.
     */
    private void runEntranceAnimation() {
        if (this.rootView != null && this.activity != null && !this.activity.isFinishing() && !animationFinished) {
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration((long) (1000));
            // Uses a single dummy value, because the evaluator ignores its inputs and moves views
            // directly from the fraction.
            animator.setObjectValues(new Object());
            int shieldHeightValue = this.shieldHeight;
            this.adHeight = this.adLayout.getMeasuredHeight();
            int defaultMargin = this.activity.getResources().getDimensionPixelSize(R.dimen.dp40);
            int defaultOffset = shieldHeightValue + defaultMargin;
            this.slideOffset = this.adHeight + defaultMargin;
            // The slide is capped at the shield height plus the dp40 margin. With a shield of 300
            // and a margin of 100, an ad of 250 gives slide 350 and extra (int)(50*1.1) = 55. An
            // ad of 400 clamps the slide to 400 and gives extra 110 + 100 = 210. An ad of 150
            // gives slide 250 and leaves extra at its previous value.
            if (this.slideOffset > shieldHeightValue) {
                if (this.slideOffset > defaultOffset) {
                    this.slideOffset = defaultOffset;
                    this.extraOffset = (int) ((this.slideOffset - shieldHeightValue) * 1.1) + defaultMargin;
                } else {
                    this.extraOffset = (int) ((this.slideOffset - shieldHeightValue) * 1.1);
                }
            }
            final float dateTop = this.dateView.getY();
            final float infoTop = this.infoLayout.getY();
            final float adTop = this.adLayout.getY();
            animator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    // Scale runs from 1 down to 0 as the fraction grows, while the views move by
                    // their offsets in step with it.
                    float scale = (1 - fraction);
                    shieldLayout.setScaleX(scale);
                    shieldLayout.setScaleY(scale);
                    if (extraOffset != 0) {
                        setEvaluator(fraction, dateView, dateTop, -extraOffset);
                    }
                    setEvaluator(fraction, infoLayout, infoTop, -slideOffset);
                    setEvaluator(fraction, adLayout, adTop, -slideOffset);
                    return null;
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Marks the views as slid up, so hideFunctionView or onResume can later run
                    // the exit animation.
                    animationFinished = true;
                }
            });
            animator.start();
        }
    }

    /**
     * Over 700 ms, moves the same views down by the stored offsets from their current positions;
     * the shield scale is left as the entrance animation set it.
     */
    private void runExitAnimation() {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration((long) (700));
        animator.setObjectValues(new Object());
        final float dateTop = this.dateView.getY();
        final float infoTop = this.infoLayout.getY();
        final float adTop = this.adLayout.getY();
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                if (extraOffset != 0) {
                    setEvaluator(fraction, dateView, dateTop, extraOffset);
                }
                setEvaluator(fraction, infoLayout, infoTop, slideOffset);
                setEvaluator(fraction, adLayout, adTop, slideOffset);
                return null;
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                animationFinished = false;
            }
        });
        animator.start();
    }

    /**
     * Linear move: y = top + offset * fraction; for example, top 800, offset -350 and fraction 0.5
     * give y 625.
     */
    public void setEvaluator(float fraction, View view, float top, int offset) {
        if (view != null) {
            float y = offset * fraction + top;
            view.setY(y);
        }
    }

    /**
     * Marks the ad ready for adjustLayout and clears adRequested, so a later refreshAd may ask
     * again.
     */
    private void onAdLoaded() {
        adReady = true;
        adRequested = false;
        if (!this.activity.isFinishing()) {
            adjustLayout();
        }
    }

    /**
     * A click or open on any ad type finishes the lock-screen activity and runs its unlock
     * handling.
     */
    private void onAdClicked() {
        if (this.activity != null && !this.activity.isFinishing()) {
            this.activity.finish();
            if (this.activity instanceof ScreenLockProtectActivity) {
                ((ScreenLockProtectActivity) this.activity).onSlideFinishLock();
            }
        }
    }

    private int adSwitchValue;

    private void loadAd() {
        // The slot height follows a 344:230 width-to-height ratio with integer math; for example,
        // a 1080-pixel screen gives 1080*230/344 = 722.
        int defaultAdHeight = this.screenWidth * 230 / 344;
        this.adLayout.getLayoutParams().height = defaultAdHeight;
        this.adLayout.setLayoutParams(this.adLayout.getLayoutParams());
        this.adManager = new NativeAdManager();
        // Switch value 2 sets loadEnabled and clears adEnabled, and 3 does the reverse; any other
        // value leaves the manager's own defaults.
        if (adSwitchValue == 2) {
            this.adManager.loadEnabled = true;
            this.adManager.adEnabled = false;
        } else if (adSwitchValue == 3) {
            this.adManager.loadEnabled = false;
            this.adManager.adEnabled = true;
        }
        this.adManager.context = activity;
        this.adManager.videoEnabled = true;
        AdConfigurator.setAdId(adManager, "LOCK_SCREEN", activity);
        this.adManager.facebookLayoutId = R.layout.facebook_screenlock_no_iocn_bootom_native_ads;
        this.adManager.mopubNativeLayoutId = R.layout.mopub_screenlock_no_iocn_bootom_native_ads;
        this.adManager.admobNativeLayoutId = R.layout.admob_screenlock_no_iocn_bottom_native_ads;
        this.adManager.hostView = adContainer;
        this.adManager.mediaPadding = activity.getResources().getDimensionPixelSize(R.dimen.dp16) * 2;
        // Each loaded callback goes to onAdLoaded and each click or open callback goes to
        // onAdClicked; a failed refresh only clears adRequested.
        this.adManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onMpLoaded() {
                onAdLoaded();
            }

            @Override
            public void onMpClicked() {
                onAdClicked();
            }

            @Override
            public void onMpBannerLoaded() {
                onAdLoaded();
            }

            @Override
            public void onMpBannerClicked() {
                onAdClicked();
            }

            @Override
            public void onAdmobLoaded(AdKeyInfo keyInfo, UnifiedNativeAd ad) {
                onAdLoaded();
            }

            @Override
            public void onAdmobOpened(AdKeyInfo keyInfo) {
                onAdClicked();
            }

            @Override
            public void onAdmobOtherLoaded(String adID, UnifiedNativeAd ad) {
                onAdLoaded();
            }

            @Override
            public void onAdmobOtherOpened(String adID) {
                onAdClicked();
            }

            @Override
            public void onRefreshFailed() {
                adRequested = false;
            }
        });

        this.adManager.initAd();

        // Applied right after initAd: VIP hides the ad host view and non-VIP shows it.
        setAdStatus(VipUtils.getIsVip(activity), false);
    }

    /**
     * The function module reuses the ad slot as its root, with the same 344:230 height, no padding
     * and a rounded white background. It reports back through this panel's clickAtion,
     * loadedFunction and hideFunctionView.
     */
    private void loadFunctionModule() {
        adHeight = this.screenWidth * 230 / 344;
        this.adLayout.getLayoutParams().height = adHeight;
        this.adLayout.setPadding(0,0,0,0);
        this.adLayout.setBackgroundResource(R.drawable.shape_white_round);
        this.adLayout.setLayoutParams(this.adLayout.getLayoutParams());
        this.functionModule = ScreenLockFunctionManager.getInstance(activity);
        this.functionModule.rootView = this.adLayout;

        this.functionModule.addFunctionViewActionCallBack(this);
        this.functionModule.initFunctionModule();
        this.functionModule.refreshFunctionModule();
    }

    public void updateNetworkState(EventConnectionTypeChanged networkStateEvent) {
        // Forwards connection changes only when the module last reported type 2 or 3, converting
        // the event through NetworkUtils first.
        if (networkType == 2 || networkType == 3) {
            ScreenLockFunctionManager.getInstance(activity).updateNetworkState(
                    NetworkUtils.setNetworkState(ApplicationEx.getInstance().getApplicationContext(), networkStateEvent.networkType, networkStateEvent.description));

        }
    }

    public void updateNetworkSpeed(EventNetworkSpeed speedEvent) {
        if (functionModule != null) {
            functionModule = ScreenLockFunctionManager.getInstance(activity);
            functionModule.updataNetworkSpeed(speedEvent.getDownloadSpeed(), speedEvent.getUploadSpeed());
        }
    }

    public void updateCpu(EventCpu cpuEvent) {
        if (functionModule != null) {
            functionModule.updateCpu(cpuEvent.usage);
        }
    }

    public void upDateWifSignals(EventWifiSignals wifiSignalsEvent) {
        if (functionModule != null) {
            functionModule.updateWifiSignals(wifiSignalsEvent.level, wifiSignalsEvent.strength);
        }
    }


    @Override
    public void clickAtion(int i) {
        switch (i) {
            case 0:
                functionClicked = true;
                break;

            default:

                break;
        }
    }

    @Override
    public void loadedFunction(int i) {
        // Stores the reported type and resets layoutAdjusted, so each load reruns adjustLayout and
        // makes a fresh entrance attempt.
        networkType = i;
        if (activity != null && !activity.isFinishing()) {
            adReady = true;
            layoutAdjusted = false;
            adjustLayout();
        }
    }

    @Override
    public void hideFunctionView() {
        // Slides the views back down only if they are currently slid up.
        if (animationFinished) {
            this.runExitAnimation();
        }
    }

    /**
     * With no ad manager, this does nothing; otherwise VIP hides the host view and non-VIP shows
     * it.
     */
    public void setAdStatus(boolean isVip,boolean flag){
        if (adManager != null) {
            adManager.setIsVip(isVip);
            if(isVip){
                adManager.hostView.setVisibility(View.GONE);
            }else {
                adManager.hostView.setVisibility(View.VISIBLE);
            }
        }
    }
}
