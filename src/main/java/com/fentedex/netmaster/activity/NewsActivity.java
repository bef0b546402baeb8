/*
 * Shows a scrolling list of news articles under a weather header. Both are filled from local
 * caches when the page opens, and fresh data is fetched when the cache is empty or the user pulls
 * down. initData reads articles from HubiiDatabase for the current country and language and reads
 * cached weather JSON from WeatherStorage for the current address. onRefresh posts a list request
 * through StickyEvent and asks WeatherStorage for new weather. The article reply comes back as an
 * EventHubiiListResponse on the main thread through EventBus, which the activity joins in onCreate
 * and leaves in onDestroy. Lifecycle flags record whether the page is stopped, so a later intent
 * can reload it in place.
 */
package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.adapter.NewsListAdapter;
import com.fentedex.netmaster.beans.HubiiArticle;
import com.fentedex.netmaster.database.HubiiDatabase;
import com.fentedex.netmaster.eventbus.message.EventCloseActivity;
import com.fentedex.netmaster.eventbus.message.EventCloseNewsPages;
import com.fentedex.netmaster.eventbus.message.EventHubiiListResponse;
import com.fentedex.netmaster.eventbus.message.EventHubiiRequest;
import unnamed.StickyEvent;
import com.fentedex.netmaster.manager.AppConfigManager;
import com.fentedex.netmaster.utils.LogUtils;
import com.fentedex.netmaster.view.DisableSwipeRefreshLayout;
import com.fentedex.netmaster.weather.Address;
import com.fentedex.netmaster.weather.DailyWeather;
import com.fentedex.netmaster.weather.HourlyWeather;
import com.fentedex.netmaster.weather.WeatherParser;
import com.fentedex.netmaster.weather.WeatherStorage;
import com.fentedex.netmaster.weather.WeatherView;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import de.greenrobot.event.EventBus;
import unnamed.LayoutUtils;

