/*
 * Shows the result screen after one of the app's tools finishes. The screen combines a result
 * header view, a full-size native ad, and a list of follow-up cards whose header view holds a
 * card-style ad. onCreate builds the card list, then chooses between an interstitial and a native
 * ad using ServerConfig and ResultInterstitialAdManager, then creates a result view picked by
 * startFrom. Ad callbacks, onAnimEnd, onWaitAnimEnd and onResume all lead into startAdAnimation or
 * showCardsThenAd. These swap the full ad and the card list by sliding them vertically and
 * resizing the root layout. Shared flags such as adReady, waitAdDone, pageResumed and the
 * animating flags decide which step may run, and back navigation stays blocked until
 * enableBackable runs.
 */
package com.fentedex.netmaster.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;

import java.util.List;

import unnamed.StatusBarUtil;
import unnamed.NewUserRecorder;
import unnamed.PermissionUtils;
import unnamed.BaseResultView;
import unnamed.BoostResultView;
import unnamed.FirewallResultView;
import unnamed.ResultContentView;
import unnamed.ServerConfig;
import unnamed.WifiBoost;
import unnamed.AppRunningUtils;
import unnamed.FamilyNavigator;
import unnamed.BoostCardAdapter;
import unnamed.NativeAdLoader;
import unnamed.NativeAdManager;
import unnamed.AdConfigurator;
import unnamed.ResultInterstitialAdManager;
import unnamed.ResultCachedAdManager;
import unnamed.PromptDialog;
import unnamed.VipUtils;
import unnamed.ResultCard;
import unnamed.AppFunctionGuideManager;
import unnamed.ResultCardProvider;
import unnamed.DensityUtil;
import unnamed.WifiHelper;
import unnamed.AdKeyInfo;
import unnamed.AppUtils;

public class SaveResultFullActivity extends SaveResultBaseActivity implements BaseResultView.SaveResultListener {

    /**
     * Prefix added to the FlurryAgent event names this activity logs, so its events group
     * together.
     */
    private static final String FLURRY_EVENT = "Full结果页-";
    /**
     * Master gate checked by showCardsThenAd and startAdAnimation; while false, neither starts any
     * view swap.
     */
    public boolean animEnabled = true;
    ActionBar actionBar;
    /**
     * contentHeight, headHeight and minContentHeight are filled in by the posted runnable in
     * measureLayouts, so they are 0 until the first layout pass has run.
     */
    int contentHeight = 0;
    int headHeight = 0;
    int minContentHeight = 0;
    /**
     * Stays true until the interstitial is shown in initResultAd. It is passed to every result
     * view constructor, so it must be settled before initResultPage runs.
     */
    boolean interstitialPending = true;
    /**
     * True between onResume and onPause. Delayed runnables check it so that they do not animate
     * views while the page is hidden.
     */
    boolean pageResumed = false;
    /**
     * One-shot latch for revealCards. It is set as soon as the outer check passes, so the reveal
     * is tried at most once even if the inner condition fails.
     */
    boolean cardsRevealed = false;
    /**
     * Covers the whole hide-ad-then-slide-cards sequence in revealCards; onCardAdLoaded returns
     * early while it is set.
     */
    boolean cardAnimRunning = false;
    /**
     * How long onResume waits for a native ad before falling back to the cards; initResultAd
     * raises it to 7000 ms for startFrom 5.
     */
    long adWaitMillis = 6000L;
    /**
     * Set once a full or cached ad has been shown. startAdAnimation requires it, and the onResume
     * timeout only falls back to cards while it is false.
     */
    private boolean adReady = false;
    private boolean interstitialLoaded = false;
    /**
     * backable is a one-way latch set by enableBackable, while backEnabled is toggled by
     * setBackEnabled and the skip button; onBackPressed needs both to be true.
     */
    private boolean backable = false;
    private boolean backEnabled = true;
    /**
     * Set for the boost-style startFrom values (1, 7, 10, 11, 12). onBackPressed then opens the
     * main screen before finishing.
     */
    private boolean fromBoost = false;
    private BaseResultView resultView;
    private ViewGroup adViewContainer;
    private ListView cardsList;
    private View adContainer;
    private NativeAdManager adManager;
    private List<ResultCard> cardList;
    private BoostCardAdapter cardAdapter;
    /**
     * Row view and adapter index of the last tapped card, kept so that deletePattern can remove
     * that card later, for example after a permission screen returns.
     */
    private View clickedView;
    private int clickedPosition;
    private View rootLayout;
    private View scrollView;
    private View contentsWhite;
    /**
     * Inflated header view of cardsList that hosts the card-style ad. Because it is a header,
     * adapter positions and counts include it.
     */
    private View cardAdView;
    /**
     * Y positions captured after the first layout. The slide animations use adViewY as the resting
     * position of both the ad and the list.
     */
    float adViewY = 0;
    float cardsListY = 0;
    /**
     * Root layout heights used when the cards are shown (expandedHeight) or when the full ad is
     * shown (adExpandedHeight); applyLayoutHeight picks one of them.
     */
    private int expandedHeight = 0;
    private int adExpandedHeight = 0;
    /**
     * Card set requested from ResultCardProvider; setCardType changes it from -1 only for
     * startFrom 8.
     */
    private int resultCardType = -1;
    /**
     * True while animateCardsIn is sliding the list; startAdAnimation and onCardAdLoaded back off
     * while it is set.
     */
    private boolean cardsAnimating = false;
    private float cardsStartY = 0;
    /**
     * Set when hideAdAndShowCards runs its card slide, so that later resumes with startFrom 8 do
     * not repeat the sequence.
     */
    private boolean cardsFinished = false;

    /**
     * Set by any ad click (cached, full or card). It is the precondition for revealCards to swap
     * the full ad for the cards on the next resume.
     */
    private boolean cardAdLoaded = false;
    /**
     * Set the first time startAdAnimation passes its guard. onResume then stops posting the wait
     * animation, and onAdLoadedContinue only shows the skip button.
     */
    private boolean adAnimStarted = false;
    /**
     * True while the full ad slides in or out. hideAdWithAnim will not start a second slide, and
     * showCardsThenAd waits for it to clear.
     */
    private boolean adAnimating = false;
    private float adStartY = 0;
    /**
     * cachedAdFirst comes from ServerConfig and decides whether a cached ad goes into the card
     * slot first. adShowing records that a cached ad is on screen and blocks requestAdRefresh.
     * waitAdDone means the cached card ad arrived before the full ad flow.
     */
    boolean cachedAdFirst = true;
    boolean adShowing = false;
    boolean waitAdDone = false;

