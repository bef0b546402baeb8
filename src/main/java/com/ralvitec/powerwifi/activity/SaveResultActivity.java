/*
 * Shows the result screen for one of five network tasks, picked by the "start_from" intent extra.
 * It fills either a success panel or a failure panel from further intent extras, and some results
 * are written to shared preferences. onCreate sets up an AdManager. When an ad loads, its callback
 * runs a one-time animation that shrinks the result circle, moves the text beside it and slides
 * the ad container up. Back navigation and the panel's button lead to MainActivity or rerun a
 * check. Destroying the screen posts an ActivityClosedEvent on the EventBus.
 */
package com.ralvitec.powerwifi.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import de.greenrobot.event.EventBus;
import com.ralvitec.powerwifi.ApplicationEx;
import com.ralvitec.powerwifi.eventbus.message.ActivityClosedEvent;
import com.ralvitec.powerwifi.eventbus.message.EventConnectionTypeChanged;
import com.ralvitec.powerwifi.manager.AdCallback;
import com.ralvitec.powerwifi.manager.AdManager;
import com.ralvitec.powerwifi.manager.SafetyManager;
import com.ralvitec.powerwifi.manager.ScreenUtils;
import com.ralvitec.powerwifi.utils.AppUtils;
import com.ralvitec.powerwifi.utils.ImproveUtil;
import com.ralvitec.powerwifi.utils.LogUtil;
import com.ralvitec.powerwifi.utils.NetworkInterfaceUtils;
import com.ralvitec.powerwifi.utils.StatusBarUtils;
import com.ralvitec.powerwifi.view.HookView;

