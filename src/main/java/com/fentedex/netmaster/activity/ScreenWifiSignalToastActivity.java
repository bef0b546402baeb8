/*
 * Runs a Wi-Fi signal check screen: a wave animation plays while a background thread steps through
 * four named check items and posts integer codes to a main-thread Handler, which updates the item
 * name, the progress and finished marks, and finally a result view. Codes 0 to 3 pick the current
 * item, -1 marks it finished, -2 ends a full pass, -3 reports no active network and -4 reports a
 * mobile connection. Ads are built only when the inherited screenReady flag is true, and VIP state
 * hides or shows their host view. onDestroy stops the thread and drops queued messages.
 */
package com.fentedex.netmaster.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.view.HookView;
import com.fentedex.netmaster.view.WifiWaveView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdConfigurator;
import unnamed.NativeAdManager;
import unnamed.SecurityCheckItem;
import unnamed.ScreenLockDisableDialog;
import unnamed.SettingsManager;
import unnamed.VipUtils;
import unnamed.DensityUtil;

public class ScreenWifiSignalToastActivity extends BaseScreenWifiActivity implements View.OnClickListener {

    private View signalLayout;
    private WifiWaveView waveView;
    private View progressView;
    private View finishView;
    private View listInfoLayout;
    private TextView nameText;
    private TextView resultText;
    private HookView resultView;
    private View signalView;
    private View closeButton;
    private View menuButton;

