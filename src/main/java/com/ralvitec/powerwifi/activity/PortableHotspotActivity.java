/*
 * Lets the user set a name and optional password for the device's portable hotspot, switch it on
 * or off, and watch its state and client count. onCreate wires views, loads the current hotspot
 * configuration through HotspotManager, sets up the banner ad and then registers for sticky
 * EventBus events. The click handler starts the open or close animation right away, while the
 * EventBus handlers later re-enable the buttons once hotspot or Wi-Fi state events arrive. The
 * apEnabled and apStarting flags are shared between the click path and the event path, and the
 * password switch is kept in the "is_set_ap_pass" preference.
 */
package com.ralvitec.powerwifi.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.eventbus.message.EventConnectionTypeChanged;
import com.ralvitec.powerwifi.eventbus.message.EventWifiApClientsChanged;
import com.ralvitec.powerwifi.eventbus.message.EventWifiApStateChanged;
import com.ralvitec.powerwifi.eventbus.message.EventWifiStateChanged;
import com.ralvitec.powerwifi.manager.AdCallback;
import com.ralvitec.powerwifi.manager.AdManager;
import com.ralvitec.powerwifi.manager.HotspotManager;
import com.ralvitec.powerwifi.manager.ScreenUtils;
import com.ralvitec.powerwifi.utils.LogUtil;
import com.ralvitec.powerwifi.utils.SimUtils;
import com.ralvitec.powerwifi.utils.StatusBarUtils;
import com.ralvitec.powerwifi.view.WaterWaveView;

import de.greenrobot.event.EventBus;