public class SaveResultActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Mode code that selects both the panel set up in onCreate and the animation chosen in
     * startResultAnimation. Codes 1 to 5 each have a branch in both switches; any other value
     * matches no case in either.
     */
    private int startFrom = -1;

    private View resultView;
    private View adView;

    private ViewGroup powerBoostResult;
    private ViewGroup speedTestSuccess, speedTestFailed;

    TextView descriptionText;
    TextView descriptionPercent;

    HookView speedtestResultCircle;
    ViewGroup speedTestSuccessLayout;

    HookView speedtestFailedCircle;
    ViewGroup speedtestAgainButton;
    LinearLayout llFailed;
    private TextView speedTestSuccessText;
    private TextView speedTestSuccessDesc;
    TextView speedTestSuccessTextSmall;
    TextView speedTestFailedText;
    TextView optimizeText;
    ViewGroup llAdView;

    HookView boostResultCircle;
    private View returnLayout;

    private ApplicationEx applicationEx;

    private LinearLayout lionAdResult;
    private AdManager adManager;

    private int screenWidth;
    private int screenHeight;

    /**
     * Set after the first run of startResultAnimation. This makes later ad loads from the
     * auto-refreshing AdManager leave the result layout alone.
     */
    boolean animationStarted = false;

    /**
     * Stops onResume from shifting the two description labels again each time the activity comes
     * back to the foreground.
     */
    private boolean widthAdjusted = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_result);

        StatusBarUtils.translucentStatusBar(this);

        // Falls back to mode 1 when the extra is absent, so the default screen is the boost
        // result.
        startFrom = getIntent().getIntExtra("start_from", 1);

        applicationEx = (ApplicationEx) getApplication();

        // Views must be looked up before initAd, because the ad callbacks it registers call
        // startResultAnimation, and that touches these fields.
        initViews();
        initPlaceholder();

        // Must run before initAd, because the ad height is computed from screenWidth. It also
        // makes screenWidth non-zero for the check in onResume.
        initScreenSize();

        initAd();

        // Each branch logs an analytics event and fills one panel. Branches 2 to 5 hide the boost
        // panel and then call showSuccessState or showFailedState, which toggle the two speed-test
        // groups. Nothing is animated here; that waits for an ad callback.
        switch (startFrom) {
            case 1:
                FlurryAgent.logEvent("结果页面--网速优化");
                setSpeedBoostView();
                break;
            case 2:
                FlurryAgent.logEvent("结果页面--速度测试");

                powerBoostResult.setVisibility(View.GONE);
                // A result counts as a success only if the task reported success and also measured
                // a positive download speed. startResultAnimation repeats this exact test so the
                // animation it picks matches the panel shown here.
                if (getIntent().getBooleanExtra("speed_test_success", false) && getIntent().getLongExtra("http_speed", 0) > 0) {
                    showSuccessState();
                    showSpeedTestResult();
                } else {
                    FlurryAgent.logEvent("结果页面--速度测试失败");
                    showFailedState();
                    showSpeedTestFailed();
                }

                break;
            case 3:

                FlurryAgent.logEvent("结果页面--安全检测");
                powerBoostResult.setVisibility(View.GONE);
                if (getIntent().getBooleanExtra("security_test_success", false)) {
                    showSuccessState();
                    showSecuritySuccess();
                } else {
                    FlurryAgent.logEvent("结果页面--安全检测失败");
                    showFailedState();
                    showSecurityFailure();
                }

                break;
            case 4:
                FlurryAgent.logEvent("结果页面--WIFI加速");
                powerBoostResult.setVisibility(View.GONE);

                showSuccessState();
                handleWifiAcceleration();
                break;
            case 5:
                FlurryAgent.logEvent("结果页面--综合测试");
                powerBoostResult.setVisibility(View.GONE);

                showSuccessState();

                showOptimizeAll();
                break;
        }
    }

    /**
     * Looks up every view once and wires the return button to the same route as the system back
     * key.
     */
    private void initViews() {
        resultView = findViewById(R.id.result_view);
        adView = findViewById(R.id.ad_view);
        returnLayout = findViewById(R.id.return_layout);
        returnLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        lionAdResult = (LinearLayout) findViewById(R.id.lion_ad_result);
        lionAdResult.setOnClickListener(this);

        powerBoostResult = (ViewGroup) findViewById(R.id.power_boost_result);
        speedTestSuccess = (ViewGroup) findViewById(R.id.speed_test_success);
        speedTestFailed = (ViewGroup) findViewById(R.id.speed_test_failed);

        speedTestSuccessText = (TextView) findViewById(R.id.speed_test_success_text);
        speedTestSuccessDesc = (TextView) findViewById(R.id.speed_test_success_desc);
        speedTestSuccessTextSmall = (TextView) findViewById(R.id.speed_test_success_text_small);
        speedTestFailedText = (TextView) findViewById(R.id.speed_test_failed_text);
        llFailed = (LinearLayout) findViewById(R.id.ll_failed);
        optimizeText = (TextView) findViewById(R.id.optimize_text);
        llAdView = (ViewGroup) findViewById(R.id.ll_adview);

        boostResultCircle = (HookView) findViewById(R.id.boost_result_circle);
        descriptionText = (TextView) findViewById(R.id.description_text);
        descriptionPercent = (TextView) findViewById(R.id.description_percent);

        speedtestResultCircle = (HookView) findViewById(R.id.speedtest_result_circle);
        speedTestSuccessLayout = (ViewGroup) findViewById(R.id.speed_test_success_layout);

        speedtestFailedCircle = (HookView) findViewById(R.id.speedtest_failed_circle);
        speedtestAgainButton = (ViewGroup) findViewById(R.id.speedtestagain_button);
    }

    private void initPlaceholder() {
    }

    @Override
    public void onBackPressed() {
        // CLEAR_TOP removes activities above an existing MainActivity in the task. fragment_index
        // 0 asks it to show its first page.
        Intent intent = new Intent(SaveResultActivity.this, MainActivity.class);
        intent.putExtra("fragment_index", 0);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);

        finish();
        super.onBackPressed();
    }

    private void handleWifiAcceleration() {
        // Signal level and access-point id come from the caller. The id is compared against the
        // one stored by the previous acceleration run.
        int level = getIntent().getIntExtra("level", 0);
        String BSSID = getIntent().getStringExtra("BSSID");

        // Converts the raw level to a percentage used in the range checks below, for example 95
        // and above counts as already the best.
        int result = AppUtils.levelPercent(level);

        // State 6 and state 7 go straight to the failure panel. State 5 is judged by the signal
        // percentage. Other values add no text, so the success panel keeps its layout text.
        switch (getIntent().getIntExtra("state", 0)) {

            case 6:
                showWifiFailure(6);
                break;
            case 7:
                showWifiFailure(7);
                break;
            case 5:
                SharedPreferences accelerationSp = getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE);
                // Strong signal: show the real percentage, and remember this access point with
                // zero improvement.
                if (result >= 95) {
                    speedTestSuccessText.setText(R.string.best_state);
                    speedTestSuccessDesc.setText(result + "%");
                    speedTestSuccessTextSmall.setText(R.string.no_need_improve);

                    SharedPreferences.Editor editor = accelerationSp.edit();
                    editor.putString("BSSID", BSSID);
                    editor.putInt("improve", 0);
                    editor.commit();

                } else if (accelerationSp.getString("BSSID", "").equals(BSSID)) {
                    // Reached when the signal is under 95 but this same access point was stored by
                    // an earlier run. It is shown as 100% so the improvement is not claimed a
                    // second time.
                    speedTestSuccessText.setText(R.string.best_state);
                    speedTestSuccessDesc.setText("100%");
                    speedTestSuccessTextSmall.setText(R.string.no_need_improve);
                } else if (result < 95 && result > 5) {
                    // Middle range, 6 to 94 percent: show the improvement ImproveUtil computes for
                    // this percentage and store it with the access point id. The next visit to the
                    // same network then takes the branch above.
                    speedTestSuccessText.setText(R.string.has_been_improve);
                    speedTestSuccessTextSmall.setText(getResources().getString(R.string.signal_improve));
                    speedTestSuccessDesc.setText(ImproveUtil.percentLevelImprove(result) + "%");

                    SharedPreferences.Editor editor = accelerationSp.edit();
                    editor.putString("BSSID", BSSID);
                    editor.putInt("improve", ImproveUtil.percentLevelImprove(result));
                    editor.commit();

                } else {
                    // A signal of 5 percent or less is treated as unstable. showWifiFailure also
                    // clears the stored access point.
                    showWifiFailure(8);
                }
                break;
        }
    }

    /**
     * Called from the ad-loaded callbacks. The guard flag makes it run once per activity instance.
     * Each branch only schedules an animation 200 ms ahead. For codes 2 and 3, the branch is
     * chosen with the same extras onCreate used.
     */
    final void startResultAnimation() {
        if (!animationStarted) {
            switch (startFrom) {
                case 1:
                    scheduleBoostAnimation();
                    break;
                case 2:
                    if (getIntent().getBooleanExtra("speed_test_success", false) && getIntent().getLongExtra("http_speed", 0) > 0) {
                        scheduleSpeedAnimation();
                    } else {
                        scheduleFailedAnimation();
                    }
                    break;
                case 3:

                    powerBoostResult.setVisibility(View.GONE);
                    if (getIntent().getBooleanExtra("security_test_success", false)) {
                        scheduleSpeedAnimation();
                    } else {
                        scheduleFailedAnimation();
                    }
                    break;
                // For codes 4 and 5, onCreate may have switched to the failure panel after first
                // showing success, for example through showWifiFailure or showOptimizeAll. So the
                // visible group decides which circle is animated.
                case 4:
                case 5:
                    if (speedTestFailed.getVisibility() == View.VISIBLE) {
                        scheduleFailedAnimation();
                    } else {
                        scheduleSpeedAnimation();
                    }
                    break;
            }

            // Set even when startFrom matches no case, so a later ad load never retries.
            animationStarted = true;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        FlurryAgent.logEvent("结果页面");
        if (adManager != null) {
            adManager.refreshAd();
        }

        // Measuring with spec 0 (UNSPECIFIED) gives the text's natural width before layout has
        // run, so the width is known on the first resume.
        descriptionPercent.measure(0, 0);
        descriptionText.measure(0, 0);

        // Moves both labels left by half the percent text's width, once. For example, a measured
        // width of 80 px moves each label 40 px left. screenWidth is non-zero only after
        // initScreenSize has run.
        if ((descriptionPercent.getMeasuredWidth() != 0) && (screenWidth != 0) && !widthAdjusted) {
            widthAdjusted = true;
            descriptionText.setX(descriptionText.getX() - descriptionPercent.getMeasuredWidth() / 2);
            descriptionPercent.setX(descriptionPercent.getX() - descriptionPercent.getMeasuredWidth() / 2);
        }
    }

    @Override
    protected void onDestroy() {
        // Posted before the superclass teardown so subscribers hear about the close while this
        // activity still exists.
        EventBus.getDefault().post(new ActivityClosedEvent());
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lion_ad_result:
                FlurryAgent.logEvent("结果页面PC导量");
                onPowerClean(v);
                break;
        }
    }

    /**
     * Opens another app of the same publisher if it is installed. Otherwise it opens that app's
     * store listing with a referrer query naming this screen as the source.
     */
    public void onPowerClean(View v) {
        String pkgName = "com.fentedex.powerclean";

        // getLaunchIntentForPackage can return null for an installed package without a launcher
        // entry. The broad catch below then just prints the stack trace.
        if (AppUtils.isAppInstalled(SaveResultActivity.this, pkgName)) {
            PackageManager pm = getPackageManager();
            Intent mainIntent = pm.getLaunchIntentForPackage(pkgName);
            try {
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(mainIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                // A market-scheme URI is tried first, pinned to the store app's package when that
                // package is installed.
                Uri uri = Uri.parse("market://details?id=" + pkgName + "&referrer=" + "channel%3Dnetwork_master%26sub_ch%3Dsave_result");
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                if (AppUtils.isAppInstalled(this, "com.android.vending")) {
                    it.setPackage("com.android.vending");
                }

                startActivity(it);
            } catch (ActivityNotFoundException anfe) {
                // If no activity handles the market scheme, the same listing is opened as a web
                // URL in any browser. Failures at this point are ignored.
                try {
                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgName + "&referrer=" + "channel%3Dnetwork_master%26sub_ch%3Dsave_result");
                    Intent intenet = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intenet);

                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * result_type 1 shows a fixed 100%. Type 3 shows a percentage derived from the traffic of the
     * stopped apps. Any other type leaves the layout's own text.
     */
    public void setSpeedBoostView() {
        switch (getIntent().getIntExtra("result_type", 1)) {
            case 1:
                descriptionText.setText(R.string.speed_boost_result_perfect);
                descriptionPercent.setText("100%");
                break;
            case 3:
                descriptionText.setText(R.string.speed_boost_result_optimized);
                long killedAppFlow = getIntent().getLongExtra("killed_app_flow", 0);
                descriptionPercent.setText(calcSpeedPercent(killedAppFlow) + "%");
                break;
        }
    }

    /**
     * Maps a byte count to a whole percentage in the range 3 to 50. Each 1% is 1/100 of the 800
     * MiB interval (838,860,800 bytes).
     */
    private int calcSpeedPercent(long killedAppFlow) {
        final long minValue = 3;
        final long maxValue = 50;
        final long interval = 800 * (1024 * 1024);

        // Integer division truncates. For example, 209,715,200 bytes (200 MiB) gives 25. A value
        // of 0 becomes 0 and is then raised to the floor of 3. 8000 MiB gives 1000, which is
        // capped to 50.
        long value = killedAppFlow * 100 / interval;

        value = value > maxValue ? maxValue : value;

        return (int) (value < minValue ? minValue : value);
    }

    /**
     * Stores the measured speed and fills the success panel. Only called after onCreate has
     * already checked that http_speed is positive.
     */
    private void showSpeedTestResult() {
        long httpSpeed = getIntent().getLongExtra("http_speed", 0);
        long dnsSpeed = getIntent().getLongExtra("dns_speed", 0);

        if (httpSpeed > 0) {

            // The latest connection-type event is read as a sticky EventBus event. Mobile results
            // go to two preference keys, written synchronously one after the other. Other
            // connection types are passed to a new SafetyManager instead.
            EventConnectionTypeChanged stickyConnectionType = (EventConnectionTypeChanged) EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
            if (stickyConnectionType.isMobile()) {
                getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE).edit().putLong("4gdata_download_speed", httpSpeed).commit();
                getSharedPreferences("com.powerwifi_pref", Context.MODE_PRIVATE).edit().putLong("4gdata_dns_speed", dnsSpeed).commit();
            } else {
                SafetyManager safetyManager = new SafetyManager();
                safetyManager.onCreate(getApplicationContext());
                safetyManager.updateSpeed(httpSpeed);
            }


            speedTestSuccessText.setText(getResources().getString(R.string.speed_http_result));
            speedTestSuccessDesc.setText(NetworkInterfaceUtils.formatFileSize(this, httpSpeed) + "/s");
            // Thresholds in bytes per second: at least 4,194,304 is the fastest tier, at least
            // 1,048,576 is faster, and at least 65,536 is lower. Below that, only the slowest
            // message is shown, without the response time. For example, 2,000,000 lands in the
            // faster tier.
            if (httpSpeed >= 1024 * 4096) {
                speedTestSuccessTextSmall.setText(getResources().getString(R.string.speed_test_response_time) + " " + dnsSpeed + " ms, " + getResources().getString(R.string.speed_test_resul_fastest));
            } else if (httpSpeed >= 1024 * 1024) {
                speedTestSuccessTextSmall.setText(getResources().getString(R.string.speed_test_response_time) + " " + dnsSpeed + " ms, " + getResources().getString(R.string.speed_test_result_faster));
            } else if (httpSpeed >= 1024 * 64) {
                speedTestSuccessTextSmall.setText(getResources().getString(R.string.speed_test_response_time) + " " + dnsSpeed + " ms, " + getResources().getString(R.string.speed_test_result_lower));
            } else {
                speedTestSuccessTextSmall.setText(getResources().getString(R.string.speed_test_result_lowest));
            }
        }
    }

    private void showSpeedTestFailed() {
        speedTestFailedText.setText(getResources().getString(R.string.speed_test_failed));
        optimizeText.setText(getResources().getString(R.string.speed_test_retry_button));

        // Retry reopens CheckAllActivity with the flags it expects and finishes this screen, so
        // going back does not return to the failed result.
        speedtestAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SaveResultActivity.this, CheckAllActivity.class);
                intent.putExtra("start", 1);
                intent.putExtra("checkTag", 1);
                startActivity(intent);

                finish();
            }
        });
    }

    /**
     * Shared failure path for Wi-Fi acceleration. state 8 means an unstable signal, 6 a mobile
     * network and 7 no connection; these match the codes handleWifiAcceleration passes.
     */
    private void showWifiFailure(int state) {

        // Clears the remembered access point and improvement. This keeps a later run from taking
        // the "already improved, show 100%" branch after a failure.
        SharedPreferences accelerationSp = getSharedPreferences("wifiAcceleration", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = accelerationSp.edit();
        editor.putString("BSSID", "");
        editor.putInt("improve", 0);
        editor.commit();

        showFailedState();

        switch (state) {
            case 8:
                speedTestFailedText.setText(R.string.singer_instable);
                break;
            case 6:
                speedTestFailedText.setText(R.string.network_3g);
                break;
            case 7:
                speedTestFailedText.setText(R.string.not_connect);
                break;
        }

        optimizeText.setText(R.string.connect_wifi);
        // The button leads back to MainActivity on fragment index 1, clearing activities above it,
        // and closes this screen.
        speedtestAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SaveResultActivity.this, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("start", 1);
                intent.putExtra("fragment_index", 1);
                startActivity(intent);

                finish();
            }
        });
    }

    private void showSecuritySuccess() {
        speedTestSuccessText.setText(getResources().getString(R.string.security_check_success));
        speedTestSuccessTextSmall.setText(getResources().getString(R.string.security_check_success_small));
        speedTestSuccessDesc.setText("100%");
    }

    /**
     * security_step tells which check failed. At the default of -1 nothing is changed, and the
     * retry button gets no click listener.
     */
    private void showSecurityFailure() {
        int errorType = getIntent().getIntExtra("security_step", -1);

        // Steps 1 to 4 set a specific failure message under the generic retry label. Steps 6 and 7
        // also replace the button text with a connect or open Wi-Fi prompt. Other steps keep the
        // layout's failure text.
        if (errorType > -1) {
            optimizeText.setText(getResources().getString(R.string.security_check_retry_button));

            switch (errorType) {
                case 2:
                    speedTestFailedText.setText(getResources().getString(R.string.result_dns_danger));
                    break;
                case 1:
                    speedTestFailedText.setText(getResources().getString(R.string.result_encyption_none));
                    break;
                case 4:
                    speedTestFailedText.setText(getResources().getString(R.string.result_ssl_danger));
                    break;
                case 3:
                    speedTestFailedText.setText(getResources().getString(R.string.result_arp_danger));
                    break;
                case 6:
                    speedTestFailedText.setText(R.string.network_3g);
                    optimizeText.setText(R.string.connect_wifi);
                    break;
                case 7:
                    speedTestFailedText.setText(R.string.not_connect);
                    optimizeText.setText(R.string.open_wifi);
                    break;
            }

            speedtestAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(SaveResultActivity.this, MainActivity.class);
                    intent.putExtra("fragment_index", 1);
                    startActivity(intent);

                    finish();
                }
            });
        }
    }

    /**
     * onCreate has already shown the success panel for mode 5, so a missing speed switches it to
     * the failure panel here. startResultAnimation then reads that visibility.
     */
    private void showOptimizeAll() {
        long httpSpeed = getIntent().getLongExtra("http_speed", 0);

        if (httpSpeed > 0) {
            // A positive speed is recorded through a new SafetyManager, the same as a non-mobile
            // result in showSpeedTestResult.
            SafetyManager safetyManager = new SafetyManager();
            safetyManager.onCreate(getApplicationContext());
            safetyManager.updateSpeed(httpSpeed);

            speedTestSuccessText.setText(R.string.optimize_all);
            speedTestSuccessTextSmall.setText(getString(R.string.optimize_all_content));
            speedTestSuccessDesc.setText(NetworkInterfaceUtils.formatFileSize(this, httpSpeed) + "/s");
        } else {
            FlurryAgent.logEvent("结果页面--综合测试失败");
            showFailedState();
            showSpeedTestFailed();
        }
    }

    private void scheduleBoostAnimation() {
        // The Handler is bound to the calling thread's looper. The 200 ms delay passes before the
        // circle starts animating.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateBoostCircle();
            }
        }, 200);
    }

    /**
     * Shrinks the boost circle to half size toward the top-left. The description and percent
     * labels move to its right, and the ad block rises by 160 dp, all over 600 ms. Start positions
     * are captured once, so each frame sets absolute positions interpolated from them.
     */
    final void animateBoostCircle() {
        boostResultCircle.hideCircle();

        final int iWidth = boostResultCircle.getWidth();
        final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        final int diffHeight = ScreenUtils.dp2Px(160);
        final int circleWidth = ScreenUtils.dp2Px(112);
        final int circleStartDiffX = ScreenUtils.dp2Px(72);
        final int circleStartDiffY = ScreenUtils.dp2Px(12);
        final int circleStartDiffYHook = ScreenUtils.dp2Px(48);

        final int descriptionDiffX = ScreenUtils.dp2Px(12);
        final int explayoutPercentTextY = ScreenUtils.dp2Px(5);

        // A single dummy object value means the evaluator is used only as a per-frame hook. It
        // receives the animated fraction v from 0 to 1 and returns nothing useful.
        final ValueAnimator anim = new ValueAnimator();
        anim.setDuration(600);
        anim.setObjectValues(new Object());

        // The ad block gets 160 dp of extra height here and rises by the same amount during the
        // animation.
        final ViewGroup.LayoutParams params = llAdView.getLayoutParams();
        params.height = llAdView.getHeight() + diffHeight;

        final int boostX = (int) boostResultCircle.getX();
        final int boostY = (int) boostResultCircle.getY();
        final int descTextX = (int) descriptionText.getX();
        final int descTextY = (int) descriptionText.getY();
        final int descPerX = (int) descriptionPercent.getX();
        final int descPerY = (int) descriptionPercent.getY();

        llAdView.setLayoutParams(params);
        final float anchorY = llAdView.getY();
        anim.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float v, Object o, Object o1) {

                // Scale goes from 1.0 at v=0 to 0.5 at v=1. At v=0.5 it is 0.75.
                float scale = (float) (1.0 - 0.5 * v);
                boostResultCircle.setScaleX(scale);
                boostResultCircle.setScaleY(scale);

                float scaleDiffX = (iWidth - circleWidth * scale) / 2;
                float scaleWidth = scale * (iWidth - circleWidth) / 2;

                boostResultCircle.setX(boostX - (scaleDiffX + (boostX - circleStartDiffX)) * v);
                boostResultCircle.setY(boostY - (boostY - circleStartDiffY + circleStartDiffYHook) * v);

                // Both labels end at an x of 12 + 56 + 72 = 140 dp, which is just right of the
                // shrunken circle. The percent label sits one description-text height below the
                // description.
                descriptionText.setX(descTextX + (descriptionDiffX + (circleWidth / 2 + circleStartDiffX) - descTextX) * v);
                descriptionText.setY(descTextY - (descTextY - circleStartDiffY - scaleWidth + explayoutPercentTextY) * v);

                descriptionPercent.setX(descPerX + (descriptionDiffX + (circleWidth / 2 + circleStartDiffX) - descPerX) * v);
                descriptionPercent.setY(descPerY - (descPerY - circleStartDiffY - scaleWidth - descriptionText.getHeight() + explayoutPercentTextY) * v);

                llAdView.setY(anchorY - diffHeight * v);
                return null;
            }
        });

        // The ad area becomes visible only when an animation starts. If no ad ever loads, it stays
        // as the layout defines it.
        adView.setVisibility(View.VISIBLE);

        anim.start();
    }

    private void scheduleSpeedAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateSpeedCircle();
            }
        }, 200);
    }

    /**
     * Same motion as animateBoostCircle, applied to the success circle, the content block and the
     * small description text.
     */
    final void animateSpeedCircle() {
        speedtestResultCircle.hideCircle();

        final int iWidth = speedtestResultCircle.getWidth();
        final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        final int diffHeight = ScreenUtils.dp2Px(160);
        final int circleWidth = ScreenUtils.dp2Px(112);
        final int circleStartDiffX = ScreenUtils.dp2Px(72);
        final int circleStartDiffY = ScreenUtils.dp2Px(12);
        final int circleStartDiffYHook = ScreenUtils.dp2Px(48);

        final int contentLayoutDiffX = ScreenUtils.dp2Px(12);
        final int contentLayoutDiffY = ScreenUtils.dp2Px(5);

        final ValueAnimator anim = new ValueAnimator();
        anim.setDuration(600);
        anim.setObjectValues(new Object());

        final ViewGroup.LayoutParams params = llAdView.getLayoutParams();
        params.height = llAdView.getHeight() + diffHeight;

        final int circleX = (int) speedtestResultCircle.getX();
        final int circleY = (int) speedtestResultCircle.getY();
        final int contentLayoutX = (int) speedTestSuccessLayout.getX();
        final int contentLayoutY = (int) speedTestSuccessLayout.getY();
        final int textSuccessSmallX = (int) speedTestSuccessTextSmall.getX();
        final int textSuccessSmallY = (int) speedTestSuccessTextSmall.getY();

        llAdView.setLayoutParams(params);
        final float anchorY = llAdView.getY();
        // Gives the small text the width left to the right of the moved content block, less 24 dp.
        // It is fixed to two lines so it wraps there. For example, a 360 dp wide screen gives 360
        // - 140 - 24 = 196 dp.
        final int textWidth = screenWidth - (contentLayoutDiffX + (circleWidth / 2 + circleStartDiffX)) - ScreenUtils.dp2Px(24);
        speedTestSuccessTextSmall.setWidth(textWidth);
        speedTestSuccessTextSmall.setLines(2);
        anim.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float v, Object o, Object o1) {

                float scale = (float) (1.0 - 0.5 * v);
                speedtestResultCircle.setScaleX(scale);
                speedtestResultCircle.setScaleY(scale);

                float scaleDiffX = (iWidth - circleWidth * scale) / 2;
                float scaleWidth = scale * (iWidth - circleWidth) / 2;

                speedtestResultCircle.setX(circleX - (scaleDiffX + (circleX - circleStartDiffX)) * v);
                speedtestResultCircle.setY(circleY - (circleY - circleStartDiffY - scaleWidth + circleStartDiffYHook) * v);

                // The content block ends at 140 dp, like the boost labels. The small text follows
                // it and is placed below the block's current height.
                speedTestSuccessLayout.setX(contentLayoutX + (contentLayoutDiffX + (circleWidth / 2 + circleStartDiffX) - contentLayoutX) * v);
                speedTestSuccessLayout.setY(contentLayoutY - (contentLayoutY - circleStartDiffY - scaleWidth - contentLayoutDiffY) * v);

                speedTestSuccessTextSmall.setX(textSuccessSmallX + (contentLayoutDiffX + (circleWidth / 2 + circleStartDiffX) - textSuccessSmallX) * v);
                speedTestSuccessTextSmall.setY(textSuccessSmallY - (textSuccessSmallY - circleStartDiffY - scaleWidth - speedTestSuccessLayout.getHeight() - contentLayoutDiffY) * v);

                llAdView.setY(anchorY - diffHeight * v);
                return null;
            }
        });

        adView.setVisibility(View.VISIBLE);

        anim.start();
    }

    private void scheduleFailedAnimation() {
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                animateFailedCircle();
            }
        }, 200);
    }

    /**
     * Animates the failure circle, the text group and the retry button together. The failure
     * layout is taller, so the ad block rises by 160 + 62 = 222 dp instead of 160.
     */
    final void animateFailedCircle() {
        speedtestFailedCircle.hideCircle();

        final int iWidth = speedtestFailedCircle.getWidth();
        final int aWidth = speedtestAgainButton.getWidth();
        final int pixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, getResources().getDisplayMetrics());
        final int diffHeight = ScreenUtils.dp2Px(160 + 62);
        final int circleWidth = ScreenUtils.dp2Px(112);
        final int circleStartDiffX = ScreenUtils.dp2Px(72);
        final int circleStartDiffY = ScreenUtils.dp2Px(12);
        final int circleStartDiffYHook = ScreenUtils.dp2Px(56);

        ScreenUtils.dp2Px(24);
        final int textPercentDiffX = ScreenUtils.dp2Px(2);
        final int textAgainDiff = ScreenUtils.dp2Px(6);
        final int textDiffX = ScreenUtils.dp2Px(16);

        final ValueAnimator anim = new ValueAnimator();
        anim.setDuration(600);
        anim.setObjectValues(new Object());

        final ViewGroup.LayoutParams params = llAdView.getLayoutParams();
        params.height = llAdView.getHeight() + diffHeight;

        final int circleX = (int) speedtestFailedCircle.getX();
        final int circleY = (int) speedtestFailedCircle.getY();
        final int textX = (int) llFailed.getX();
        final int textY = (int) llFailed.getY();
        final int againX = (int) speedtestAgainButton.getX();
        final int againY = (int) speedtestAgainButton.getY();

        // Read once before the animation, so each frame scales from the original size instead of
        // compounding. At v=1 the text is 1.5 times its starting size.
        final float textFontSize = optimizeText.getTextSize();

        llAdView.setLayoutParams(params);
        final float anchorY = llAdView.getY();
        anim.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float v, Object o, Object o1) {

                float scale = (float) (1.0 - 0.5 * v);
                // The retry button shrinks only to 0.7, while the circle shrinks to 0.5. The
                // growing font on the button keeps its label readable.
                float againScale = (float) (1.0 - 0.3 * v);
                speedtestFailedCircle.setScaleX(scale);
                speedtestFailedCircle.setScaleY(scale);

                speedtestAgainButton.setScaleX(againScale);
                speedtestAgainButton.setScaleY(againScale);

                float scaleDiffX = (iWidth - circleWidth * scale) / 2;
                float againScaleDiffX = againScale * (aWidth - aWidth) / 2;
                float scaleWidth = scale * ((iWidth - circleWidth) / 2);

                speedtestFailedCircle.setX(circleX - (scaleDiffX + (circleX - circleStartDiffX)) * v);
                speedtestFailedCircle.setY(circleY - (circleY - circleStartDiffY - scaleWidth + circleStartDiffYHook) * v);

                llFailed.setX(textX + (textDiffX + (circleWidth / 2 + circleStartDiffX) - textX) * v);
                llFailed.setY(textY - (textY - circleStartDiffY - scaleWidth) * v);

                speedtestAgainButton.setX(againX + (textDiffX + (circleWidth / 2 + circleStartDiffX) - againScaleDiffX - scaleWidth - textAgainDiff - againX) * v);
                speedtestAgainButton.setY(againY - (againY - circleStartDiffY - scaleWidth - speedTestFailedText.getHeight()) * v);

                llAdView.setY(anchorY - diffHeight * v);
                optimizeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textFontSize * (1 + 0.5f * v));
                return null;
            }
        });

        adView.setVisibility(View.VISIBLE);

        anim.start();
    }

    /**
     * Shows the success group and hides the failure group, so only one is visible at a time. The
     * success circle is set to its success state in green.
     */
    private void showSuccessState() {
        speedtestResultCircle.setState(true);
        speedtestResultCircle.setCircleColor(getResources().getColor(R.color.button_green_color));

        speedTestFailed.setVisibility(View.GONE);
        speedTestSuccess.setVisibility(View.VISIBLE);
    }

    /**
     * Mirror of showSuccessState, with the failure circle in yellow. It can be called after
     * showSuccessState to flip the panel.
     */
    private void showFailedState() {
        speedtestFailedCircle.setState(false);
        speedtestFailedCircle.setCircleColor(getResources().getColor(R.color.button_yellow_color));

        speedTestSuccess.setVisibility(View.GONE);
        speedTestFailed.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the default display's pixel size. screenWidth feeds the ad height, the onResume guard
     * and the text width in animateSpeedCircle.
     */
    private void initScreenSize() {
        DisplayMetrics metrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        screenHeight = metrics.heightPixels;
    }

    /**
     * All AdManager fields are set before initAd runs. Refresh is automatic every 2 minutes, with
     * at least 60 s between refreshes. rootView is the activity's content view.
     */
    private void initAd() {
        adManager = new AdManager();
        adManager.context = this;
        adManager.activity = this;
        adManager.adEnabled = true;
        adManager.facebookFirst = false;
        adManager.autoRefresh = true;

        adManager.admobUnitId = "ca-app-pub-0000000000000000/0000000000";
        adManager.facebookPlacementId = "YOUR_FACEBOOK_PLACEMENT_ID";
        // Ad height is derived from the screen width in pixels, which is why initScreenSize runs
        // first.
        adManager.admobHeight = AdManager.calAdmobHeight(this, screenWidth, 300);
        adManager.refreshInterval = 2 * 60 * 1000;
        adManager.minRefreshInterval = 60 * 1000;
        adManager.facebookLayoutId = R.layout.facebook_result_native_ads;

        adManager.rootView = this.findViewById(android.R.id.content);
        adManager.setCallback(new AdCallback() {
            @Override
            public void onAdmobLoaded() {
                LogUtil.e("SaveResultActivity", "onAdmobLoaded");
                FlurryAgent.logEvent("结果页面ADMOB加载");
                // Either ad network finishing a load triggers the result animation. The flag in
                // startResultAnimation makes any later load do nothing.
                startResultAnimation();
            }

            @Override
            public void onAdmobFailed(int errorCode) {
                // Failures are only logged: one event for every failure, and a second event when
                // the error code is not the network-error code 2. No animation starts on failure.
                LogUtil.e("SaveResultActivity", "onAdmobFailed = " + errorCode);
                FlurryAgent.logEvent("结果页面ADMOB失败");
                // 2: network error
                if (errorCode != 2) {
                    FlurryAgent.logEvent("结果页面ADMOB非网络失败");
                }

            }

            @Override
            public void onAdmobClicked() {
                FlurryAgent.logEvent("结果页面ADMOB点击");
            }

            @Override
            public void onFbLoaded() {
                LogUtil.e("SaveResultActivity", "onFbLoaded");
                FlurryAgent.logEvent("结果页面FB加载");
                // Same trigger as the AdMob load. Whichever network loads first starts the
                // animation.
                startResultAnimation();
            }

            @Override
            public void onFbFailed(int errorCode) {
                // Failures are logged the same way as for AdMob, but 1000 is the network-error
                // code for this network.
                FlurryAgent.logEvent("结果页面FB失败");
                // 1000: network error
                if (errorCode != 1000) {
                    FlurryAgent.logEvent("结果页面FB非网络失败");
                }
                LogUtil.e("SaveResultActivity", "onFbFailed = " + errorCode);
            }

            @Override
            public void onFbClicked() {
                FlurryAgent.logEvent("结果页面FB点击");
            }
        });

        // Starts loading only after every field and the callback above are in place.
        adManager.initAd();
    }
}
