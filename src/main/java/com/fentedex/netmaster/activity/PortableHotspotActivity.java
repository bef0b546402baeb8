/*
 * Lets the user set a hotspot name and an optional password, then turn the device's Wi-Fi hotspot
 * on or off through WifiApManager, animating between a setup panel and a running panel. The fields
 * ssid, password, apEnabled and passEnabled are shared by initData, the click handler and the
 * EventBus callbacks. onCreate finds the views, loads the stored hotspot configuration and state,
 * wires the listeners, then registers for sticky events. A successful open leaves the close button
 * disabled until a hotspot-state event with state 13 re-enables it, and a Wi-Fi-state event
 * re-enables the open button after a close. Connection-type events show SIM or mobile-data notices
 * and can disable the open button.
 */
package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.eventbus.message.EventWifiApClientsChanged;
import com.fentedex.netmaster.eventbus.message.EventWifiApStateChanged;
import com.fentedex.netmaster.eventbus.message.EventWifiStateChanged;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.WaterWaveView;

import unnamed.StatusBarUtil;
import unnamed.LayoutUtils;
import unnamed.NetworkUtils;
import unnamed.NewUserRecorder;
import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;
import unnamed.WifiApManager;
import unnamed.DensityUtil;

public class PortableHotspotActivity extends BaseActivity implements View.OnClickListener {

