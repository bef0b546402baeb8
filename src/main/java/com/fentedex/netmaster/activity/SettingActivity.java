/*
 * Runs the settings screen for five on/off options: three stored through SettingsManager (show
 * tools, Wi-Fi signal push, real-time protection) and two through ServerConfig (Wi-Fi connect
 * window, daily data report window). Every onResume redraws all five switch icons from storage. A
 * click reads the current value, sets the icon for the opposite state and writes the negated
 * value; some rows also post a sticky EventBus event or log a Flurry event. The language row opens
 * the language screen; a RESULT_OK answer with request code 0 replaces this screen with a new
 * settings screen, and when that screen's langchanged extra is true, going back opens the main
 * screen first.
 */
package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventToosBarIsShow;
import com.fentedex.netmaster.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.StatusBarUtil;
import unnamed.LayoutUtils;
import unnamed.NewUserRecorder;
import unnamed.ServerConfig;
import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;
import unnamed.LanguageInfo;
import unnamed.StickyEvent;
import unnamed.SettingsManager;

public class SettingActivity extends BaseActivity implements View.OnClickListener {


    private ActionBar actionBar;
    private TextView languageText;
    private TextView wifiConnectDescribe;
    private TextView dataDailyDescribe;
    private LinearLayout languageLayout;
    private LinearLayout wifiStateLayout;//wifi连接切换layout
    private LinearLayout wifiSignalLayout;
    private LinearLayout realTimeLayout;//实时防护切换
    private ImageView wifiStateSwitch;//wifi连接切换
    private ImageView wifiSignalSwitch;
    private ImageView realTimeSwitch;//实时防护切换
    private SettingsManager settingManager;
    private View wifiConnectIconLayout;
    private ImageView wifiConnectIcon;
    private View dataDailyIconLayout;
    private ImageView dataDailyIcon;

