/*
 * Shows the ads stored under the LION_FAMILY source type: the first in a large product view and
 * the rest in a grid, with an error view when there is none. onCreate loads the ads once from
 * FamilyAdManager, and each onResume fills the product view or shows the error view. Taps on
 * either part are logged to Flurry and passed to LionAdHelper.switchJumpApp. AdManager is told in
 * onCreate that the multi-ad display began, and in onDestroy that it succeeded if a first ad
 * existed.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.powerApp.lionads.LionProductView;
import com.fentedex.netmaster.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

import unnamed.AdItem;
import unnamed.AdManager;
import unnamed.FamilyAdManager;
import unnamed.FamilyNavigator;
import unnamed.LionAdHelper;
import unnamed.LionFamilyAdsAdapter;
import unnamed.NewUserRecorder;
import unnamed.StatusBarUtil;

public class LionFamilyActivity extends BaseActivity {

    // 界面上方的ActionBar
    private ActionBar actionBar;

    // 广告列表
    private List<AdItem> adList = new ArrayList<>();

    // 列表Adapter
    private LionFamilyAdsAdapter adsAdapter;

    // 广告GridView
    private GridView adsGridView;

    //显示第一个广告
    private LionProductView productView;

    // 列表缺省页
    private View errorView;

    private AdItem firstAd;

    /**
     * Starts true and is cleared in onPause, so the grid adapter is refreshed only on resumes
     * after the first.
     */
    private boolean isActive = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lion_family);
        StatusBarUtil.translucentStatusBar(this, false, 0xffCCCCCC);
        initViews();
        setupAds();
        setListeners();

        // The show-begin notice depends only on the product view being found, not on any ad
        // existing.
        if (productView != null) {
            AdManager.getInstance(ApplicationEx.getInstance()).onMultiAdsShowBegin("LION_FAMILY");
        }
    }

    private void initViews(){
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        adsGridView = (GridView) findViewById(R.id.lion_ads_gridview);
        productView = (LionProductView) findViewById(R.id.lion_ads_detail);
        errorView = findViewById(R.id.layout_error_view);
    }


    private void setupAds(){
        // With four ads, the first goes to firstAd and the other three fill grid positions 0 to 2.
        // A null list leaves both firstAd and adsAdapter null. An empty list leaves firstAd null
        // with an empty grid.
        List<AdItem> lionADs = FamilyAdManager.getInstance().getAllAdDataWithSourceType("LION_FAMILY");
        if (lionADs != null) {
            firstAd = lionADs.size() > 0 ? lionADs.get(0) : null;
            if (lionADs.size() > 1) {
                adList.addAll(lionADs.subList(1, lionADs.size()));
            }
            adsAdapter = new LionFamilyAdsAdapter(this, adList);
            adsGridView.setAdapter(adsAdapter);
        }
    }


    private void setListeners(){
        // The action bar back only finishes, while the system back key also goes to the main
        // screen with -1.
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // 广告大图点击统计
        productView.setOnViewClick(new LionProductView.OnProductClickListener() {
            @Override
            public void OnClick(AdItem adConfig) {
                if (adConfig != null) {
                    FlurryAgent.logEvent("LionFamily--大图详情点击");
                    LionAdHelper.switchJumpApp(LionFamilyActivity.this, "LION_FAMILY", adConfig);
                }
            }
        });

        // 广告小图点击统计
        adsGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Grid positions map directly to adList, and the bound check keeps an out-of-range
                // position from reaching get.
                if(i < adList.size()){
                    AdItem adConfig = adList.get(i);
                    if (adConfig != null) {
                        FlurryAgent.logEvent("LionFamily--小图点击");
                        LionAdHelper.switchJumpApp(LionFamilyActivity.this, "LION_FAMILY", adConfig);
                    }
                }
            }
        });
    }


    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 37);
        updateAdDisplay();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActive = false;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        FamilyNavigator.toMain(this,-1);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Success is reported only when a first ad was shown, so a begin notice from onCreate can
        // stand without a matching success.
        if (firstAd != null) {
            AdManager.getInstance(ApplicationEx.getInstance().getApplicationContext()).onMultiAdsShowSuccess("LION_FAMILY");
        }
    }

    private void updateAdDisplay() {
        if (firstAd == null) {
            errorView.setVisibility(View.VISIBLE);
        } else {
            errorView.setVisibility(View.GONE);
            productView.setProductAd(firstAd);
            // adsAdapter is non-null here, because firstAd can only be set when the ad list was
            // non-null, and that is also when the adapter was created.
            if (!isActive) adsAdapter.notifyDataSetChanged();
        }
    }
}