  private TextView connectedCountText;
  private ActionBar actionBar;
  private EditText ssidInput;
  private EditText passInput;
  private LinearLayout passSwitchLayout;
  private ImageView passSwitchIcon;
  private Button openButton, closeButton;
  private LinearLayout openStateLayout, closeStateLayout, circleLayout, infoLayout;
  private TextView apSsidText, apPassText, errorInfoText, dataInfoText;
  private WifiManager wifiManager;
  private WifiApManager apHelper;
  /**
   * Defaults used when WifiApManager returns no stored configuration; initData and each open
   * attempt overwrite them.
   */
  private String ssid = "WiFiAp", password = "12345678";
  /**
   * apEnabled is what this screen believes about the hotspot; passEnabled mirrors the stored
   * "is_set_ap_pass" preference, which defaults to true.
   */
  private boolean apEnabled = false, passEnabled;
  private WaterWaveView waveView;
  /**
   * Stays true until the first click or the first hotspot-enabled event. While it is true, the
   * hotspot-disabled handler leaves Wi-Fi alone, the Wi-Fi-state handler leaves the open button
   * alone, and onWifiApEnabled skips its one-second sleep.
   */
  private boolean firstLaunch = true;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_protable_hotspot);
    StatusBarUtil.translucentStatusBar(this);
    initViews();
    initData();
    initListeners();
    // registerSticky delivers the latest event of each posted type at once, so the screen picks up
    // the current state. It runs after initData, so the fields and wifiManager that the handlers
    // read are already set.
    EventBus.getDefault().registerSticky(this);
  }

  private void initViews() {
    connectedCountText = (TextView) findViewById(R.id.tv_wifi_ap_connected_count);
    actionBar = (ActionBar) findViewById(R.id.actionbar);
    ssidInput = (EditText) findViewById(R.id.et_protable_ssid);
    passInput = (EditText) findViewById(R.id.et_protable_pass);
    passSwitchLayout = (LinearLayout) findViewById(R.id.ll_pass_switch);
    passSwitchIcon = (ImageView) findViewById(R.id.iv_pass_switch);

    openButton = (Button) findViewById(R.id.btn_open_protable);
    closeButton = (Button) findViewById(R.id.btn_close_protable);
    openStateLayout = (LinearLayout) findViewById(R.id.wifi_ap_open_state);
    closeStateLayout = (LinearLayout) findViewById(R.id.wifi_ap_close_state);
    circleLayout = (LinearLayout) findViewById(R.id.wifi_ap_circle);
    infoLayout = (LinearLayout) findViewById(R.id.wif_ap_info);
    apSsidText = (TextView) findViewById(R.id.tv_ap_ssid);
    apPassText = (TextView) findViewById(R.id.tv_ap_pass);

    waveView = (WaterWaveView) findViewById(R.id.wifi_ap_wave);
    errorInfoText = (TextView) findViewById(R.id.tv_hotspot_error_info);
    dataInfoText = (TextView) findViewById(R.id.tv_hotspot_data_info);

    // The two inputs align to the reading side reported by LayoutUtils.isLayoutReverse.
    int align = LayoutUtils.isLayoutReverse(PortableHotspotActivity.this) ? Gravity.RIGHT : Gravity.LEFT;
    passInput.setGravity(align);
    ssidInput.setGravity(align);
  }

  private void initData() {
    waveView.setWaveColor(getResources().getColor(R.color.button_green_color));
    waveView.setFillWaveSourceShapeRadius(DensityUtil.dp2Px(24));
    wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
    apHelper = new WifiApManager(this);
    // Seeds ssid and password from the system's stored hotspot configuration when one exists, so
    // the inputs show the current values.
    WifiConfiguration config = apHelper.getWifiApConfiguration();
    if (null != config) {
      ssid = config.SSID;
      password = config.preSharedKey;
    }

    ssidInput.setText(ssid);
    passInput.setText(password);
    // updateApState acts only when open is true; with the hotspot off, the layout keeps its
    // inflated visibility.
    apEnabled = apHelper.isWifiApEnabled();
    updateApState(apEnabled);

    // Uses the same preferences file and key that the password-switch click writes, so the switch
    // setting survives restarts.
    passEnabled = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_set_ap_pass",true);
    updatePassSwitch(passEnabled);
  }

  private void initListeners() {
    openButton.setOnClickListener(PortableHotspotActivity.this);
    passSwitchLayout.setOnClickListener(PortableHotspotActivity.this);
    closeButton.setOnClickListener(PortableHotspotActivity.this);
    actionBar.setOnBackClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onBackPressed();
      }
    });
  }

  @Override
  protected void onResume() {
    super.onResume();
    NewUserRecorder.pendAction(app, 40);
    FlurryAgent.logEvent("个人热点页面");
    if(isEnterToolsbar())FlurryAgent.logEvent("个人热点页面--工具栏");
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    EventBus.getDefault().unregister(this);
  }

  @Override
  public void onBackPressed() {
    if(isEnterToolsbar())FamilyNavigator.toMain(this,0);
    finish();
    super.onBackPressed();
  }

  @Override
  public void onClick(View v) {
    // Any click ends the first-launch period described at firstLaunch.
    if (firstLaunch)firstLaunch = false;
    // Re-read on every click, because the switch case writes only the preference and never assigns
    // the field.
    passEnabled = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_set_ap_pass",true);
    switch (v.getId()) {
      case R.id.btn_close_protable:
        if (apEnabled) {
          // apEnabled stays true only when closing fails; on success the screen animates back to
          // the setup panel.
          boolean isSuccess = apHelper.closeWifiAp();
          apEnabled = !isSuccess;
          if (!apEnabled) {
            showApClosed();
          }
        }
        break;

      case R.id.ll_pass_switch:
        // Flips both the icon and the stored flag using the value just read, so repeated taps
        // alternate on and off.
        updatePassSwitch(!passEnabled);
        getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).edit().putBoolean("is_set_ap_pass",!passEnabled).commit();
        break;

      case R.id.btn_open_protable:
        // 隐藏键盘
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

        ssid = ssidInput.getText().toString();
        // Accepts names 4 to 30 characters long. For example, "Home" (4) passes, while "abc" shows
        // the prompt and leaves the switch through break.
        if (ssid.length() >= 4 && ssid.length() <= 30 && !TextUtils.isEmpty(ssid)) {
        } else {
          Toast.makeText(getApplicationContext(), R.string.protable_fill_name_prompt, Toast.LENGTH_SHORT).show();
          break;
        }

        // With password protection on, at least 8 characters are required. With it off, the
        // password is cleared and openWifiAp receives false for protection.
        if (passEnabled) {
          password = passInput.getText().toString();
          if (password.length() < 8 || TextUtils.isEmpty(password)) {
            Toast.makeText(PortableHotspotActivity.this, R.string.protable_fill_pass_prompt, Toast.LENGTH_SHORT).show();
            break;
          }
        } else {
          password = "";
        }

        // The result of openWifiAp becomes apEnabled. After showApOpened, the close button stays
        // disabled until the enabled event arrives.
        apEnabled = apHelper.openWifiAp(ssid, password, passEnabled);

        if (apEnabled) {
          showApOpened();
        } else {
          Toast.makeText(PortableHotspotActivity.this, R.string.protable_hotspot_open_error, Toast.LENGTH_SHORT).show();
        }
        break;
    }
  }

  /**
   * When off, the password input is set to GONE, so it takes no space in the layout.
   */
  private void updatePassSwitch(boolean open) {
    if (open) {
      passSwitchIcon.setBackgroundResource(R.drawable.ic_switch_on);
      passInput.setVisibility(View.VISIBLE);
    } else {
      passSwitchIcon.setBackgroundResource(R.drawable.ic_switch_off);
      passInput.setVisibility(View.GONE);
    }
  }

  /**
   * Startup counterpart of showApOpened: it swaps the panels and fills in the name and password
   * without animation or button changes.
   */
  private void updateApState(boolean open) {
    if (open) {
      openStateLayout.setVisibility(View.INVISIBLE);
      circleLayout.setVisibility(View.VISIBLE);
      closeStateLayout.setVisibility(View.VISIBLE);
      apSsidText.setText(ssid);
      apPassText.setText(password);
    }
  }

  private void showApOpened() {
    openStateLayout.setVisibility(View.INVISIBLE);
    circleLayout.setVisibility(View.VISIBLE);
    closeStateLayout.setVisibility(View.VISIBLE);
    // measure(0, 0) passes UNSPECIFIED specs, so the height is known before layout. For example, a
    // 300px panel plus 200dp at 3x density (600px) gives a height of 900.
    closeStateLayout.measure(0, 0);
    int height = closeStateLayout.getMeasuredHeight() + DensityUtil.dp2Px(200);
    LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) closeStateLayout.getLayoutParams();
    // The negative top margin lifts the panel out of view by that height. animateViewFade then
    // translates it down by the same amount while it fades in.
    linearParams.topMargin = -height;
    closeStateLayout.setLayoutParams(linearParams);
    closeStateLayout.setVisibility(View.VISIBLE);
    apSsidText.setText(ssid);
    apPassText.setText(password);
    closeButton.setBackgroundResource(R.color.button_green_color);
    closeButton.setText(getResources().getString(R.string.protable_open_in));
    // The button shows an in-progress label and stays disabled until onWifiApEnabled re-enables
    // it.
    closeButton.setEnabled(false);
    animateViewFade(closeStateLayout, height);
  }

  private void showApClosed() {
    closeStateLayout.setVisibility(View.GONE);
    openStateLayout.setVisibility(View.VISIBLE);
    // Stays disabled until an EventWifiStateChanged with state 3 re-enables it.
    openButton.setEnabled(false);
    openButton.setText(R.string.protable_hotspot_wifi_open);
    openButton.setBackgroundResource(R.drawable.shape_gray_bg);
    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) openStateLayout.getLayoutParams();
    // These heights come from the last layout pass; a view that has not been laid out reports 0.
    final int infoHeight = infoLayout.getHeight();
    final int circleHeight = circleLayout.getHeight();

    // For example, an info height of 200 and a circle height of 500 give a bottom margin of -400
    // and a top margin of 100 - 500 = -400, pulling the panel over the circle area.
    params.bottomMargin = -infoHeight * 2;
    params.topMargin = infoHeight / 2 - circleHeight;
    openStateLayout.setLayoutParams(params);

    ValueAnimator valueAnimator = new ValueAnimator();
    valueAnimator.setDuration(1500);
    // A single dummy value is set so the evaluator serves only as a per-frame callback that
    // receives a fraction from 0 to 1; its null return is ignored.
    valueAnimator.setObjectValues(new Object());
    valueAnimator.setEvaluator(new TypeEvaluator() {
      @Override
      public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Over 1.5 s, the circle shrinks from full size to zero while the setup panel fades in.
        circleLayout.setScaleX(1 - fraction);
        circleLayout.setScaleY(1 - fraction);
        openStateLayout.setAlpha(fraction);

        int top = (int) PortableHotspotActivity.this.getResources().getDimension(R.dimen.protable_hotspot_magin_top);
        // At the end, the panel has slid up by infoHeight/2 minus the dimen value. For example, an
        // info height of 200 and a top of 40 give -60px.
        openStateLayout.setTranslationY(-(infoHeight / 2 - top) * fraction);
        return null;
      }
    });

    valueAnimator.addListener(new AnimatorListenerAdapter() {
      @Override
      public void onAnimationEnd(Animator animation) {
        super.onAnimationEnd(animation);
        // Scale is restored before hiding, so the circle is full size when showApOpened shows it
        // again.
        circleLayout.setScaleX(1);
        circleLayout.setScaleY(1);

        circleLayout.setVisibility(View.INVISIBLE);
      }
    });
    valueAnimator.start();
  }

  /**
   * Uses the same dummy-evaluator technique to fade the view in and move it down by offset pixels
   * over 1.5 s.
   */
  private void animateViewFade(final View view, final int offset) {
    ValueAnimator valueAnimator = new ValueAnimator();
    valueAnimator.setDuration(1500);
    valueAnimator.setObjectValues(new Object());
    valueAnimator.setEvaluator(new TypeEvaluator() {
      @Override
      public Object evaluate(float fraction, Object startValue, Object endValue) {
        // Adjust view and its position
        view.setAlpha(fraction);
        view.setTranslationY(offset * fraction);

        return null;
      }
    });
    valueAnimator.start();
  }

  /**
   * Runs on the thread that posted the event. After the first launch, it waits one second before
   * restoring the close button on the UI thread.
   */
  private void onWifiApEnabled() {
    if(!firstLaunch)SystemClock.sleep(1000);
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        firstLaunch = false;
        closeButton.setBackgroundColor(getResources().getColor(R.color.button_yellow_color));
        closeButton.setEnabled(true);
        closeButton.setText(getResources().getString(R.string.protable_close));
      }
    });
  }

  /**
   * EventBus calls onEvent on the posting thread, so view changes are wrapped in runOnUiThread.
   */
  public void onEvent(EventWifiApStateChanged event) {
    if (event.state == 13) { // hotspot enabled
      onWifiApEnabled();
    } else if (event.state == 11) { // hotspot disabled
      // After the first launch, the hotspot going off also switches Wi-Fi back on. The panel
      // animation runs only while apEnabled is true, because a successful close click has already
      // set it false and called showApClosed.
      if(!firstLaunch)wifiManager.setWifiEnabled(true);
      if (apEnabled)
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            showApClosed();
          }
        });
    }
  }

  public void onEvent(EventWifiApClientsChanged event) {
    // Copied into a final local so the Runnable can read it.
    final int clientCount = event.clientCount;
    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        connectedCountText.setText(String.valueOf(clientCount));
      }
    });
  }

  public void onEvent(EventWifiStateChanged event) {
    // Re-enables the open button when Wi-Fi reports state 3, but only after the first launch.
    if (event.state == 3 && !firstLaunch) {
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
   * onEventMainThread runs on the UI thread, so the views are updated directly.
   */
  public void onEventMainThread(EventConnectionTypeChanged event) {
    switch (event.networkType) {
      case 4096:
        if (!NetworkUtils.isSimNormal(this)) {
          showSimError();
        }
        break;
      case 8193:
      case 8194:
      case 8196:
        errorInfoText.setVisibility(View.GONE);
        dataInfoText.setVisibility(View.GONE);
        break;
      case 268435457:
      case 268435458:
        if (NetworkUtils.isSimNormal(this)) {
          dataInfoText.setText(getResources().getString(R.string.protable_hotspot_mobile_data_not_open));
          dataInfoText.setVisibility(View.VISIBLE);
        } else {
          showSimError();
        }
        break;
    }
  }

  /**
   * Leaves the open button gray and disabled; within this class, only the Wi-Fi-state handler
   * enables it again.
   */
  private void showSimError() {
    errorInfoText.setText(getResources().getString(R.string.protable_hotspot_sim_exception));
    errorInfoText.setVisibility(View.VISIBLE);
    openButton.setBackgroundResource(R.drawable.shape_gray_bg);
    openButton.setEnabled(false);
  }
}
