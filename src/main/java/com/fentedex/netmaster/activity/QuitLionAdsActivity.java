/*
 * Exit screen that lists the ads for the "APP_EXIT" source; leaving through it ends the whole
 * process. onCreate reports the start of the multi-ad show to AdManager, and onDestroy reports
 * success, bracketing the screen's life. The quit button finishes the activity and calls
 * System.exit after 200 ms. The cancel button hides the bottom hint, adds a footer with a second
 * quit button, and arms the back-press handling, after which two back presses within 2 s also
 * exit.
 */
package com.fentedex.netmaster.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import java.util.Date;
import java.util.List;

import unnamed.StatusBarUtil;
import unnamed.NewUserRecorder;
import unnamed.ToastUtils;
import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.LionProductAdapter;
import unnamed.FamilyAdManager;
import unnamed.LionAdHelper;

public class QuitLionAdsActivity extends BaseActivity implements View.OnClickListener {
    private ListView adsListView;
    private View quitButton, cancelButton, footerView, footerQuitButton, bottomHitView;
    private List<AdItem> adsList;
    private LionProductAdapter adsAdapter;
    /**
     * Set by the cancel button; until then onBackPressed does nothing, so the back key cannot
     * leave this screen.
     */
    private boolean cancelClicked;
    private long lastBackPressTime = 0;
    /**
     * Window for the double back press. For example, presses at 10,000 and 11,500 ms are 1,500
     * apart, so the second press exits.
     */
    private final long backPressIntervalMs= 2000;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quit_lion_ads);
        StatusBarUtil.setTranslucentStatusBarColor(this,getResources().getColor(R.color.color_lion_ads_dark_green));
        initViews();
        initData();
        initListeners();
        AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).onMultiAdsShowBegin("APP_EXIT");
    }

    private void initViews() {
        adsListView = (ListView) findViewById(R.id.list_lion_ads);
        quitButton = findViewById(R.id.quit);
        cancelButton = findViewById(R.id.cancel);
        bottomHitView = findViewById(R.id.lion_ad_bottom_hit);
    }

    private void initData() {
        // The same list object is given to the adapter and read by the item click listener, so
        // list positions map to ad items.
        adsList = FamilyAdManager.getInstance().getAllAdDataWithSourceType("APP_EXIT");
        adsAdapter = new LionProductAdapter(this, adsList);
        adsListView.setAdapter(adsAdapter);
    }

    private void initListeners() {
        adsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Skips positions at or beyond the ad count, such as the footer row added by
                    // addExitFooter.
                    if (i < adsList.size()) {
                        final AdItem item = adsList.get(i);
                        if (item != null) {
                            LionAdHelper.switchJumpApp(QuitLionAdsActivity.this, "APP_EXIT", item);
                        }
                    }
            }
        });
        quitButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 42);
        // Redraws the rows when the screen returns to the foreground.
        if (adsAdapter!=null)adsAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).onMultiAdsShowSuccess("APP_EXIT");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.quit:
            case R.id.footer_quit:
                finish();
                // The 200 ms delay lets finish be processed before System.exit ends the process.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 200);
                break;
            case R.id.cancel:
                bottomHitView.setVisibility(View.GONE);
                // The footer's footer_quit button is routed to the same case as quit.
                addExitFooter();
                cancelClicked = true;
                ToastUtils.showToast(QuitLionAdsActivity.this, R.string.lion_ads_cancel_toast_hit);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (cancelClicked) {
            long currentTimeMs = (new Date()).getTime();
            // A second press within the window exits the same way as the quit button. Otherwise
            // the press time is recorded and the hint is shown.
            if (currentTimeMs - lastBackPressTime < backPressIntervalMs) {
                finish();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        System.exit(0);
                    }
                }, 200);
            } else {
                lastBackPressTime = currentTimeMs;
                if (!isFinishing()) {
                    ToastUtils.showToast(QuitLionAdsActivity.this, getResources().getString(R.string.quithint));
                }
            }
        }
    }

    /**
     * add a footer for exit button for lion ads list
     */
    private void addExitFooter() {
        if (adsListView != null) {
            LayoutInflater mInflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflated with a null parent, so the ListView supplies the footer's layout params.
            footerView = mInflater.inflate(R.layout.layout_lion_ads_exit_footer, null);
            adsListView.addFooterView(footerView);
            footerQuitButton = footerView.findViewById(R.id.footer_quit);
            footerQuitButton.setOnClickListener(this);
        }
    }
}