public class NewsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private View rootView;
    private DisableSwipeRefreshLayout refreshLayout;
    private ListView newsListView;
    private NewsListAdapter newsAdapter;
    private WeatherView weatherView;
    Address currentAddress;
    String countryCode;
    String languageCode;

    Handler handler = new Handler();
    /**
     * Closes the page only if the user has never touched it. hasTouched is set by
     * dispatchTouchEvent, and onPause removes any pending post of this runnable.
     */
    Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            if(!hasTouched){
                finish();
            }
        }
    };

    boolean isResumed = false;
    boolean isFirstResume = true;
    /**
     * Starts true, is cleared in onStart and is set again in onStop. onNewIntent reloads content
     * only while this is true.
     */
    boolean isStopped = true;
    boolean hasTouched = false;
    /**
     * True only when the last initData call found at least one cached article. onCreate and
     * onNewIntent start a network refresh when it is false.
     */
    boolean hasData = false;

    /**
     * Builds the views once per instance; initData and onRefresh use the fields set here.
     */
    private void initViews(){
        rootView = findViewById(R.id.ll_root);
        refreshLayout = (DisableSwipeRefreshLayout)findViewById(R.id.refreshlayout);
        refreshLayout.setColorSchemeColors(0xFFA7CC32, 0xFFFAB533, 0xFFB4B4B4);

        newsListView = (ListView) findViewById(R.id.lv_news);

        View head = LayoutInflater.from(this).inflate(R.layout.layout_news_header, null);
        // The header goes into the list so the weather scrolls away with the articles. It is added
        // before setAdapter, which older ListView versions require.
        newsListView.addHeaderView(head);
        weatherView = (WeatherView) head.findViewById(R.id.weather_view);
        // The weather header starts hidden and is only given data by fillView in initData.
        weatherView.setVisibility(View.GONE);
        newsAdapter = new NewsListAdapter(this);

        newsListView.setAdapter(newsAdapter);
        refreshLayout.setRefreshAble(true);
        refreshLayout.setOnRefreshListener(this);
    }

    /**
     * Fills the list and weather header from caches without any network call. Each call first
     * resets hasData, so a call that finds no articles leaves it false.
     */
    private void initData(Intent intent){
        hasData = false;
        Locale locale = languageManager.getCurrentLocale();
        countryCode = LayoutUtils.getCountry2Ways(this, locale);
        languageCode = locale.getLanguage();
        // The database lookup key comes from the locale's country, resolved by LayoutUtils, and
        // its language code, combined by AppConfigManager.
        String countryLanguage = AppConfigManager.getCountryLanguage(countryCode, languageCode);
        LogUtils.d("NewsActivity", "initData - countryLanguager:"+ countryLanguage);
        List<HubiiArticle> list = HubiiDatabase.getInstance(this).getArticleList(countryLanguage);
        LogUtils.d("NewsActivity", "HubiiDb-getArticleList, list size is " + (list!=null?String.valueOf(list.size()):"null"));
        String flurryParam = "";
        // A null or empty result leaves the adapter's current articles in place rather than
        // clearing them.
        if(list!=null&&list.size()>0){
            flurryParam = "news data-has data";
            newsAdapter.articles = list;
            newsAdapter.notifyDataSetChanged();
            hasData = true;
        }else{
            flurryParam = "news data-no data";
        }
        // The logged value reads, for example, "news data-has data, countryLanguage-has value"
        // when articles were found and the key is non-empty.
        flurryParam += ", countryLanguage-"+(TextUtils.isEmpty(countryLanguage)?"no value":"has value");
        Map<String, String> m = new HashMap<String, String>();
        m.put("data initialize ", flurryParam);
        FlurryAgent.logEvent("新闻列表页-数据初始化",m);


        // The address is chosen in this order: the intent's "address" extra, then the address
        // already held, then the last stored location. A new intent without an address therefore
        // keeps the previous city.
        Address address = null;
        if(intent != null) {
            address = (Address) intent.getSerializableExtra("address");
        }
        if(address != null) {
            currentAddress = address;
        }else if(currentAddress == null){
            currentAddress = WeatherStorage.getLastLocation(this);
        }
        if (currentAddress != null) {
            // Cached weather is keyed by city. A missing entry leaves the header untouched.
            String whetherData = WeatherStorage.getCacheData(this, currentAddress.city);
            if(!TextUtils.isEmpty(whetherData)){
                try {
                    JSONObject jsonObject = new JSONObject(whetherData);
                    // getJSONArray throws if either forecast array is absent. The catch then only
                    // prints the error, and the header is not refilled.
                    List<HourlyWeather> hourlyWeathers = WeatherParser.get24HourWhether(jsonObject.getJSONArray("forecast24Hours"));

                    List<DailyWeather> dailyWeathers = WeatherParser.get10DayWhether(jsonObject.getJSONArray("forecast10Days"));

                    weatherView.fillView(hourlyWeathers, dailyWeathers, currentAddress);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The reply handler below accepts only responses whose requestCode is 100.
     */
    private void requestNews(){
        LogUtils.d("NewsActivity", "callNews: country is " + countryCode + ", language is " + languageCode);
        StickyEvent.postRemote(EventHubiiRequest.createListRequest(countryCode, languageCode, 100), false);
    }

    private void stopRefreshing(){
        refreshLayout.setRefreshing(false);
    }

    /**
     * Any touch, including a scroll or a tap on the header, sets hasTouched. Nothing resets it, so
     * after the first touch finishRunnable can no longer close this instance.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        hasTouched = true;
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The slide-down exit animation is set after super.finish so it replaces the default close
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.slide_empty, R.anim.slide_down_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        // Registering before initData and the first onRefresh ensures the list reply cannot arrive
        // before the subscriber exists.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews();
        initData(getIntent());
        if(!hasData){
            // The refresh is posted so it runs after the first layout pass. Setting refreshing on
            // a SwipeRefreshLayout that has not been laid out may not show the spinner.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            });
        }

    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        super.onDestroy();
    }

    /**
     * The isFinishing check avoids a second finish when the page is already closing.
     */
    public void onEventMainThread(EventCloseNewsPages eventCloseActivity) {
        if (!isFinishing()) {
            finish();
        }
    }

    /**
     * A success replaces the adapter's list with the response's articles. A failure keeps the old
     * list and shows a toast. Responses with any other requestCode are ignored and leave the
     * spinner running.
     */
    public void onEventMainThread(EventHubiiListResponse response) {
        LogUtils.d("NewsActivity", "EventHubiiListResponse: requestCode is " + (response!=null?response.requestCode:"null"));
        if (response != null&&response.requestCode == 100) {
            if (response.success) {
                newsAdapter.articles = response.articles;
                newsAdapter.notifyDataSetChanged();
                stopRefreshing();
            } else {
                Toast.makeText(this, R.string.news_list_request_failed, Toast.LENGTH_SHORT).show();
                stopRefreshing();
            }
        }
    }

    public void onEventMainThread(EventCloseActivity e) {
        finish();
    }

    /**
     * Only intents carrying enter_tools_bar=true reload the page, and only while it is stopped. A
     * visible page keeps its current content.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.e("Network_Master","NewsActivity - onNewIntent");
        if (intent.getBooleanExtra("enter_tools_bar", false)) {
            LogUtils.e("Network_Master","NewsActivity - onNewIntent - EnterPushToolsBar");
            if (isStopped) {
                LogUtils.e("Network_Master","NewsActivity - onNewIntent - reset firstResume Flag");
                isFirstResume = true;
                // the activity was stopped in the background, so reinitialize it with the new intent
                initData(intent);
                // Jumps back to the first row so the refreshed page opens at the top. Position 0
                // is the weather header.
                newsListView.setSelection(0);
                if(!hasData){
                    // The views are already laid out here, so unlike onCreate the refresh starts
                    // directly instead of being posted.
                    refreshLayout.setRefreshing(true);
                    onRefresh();
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isResumed = false;
        handler.removeCallbacks(finishRunnable);
    }

    /**
     * Starts the news and weather requests together. The spinner stops only when the news reply is
     * handled.
     */
    @Override
    public void onRefresh() {
        requestNews();
        WeatherStorage.requestWeather(this, currentAddress);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onStart() {
        // The flag is cleared before super.onStart, so it is already false for anything that runs
        // during the start.
        isStopped = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        isStopped = true;
        super.onStop();
    }
}
