/*
 * Lets the user pick the app language from a fixed list and applies it at once. onCreate runs
 * initViews, initAdapter and setListeners in that order, because the adapter needs the list view
 * and the listeners need both the adapter and the item list. Tapping a different language does
 * several things: it saves and refreshes the language through languageManager, stores it in
 * settings and updates the adapter's locale. It then posts refresh and finish events on the
 * EventBus, reloads ad data and closes with RESULT_OK. Tapping the current language does nothing.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolsBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.AdManager;
import unnamed.EventFinishActivity;
import unnamed.LanguageInfo;
import unnamed.LanguageListAdapter;
import unnamed.LayoutUtils;
import unnamed.NewUserRecorder;
import unnamed.SettingsManager;
import unnamed.StickyEvent;
import de.greenrobot.event.EventBus;

public class LanguageActivity extends BaseActivity{


    // 语言ListView
    private ListView languageListView;

    // 界面上方的ActionBar
    private View actionBarView;

    // 当前语言
    private Locale currentLocale;

    // 语言列表Adapter
    private LanguageListAdapter languageAdapter;
    // 语言条目Model
    private List<LanguageInfo> languageItems = new ArrayList<LanguageInfo>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
        initViews();
        initAdapter();
        setListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 36);
    }

    private void initViews(){
        actionBarView = findViewById(R.id.actionbar);
        languageListView = (ListView) findViewById(R.id.listview_language);
    }



    private void initAdapter(){
        // The adapter receives the same list object, so the items are added before it is built.
        // The manager's stored language is passed in as the adapter's initial locale.
        LayoutUtils.init(this);
        languageManager = LayoutUtils.get();
        addLanguageItems();
        currentLocale = getResources().getConfiguration().locale;
        languageAdapter = new LanguageListAdapter(this,languageItems,languageManager.getLanguage());
        languageListView.setAdapter(languageAdapter);
    }

    private void setListeners(){
        // A click anywhere on the action bar view goes back, not only a click on a back icon.
        actionBarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        languageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The stored language is lowercased and compared with the row's short name by
                // suffix. With 'de' stored, tapping the 'de' row is ignored. With 'zh_land'
                // stored, tapping 'zh' still switches, because 'zh_land' does not end with 'zh'.
                if (!languageManager.getLanguage().toLowerCase().endsWith(languageItems.get(position).getShortName())) {
                    languageManager.saveLanguage(languageItems.get(position).getShortName());
                    languageManager.refreshLanguage(LanguageActivity.this);

                    // The short name is also written under the "language" key in the settings
                    // store, beside the manager's own save.
                    SettingsManager.getSettingInstance(LanguageActivity.this).setString("language", languageItems.get(position).getShortName());
                    languageAdapter.setCurLocale(languageItems.get(position).getShortName());
                    languageAdapter.notifyDataSetChanged();
                    // The toolbar refresh event carries the new short name and is wrapped in
                    // StickyEvent. EventFinishActivity follows it on the same default bus, and
                    // both are posted before this activity closes.
                    EventBus.getDefault().post(new StickyEvent(new EventRefreshToolsBar(languageItems.get(position).getShortName())));
                    EventBus.getDefault().post(new EventFinishActivity());

                    // Ad data is reloaded with true through the application context, which
                    // outlives this activity.
                    AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).initAdData(true);

                    finishWithResult();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


    // 添加语言条目
    private void addLanguageItems(){
        // Row 0 is the automatic choice. Rows 1 to 17 take their labels from
        // language_style_summaries indices 0 to 16 in order, so that array needs at least 17
        // entries in the same order as these short names, or the indexing throws.
        languageItems.add(new LanguageInfo(getResources().getString(R.string.lanuage_item_auto), "auto"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[0], "de"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[1], "en"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[2], "es"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[3], "fr"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[4], "in"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[5], "it"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[6], "pt"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[7], "ru"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[8], "tr"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[9], "vi"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[10], "th"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[11], "hi"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[12], "ar"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[13], "ja"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[14], "ko"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[15], "zh_land"));
        languageItems.add(new LanguageInfo(getResources().getStringArray(R.array.language_style_summaries)[16], "zh"));
    }

    private void finishWithResult(){
        Intent i = new Intent();
        // The result is set before onBackPressed finishes the activity, so the caller receives
        // RESULT_OK with an empty intent.
        setResult(Activity.RESULT_OK, i);
        onBackPressed();
    }
}