    /**
     * Read from the "langchanged" intent extra; false when the extra is absent.
     */
    private boolean langChanged = false;
    private List<LanguageInfo> listItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtil.translucentStatusBar(this);
        langChanged = getIntent().getBooleanExtra("langchanged", false);
        initView();
        initData();
        listen();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 49);

        // Redrawn on every resume, so values changed while this screen was in the background, such
        // as real-time protection turned off from another screen, show correctly.
        updateSwitchIcons();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // When the language was changed, the main screen is opened before this one finishes.
        if (langChanged)
            FamilyNavigator.toMain(this, -1);
        finish();
        super.onBackPressed();
    }

    /**
     * The defaults here (tools true, Wi-Fi signal true, real-time protection false) must match the
     * ones onClick reads, or the icon and the toggle would disagree for a key that was never
     * written.
     */
    private void updateSwitchIcons() {
        SettingsManager sm = SettingsManager.getSettingInstance(this);

        boolean wifiStateSw = sm.getBoolean("is_show_tools", true);
        boolean wifiSignalSw = sm.getBoolean("is_show_wifi_signal", true);
        boolean realTimeSwitchB = sm.getRealTimeProtect(false);
        boolean wifiConnectSwitch = ServerConfig.isShowWifiConnectWindow(this, false);
        boolean dataDailySwitch = ServerConfig.getDataDailyReportWindowSwitch(this);
        if (wifiStateSw) {
            wifiStateSwitch.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            wifiStateSwitch.setBackgroundResource(R.drawable.ic_switch_off);
        }
        if (wifiSignalSw) {
            wifiSignalSwitch.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            wifiSignalSwitch.setBackgroundResource(R.drawable.ic_switch_off);
        }
        if (realTimeSwitchB) {
            realTimeSwitch.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            realTimeSwitch.setBackgroundResource(R.drawable.ic_switch_off);
        }
        if (wifiConnectSwitch) {
            wifiConnectIcon.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            wifiConnectIcon.setBackgroundResource(R.drawable.ic_switch_off);
        }
        if (dataDailySwitch) {
            dataDailyIcon.setBackgroundResource(R.drawable.ic_switch_on);
        } else {
            dataDailyIcon.setBackgroundResource(R.drawable.ic_switch_off);
        }

    }


    /**
     * Must run before initData and listen, which use the views it looks up.
     */
    public void initView() {
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        languageLayout = (LinearLayout) findViewById(R.id.ll_Language);
        wifiStateLayout = (LinearLayout) findViewById(R.id.ll_wifi_state_switch);
        wifiSignalLayout = (LinearLayout) findViewById(R.id.ll_wifi_signal_push_switch);
        realTimeLayout = (LinearLayout) findViewById(R.id.ll_real_time_protect_switch);
        wifiStateSwitch = (ImageView) findViewById(R.id.iv_wifi_state_switch);
        wifiSignalSwitch = (ImageView) findViewById(R.id.iv_wifi_signal_push_switch);
        realTimeSwitch = (ImageView) findViewById(R.id.iv_real_time_protect_switch);
        languageText = (TextView) findViewById(R.id.tv_cur_language);
        wifiConnectDescribe = (TextView) findViewById(R.id.wifi_connect_window_describe);
        wifiConnectIconLayout = findViewById(R.id.wifi_connect_window_icon_layout);
        wifiConnectIcon = (ImageView) findViewById(R.id.wifi_connect_window_icon);
        dataDailyDescribe = (TextView) findViewById(R.id.data_daily_describe);
        dataDailyIconLayout = findViewById(R.id.data_daily_icon_layout);
        dataDailyIcon = (ImageView) findViewById(R.id.data_daily_icon);
    }

    public void initData() {
        settingManager = SettingsManager.getSettingInstance(this);

        languageText.setText(getCurrentLanguageName());
        // Both descriptions get the "may contain ad" string appended to their own text.
        dataDailyDescribe.setText(getString(R.string.setting_data_daily_report_describe) + getString(R.string.may_contain_ad_default));
        wifiConnectDescribe.setText(getString(R.string.app_function_guide_wifi_safe_scan_des_one) + getString(R.string.may_contain_ad_default));
    }

    public void listen() {
        actionBar.setOnBackClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back in the action bar goes through onBackPressed, so the langChanged handling
                // applies to it too.
                onBackPressed();
            }
        });
        languageLayout.setOnClickListener(this);
        wifiStateLayout.setOnClickListener(this);
        wifiSignalLayout.setOnClickListener(this);
        realTimeLayout.setOnClickListener(this);
        dataDailyIconLayout.setOnClickListener(this);
        wifiConnectIconLayout.setOnClickListener(this);
        // The smart-lock row is looked up only here and isn't kept in a field.
        findViewById(R.id.ll_smartlock).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_Language:
                // The second argument is 0, the same value onActivityResult checks as the request
                // code.
                FamilyNavigator.toLanguageActivity(SettingActivity.this, 0);
                break;
            case R.id.ll_smartlock:
                FamilyNavigator.toSettingSmartlock(SettingActivity.this, false);
                break;

            case R.id.ll_wifi_state_switch:
                // The icon is drawn from the old value and the negation is stored; for example
                // stored true shows the off icon, writes false and posts EventToosBarIsShow(0,
                // false).
                boolean wifiStateSw = settingManager.getBoolean("is_show_tools", true);
                if (wifiStateSw) {
                    wifiStateSwitch.setBackgroundResource(R.drawable.ic_switch_off);
                } else {
                    wifiStateSwitch.setBackgroundResource(R.drawable.ic_switch_on);
                }
                settingManager.setBoolean("is_show_tools", !wifiStateSw);
                // The event is wrapped in a StickyEvent and carries the new value, while the Wi-Fi
                // signal row below posts EventToosBarIsShow(2) with no value.
                EventBus.getDefault().post(new StickyEvent(new EventToosBarIsShow(0, !wifiStateSw)));
                break;
            case R.id.ll_wifi_signal_push_switch:
                boolean wifiSignalSw = settingManager.getBoolean("is_show_wifi_signal", true);
                if (wifiSignalSw) {
                    wifiSignalSwitch.setBackgroundResource(R.drawable.ic_switch_off);
                } else {
                    wifiSignalSwitch.setBackgroundResource(R.drawable.ic_switch_on);
                }

                settingManager.setBoolean("is_show_wifi_signal", !wifiSignalSw);
                EventBus.getDefault().post(new StickyEvent(new EventToosBarIsShow(2)));
                break;
            case R.id.ll_real_time_protect_switch:
                // This local boolean shadows the ImageView field of the same name, so the icon is
                // reached through this.realTimeSwitch.
                boolean realTimeSwitch = settingManager.getRealTimeProtect(false);
                if (realTimeSwitch) {
                    this.realTimeSwitch.setBackgroundResource(R.drawable.ic_switch_off);
                    // Different Flurry event names are logged for turning protection off and on.
                    FlurryAgent.logEvent("\u8bbe\u7f6e-\u5173\u95ed\u5b9e\u65f6\u9632\u62a4");
                } else {
                    this.realTimeSwitch.setBackgroundResource(R.drawable.ic_switch_on);
                    FlurryAgent.logEvent("\u8bbe\u7f6e-\u5f00\u542f\u5b9e\u65f6\u9632\u62a4");
                }
                settingManager.setRealTimeProtect(!realTimeSwitch);
                break;
            case R.id.wifi_connect_window_icon_layout:
                // The negated value is written before the icon is updated; both branches still
                // test the old value, so true here means the window is being turned off.
                boolean showWifiConnectWindow = ServerConfig.isShowWifiConnectWindow(this, false);
                ServerConfig.setShowWifiConnectWindow(this, !showWifiConnectWindow);
                if (showWifiConnectWindow) {
                    FlurryAgent.logEvent("\u8bbe\u7f6e-\u5173\u95edWIFI\u8fde\u63a5\u6210\u529f\u5b89\u5168\u68c0\u6d4b\u6d6e\u7a97");
                    // Only when switching the window off is setNewBieGuideWifiSafeScanShowTime
                    // also called.
                    ServerConfig.setNewBieGuideWifiSafeScanShowTime(this);
                    wifiConnectIcon.setBackgroundResource(R.drawable.ic_switch_off);
                } else {
                    FlurryAgent.logEvent("\u8bbe\u7f6e-\u5f00\u542fWIFI\u8fde\u63a5\u6210\u529f\u5b89\u5168\u68c0\u6d4b\u6d6e\u7a97");
                    wifiConnectIcon.setBackgroundResource(R.drawable.ic_switch_on);
                }
                break;
            case R.id.data_daily_icon_layout:
                // Same pattern as the previous row: write the negation, then log and redraw
                // according to the old value.
                boolean showDataScanWindow = ServerConfig.getDataDailyReportWindowSwitch(this);
                ServerConfig.setDataDailyReportWindowSwitch(this, !showDataScanWindow);
                if (showDataScanWindow) {
                    FlurryAgent.logEvent("\u8bbe\u7f6e-\u5173\u95ed\u65e5\u62a5\u5f39\u7a97");
                    dataDailyIcon.setBackgroundResource(R.drawable.ic_switch_off);
                } else {
                    FlurryAgent.logEvent("\u8bbe\u7f6e-\u5f00\u542f\u65e5\u62a5\u5f39\u7a97");
                    dataDailyIcon.setBackgroundResource(R.drawable.ic_switch_on);
                }
            default:
                break;

        }
    }

    /**
     * On RESULT_OK for request code 0 this screen is replaced: a new settings screen opens with
     * the flag true and this one finishes.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK) {
            FamilyNavigator.toSetting(this, true);
            finish();
        }
    }

    /**
     * Maps the LayoutUtils language code to an entry of R.array.language_style_summaries; the
     * array order differs from the case order (for example "de" is 0, "en" 1, "fr" 3), and an
     * unknown code keeps the "auto" string. The array needs at least 17 entries, since "zh" reads
     * index 16.
     */
    private String getCurrentLanguageName() {

        // Initialises LayoutUtils before LayoutUtils.get() reads the language.
        LayoutUtils.init(this);
        String language = LayoutUtils.get().getLanguage();
        String currentLang = getResources().getString(R.string.lanuage_item_auto);

        switch (language) {
            case "en":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[1];

                break;
            case "fr":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[3];

                break;
            case "es":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[2];

                break;
            case "de":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[0];

                break;
            case "pt":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[6];

                break;
            case "zh_land":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[15];

                break;
            case "it":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[5];

                break;
            case "in":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[4];

                break;
            case "vi":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[9];

                break;
            case "ru":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[7];

                break;
            case "ar":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[12];

                break;
            case "tr":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[8];

                break;
            case "ja":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[13];

                break;
            case "ko":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[14];
                break;
            case "hi":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[11];
                break;
            case "th":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[10];
                break;
            case "zh":
                currentLang = getResources().getStringArray(R.array.language_style_summaries)[16];
                break;

        }

        return currentLang;
    }
}