    /**
     * Holder of the cached ad shown by tryShowAd. Newly loaded ads clear its contents so that two
     * ads do not stay attached.
     */
    NativeAdLoader adHolder = null;
    /**
     * Prevents overlapping refreshAd calls. Load callbacks and onRefreshFailed reset it.
     */
    boolean refreshing = false;
    /**
     * From ServerConfig; when true, showSkipButton exposes a skip control inside the full ad.
     */
    private boolean skipEnabled = false;

    /**
     * Order matters here. initCardList finds the views and adapter that initResultAd hands to
     * the ad code. initResultAd settles interstitialPending before initResultPage passes it to the
     * result view constructors. The listener can only be attached after initResultPage, and
     * resultView stays null for startFrom values it does not handle.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_result_full);
        StatusBarUtil.translucentStatusBar(this);

        initCardList();
        initResultAd();
        initResultPage();
        setCardListeners();

        if (null != resultView) {
            resultView.setSaveResultListener(this);
        }
    }

    private void initResultAd() {
        // Interstitial path: only when shouldShowInterstitial is false and an interstitial is
        // loaded. A successful show clears interstitialPending and allows back at once. If the
        // result ad then belongs in the interleaf, a shown interstitial with skip disabled leads
        // to the card-style ad (only if there are cards); otherwise the full ad is used. When
        // showResultAdInInterleaf is false on this path, no NativeAdManager is created and
        // adManager stays null.
        FlurryAgent.logEvent(FLURRY_EVENT + "initAd");
        // For example, startFrom 5 waits 7000 ms and every other value waits 6000 ms.
        adWaitMillis = (startFrom == 5 ? 7000L : 6000L);
        cachedAdFirst = ServerConfig.enableResultCachedAdShowAtFirst(this);
        skipEnabled = ServerConfig.enableResultSkip(this);
        interstitialLoaded = ResultInterstitialAdManager.isLoadInterstitialAds();
        if (!shouldShowInterstitial() && interstitialLoaded) {
            boolean successful = ResultInterstitialAdManager.getInstance(this).showInterstitialAds(0);
            if (successful) {
                FlurryAgent.logEvent(FLURRY_EVENT + "显示插页成功");
                interstitialPending = false;
                enableBackable();
            } else {
                FlurryAgent.logEvent(FLURRY_EVENT + "显示插页失败");
            }
            if (ResultInterstitialAdManager.showResultAdInInterleaf()) {
                if (successful && !skipEnabled) {
                    if (hasCardsData()) {
                        initAdManager(false);
                        setAdStyleCard("initAd");
                        tryShowAd(false);
                    }
                } else {
                    initAdManager(true);
                    setAdStyleFull("initAd");
                    // With cachedAdFirst, the cached ad goes into cardAdView (main false) even
                    // though the manager hosts the full container; otherwise it goes into the full
                    // container.
                    if (cachedAdFirst) {
                        tryShowAd(false);
                    } else {
                        tryShowAd(true);
                    }
                }
            }
        } else {
            initAdManager(true);
            setAdStyleFull("initAd_origin");
            if (cachedAdFirst) {
                tryShowAd(false);
            } else {
                tryShowAd(true);
            }
        }
    }

    /**
     * Views are looked up here, before initResultAd runs, because the ad setup needs
     * adViewContainer, cardAdView and the list adapter to exist.
     */
    private void initCardList() {
        rootLayout = findViewById(R.id.ll_scroll_root);
        scrollView = findViewById(R.id.scroll_view);
        contentsWhite = findViewById(R.id.v_contents_white);
        adViewContainer = (ViewGroup) findViewById(R.id.ll_adview);
        adContainer = findViewById(R.id.ll_ad_container);
        actionBar = (ActionBar) findViewById(R.id.actionbar);
        actionBar.setOnBackClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();

            }
        });

        cardsList = (ListView) findViewById(R.id.lv_cars);
        cardAdView = LayoutInflater.from(this).inflate(R.layout.layout_result_card_ad, null);
        cardAdView.setVisibility(View.GONE);

        // The header must be added before setAdapter so that the ListView wraps the adapter with
        // header support; hasCardsData and the click handler subtract the header count for this
        // reason.
        cardsList.addHeaderView(cardAdView);
        setCardType();

        // setCardType must run first, because the card set depends on resultCardType.
        cardList = ResultCardProvider.getInstance(this).getResulrCardList(resultCardType);
        cardAdapter = new BoostCardAdapter(this, cardList);

        cardsList.setAdapter(cardAdapter);

        // Only posts a runnable. The measurements happen after onCreate returns, when resultView
        // has been created and the views have been laid out.
        measureLayouts();
    }

    public View getAdLayout() {
        return adContainer;
    }

    public View getAdView() {
        return adViewContainer;
    }

    public int getMinContentHeight() {
        return minContentHeight;
    }

    public View getContentsWhite() {
        return contentsWhite;
    }

    /**
     * Maps startFrom to one page builder. For values without a case, such as 6 or 9, no result
     * view is made and resultView stays null, so later code checks for null. Each case also adds a
     * value to AppFunctionGuideManager.ignoredFunctions.
     */
    private void initResultPage() {
        initFirewallFunc();

        switch (startFrom) {
            case 1:
            case 7:
            case 11:
                fromBoost = true;
                FlurryAgent.logEvent("结果页面--网速优化");
                // initFirewallFunc runs before the switch for every startFrom.
                AppFunctionGuideManager.ignoredFunctions.add(0);
                initBoostPage();
                break;
            case 2:
                FlurryAgent.logEvent("结果页面--速度测试");
                AppFunctionGuideManager.ignoredFunctions.add(-1);
                initSpeedTestPage();
                break;
            case 3:
                FlurryAgent.logEvent("结果页面--安全检测");
                AppFunctionGuideManager.ignoredFunctions.add(2);
                initSecurityPage();
                break;
            case 4:
                FlurryAgent.logEvent("结果页面--WIFI加速");
                AppFunctionGuideManager.ignoredFunctions.add(-1);
                initWifiPage();
                break;
            case 5:
                FlurryAgent.logEvent("结果页面--综合测试");
                AppFunctionGuideManager.ignoredFunctions.add(2);
                initAllPage();
                break;
            case 8:
                AppFunctionGuideManager.ignoredFunctions.add(1);
                initSimplePage();
                break;
            case 10:
                FlurryAgent.logEvent("结果页面--CpuBoost");
                fromBoost = true;
                AppFunctionGuideManager.ignoredFunctions.add(0);
                initCpuBoostPage();
                break;
            case 12:
                fromBoost = true;
                initRealTimeProtectPage();
                break;
        }

    }

    private void setCardListeners() {
        cardsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                clickedView = view;
                // ListView positions count the header. For example, with one header, tapping
                // position 2 gives adapter index 1.
                clickedPosition = position - cardsList.getHeaderViewsCount();

                // getItem is called on the wrapped adapter with the raw position. For the header
                // row it returns the header's data, which is null, so header taps are ignored by
                // the null check.
                ResultCard card = (ResultCard) parent.getAdapter().getItem(position);
                if (card != null) handleCardAction(card.cardId);
            }
        });
        cardsList.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Posted so that the recalculation reads the list's measured height after the
                // layout pass has finished, not during it.
                cardsList.post(new Runnable() {
                    @Override
                    public void run() {
                        recalculateCardHeight();
                    }
                });
            }
        });
    }


    @Override
    public void onBackPressed() {
        // Nothing happens until enableBackable has run and back has not been disabled by
        // setBackEnabled(true). While the skip button is shown, the skip button is the only way
        // out.
        if (backable && backEnabled) {
            // When the screen was reached from the toolbar, smart lock, a popup window or a boost
            // tool, the main screen is started first so that finishing does not leave the user
            // outside the app.
            if (isEnterToolsbar() || isEnterSmartLock() || isEnterPopupWindow() || fromBoost) {
                startActivity(FamilyNavigator.getMainIntent(this, -1, false));
            }

            FlurryAgent.logEvent(FLURRY_EVENT + "onBackPressed");
            // Slot 1 is tried as a second chance to show an interstitial. The activity finishes
            // whether or not it shows.
            if (ResultInterstitialAdManager.getInstance(this).showInterstitialAds(1)) {
                FlurryAgent.logEvent(FLURRY_EVENT + "插页补偿显示成功");
            }
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume marks the page active, refreshes ads (or rechecks the usage permission for
        // startFrom 8), schedules the ad or card swap, and for most sources arms a timeout that
        // falls back to cards if no ad arrives.
        NewUserRecorder.pendAction(app, 45);
        pageResumed = true;
        FlurryAgent.logEvent("结果页面");
        // startFrom 8 skips the ad refresh and only checks whether the usage permission was
        // granted while the user was away.
        if (startFrom == 8) checkUsagePermission();
        else requestAdRefresh();
        if (null != resultView && resultView instanceof BoostResultView)
            ((BoostResultView) resultView).onResume(screenWidth);
        // When an interstitial was shown and the result animation has not started, the swap waits
        // 500 ms. If the manager is in full style the full ad animates in; otherwise cards are
        // shown.
        if (interstitialLoaded) {
            boolean shown = ResultInterstitialAdManager.isInterstitialAdsShowSucceed();
            boolean waitAnimating = isWaitAnimating();
            if (shown && null != resultView && !resultView.isAnimRunned() && !waitAnimating) {
                handler.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        if (adManager != null && adManager.hostView == adViewContainer) startAdAnimation();
                        else showCardsThenAd();
                    }
                }, 500);
            } else if (!adAnimStarted) {
                // Otherwise, on the next frame the wait animation starts, and then cards are shown
                // if a cached card ad already arrived, or the full ad is tried.
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != resultView) {
                            resultView.startWaitAnim();
                        }
                        if (waitAdDone) showCardsThenAd();
                        else startAdAnimation();
                    }
                });
            }
        } else {
            if (!adAnimStarted) {
                rootLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        if (null != resultView) {
                            resultView.startWaitAnim();
                        }
                        if (waitAdDone) showCardsThenAd();
                        else startAdAnimation();
                    }
                });
            }
        }
        revealCards(false);
        // Timeout fallback: after adWaitMillis with no ad, back is allowed, the manager switches
        // to card style if there are cards, and the cards are shown. Each qualifying resume posts
        // another timeout.
        if (startFrom != 8 && !adReady && (null != resultView && !resultView.isAnimRunned() && !resultView.isAnimRunning())) {
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    enableBackable();
                    if (!adReady) {
                        if (hasCardsData()) {
                            setAdStyleCard("waitAd_timeOver");
                        }
                        showCardsThenAd();
                    }
                }
            }, adWaitMillis);
        }
        // startFrom 8 uses the firewall result view. Its animation runs with cards enabled, and
        // 500 ms later the cards replace the ad once, guarded by cardsFinished.
        if (startFrom == 8 && !cardsFinished) {
            adContainer.setVisibility(View.VISIBLE);
            // resultView is always set for startFrom 8, because initSimplePage sets it in every
            // case.
            resultView.cardsEnabled = true;
            resultView.startAdAnimation();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    hideAdAndShowCards();
                }
            }, 500);
        }
    }

    /**
     * Runs after an ad was clicked (cardAdLoaded). If the full ad is still visible and there are
     * cards (or forceReveal), then after 500 ms the ad slides down and away, the root is resized
     * for the cards, and the cards slide up over 800 ms.
     */
    private void revealCards(boolean forceReveal) {
        if (cardAdLoaded && !cardsRevealed && cardsList.getVisibility() != View.VISIBLE) {
            cardsRevealed = true;
            if ((forceReveal || hasCardsData()) && adViewContainer.getVisibility() == View.VISIBLE) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // If the user left within the 500 ms delay, the swap is dropped;
                        // cardsRevealed is already set, so it is not retried.
                        if (!pageResumed) return;
                        cardAnimRunning = true;
                        hideAdWithAnim(new AnimEndListener() {
                            @Override
                            public void onCustomAnimEnd() {
                                applyLayoutHeight(true);
                                animateCardsIn(800, new AnimEndListener() {
                                    @Override
                                    public void onCustomAnimEnd() {
                                        cardAnimRunning = false;
                                    }
                                });
                            }
                        });
                    }
                }, 500);
            }
        }
    }

    private boolean isWaitAnimating() {
        // Without a result view, there is no wait animation to report.
        return (null != resultView) ? resultView.isWaitAnimRunning() : false;
    }

    @Override
    protected void onPause() {
        super.onPause();

        pageResumed = false;
    }

    @Override
    protected void onDestroy() {
        // The interstitial listener is cleared and the native ad manager is released before the
        // activity is torn down.
        ResultInterstitialAdManager.getInstance(this).addNativeInterstitialAdsListener(null);
        if (adManager != null) {
            adManager.finitAd();
        }
        super.onDestroy();
    }

    private void setCardType() {
        // Only startFrom 8 changes the card set (to 6). Values such as 5 or 11 have no case and
        // keep the default -1.
        switch (startFrom) {
            case 1:
            case 2:
            case 3:
            case 4:
            case 7:
            case 10:
            case 12:
                resultCardType = -1;
                break;
            case 8:
                resultCardType = 6;
                break;
        }
    }

    /**
     * Cards 0 and 7 turn a feature on and remove their own card from the list in place. Cards 2, 3
     * and 5 open another screen and finish this one. Card 6 shows a dialog. Any other id is
     * ignored.
     */
    private void handleCardAction(int cardBoj) {
        switch (cardBoj) {
            case 0:
                FlurryAgent.logEvent("结果页面--卡片---Smartlock点击");
                AppUtils.setSmartlockOpen(this, true);
                // The row can only be removed if a click was recorded; clickedView is set just
                // before this method runs.
                if (null != cardAdapter && null != clickedView) {
                    cardAdapter.deletePattern(clickedView, clickedPosition);
                }
                Toast.makeText(this, R.string.save_result_ad_firewall_open_success, Toast.LENGTH_SHORT).show();
                break;
            case 2:
                FlurryAgent.logEvent("结果页面--卡片---网速保护点击");
                startActivity(FamilyNavigator.getNetworkSpeedIntent(this, true));
                finish();
                break;
            case 3:
                FlurryAgent.logEvent("结果页面--卡片---蹭网保护点击");
                startActivity(FamilyNavigator.getDevicesIntent(this, 7));
                finish();
                break;
            case 5:
                FlurryAgent.logEvent("结果页面--卡片---PartnerApps");
                FamilyNavigator.toLionFamilyActivity(this);
                finish();
                break;
            case 6:
                (new PromptDialog(this)).show();
                break;
            case 7:
                FlurryAgent.logEvent("结果页面--卡片---实时防护点击");
                AppUtils.setRealTimeProtectState(this, true);
                if (null != cardAdapter && null != clickedView) {
                    cardAdapter.deletePattern(clickedView, clickedPosition);
                }
                Toast.makeText(this, R.string.save_result_ad_firewall_open_success, Toast.LENGTH_SHORT).show();
                break;
        }
    }

    /**
     * When this is true, initResultAd does not try the interstitial and goes straight to the full
     * native ad. It is true for startFrom 7, and for 1 or 11 when result_type is 1 or apps is 0.
     * Those are also the defaults, so missing extras count as true.
     */
    private boolean shouldShowInterstitial() {
        return startFrom == 7 || ((startFrom == 11 || startFrom == 1) && (getIntent()
                .getIntExtra("result_type", 1) == 1 || getIntent().getIntExtra(
                "apps", 0) == 0));
    }

    private void initBoostPage() {
        // The chosen view depends on the extras in order. result_type 1, which is also the
        // default, gives a percent result. Otherwise start_from 7 gives a connection count.
        // Otherwise apps 0 gives a percent result, with a default of 1 for type 11. Anything else
        // gives the combined ResultContentView.
        int resultType = getIntent().getIntExtra("result_type", 1);
        if (resultType == 1) {
            BoostResultView view;
            view = new BoostResultView(this, interstitialPending);
            ((BoostResultView) view).setContent(resultType, getIntent().getLongExtra("boost_percent", 0));
            resultView = view;
        } else if (getIntent().getIntExtra("start_from", 0) == 7) {
            BoostResultView view;
            view = new BoostResultView(this, interstitialPending);
            ((BoostResultView) view).setContent(getIntent().getIntExtra("connects", 0));
            resultView = view;
        } else if (getIntent().getIntExtra("apps", 0) == 0) {
            BoostResultView view;
            view = new BoostResultView(this, interstitialPending);
            // Only for type 11 is the single-argument overload used, and only then is the missing
            // percent default 1 instead of 0.
            if (resultType == 11)
                (view).setContent(getIntent().getLongExtra("boost_percent", 1));
            else (view).setContent(resultType, getIntent().getLongExtra("boost_percent", 0));
            resultView = view;
        } else {
            ResultContentView view = new ResultContentView(this, false, screenWidth, interstitialPending);
            view.setContentSpeedBoost(getIntent().getLongExtra("boost_percent", 0),
                    getIntent().getIntExtra("apps", 0), getIntent().getIntExtra("connects", 0), this);
            resultView = view;
        }
    }

    private void initSpeedTestPage() {
        long speed = getIntent().getLongExtra("http_speed", 0);
        // Without a successful test and a positive speed, no result view is created, and the page
        // shows only ads and cards.
        if (getIntent().getBooleanExtra("speed_test_success", false) && speed > 0) {
            ResultContentView view;
            view = new ResultContentView(this, false, screenWidth, interstitialPending);
            view.setContentSpeed(speed, getIntent().getLongExtra("dns_speed", 0));
            resultView = view;
        }
    }

    private void initSecurityPage() {
        boolean securityTestSuccess = getIntent().getBooleanExtra("security_test_success", false);
        if (securityTestSuccess) {
            ResultContentView view;
            view = new ResultContentView(this, false, screenWidth, interstitialPending);
            view.setContentSecurity();
            resultView = view;
        }
    }

    private void initWifiPage() {
        // Only state 5 builds a view. Signal strength picks the variant: 95 or more gives 1, an
        // improved network gives 2, and 6 to 94 gives 3. For example, a strength of 3 on a network
        // that was not improved leaves resultView null.
        switch (getIntent().getIntExtra("state", 0)) {
            case 5:
                WifiHelper mWifiHelper = new WifiHelper(this);
                WifiInfo mWifiInfo = mWifiHelper.getConnectionInfo();
                int strength = AppRunningUtils.levelPercent(mWifiInfo.getRssi());
                ResultContentView view;
                view = new ResultContentView(this, false, screenWidth, interstitialPending);
                if (strength >= 95) {
                    view.setContentAccel(1, strength);
                    resultView = view;
                } else if (WifiBoost.isImproved(this, mWifiInfo.getSSID())) {
                    view.setContentAccel(2, strength);
                    resultView = view;
                } else if (strength < 95 && strength > 5) {
                    view.setContentAccel(3, strength);
                    resultView = view;
                }
                break;
            default:
                break;
        }
    }

    private void initAllPage() {
        long speed = getIntent().getLongExtra("http_speed", 0);
        ResultContentView view;
        view = new ResultContentView(this, true, screenWidth, interstitialPending);
        view.setContentAll(speed);
        resultView = view;
        SharedPreferences sp = app.getGlobalSettingPreference();
        // The stored value only steps from 0 to 1 or from 2 to 3; any other stored value is left
        // unchanged.
        switch (sp.getInt("FirstChecked", 0)) {
            case 0:
                sp.edit().putInt("FirstChecked", 1).apply();
                break;
            case 2:
                sp.edit().putInt("FirstChecked", 3).apply();
                break;
        }
    }

    private void initCpuBoostPage() {
        ResultContentView view;
        view = new ResultContentView(this, false, screenWidth, interstitialPending);
        view.setCpuBoost(getIntent().getIntExtra("apps", 0), getIntent().getIntExtra("cpuPercent", 0), getIntent().getLongExtra("memSize", 0));
        resultView = view;
    }

    private void initRealTimeProtectPage() {
        ResultContentView view;
        view = new ResultContentView(this, false, screenWidth, interstitialPending);
        view.setRealTimeProtectBoost(getIntent().getIntExtra("apps", 0));
        resultView = view;
    }

    /**
     * Always creates and enables a view, so startFrom 8 always has a result view.
     */
    private void initSimplePage() {
        FirewallResultView view;
        view = new FirewallResultView(this);
        view.enable();
        resultView = view;
    }

    private void measureLayouts() {
        // Runs after the first layout, so measured sizes and Y positions are real and resultView,
        // created later in onCreate, is already set.
        rootLayout.post(new Runnable() {

            @Override
            public void run() {
                if (null != resultView) {
                    headHeight = resultView.getResultHeadHeight();
                }
                adViewY = adViewContainer.getY();
                cardsListY = cardsList.getY();
                // extra is the space left below the head. For example, a scroll height of 1000
                // with a head of 400 gives minContentHeight 600 and contentHeight 1000. A head of
                // 1200 gives minContentHeight -200 and grows contentHeight to 1200, so the head
                // fits.
                int strtHeight = scrollView.getMeasuredHeight();
                int extra = strtHeight - headHeight;
                minContentHeight = extra;
                if (extra < 0) {
                    contentHeight = strtHeight + (0 - extra);
                } else {
                    contentHeight = strtHeight;
                }
                if (null != resultView) {
                    updateCardHeight(resultView.distance);
                }
                rootLayout.getLayoutParams().height = contentHeight;
                rootLayout.setLayoutParams(rootLayout.getLayoutParams());
                rootLayout.invalidate();
                ViewGroup.LayoutParams adParams = adViewContainer.getLayoutParams();
                // The ad container is sized to fill the space below the head plus the result
                // view's distance, plus 2 dp. With 600 and a distance of 100, it is 700 px plus 2
                // dp.
                adParams.height = minContentHeight + (resultView != null ? resultView.distance : 0) + DensityUtil.dp2Px(2);
                adViewContainer.setLayoutParams(adViewContainer.getLayoutParams());
                adViewContainer.invalidate();

            }
        });
    }

    private void updateCardHeight(int offset) {
        // The list's height is compared with the room below the head. For example, a 1500 px list,
        // contentHeight 1000, head 400 and offset 100 give 1500 − 700 = 800, so expandedHeight is
        // 1800. A list that fits leaves contentHeight unchanged.
        int delta = cardsList.getMeasuredHeight() - (contentHeight - headHeight + offset);
        if (delta > 0) {
            expandedHeight = delta + contentHeight;
        } else {
            expandedHeight = contentHeight;
        }
        // The list stays hidden until a cards-first path makes it visible. Only a cached card ad
        // that has already arrived (waitAdDone) keeps it showing.
        if (!waitAdDone) {
            hideCards();
        }
    }

    /**
     * Same calculation as updateCardHeight, but using the ad container's measured height, so the
     * root can grow to fit a tall ad.
     */
    public void prepareAdAnim(int offset) {
        int mh = (adViewContainer != null ? adViewContainer.getMeasuredHeight() : 0);

        int delta = mh - (contentHeight - headHeight + offset);
        if (delta > 0) {
            adExpandedHeight = delta + contentHeight;
        } else {
            adExpandedHeight = contentHeight;
        }
    }

    /**
     * true sizes the root for the card list and false sizes it for the full ad. Both heights must
     * be computed first, or the root collapses to 0.
     */
    private void applyLayoutHeight(boolean card) {
        if (card) {
            rootLayout.getLayoutParams().height = expandedHeight;
            rootLayout.setLayoutParams(rootLayout.getLayoutParams());
            rootLayout.invalidate();
        } else {
            rootLayout.getLayoutParams().height = adExpandedHeight;
            rootLayout.setLayoutParams(rootLayout.getLayoutParams());
            rootLayout.invalidate();
        }
    }

    public void enableBackable() {
        backable = true;
    }

    /**
     * Called by the result view when its animation ends. It allows back and, if the result view
     * was animating with cards, shows the card ad 200 ms later unless it is already visible.
     */
    @Override
    public void onAnimEnd() {
        enableBackable();
        if (resultView.cardsEnabled && cardAdView.getVisibility() != View.VISIBLE) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showCardAd("onControllerAnim End");
                }
            }, 200);
        }
    }

    /**
     * When a cached card ad already came in, the cards are shown; otherwise the full ad is tried,
     * and startAdAnimation does nothing until an ad is ready.
     */
    public void onWaitAnimEnd() {
        enableBackable();
        if (waitAdDone) showCardsThenAd();
        else startAdAnimation();
    }

    private void hideCards() {
        cardsList.setVisibility(View.GONE);
    }

    public void showCards() {
        cardsList.setVisibility(View.VISIBLE);
    }

    public boolean hasCardsData() {
        // The header view is counted by the wrapped adapter, so one header and zero cards gives 1
        // − 1 = 0, which means no cards.
        return cardsList.getAdapter().getCount() - cardsList.getHeaderViewsCount() > 0;
    }

    private void showCardsThenAd() {
        // Needs cards, an active page, and neither the result view nor the full ad in motion;
        // otherwise a later event has to trigger the swap again.
        if (hasCardsData() && animEnabled && pageResumed && null != resultView && !resultView.isAnimRunning() && !adAnimating) {
            if (cardsList.getVisibility() == View.GONE) {
                // INVISIBLE keeps the list in layout so it gets measured, unlike GONE, and the
                // height calculations triggered by the layout listener can use it.
                cardsList.setVisibility(View.INVISIBLE);
            }
            adViewContainer.setVisibility(View.GONE);

            cardsList.post(new Runnable() {
                @Override
                public void run() {
                    // setBackEnabled(false) makes the back button visible and clickable again.
                    setBackEnabled(false);
                    applyLayoutHeight(true);
                    // If the result animation has already run, the cards slide in here. Otherwise
                    // the result view runs its animation with cards enabled, shifted for the
                    // minimum height when the cached card ad came first.
                    if (resultView.isAnimRunned()) {
                        showCards();
                        animateCardsIn(1000, null);
                    } else {
                        adContainer.setVisibility(View.VISIBLE);
                        resultView.cardsEnabled = true;
                        resultView.offsetForMinHeight = waitAdDone;
                        resultView.startAdAnimation();
                    }
                }
            });
        }
    }

    /**
     * Does nothing if the list is already visible. Otherwise the list starts offset below the ad's
     * resting Y and rises to it. For example, with adViewY 400 and an offset of 700 it moves from
     * 1100 to 400, passing 750 at the halfway point.
     */
    private void animateCardsIn(int duration, final AnimEndListener listener) {
        if (cardsList.getVisibility() != View.VISIBLE) {
            cardsAnimating = true;
            int offset = minContentHeight + (resultView != null ? resultView.distance : 0);
            cardsStartY = adViewY + offset;
            cardsList.setY(cardsStartY);
            showCards();
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(duration);
            animator.setObjectValues(new Object());
            // the evaluator serves as a per-frame callback that slides the list up
            animator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    cardsList.setY(cardsStartY - offset * fraction);
                    // At the final frame the animating flag is cleared, the caller's listener
                    // runs, and the card ad is shown 200 ms later if it is hidden.
                    if (fraction == 1) {
                        cardsAnimating = false;
                        if (listener != null) listener.onCustomAnimEnd();
                        if (cardAdView.getVisibility() != View.VISIBLE) {
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    showCardAd("onInsideCardAnim End");
                                }
                            }, 200);
                        }
                    }
                    return null;
                }
            });
            animator.start();
        }
    }

    private void recalculateCardHeight() {
        try {
            // Same formula as updateCardHeight, plus 2 dp, and the result is applied right away.
            // If resultView is null the exception is caught and the heights stay unchanged.
            int delta = cardsList.getMeasuredHeight() - (contentHeight - headHeight + resultView.distance);
            if (delta > 0) {
                expandedHeight = delta + contentHeight;
            } else {
                expandedHeight = contentHeight;
            }
            expandedHeight += DensityUtil.dp2Px(2);
            applyLayoutHeight(true);
        } catch (Exception e) {
        }
    }

    private void hideAdAndShowCards() {
        // Without cards the full ad stays; otherwise the ad is removed and, on the next frame, the
        // root is resized for the cards and they slide in over 1000 ms.
        if (hasCardsData()) {
            adViewContainer.setVisibility(View.GONE);
            cardsList.post(new Runnable() {
                @Override
                public void run() {
                    cardsFinished = true;
                    applyLayoutHeight(true);
                    animateCardsIn(1000, null);
                }
            });
        }
    }

    @Override
    protected void changeFirewallAdEnable() {
        if (null != cardAdapter && null != clickedView) {
            cardAdapter.deletePattern(clickedView, clickedPosition);
        }
    }

    private void checkUsagePermission() {
        // The card is removed only once the permission is granted. clickedView is cleared so later
        // resumes do not remove another row.
        if (PermissionUtils.isUsageStatsPermissionGranted(this) && null != cardAdapter && null != clickedView) {
            cardAdapter.deletePattern(clickedView, clickedPosition);
            clickedView = null;
        }
    }

    public void startAdAnimation() {
        // Needs a ready ad, an active page, a result view that is not animating, no card slide in
        // progress, and a hidden list.
        if (animEnabled && adReady && pageResumed && (null != resultView) && !cardsAnimating && !resultView.isAnimRunning()
                && cardsList.getVisibility() != View.VISIBLE) {
            adAnimStarted = true;
            hideCards();
            showSkipButton();
            adViewContainer.setVisibility(View.INVISIBLE);
            adViewContainer.post(new Runnable() {
                @Override
                public void run() {
                    // Posted so the ad container has been measured before adExpandedHeight is
                    // computed and the root is resized for the ad.
                    prepareAdAnim(resultView.distance);
                    applyLayoutHeight(false);
                    // After the result animation has run, the ad slides in directly. Before it,
                    // the result view runs its animation with cards disabled and the ad container
                    // shown.
                    if (resultView.isAnimRunned()) {
                        if (cardsList.getVisibility() == View.VISIBLE) {
                            hideCards();
                            AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
                            alphaAnimation.setDuration(300);
                            cardsList.startAnimation(alphaAnimation);
                        }
                        adViewContainer.setVisibility(View.VISIBLE);
                        slideAdIn();
                    } else {
                        adContainer.setVisibility(View.VISIBLE);
                        resultView.cardsEnabled = false;
                        resultView.startAdAnimation();
                    }
                }
            });
        }
    }

    private void slideAdIn() {
        adAnimating = true;
        // The ad starts minContentHeight plus distance below its resting Y and slides up to it
        // over 1000 ms, in the same way as animateCardsIn.
        int offset = minContentHeight + (resultView != null ? resultView.distance : 0);
        adStartY = adViewY + offset;
        adViewContainer.setY(adStartY);
        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(1000);
        animator.setObjectValues(new Object());
        animator.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                adViewContainer.setY(adStartY - offset * fraction);
                if (fraction == 1) adAnimating = false;
                return null;
            }
        });
        animator.start();
    }

    /**
     * Moves the ad down from wherever it currently is by the same offset over 600 ms, then hides
     * it and calls the listener. A call while another ad slide runs is ignored, and its listener
     * never fires.
     */
    private void hideAdWithAnim(final AnimEndListener listener) {
        if (!adAnimating) {
            adAnimating = true;
            int offset = minContentHeight + (resultView != null ? resultView.distance : 0);
            adStartY = adViewContainer.getY();
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(600);
            animator.setObjectValues(new Object());
            animator.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {
                    adViewContainer.setY(adStartY + offset * fraction);
                    if (fraction == 1) {
                        adAnimating = false;
                        adViewContainer.setVisibility(View.GONE);
                        if (listener != null) listener.onCustomAnimEnd();
                    }
                    return null;
                }
            });
            animator.start();
        }
    }

    private boolean tryShowAd(final boolean main) {
        // Asks the cached-ad manager to place a ready ad into the full container when main is
        // true, or into the card header otherwise. The return value, also kept in adShowing, tells
        // whether a cached ad is on screen.
        adShowing = ResultCachedAdManager.getInstance().tryShow(this, main, (main ? adViewContainer : cardAdView), new NativeAdLoader.NativeAdListener() {
            @Override
            public void onAdmobShow(NativeAdLoader holder) {
                holder.showAdmobLayout();
                onAdShown(main, holder);
            }

            @Override
            public void onAdmobOpened(AdKeyInfo keyInfo) {
                onAdClickedCached();
            }

            @Override
            public void onMpShow(NativeAdLoader holder) {
                holder.showMopubLayout();
                onAdShown(main, holder);
            }

            @Override
            public void onMpClicked() {
                onAdClickedCached();
            }
        });
        return adShowing;
    }

    /**
     * A cached ad in the full container, or any cached ad when cachedAdFirst is off, follows the
     * normal full-ad path. A cached card ad instead marks the ad ready, shows the cards and
     * reveals the card ad at once.
     */
    private void onAdShown(boolean main, NativeAdLoader holder) {
        adHolder = holder;
        // cachedAdFirst is read from ServerConfig in initResultAd.
        if (!cachedAdFirst || main) {
            onAdLoadedContinue();
        } else {
            waitAdDone = true;
            adReady = true;
            adContainer.setVisibility(View.VISIBLE);
            showCards();
            onCardAdLoaded();
        }
    }

    /**
     * A click on the cached ad unblocks refreshes, marks the page ready for revealCards, and
     * switches the manager to the card slot and placement so that the next ad loads there.
     */
    private void onAdClickedCached() {
        adShowing = false;
        cardAdLoaded = true;
        if (null != adManager && hasCardsData()) {
            setAdStyleCard("onCachedAdClicked");
            setAdPlacement(false);
            adManager.resetLastRefreshTime();
            requestAdRefresh();
        }
        // setBackEnabled(false) makes back visible and clickable again after the click.
        setBackEnabled(false);
    }

    private void requestAdRefresh() {
        // Skipped while a cached ad is showing, when no manager exists (for example, after an
        // interstitial was shown without interleaf ads), or while a refresh is in progress.
        if (!adShowing && null != adManager && !refreshing) {
            refreshing = true;
            adManager.refreshAd();
        }
    }

    /**
     * The host view and layouts are not set here; the caller sets them right after with
     * setAdStyleFull or setAdStyleCard.
     */
    private void initAdManager(boolean full) {
        adManager = new NativeAdManager();
        adManager.context = this;
        adManager.videoEnabled = true;
        adManager.flashEnabled = true;
        setAdPlacement(full);
        adManager.initAd();
        // The VIP check runs last, once the placement is set, so that VIP users have both ad views
        // hidden from the start.
        applyVipState(VipUtils.getIsVip(this), false);
    }

    private void setAdPlacement(boolean full) {
        // The full and card styles use separate ad placements.
        String adSpace = full ? "RESULT" : "RESULT_CARD";
        AdConfigurator.setAdId(adManager, adSpace, this);
    }

    /**
     * Every full-style load ends here: the refresh flag is cleared, and the first load starts the
     * ad animation while later ones only show the skip button. Nothing happens after finish has
     * been called.
     */
    private void onAdLoadedContinue() {
        adReady = true;
        refreshing = false;
        if (isFinishing()) return;
        if (!adAnimStarted) {
            startAdAnimation();
        } else {
            showSkipButton();
        }
    }

    private void setAdStyleFull(String where) {
        // Runs only when the manager is not already hosted in the full container, which avoids
        // logging and rebinding the callback twice.
        if (adManager != null && adViewContainer != null && adViewContainer != adManager.hostView) {
            flurryLogParam(FLURRY_EVENT + "setStyleFull", "where", where);
            adManager.hostView = adViewContainer;
            adManager.facebookLayoutId = R.layout.facebook_result_native_full_ads_neo;
            adManager.mopubNativeLayoutId = R.layout.mopub_result_native_full_ads_neo;
            adManager.admobNativeLayoutId = R.layout.admob_result_native_full_ads_neo;
            adManager.admobBannerEnabled = false;
            adManager.setCallback(new NativeAdManager.AdCallback() {
                @Override
                public void onMpLoaded() {
                    onAdLoadedContinue();
                }

                @Override
                public void onMpBannerLoaded() {
                    onAdLoadedContinue();
                    // A banner replaces everything held by the cached-ad holder so the two ads do
                    // not both stay attached.
                    if (null != adHolder) {
                        adHolder.clearFbAds();
                        adHolder.clearAdmobAds();
                        adHolder.clearMopubAds();
                    }
                }

                @Override
                public void onAdmobLoaded(AdKeyInfo keyInfo, UnifiedNativeAd nativeAd) {
                    onAdLoadedContinue();
                }

                @Override
                public void onMpBannerClicked() {
                    onFullAdClicked();
                }

                @Override
                public void onMpClicked() {
                    onFullAdClicked();
                }

                @Override
                public void onAdmobOpened(AdKeyInfo keyInfo) {
                    onFullAdClicked();
                }

                @Override
                public void onAdmobOtherLoaded(String mediaId, UnifiedNativeAd nativeAd) {
                    onAdLoadedContinue();
                }

                @Override
                public void onAdmobOtherOpened(String mediaId) {
                    onFullAdClicked();
                }

                @Override
                public void onRefreshFailed() {
                    refreshing = false;
                }
            });
        }
    }

    /**
     * The parameter reads inverted: true hides the back control and blocks onBackPressed, and
     * false shows it and allows back.
     */
    private void setBackEnabled(boolean disabled) {
        if (disabled) {
            actionBar.setBackClickable(false);
            actionBar.setBackVisible(View.INVISIBLE, true);
            backEnabled = false;
        } else {
            actionBar.setBackClickable(true);
            actionBar.setBackVisible(View.VISIBLE, true);
            backEnabled = true;
        }
    }

    private void showSkipButton() {
        if (skipEnabled) {
            // The skip control is looked up inside the inflated ad layout and may be absent. It
            // re-allows back and leaves at once, while the action bar back is hidden.
            View btnSkip = adViewContainer.findViewById(R.id.act);
            if (null != btnSkip) {
                btnSkip.setVisibility(View.VISIBLE);
                btnSkip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        backEnabled = true;
                        onBackPressed();
                    }
                });
                setBackEnabled(true);
            }
        }
    }

    /**
     * Same flow as onAdClickedCached, except that back is re-enabled before the manager switches
     * to the card slot and refreshes.
     */
    private void onFullAdClicked() {
        adShowing = false;
        cardAdLoaded = true;
        setBackEnabled(false);
        if (null != adManager && hasCardsData()) {
            setAdStyleCard("onFullAdClick");
            setAdPlacement(false);
            adManager.resetLastRefreshTime();
            requestAdRefresh();
        }
    }

    private void setAdStyleCard(String where) {
        // Moves the manager to the card header, with card layouts, banners allowed and media
        // padding of two 8 dp and two 12 dp margins. It is skipped when already hosted there.
        if (adManager != null && cardAdView != null && cardAdView != adManager.hostView) {
            flurryLogParam(FLURRY_EVENT + "setStyleCard", "where", where);
            adManager.hostView = cardAdView;
            adManager.facebookLayoutId = R.layout.facebook_result_native_card_ads;
            adManager.mopubNativeLayoutId = R.layout.mopub_result_native_card_ads;
            adManager.admobNativeLayoutId = R.layout.admob_result_native_card_ads;
            adManager.admobBannerEnabled = true;
            adManager.mediaPadding = getResources().getDimensionPixelSize(R.dimen.dp8) * 2 + getResources().getDimensionPixelSize(R.dimen.dp12) * 2;
            adManager.setCallback(new NativeAdManager.AdCallback() {
                @Override
                public void onMpLoaded() {
                    onCardAdLoaded();
                    // Each kind of loaded ad clears the cached-ad holder of the other kinds; which
                    // ones are cleared differs per callback.
                    if (null != adHolder) {
                        adHolder.clearFbAds();
                        adHolder.clearAdmobAds();
                    }
                }

                @Override
                public void onMpBannerLoaded() {
                    onCardAdLoaded();
                    if (null != adHolder) {
                        adHolder.clearFbAds();
                        adHolder.clearAdmobAds();
                        adHolder.clearMopubAds();
                    }
                }

                @Override
                public void onAdmobLoaded(AdKeyInfo keyInfo, UnifiedNativeAd nativeAd) {
                    onCardAdLoaded();
                    if (null != adHolder) {
                        adHolder.clearFbAds();
                        adHolder.clearMopubAds();
                    }
                }

                @Override
                public void onAdmobOtherLoaded(String mediaId, UnifiedNativeAd nativeAd) {
                    onCardAdLoaded();
                    if (null != adHolder) {
                        adHolder.clearFbAds();
                        adHolder.clearMopubAds();
                    }
                }

                @Override
                public void onAdmobOtherOpened(String mediaId) {
                    onCardAdClicked();
                }

                @Override
                public void onAdmobBannerLoaded(AdKeyInfo keyInfo, AdView adView) {
                    onCardAdLoaded();
                    if (null != adHolder) {
                        adHolder.clearFbAds();
                        adHolder.clearAdmobAds();
                        adHolder.clearMopubAds();
                    }
                }

                @Override
                public void onAdmobOpened(AdKeyInfo keyInfo) {
                    onCardAdClicked();
                }

                @Override
                public void onMpClicked() {
                    onCardAdClicked();
                }

                @Override
                public void onMpBannerClicked() {
                    onCardAdClicked();
                }

                @Override
                public void onAdmobBannerOpened() {
                    onCardAdClicked();
                }

                @Override
                public void onRefreshFailed() {
                    refreshing = false;
                }
            });
        }
    }

    private void onCardAdLoaded() {
        refreshing = false;
        // While cards are sliding in, the card ad is left alone; the slide's end shows it 200 ms
        // later.
        if (cardsAnimating || cardAnimRunning) return;
        // If the result view is still animating with cards enabled, onAnimEnd shows the card ad
        // instead.
        if (null == resultView || !resultView.cardsEnabled || !resultView.isAnimRunning()) {
            showCardAd("onCardAdLoaded");
        }
    }

    /**
     * Unlike the other click handlers, this does not request a refresh itself; the next onResume
     * calls requestAdRefresh.
     */
    private void onCardAdClicked() {
        cardAdLoaded = true;
        if (null != adManager && hasCardsData()) {
            setAdStyleCard("onCardAdClick");
            setAdPlacement(false);
            adManager.resetLastRefreshTime();
        }
    }

    private void showCardAd(String where) {
        cardAdView.setVisibility(View.VISIBLE);
    }

    private void applyVipState(boolean isVip, boolean record) {
        // Without a manager nothing changes. VIP hides both ad views, and non-VIP makes both
        // visible, including the card header before any ad has loaded.
        if (null != adManager) {
            adManager.setIsVip(isVip);
            if (isVip) {
                if (adViewContainer != null) adViewContainer.setVisibility(View.GONE);
                if (cardAdView != null) cardAdView.setVisibility(View.GONE);
            } else {
                if (adViewContainer != null) adViewContainer.setVisibility(View.VISIBLE);
                if (cardAdView != null) cardAdView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Completion callback used by hideAdWithAnim and animateCardsIn to chain their animations.
     */
    public interface AnimEndListener {
        void onCustomAnimEnd();
    }
}
