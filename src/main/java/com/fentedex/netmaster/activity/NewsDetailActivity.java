/*
 * Shows one article in a WebView and builds its address from the intent's "id" extra.
 * WebViewClient callbacks drive the loading state: a page start shows the progress bar and locks
 * pull-to-refresh, and a finish or error hides the bar and unlocks it. WebChromeClient reports
 * load progress to the bar. A new intent blanks the page and loads the new article in the same
 * instance. The back key first walks the web history. When the page was opened from the tools bar,
 * leaving it also opens the news list and skips the slide-out animation.
 */
package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.eventbus.message.EventCloseActivity;
import com.fentedex.netmaster.eventbus.message.EventCloseNewsPages;
import com.fentedex.netmaster.manager.AppConfigManager;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.DisableSwipeRefreshLayout;

import de.greenrobot.event.EventBus;
import unnamed.FamilyNavigator;

public class NewsDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener{
    private DisableSwipeRefreshLayout refreshLayout;
    private View contentView;
    private WebView webView;
    private ProgressBar progressBar;

    String url = null;

    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.e("Taylor", "onPageFinished :" + url);
            hideLoading();
            super.onPageFinished(view, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.e("Taylor", "onPageStarted :" + url);
            showLoading();
            super.onPageStarted(view, url, favicon);
        }

        // Hides the loading state on a load error so the spinner and progress bar do not stay up.
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.e("Taylor", "onReceivedError :" + failingUrl);
            super.onReceivedError(view, errorCode, description, failingUrl);
            hideLoading();
        }

        // Returns super's answer, so links keep loading inside this WebView.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.e("Taylor", "shouldOverrideUrlLoading :" + url);
            return super.shouldOverrideUrlLoading(view, url);
        }
    };

    WebChromeClient webChromeClient = new WebChromeClient(){
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // newProgress runs from 0 to 100, matching the bar's range.
            progressBar.setProgress(newProgress);
            super.onProgressChanged(view, newProgress);
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
        }
    };

    private void initViews(){
        contentView = findViewById(R.id.rlt_webcontent);
        refreshLayout = (DisableSwipeRefreshLayout) findViewById(R.id.refreshlayout);
        // Pull-to-refresh starts locked. hideLoading unlocks it once the first page finishes or
        // fails.
        refreshLayout.setRefreshAble(false);
        refreshLayout.setColorSchemeColors(0xFFA7CC32, 0xFFFAB533, 0xFFB4B4B4);
        webView = (WebView) findViewById(R.id.webview);
        progressBar = (ProgressBar) findViewById(R.id.progressbar);
        setupWebView();
        refreshLayout.setOnRefreshListener(this);
        ActionBar mActionBar = (ActionBar) findViewById(R.id.actionbar);
        mActionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void resolveUrl(Intent intent){
        String id = intent.getStringExtra("id");
        url = "http://hubii.com/";
        if(!TextUtils.isEmpty(id)){
            url = url+ "article/"+id + "?id=" + AppConfigManager.getDetailClientId(this);
        }
    }

    private void setupWebView(){
        WebSettings webseting = webView.getSettings();
        webseting.setJavaScriptEnabled(true);
        // UTF-8 is only the fallback for pages that do not declare their own encoding.
        webseting.setDefaultTextEncodingName("utf-8");
        webView.setWebChromeClient(webChromeClient);
        webView.setWebViewClient(webViewClient);
    }

    /**
     * Since resolveUrl always leaves url non-empty, this shows the content area and starts the
     * first load whenever it follows resolveUrl.
     */
    private void loadPage(){
        if(!TextUtils.isEmpty(url)){
            contentView.setVisibility(View.VISIBLE);
            onRefresh();
        }
    }

    /**
     * Locks pull-to-refresh while loading, so a swipe cannot stack a reload on a load already in
     * progress.
     */
    private void showLoading(){
        refreshLayout.setRefreshAble(false);
        progressBar.setVisibility(View.VISIBLE);

    }

    private void hideLoading(){
        refreshLayout.setRefreshAble(true);
        refreshLayout.setRefreshing(false);
        progressBar.setVisibility(View.GONE);

    }

    /**
     * True while the about:blank placeholder that onNewIntent loads is showing.
     */
    private boolean isBlankPage(){
        return "about:blank".equals(webView.getUrl());
    }

    /**
     * Plays the slide-right exit only when isEnterToolsbar() is false; otherwise the default
     * transition stays.
     */
    @Override
    public void finish() {
        super.finish();
        if(!isEnterToolsbar()) {
            overridePendingTransition(R.anim.slide_empty, R.anim.slide_right_out);
        }
    }

    /**
     * super closes this page first, then the news list is opened through FamilyNavigator when the
     * page came from the tools bar.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(isEnterToolsbar()){
            FamilyNavigator.toNewsList(this, false);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_news_detail);

        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        initViews();

        resolveUrl(getIntent());

        loadPage();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void onEventMainThread(EventCloseNewsPages eventCloseActivity) {
        if (!isFinishing()) {
            finish();
        }
    }

    public void onEventMainThread(EventCloseActivity e) {
        finish();
    }

    /**
     * The back key is always consumed here. On the blank placeholder the page closes instead of
     * stepping back into the previous article. Otherwise the WebView history is used until it runs
     * out, and then the page closes.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(isBlankPage()){
                onBackPressed();
            }else if (webView.canGoBack()) {
                webView.goBack();
            } else {
                onBackPressed();
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Copies the new entry flag into the activity's stored intent so isEnterToolsbar reflects
        // how the page was last opened.
        getIntent().putExtra("enter_tools_bar", intent.getBooleanExtra("enter_tools_bar", false));
        // Blanking first clears the old article from view while the new one loads.
        webView.loadUrl("about:blank");
        //webView中重新加载新的文章页
        resolveUrl(intent);
        webView.loadUrl(url);
    }

    @Override
    public void onRefresh() {
        //webview 重新加载文章正文页
        if (TextUtils.isEmpty(url)) {
            // With no url, the spinner is stopped and pull-to-refresh locked after one second
            // instead of loading anything.
            refreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshAble(false);
                    refreshLayout.setRefreshing(false);
                }
            }, 1000);
        } else {
            // A null current url means nothing has loaded yet, so the article is loaded. Otherwise
            // the page currently shown is reloaded, which may be one the user navigated to from
            // the article.
            if (webView.getUrl() == null) {
                webView.loadUrl(url);
            } else {
                webView.reload();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