    /**
     * Filled once by loadSignalItems with four entries; the scan thread sends indices 0 to 3 as
     * message codes, so the list size must stay equal to the thread's loop count.
     */
    private List<SecurityCheckItem> signalItems = new ArrayList<>();
    private PopupWindow menuPopup;
    /**
     * Offsets are computed once, when the popup is first built, and reused on later shows.
     */
    private int popupOffsetX;
    private int popupOffsetY;
    private boolean resumedOnce = false;
    private NativeAdManager adManager;
    /**
     * Kept so onDestroy can interrupt the scan.
     */
    private SignalScanThread scanThread;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_screen_wifi_signal_toast);
        findViews();
        // Starts the scan before listeners and ads, so the thread may already be posting messages
        // while the rest of onCreate runs; the handler only touches views found in findViews.
        startSignalScan();
        initListeners();
        // When screenReady is false, adManager stays null, and onResume, onDestroy and
        // applyVipState all skip their ad calls.
        if (screenReady) initAds();
    }

    private void findViews() {
        signalLayout = findViewById(R.id.layout_signal);
        waveView = (WifiWaveView) findViewById(R.id.wifiWaveView);
        listInfoLayout = findViewById(R.id.rl_list_info);
        finishView = findViewById(R.id.isFinish);
        progressView = findViewById(R.id.pb);
        nameText = (TextView) findViewById(R.id.name);
        resultText = (TextView) findViewById(R.id.tv_result);
        resultView = (HookView) findViewById(R.id.result_view);
        signalView = findViewById(R.id.signal_view);
        closeButton = findViewById(R.id.font_icon_close);
        menuButton = findViewById(R.id.font_icon_menu);
    }

    private void startSignalScan() {
        // Posted, so the wave starts on a later main-thread pass rather than inside onCreate.
        waveView.post(new Runnable() {
            @Override
            public void run() {
                waveView.start();
            }
        });
        // Must run before get(0) and before the thread starts, because both the first name and the
        // handler's default case index into signalItems.
        loadSignalItems();
        nameText.setText(signalItems.get(0).getName());
        scanThread = new SignalScanThread();
        scanThread.start();
    }

    private void initListeners() {
        closeButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!resumedOnce) {
            resumedOnce = true;
        }
        if (adManager != null)
            adManager.refreshAd();

    }

    /**
     * Appends four items in a fixed order; calling it again would append duplicates and leave
     * indices 4 to 7 unused by the thread.
     */
    private void loadSignalItems() {
        SecurityCheckItem item0 = new SecurityCheckItem();
        item0.setName(getString(R.string.wireless_module_calibration));
        signalItems.add(item0);

        SecurityCheckItem item1 = new SecurityCheckItem();
        item1.setName(getString(R.string.optimized_wireless_module));
        signalItems.add(item1);

        SecurityCheckItem item2 = new SecurityCheckItem();
        item2.setName(getString(R.string.optimal_allocation));
        signalItems.add(item2);

        SecurityCheckItem item3 = new SecurityCheckItem();
        item3.setName(getString(R.string.optimize_network_connection));
        signalItems.add(item3);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.font_icon_close:
                doBack(false);
                break;
            case R.id.font_icon_menu:
                showMenu(v);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Interrupting breaks the thread out of Thread.sleep into its catch block, ending the
        // loop; clearing the handler then drops messages already queued, so no view is updated
        // after destroy.
        if (scanThread != null)
            scanThread.interrupt();
        handler.removeCallbacksAndMessages(null);
        if (adManager != null)
            adManager.finitAd();
    }

    /**
     * Builds the popup lazily on the first tap and reuses it afterwards; any exception while
     * building or showing is printed and the tap does nothing.
     */
    private void showMenu(View v) {
        try {
            if (menuPopup == null) {
                LayoutInflater inflater = LayoutInflater.from(this);
                View popupView = inflater.inflate(R.layout.layout_lock_setting_window, null);
                popupView.findViewById(R.id.tv_disable).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup is dismissed before the dialog appears, so the two are never
                        // on screen together.
                        menuPopup.dismiss();
                        ScreenLockDisableDialog dialog = new ScreenLockDisableDialog(ScreenWifiSignalToastActivity.this, new ScreenLockDisableDialog.ScreenLockDisableListener() {
                            @Override
                            public void doDisable() {
                                // Turning real-time protection off also hides and disables the
                                // menu button, so the popup cannot be opened again on this screen.
                                SettingsManager.getSettingInstance(ScreenWifiSignalToastActivity.this).setRealTimeProtect(false);
                                if (menuButton != null) {
                                    menuButton.setVisibility(View.INVISIBLE);
                                    menuButton.setEnabled(false);
                                }
                            }

                            @Override
                            public void onDismiss() {
                            }
                        });
                        dialog.setContent(R.string.setting_real_time_protect_disable_hint);
                        dialog.set_NM_icon();
                        dialog.show();
                    }
                });
                // -2 is WRAP_CONTENT for both width and height; the last argument makes the popup
                // focusable.
                menuPopup = new PopupWindow(popupView, -2, -2, true);
                menuPopup.setTouchable(true);
                menuPopup.setTouchInterceptor(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Returning false leaves every touch to the popup's normal handling.
                        return false;
                    }
                });
                // A background drawable is set together with outside-touchable, so a tap outside
                // the popup dismisses it.
                menuPopup.setBackgroundDrawable(getResources().getDrawable(android.R.color.transparent));
                menuPopup.setOutsideTouchable(true);
                // Places the popup 8dp to the right of, and 8dp above, its default drop-down spot
                // under the button.
                popupOffsetX = DensityUtil.dp2Px(8);
                popupOffsetY = -DensityUtil.dp2Px(8);
            }

            // Skips showing when already visible, so repeated taps don't stack the popup.
            if (!menuPopup.isShowing()) {
                menuPopup.showAsDropDown(v, popupOffsetX, popupOffsetY);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * For each of the four items it checks the network, announces the item, waits, marks it
     * finished and pauses; any failed check ends the run early without sending -2.
     */
    class SignalScanThread extends Thread {

        @Override
        public void run() {
            try {
                for (int i = 0; i < 4; i++) {

                    // The network is checked again on every pass, so losing the connection or
                    // moving to mobile data mid-scan ends the run at that item.
                    ConnectivityManager connectivityManager = (ConnectivityManager) ScreenWifiSignalToastActivity.this.getSystemService(Context.CONNECTIVITY_SERVICE);
                    NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo == null) {
                        handler.sendEmptyMessage(-3);
                        return;
                    }
                    if (networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                        handler.sendEmptyMessage(-4);
                        return;
                    }
                    // what = i tells the handler which item to show as in progress.
                    Message msg = Message.obtain();
                    msg.what = i;
                    handler.sendMessage(msg);
                    double ram = Math.random();
                    // Math.random is in [0,1), so this waits 500 to 1699 ms; for example 0.5 gives
                    // (long)600 + 500 = 1100 ms, and with the 500 ms after -1 each item takes 1000
                    // to 2199 ms.
                    Thread.sleep((long) (ram * 1200) + 500);
                    handler.sendEmptyMessage(-1);
                    Thread.sleep(500);

                }
                // Sent only after all four items pass both network checks.
                handler.sendEmptyMessage(-2);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created with the no-argument constructor during activity construction, so it binds to the
     * main thread's Looper and every handleMessage runs on the UI thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case -1:
                    finishView.setVisibility(View.VISIBLE);
                    progressView.setVisibility(View.GONE);
                    break;
                case -2:
                    resultText.setText(getString(R.string.no_need_improve));
                    showResult();
                    break;
                case -3:

                    // A yellow circle and a false state mark both failure codes, -3 and -4, apart
                    // from the normal -2 result.
                    resultView.setCircleColor(getResources().getColor(R.color.button_yellow_color));
                    resultView.setState(false);
                    resultText.setText(getString(R.string.not_connect));
                    showResult();
                    break;
                case -4:

                    resultView.setCircleColor(getResources().getColor(R.color.button_yellow_color));
                    resultView.setState(false);
                    resultText.setText(getString(R.string.network_3g));
                    showResult();
                    break;
                // Codes 0 to 3 index signalItems; any other positive code would be out of range.
                default:
                    SecurityCheckItem item = signalItems.get(msg.what);
                    nameText.setText(item.getName());
                    finishView.setVisibility(View.GONE);
                    progressView.setVisibility(View.VISIBLE);
                    break;
            }
        }
    };

    /**
     * Hides the check list and the signal view, shows the result view, then scales the result text
     * up from 0 to 1 over 1000 ms.
     */
    private void showResult() {
        signalView.setVisibility(View.GONE);
        listInfoLayout.setVisibility(View.GONE);
        resultView.setVisibility(View.VISIBLE);
        resultText.setScaleX(0);
        resultText.setScaleY(0);
        resultText.setVisibility(View.VISIBLE);
        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setDuration(1000);
        // A single placeholder value is enough: the evaluator ignores the start and end values and
        // applies the frame fraction directly as the text scale, returning null.
        valueAnimator.setObjectValues(new Object());
        valueAnimator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                resultText.setScaleX(fraction);
                resultText.setScaleY(fraction);
                return null;
            }
        });
        valueAnimator.start();
    }

    /**
     * Every field is set before initAd; hostView must also be set because applyVipState shows or
     * hides it right after.
     */
    private void initAds() {
        adManager = new NativeAdManager();
        adManager.context = this;

        adManager.videoEnabled = true;
        AdConfigurator.setAdId(adManager, "WIFI_CONNECTED", this);
        adManager.facebookLayoutId = R.layout.facebook_no_icon_native_ads_neo;
        adManager.admobNativeLayoutId = R.layout.admob_no_iocn_bottom_native_ads;
        adManager.hostView = findViewById(R.id.ll_ad_root);
        adManager.initAd();

        // Applies the stored VIP flag at once, so a VIP user never sees the ad area.
        boolean isVip = VipUtils.getIsVip(this);
        applyVipState(isVip, false);
    }

    /**
     * Handles an EventNoAd event: noAd true hides the ad area, false shows it.
     */
    public void onEventMainThread(EventNoAd event) {
        applyVipState(event.noAd, true);
    }

    /**
     * Passes the flag to the ad manager and hides the host view for VIP or shows it otherwise;
     * when ads were never built, nothing happens.
     */
    private void applyVipState(boolean vip, boolean needToLog) {
        if (adManager != null) {
            adManager.setIsVip(vip);
            if (vip)
                adManager.hostView.setVisibility(View.GONE);
            else
                adManager.hostView.setVisibility(View.VISIBLE);
        }
    }
}
