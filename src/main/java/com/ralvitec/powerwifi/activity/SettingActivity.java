/*
 * Shows a settings screen with a language picker and three on/off switches, each backed by a
 * boolean in the "com.powerwifi_pref" shared preferences. onCreate finds the views, builds the
 * two-entry language list and attaches the click handlers, and onResume redraws the switch images
 * from the stored values. Each switch click flips its stored value, swaps its image and posts an
 * EventMessage on EventBus. Picking a language saves the code, then replaces this screen with a
 * new SettingActivity carrying "langchanged"; on that instance Back starts MainActivity in a
 * cleared task.
 */
package com.ralvitec.powerwifi.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.domain.LanguageItem;
import com.ralvitec.powerwifi.eventbus.message.EventMessage;
import com.ralvitec.powerwifi.eventbus.message.EventRefreshToolsBar;
import com.ralvitec.powerwifi.eventbus.message.EventToosBarIsShow;
import com.ralvitec.powerwifi.utils.LanguageManager;
import com.ralvitec.powerwifi.utils.StatusBarUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends BaseActivity {

    private LinearLayout backLayout;
    private LinearLayout languageLayout;
    private LinearLayout wifiStateSwitchLayout;
    private LinearLayout wifiSafePushSwitchLayout;
    private LinearLayout wifiSignalPushSwitchLayout;

    ImageView wifiStateSwitchImage;
    ImageView safePushSwitchImage;
    ImageView signalPushSwitchImage;

    ListView languageList;

    LanguageManager languageManager;

    /**
     * Raw list of LanguageItem entries; the item click handler casts each element and picks it by
     * the clicked row's position, so position 0 selects the Chinese entry and 1 the English one,
     * in the order initData adds them.
     */
    List languages = new ArrayList();

    /**
     * Read from the "langchanged" extra in onCreate; true only on the instance started after a
     * language pick, and it makes Back open MainActivity.
     */
    private boolean languageChanged = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        StatusBarUtils.translucentStatusBar(this);
        languageChanged = getIntent().getBooleanExtra("langchanged", false);
        initView();
        initData();
        listen();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume rather than once in onCreate, so the images follow the stored
        // values even if they changed while this screen was in the background.
        refreshSwitches();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // MainActivity is started before this screen finishes; openMainActivity's NEW_TASK and
        // CLEAR_TASK flags replace the whole existing task.
        if (languageChanged)
            openMainActivity();
        finish();
    }


    private void refreshSwitches() {
        // All three keys default to true, so before any click every switch shows the on image.
        boolean isShow = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_show_tools", true);
        boolean checkConnect = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_show_wifi_check", true);
        boolean checkSignal = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_show_wifi_signal", true);
        if (isShow)
            wifiStateSwitchImage.setBackgroundResource(R.drawable.ic_switch_on);
        else
            wifiStateSwitchImage.setBackgroundResource(R.drawable.ic_switch_off);
        if (checkConnect)
            safePushSwitchImage.setBackgroundResource(R.drawable.ic_switch_on);
        else
            safePushSwitchImage.setBackgroundResource(R.drawable.ic_switch_off);
        if (checkSignal)
            signalPushSwitchImage.setBackgroundResource(R.drawable.ic_switch_on);
        else
            signalPushSwitchImage.setBackgroundResource(R.drawable.ic_switch_off);
    }


    public void initView() {
        backLayout = (LinearLayout) findViewById(R.id.ll_back);
        languageLayout = (LinearLayout) findViewById(R.id.ll_Language);
        wifiStateSwitchLayout = (LinearLayout) findViewById(R.id.ll_wifi_state_switch);
        wifiSafePushSwitchLayout = (LinearLayout) findViewById(R.id.ll_wifi_safe_push_switch);
        wifiSignalPushSwitchLayout = (LinearLayout) findViewById(R.id.ll_wifi_signal_push_switch);
        wifiStateSwitchImage = (ImageView) findViewById(R.id.iv_wifi_state_switch);
        safePushSwitchImage = (ImageView) findViewById(R.id.iv_wifi_safe_push_switch);
        signalPushSwitchImage = (ImageView) findViewById(R.id.iv_wifi_signal_push_switch);
    }

    public void initData() {
        // The manager is initialised and fetched here, before listen() attaches the language
        // handler that calls saveLanguage and refreshLanguage on it.
        LanguageManager.init(this);
        languageManager = LanguageManager.get();
        // The short names "zh" and "en" are the codes that get saved when a row is picked.
        LanguageItem chinese = new LanguageItem("中文", "zh");
        LanguageItem english = new LanguageItem("English", "en");
        languages.add(chinese);
        languages.add(english);
    }

    public void listen() {

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        languageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(SettingActivity.this, R.style.dialog);
                View view = View.inflate(SettingActivity.this, R.layout.dialog_setting_language, null);
                dialog.setCanceledOnTouchOutside(true);// 设置点击Dialog外部任意区域关闭Dialog
                dialog.setContentView(view);
                // Found again each time the dialog opens, since every click inflates a new dialog
                // view.
                languageList = (ListView) view.findViewById(R.id.list_language);
                LanguageAdapter adapter = new LanguageAdapter(SettingActivity.this);
                languageList.setAdapter(adapter);
                languageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The chosen code goes both to LanguageManager and to the "language"
                        // preference; commit writes it synchronously before the screen restarts.
                        languageManager.saveLanguage(((LanguageItem) languages.get(position)).getShortName());
                        languageManager.refreshLanguage();
                        getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).edit()
                                .putString("language", ((LanguageItem) languages.get(position)).getShortName()).commit();
                        dialog.dismiss();
                        // This instance finishes and a new one starts with "langchanged" true, so
                        // the rebuilt screen uses the new language and its Back reopens
                        // MainActivity.
                        SettingActivity.this.finish();
                        Intent intent = new Intent(SettingActivity.this, SettingActivity.class);
                        intent.putExtra("langchanged", true);
                        startActivity(intent);
                        // Posted after the restart is requested and carries the short name, e.g.
                        // "en", for whatever refreshes the tools bar.
                        EventBus.getDefault().post(new EventMessage(new EventRefreshToolsBar(((LanguageItem) languages.get(position)).getShortName())));
                    }
                });
                dialog.show();
            }
        });


        wifiStateSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the stored value, shows the opposite image and stores the negation, so
                // each click toggles once: stored true gives the off image and false is saved.
                boolean isShow = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_show_tools", true);
                if (isShow)
                    wifiStateSwitchImage.setBackgroundResource(R.drawable.ic_switch_off);
                else
                    wifiStateSwitchImage.setBackgroundResource(R.drawable.ic_switch_on);
                getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).edit()
                        .putBoolean("is_show_tools", !isShow).commit();
                // Carries index 0 and the new state; isShow ? false : true is the same as !isShow,
                // the value just committed.
                EventBus.getDefault().post(new EventMessage(new EventToosBarIsShow(0, isShow ? false : true)));
            }
        });

        wifiSafePushSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checkConnect = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_show_wifi_check", true);
                if (checkConnect)
                    safePushSwitchImage.setBackgroundResource(R.drawable.ic_switch_off);
                else
                    safePushSwitchImage.setBackgroundResource(R.drawable.ic_switch_on);
                getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).edit()
                        .putBoolean("is_show_wifi_check", !checkConnect).commit();
                // Only index 1 is sent, with no new state; the toggled value is already committed
                // to the preferences before the post.
                EventBus.getDefault().post(new EventMessage(new EventToosBarIsShow(1)));
            }
        });

        wifiSignalPushSwitchLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean checkSignal = getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).getBoolean("is_show_wifi_signal", true);
                if (checkSignal)
                    signalPushSwitchImage.setBackgroundResource(R.drawable.ic_switch_off);
                else
                    signalPushSwitchImage.setBackgroundResource(R.drawable.ic_switch_on);
                getSharedPreferences("com.powerwifi_pref", MODE_PRIVATE).edit()
                        .putBoolean("is_show_wifi_signal", checkSignal ? false : true).commit();
                // Index 2 marks the signal switch; as with index 1 the new state is sent only
                // through the committed preference.
                EventBus.getDefault().post(new EventMessage(new EventToosBarIsShow(2)));
            }
        });

    }

    private void openMainActivity() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        // NEW_TASK with CLEAR_TASK clears the whole task before MainActivity starts, so no older
        // screens stay beneath it; the "langchanged" extra is passed on as well.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("langchanged", true);
        startActivity(intent);
    }

}