public class PortableHotspotActivity extends BaseActivity implements View.OnClickListener {
    private EditText ssidEdit;
    private EditText passEdit;
    private RelativeLayout returnLayout;
    Button openButton;
    Button closeButton;
    private WaterWaveView waveView;
    private LinearLayout apPassLayout;
    private LinearLayout passSwitchLayout;
    private boolean apPassEnabled;
    LinearLayout openStateLayout;
    private LinearLayout closeStateLayout;
    LinearLayout circleLayout;
    TextView connectedCountText;
    private LinearLayout infoLayout;
    private TextView ssidText;
    private TextView passText;
    private ImageView passSwitchIcon;
    private LinearLayout adLayout;
    private HotspotManager hotspotManager;
    private String ssid = "";
    private String apPassword = "";
    private boolean apEnabled = false;
    /**
     * Starts true and is cleared only in onApReady, after a hotspot-enabled event. Until then, a
     * hotspot-disabled event does not turn Wi-Fi back on, and a Wi-Fi-enabled event does not
     * re-enable the open button.
     */
    boolean apStarting = true;
    private WifiManager wifiManager;
    private TextView errorText;
    private TextView dataInfoText;
    private AdManager adManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_protable_hotspot);
        StatusBarUtils.translucentStatusBar(this);
        bindViews();
        initState();
        initAd();
        bindClickListeners();
        // registerSticky hands over the last sticky event of each subscribed type, so the screen
        // picks up the current hotspot, Wi-Fi and connection state at once. It must come after
        // bindViews and initState, because the handlers touch views and wifiManager.
        EventBus.getDefault().registerSticky(this);
    }

    private void bindViews() {
        connectedCountText = (TextView) findViewById(R.id.tv_wifi_ap_connected_count);
        returnLayout = (RelativeLayout) findViewById(R.id.imgReturn);
        ssidEdit = (EditText) findViewById(R.id.et_protable_ssid);
        passEdit = (EditText) findViewById(R.id.et_protable_pass);
        passSwitchLayout = (LinearLayout) findViewById(R.id.ll_pass_switch);
        passSwitchIcon = (ImageView) findViewById(R.id.iv_pass_switch);

        openButton = (Button) findViewById(R.id.btn_open_protable);
        apPassLayout = (LinearLayout) findViewById(R.id.ll_ap_pass);
        closeButton = (Button) findViewById(R.id.btn_close_protable);
        openStateLayout = (LinearLayout) findViewById(R.id.wifi_ap_open_state);
        closeStateLayout = (LinearLayout) findViewById(R.id.wifi_ap_close_state);
        circleLayout = (LinearLayout) findViewById(R.id.wifi_ap_circle);
        infoLayout = (LinearLayout) findViewById(R.id.wif_ap_info);
        ssidText = (TextView) findViewById(R.id.tv_ap_ssid);
        passText = (TextView) findViewById(R.id.tv_ap_pass);
        waveView = (WaterWaveView) findViewById(R.id.wifi_ap_wave);
        adLayout = (LinearLayout) findViewById(R.id.ad_linearLayout);
        adLayout.setVisibility(View.VISIBLE);
        errorText = (TextView) findViewById(R.id.tv_hotspot_error_info);
        dataInfoText = (TextView) findViewById(R.id.tv_hotspot_data_info);
    }

    private void initState() {
        waveView.setWaveColor(getResources().getColor(R.color.button_green_color));
        waveView.setFillWaveSourceShapeRadius(ScreenUtils.dp2Px(24));

        // restoreApState reads ssid and apPassword, so both are filled from the current
        // configuration before it runs.
        wifiManager = (WifiManager) getSystemService(WIFI_SERVICE);
        hotspotManager = new HotspotManager(this);
        WifiConfiguration ap = hotspotManager.getWifiApConfiguration();
        ssid = ap.SSID;
        apPassword = ap.preSharedKey;
        ssidEdit.setText(ssid);
        passEdit.setText(apPassword);
        apEnabled = hotspotManager.isWifiApEnabled();
        // Only switches to the opened layout when the hotspot is already on; otherwise the layout
        // stays in its default closed look.
        restoreApState(apEnabled);


    }

    private void bindClickListeners() {
        returnLayout.setOnClickListener(this);
        openButton.setOnClickListener(this);
        passSwitchLayout.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        FlurryAgent.logEvent("个人热点页面");
        if (getIntent().getBooleanExtra("enter_tools_bar", false))
            FlurryAgent.logEvent("个人热点页面--工具栏");
        if(adManager != null){
            adManager.refreshAd();
        }
        // The default is true, so the password row shows until the user turns it off. The value is
        // read again on each resume, so the switch matches the stored preference.
        apPassEnabled = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_set_ap_pass", true);
        updatePassSwitch(apPassEnabled);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters to match registerSticky, so no more events reach this activity after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // When the screen was opened from the tools bar, it returns to MainActivity's first
        // fragment. CLEAR_TOP drops any activities stacked above an existing MainActivity.
        if (getIntent().getBooleanExtra("enter_tools_bar", false)) {
            Intent intent = new Intent(this,MainActivity.class);
            intent.putExtra("fragment_index",0);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        finish();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Re-read before the switch so the toggle below flips the stored value, not a value that
        // may be stale in the field.
        apPassEnabled = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_set_ap_pass", true);
        switch (view.getId()){
            case R.id.imgReturn:
                onBackPressed();
                break;
            case R.id.ll_pass_switch:
                updatePassSwitch(!apPassEnabled);
                // The stored value becomes the opposite of what was just read, matching the icon
                // and row visibility set on the line above.
                this.getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).edit().putBoolean("is_set_ap_pass",!apPassEnabled).commit();
                break;
            case R.id.btn_open_protable:
                InputMethodManager imm = (InputMethodManager) this.getSystemService(this.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                ssid = ssidEdit.getText().toString();
                if (apPassEnabled ) {
                    apPassword = passEdit.getText().toString();
                    // A short password shows a prompt and breaks out before openWifiAp, so nothing
                    // changes. For example, "abc123" has 6 characters, is rejected, and the opened
                    // layout is never shown.
                    if (apPassword.length() < 8 || TextUtils.isEmpty(apPassword)) {
                        Toast.makeText(this, getResources().getString(R.string.protable_fill_pass_prompt), Toast.LENGTH_SHORT).show();
                        break;
                    }
                }else{
                    // With the switch off, an empty password is passed along with apPassEnabled
                    // false.
                    apPassword = "";
                }
                hotspotManager.openWifiAp(ssid,apPassword,apPassEnabled);
                // Set before any state event, so a later hotspot-disabled event (state 11) will
                // play the closed animation.
                apEnabled = true;
                showOpenedState();
                break;
            case R.id.btn_close_protable:
                hotspotManager.closeWifiAp();
                apEnabled = false;
                showClosedState();
                break;
        }
    }

    /**
     * Shows or hides the password input row and swaps the switch icon. The preference itself is
     * written by the caller.
     */
    private void updatePassSwitch(boolean enabled){
        if(enabled) {
            passSwitchIcon.setBackgroundResource(R.drawable.ic_switch_on);
            apPassLayout.setVisibility(View.VISIBLE);
        }else{
            passSwitchIcon.setBackgroundResource(R.drawable.ic_switch_off);
            apPassLayout.setVisibility(View.GONE);
        }

    }
    /**
     * Sets up the opened layout without animation and shows the stored SSID and password. Nothing
     * is done when the hotspot is off.
     */
    private void restoreApState(boolean apEnabled) {
        if(apEnabled){
            openStateLayout.setVisibility(View.INVISIBLE);
            circleLayout.setVisibility(View.VISIBLE);
            closeStateLayout.setVisibility(View.VISIBLE);
            ssidText.setText(ssid);
            passText.setText(apPassword);
        }
    }

    private void showOpenedState(){
        openStateLayout.setVisibility(View.INVISIBLE);
        circleLayout.setVisibility(View.VISIBLE);
        closeStateLayout.setVisibility(View.VISIBLE);

        // measure(0,0) uses unspecified size specs, so the measured height is there before the
        // first layout pass.
        closeStateLayout.measure(0,0);

        int closeStateLayoutHeight = closeStateLayout.getMeasuredHeight();
        // For example, a 300px layout plus 200dp (600px at 3x density) gives 900. The top margin
        // moves the layout that far above its spot, and animateViewIn then slides it back down by
        // the same amount.
        final int finialTranslationValue = closeStateLayoutHeight + ScreenUtils.dp2Px(200);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) closeStateLayout.getLayoutParams();
        params.topMargin = -finialTranslationValue;
        closeStateLayout.setLayoutParams(params);
        closeStateLayout.setVisibility(View.VISIBLE);
        ssidText.setText(ssid);
        passText.setText(apPassword);
        closeButton.setBackgroundResource(R.color.button_green_color);
        closeButton.setText(getResources().getString(R.string.protable_open_in));
        // Stays disabled, showing the "opening" text, until onApReady runs after the
        // hotspot-enabled event.
        closeButton.setEnabled(false);
        animateViewIn(closeStateLayout, finialTranslationValue);


    }
    /**
     * Plays the closing animation: the circle shrinks away while the open-state layout fades in
     * and rises. The open button stays disabled in gray until a Wi-Fi-enabled event arrives after
     * startup, or it may stay disabled through showSimError.
     */
    final void showClosedState(){
        closeStateLayout.setVisibility(View.GONE);
        openStateLayout.setVisibility(View.VISIBLE);
        openButton.setEnabled(false);
        openButton.setText(R.string.protable_hotspot_wifi_open);
        openButton.setBackgroundResource(R.drawable.shape_gray_bg);
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) openStateLayout.getLayoutParams();
        // getHeight is 0 before layout, so these offsets only hold once the views have been laid
        // out.
        final int layuotBottom = infoLayout.getHeight();
        int circleHeight = circleLayout.getHeight();
        // For example, an info height of 800 and a circle height of 300 give a top margin of 100
        // and a bottom margin of -1600.
        int valueHeight = layuotBottom /2 - circleHeight;
        params.bottomMargin = -layuotBottom*2 ;
        params.topMargin = valueHeight;
        openStateLayout.setLayoutParams(params);
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(1500);
        // The single dummy value makes the evaluator work as a per-frame callback. Its fraction v
        // drives every property, and its return value is ignored.
        animator.setObjectValues(new Object());
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float v, Object o, Object t1) {
                circleLayout.setScaleX(1-v);
                circleLayout.setScaleY(1-v);
                openStateLayout.setAlpha(v);
                int marginTop =  (int)getResources().getDimension(R.dimen.protable_hotspot_magin_top);
                float translationValue = (layuotBottom / 2) - marginTop;
                // Moves the layout up to (info height / 2 − top margin dimension) pixels as v goes
                // from 0 to 1.
                openStateLayout.setTranslationY(-translationValue*v);
                return null;
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Resets the scale after hiding the circle, so a later showOpenedState shows it at
                // full size.
                circleLayout.setScaleX(1);
                circleLayout.setScaleY(1);
                circleLayout.setVisibility(View.INVISIBLE);
            }
        });

        animator.start();
    }
    private void animateViewIn(final View view, final int finialTranslationValue) {
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(1500);
        animator.setObjectValues(new Object());
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float v, Object o, Object t1) {
                view.setAlpha(v);
                // As v goes from 0 to 1, alpha rises to full while the translation cancels the
                // negative top margin set by the caller.
                view.setTranslationY(finialTranslationValue * v);
                return null;
            }
        });

        animator.start();
    }


    private void onApReady() {
        runOnUiThread(new Runnable() {
            public void run() {
                // Changed on the UI thread. From now on, hotspot-disabled events turn Wi-Fi back
                // on, and Wi-Fi-enabled events re-enable the open button.
                apStarting = false;
                closeButton.setBackgroundColor(getResources().getColor(R.color.button_yellow_color));
                closeButton.setEnabled(true);
                closeButton.setText(getResources().getString(R.string.protable_close));
            }
        });
    }

    /**
     * Plain onEvent runs on the posting thread, so UI work is posted with runOnUiThread.
     */
    public void onEvent(EventWifiApStateChanged event){
        // 13: hotspot enabled, 11: hotspot disabled
        if(event.state == 13){
            onApReady();
        }else if(event.state == 11){
            if(!apStarting){
                // Turns Wi-Fi back on once the hotspot is off, but only after a hotspot start has
                // finished.
                wifiManager.setWifiEnabled(true);
            }
            // Only plays the closing animation if this screen thinks the hotspot is on, either
            // because it was on at startup or because the user opened it.
            if(apEnabled){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showClosedState();
                    }
                });
            }
        }
    }

    public void onEvent(EventWifiApClientsChanged event){
        final int clientCount = event.count;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                connectedCountText.setText(String.valueOf(clientCount));
            }
        });
    }

    public void onEvent(EventWifiStateChanged event){
        // After a successful hotspot cycle, the returning Wi-Fi state turns the open button green
        // and clickable again.
        if(event.state == WifiManager.WIFI_STATE_ENABLED && !apStarting) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    openButton.setText(R.string.protable_open);
                    openButton.setBackgroundResource(R.drawable.shape_green_bg);
                    openButton.setEnabled(true);
                }
            });

        }
    }

    /**
     * onEventMainThread runs on the UI thread, so the views are updated directly. Connection types
     * not listed here leave both messages as they are.
     */
    public void onEventMainThread(EventConnectionTypeChanged event){
        switch (event.connectionType){
            case 8193:
            case 8194:
            case 8196:
                errorText.setVisibility(View.GONE);
                dataInfoText.setVisibility(View.GONE);
                break;
            case 268435457:
            case 268435458:
                //接上SIM卡
                if(SimUtils.isSimNormal(this)){
                    dataInfoText.setText(getResources().getString(R.string.protable_hotspot_mobile_data_not_open));
                    dataInfoText.setVisibility(View.VISIBLE);
                }else{//未接sim卡
                    showSimError();
                }
                break;
            case 4096:
                //无网络、SIM卡异常
                if(!SimUtils.isSimNormal(this)){
                    showSimError();
                }
                break;
        }
    }

    /**
     * Besides the error text, it greys out and disables the open button, so no hotspot can be
     * started from here.
     */
    private void showSimError(){
        errorText.setText(getResources().getString(R.string.protable_hotspot_sim_exception));
        errorText.setVisibility(View.VISIBLE);
        openButton.setBackgroundResource(R.drawable.shape_gray_bg);
        openButton.setEnabled(false);
    }
    private void initAd(){
        adManager = new AdManager();
        adManager.context = this;
        adManager.activity = this;
        // The refresh and retry intervals are in milliseconds: 120000 is two minutes and 60000 is
        // one minute.
        adManager.autoRefresh = true;
        adManager.preferAdmob = false;
        adManager.closeable = false;
        adManager.admobId = "ca-app-pub-0000000000000000/0000000000";
        adManager.facebookId = "YOUR_FACEBOOK_PLACEMENT_ID";
        adManager.adSize = 64;
        adManager.refreshInterval = 120000;
        adManager.retryInterval = 60000;
        adManager.facebookLayoutId = R.layout.facebook_bottom_banner_ad;
        // Gives the ad manager the activity's content root to attach the banner to.
        adManager.rootView = findViewById(android.R.id.content);
        adManager.setCallback(new AdCallback(){
            @Override
            public void onAdmobLoaded() {
                LogUtil.e("PortableHotspotActivity","onAdmobLoaded");
            }

            @Override
            public void onAdmobFailed(int errorCode) {
                LogUtil.e("PortableHotspotActivity","onAdmobFailed = "+errorCode);
            }

            @Override
            public void onFbLoaded() {
                LogUtil.e("PortableHotspotActivity","onFbLoaded");
            }

            @Override
            public void onFbFailed(int errorCode) {
                LogUtil.e("PortableHotspotActivity","onFbFailed = "+errorCode);
            }
        });
        // Called last, after every field and the callback are set.
        adManager.initAd();
    }
}
