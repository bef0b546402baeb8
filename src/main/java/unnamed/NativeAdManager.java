/*
 * Loads one ad at a time for a host screen by walking a per-placement priority list of network
 * type strings and placing the first ad that loads into that network's container inside hostView.
 * refreshAd resets the position and the failure flags, then starts loadAdAtIndex at entry 0. Each
 * network's failure listener advances priorityIndex and calls loadAdAtIndex again, so entries are
 * tried in order until one of these happens: an ad loads, the list runs out, an entry is still
 * inside its refresh interval, or a "none" entry stops the walk. Each success path shows its own
 * container and hides the other containers it knows about. initAd must run before refreshAd,
 * because it fills priorityList and the media size limits; finitAd releases the MoPub objects.
 */
package unnamed;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.FlashView;
import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubView;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;
import com.mopub.test.manager.TestManager;

import java.util.List;

/**
 * Extends BaseAdConfig, which supplies placementKey, the id strings (admobAdId, defaultId, fbAdId,
 * backupAdId, adTitle) and the millisecond intervals showCount, clickCount, retryCount and
 * maxRetry that are read below.
 */
public class NativeAdManager extends BaseAdConfig {
    /**
     * Filled by updateScreenSize only while maxMediaHeight is not yet positive; screenWidth is the
     * base width for the AdMob media height.
     */
    int screenWidth;
    int screenHeight;
    /**
     * Looked up again from hostView on every showAdmobNative call, so it stays null until an AdMob
     * native ad has been shown at least once.
     */
    private FrameLayout admobNativeContainer;
    private LinearLayout placeholderLayout;
    /**
     * Taken from the bound AdMob layout in bindNativeAdView; it is null when that layout has no
     * R.id.flash_view, and then the flash animation does nothing.
     */
    private FlashView flashView;
    private ValueAnimator flashAnimator;
    private FrameLayout mopubContainer;
    private ViewGroup mopubNativeView;
    private MoPubNative mopubNative;
    /**
     * Both listeners are created once by initMopubListeners and reused for every MoPub native
     * load; finitAd clears them so the next load builds fresh ones.
     */
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
    private NativeAd.MoPubNativeEventListener mopubEventListener;

    /**
     * Ordered network type strings for placementKey, set in initAd; loadAdAtIndex reads entries by
     * position.
     */
    private List<String> priorityList;
    /**
     * Position of the entry being tried now; failure handlers compare it with the per-network
     * index fields to decide whether their failure still belongs to the current attempt.
     */
    private int priorityIndex;
    public Context context;
    public View hostView;
    /**
     * Optional; every report goes through a null check, so leaving it unset just silences the
     * events.
     */
    private AdCallback callback;
    public int layoutType;
    public int admobNativeLayoutId;
    public int mopubNativeLayoutId;

    public boolean videoEnabled;
    public int mediaPadding = 0; // subtracted from the screen width
    public int mediaHeightOverride = 0; // 0: screen width minus padding; >0: this width
    public int spareOffset = 0;

    /**
     * Timestamps in milliseconds of the last load start for each network. The value 0 means never
     * loaded, so the first request always passes its interval check, because the current time
     * minus 0 is far larger than any interval.
     */
    private long lastRefreshTimeSlotA = 0;
    private long lastRefreshTimeSlotB = 0;
    private long admobRefreshTime = 0;
    private long ecpmRefreshTime = 0;
    private long adxRefreshTime = 0;
    private long mopubRefreshTime = 0;
    private long mopubBannerRefreshTime = 0;
    private long admobBannerRefreshTime = 0;
    private boolean pendingRefresh = false;

    // load ad if ad enabled
    public boolean adEnabled = true;
    public int adChoicesPlacement = 1;
    public int imageOrientation = 2;
    public boolean loadEnabled = true;
    public boolean debugMode = false;

    /**
     * Per-refresh failure guards: once a network's flag is set, a second or late failure report
     * from it cannot advance priorityIndex again. refreshAd clears them all.
     */
    private Boolean admobEcpmFailed = false;
    private Boolean admobFailed = false;
    private Boolean adxFailed = false;
    private Boolean spareFlagA = false;
    private Boolean spareFlagB = false;
    private Boolean mopubFailed = false;
    private Boolean mopubBannerFailed = false;
    private Boolean admobBannerFailed = false;

    /**
     * Position in priorityList at which each network was last started. The starting value -1
     * matches no position, so a failure from a network that was never started is ignored.
     * refreshAd does not reset these.
     */
    private int spareIndexA = -1;
    private int spareIndexB = -1;
    private int ecpmIndex = -1;
    private int adxIndex = -1;
    private int admobIndex = -1;
    private int mopubIndex = -1;
    private int mopubBannerIndex = -1;
    private int admobBannerIndex = -1;

    /**
     * View ids looked up in hostView when an ad is shown; a screen can replace them any time
     * before the matching load finishes.
     */
    public int admobLayoutId = R.id.layout_admob;
    public int nativeAdContainerId = R.id.nativeAdContainer;
    public int mopubLayoutId = R.id.layout_mopub;
    public int mopubBannerLayoutId = R.id.layout_mopub_banner;

    public int admobBannerLayoutId = R.id.layout_admob_banner;
    private FrameLayout mopubBannerContainer;
    private FrameLayout admobBannerContainer;

    /**
     * closeButtonSize is in dp and converted by DensityUtil in setupCloseButton; a value of 0
     * gives the close button a size of zero.
     */
    public boolean flashEnabled = false;
    public boolean closeButtonEnabled = false;
    public int closeButtonSize = 0;

    /**
     * Divides the screen height to get maxMediaHeight; a value of 0 or less falls back to dividing
     * by 3.
     */
    public float heightDivisor = 3.0F;

    public Integer ctaBackgroundColor = null; // call to action button background color
    public Integer ctaTextColor = null; // call to action button text color
    public Integer titleTextColor = null; // title text color
    public Integer bodyTextColor = null; // body text color
    public boolean mopubEnabled = true;
    /**
     * The MoPubView reused by loadMopubBanner; onBannerLoaded clears it unless keepPreviousBanner
     * is set, so the next banner load builds a new view.
     */
    private MoPubView mopubBannerView;
    boolean vip = false;
    public boolean keepPreviousBanner = false;
    /**
     * The banner view currently kept in the container; it is destroyed when a different banner
     * view loads, or in finitAd.
     */
    private MoPubView previousBannerView = null;
    public boolean mopubBannerEnabled = true;
    public boolean admobBannerEnabled = false;
    /**
     * Facebook settings of the page. The source order of this version has no Facebook step, so
     * they are kept but not read: the Facebook native layout, its switch and its preload switch.
     */
    public int facebookLayoutId;
    public boolean facebookEnabled = true;
    public boolean preloadEnabled = true;
    /**
     * Set by screens that pass full-screen layouts; the layouts themselves carry the difference.
     */
    public boolean useFullAd = false;
    /**
     * Passed to AdmobBannerManager as the size of every AdMob banner request.
     */
    private AdSize bannerSize = AdSize.MEDIUM_RECTANGLE;
    private boolean mopubBigStyle = false;

    /**
     * Returns true when AppRunningUtils reports any of five fixed package names as installed; it
     * checks them in order and stops at the first match.
     */
    public static boolean hasFBApp(Context context) {
        return AppRunningUtils.isAppInstalled(context, "com.facebook.katana") ||
                AppRunningUtils.isAppInstalled(context, "com.facebook.lite") ||
                AppRunningUtils.isAppInstalled(context, "com.facebook.orca") ||
                AppRunningUtils.isAppInstalled(context, "com.facebook.mlite") ||
                AppRunningUtils.isAppInstalled(context, "com.instagram.android");
    }

    /**
     * Must run before refreshAd, because loadAdAtIndex reads priorityList set here. It also fixes
     * maxMediaHeight on the first call, and falls back to defaultId when admobAdId is empty.
     */
    public void initAd() {
        updateScreenSize();
        resetLastRefreshTime();
        // The list comes from the shared PriorityListProvider for this placementKey, so two
        // managers with the same key get the list that the provider returns for that key.
        priorityList = PriorityListProvider.initInstance().getPriorityList(
                context.getApplicationContext(), placementKey);

        mopubBigStyle = MopubStyleUtils.isMopubBigStyle(placementKey);
        if (TextUtils.isEmpty(admobAdId)){
            admobAdId = defaultId;
        }
    }

    /**
     * Destroys the MoPub native loader and both banner views and drops the references; the
     * listeners are cleared too, so a later loadMopubNative recreates them.
     */
    public void finitAd() {

        if(mopubNative != null) {
            mopubNative.destroy();
            mopubNative = null;
            mopubNetworkListener = null;
            mopubEventListener = null;
        }

        if(mopubBannerView != null) {
            mopubBannerView.destroy();
            mopubBannerView = null;
        }

        if (previousBannerView != null) {
            previousBannerView.destroy();
            previousBannerView = null;
        }
    }

    /**
     * Zeroing every timestamp makes the next refreshAd ignore all refresh intervals, as if no
     * network had loaded yet.
     */
    public void resetLastRefreshTime() {
        admobRefreshTime = 0;
        ecpmRefreshTime = 0;
        adxRefreshTime = 0;
        lastRefreshTimeSlotA = 0;
        lastRefreshTimeSlotB = 0;
        mopubRefreshTime = 0;
        mopubBannerRefreshTime = 0;
        admobBannerRefreshTime = 0;
    }

    /**
     * Tries the network at position idx. A disabled or unconfigured network skips to the next
     * entry by pre-incrementing priorityIndex and recursing. A network still inside its interval
     * ends the walk with onRefreshFailed. Otherwise the loader is started, and its own listeners
     * decide later whether to advance.
     */
    private void loadAdAtIndex(int idx) {
        try {
            // Running past the end means every entry was skipped or failed, and this is the only
            // report of that.
            if (idx >= priorityList.size()) {
                if (callback != null) {
                    callback.onRefreshFailed();
                }
            } else {
                // A missing or finishing context ends the walk silently: no callback fires and
                // priorityIndex stays where it is.
                if (!isContextAlive()) {
                    return;
                }
                String type;
                try {
                    type = priorityList.get(idx);
                } catch (Exception e) {
                    // If reading the entry throws, this literal type matches none of the branches
                    // below, so the else branch skips to the next entry.
                    type = "facebook";
                }
                if ("admob_ecpm_floor".equalsIgnoreCase(type)) {
                    if (adEnabled && !TextUtils.isEmpty(admobAdId)) {
                        // Math.abs makes a clock moved backwards also count as elapsed time.
                        // Example: with showCount 30000, a refresh 10000 ms after the last start
                        // fails here, and one 40000 ms later loads again.
                        if (Math.abs(System.currentTimeMillis() - ecpmRefreshTime) > showCount) {
                            ecpmIndex = idx;
                            loadAdmobAd(admobAdId);
                            // The stamp is taken when the load starts, not when it succeeds, so a
                            // load that fails still blocks this network for the whole interval.
                            ecpmRefreshTime = System.currentTimeMillis();
                        } else {
                            if (callback != null) {
                                callback.onRefreshFailed();
                            }
                        }
                    } else {
                        // Unlike the interval case, a disabled or empty-id network does not stop
                        // the walk; it only moves on to the next entry.
                        loadAdAtIndex(++priorityIndex);
                    }
                } else if ("admob".equalsIgnoreCase(type)) {
                    // refresh interval
                    if (Math.abs(System.currentTimeMillis() - admobRefreshTime) > showCount) {
                        // The interval is checked before the enable test. The network counts as
                        // configured when defaultId is set or MagicManager reports the placement
                        // usable; loading then goes through AdmobNativeManager rather than
                        // AdLoader.
                        if (adEnabled && (!TextUtils.isEmpty(defaultId)
                                || MagicManager.getInstance().isMagicUsable(placementKey))) {
                            admobIndex = idx;
                            loadAdmobNative();
                            admobRefreshTime = System.currentTimeMillis();
                        } else {
                            loadAdAtIndex(++priorityIndex);
                        }
                    } else {
                        if (callback != null) {
                            callback.onRefreshFailed();
                        }
                    }
                } else if ("adx".equalsIgnoreCase(type)) {
                    // Uses fbAdId as the unit id on the same AdLoader path as the ecpm entry;
                    // adxIndex tells their failures apart.
                    if (adEnabled && !TextUtils.isEmpty(fbAdId)) {
                        // refresh interval
                        if (Math.abs(System.currentTimeMillis() - adxRefreshTime) > showCount) {
                            adxIndex = idx;
                            loadAdmobAd(fbAdId);
                            adxRefreshTime = System.currentTimeMillis();
                        } else {
                            if (callback != null) {
                                callback.onRefreshFailed();
                            }
                        }
                    } else {
                        loadAdAtIndex(++priorityIndex);
                    }
                } else if ("mopub".equalsIgnoreCase(type)) {
                    if (mopubEnabled
                            && !TextUtils.isEmpty(backupAdId)) {
                        // Unlike the AdMob checks, there is no Math.abs here, so a clock set
                        // backwards keeps the difference negative and this entry stays blocked.
                        if (System.currentTimeMillis() - mopubRefreshTime > clickCount) {
                            mopubIndex = idx;
                            loadMopubNative(backupAdId);
                            mopubRefreshTime = System.currentTimeMillis();
                        } else {
                            if (callback != null) {
                                callback.onRefreshFailed();
                            }
                        }
                    } else {
                        loadAdAtIndex(++priorityIndex);
                    }
                } else if ("mopub_banner".equalsIgnoreCase(type)) {
                    // Needs the banner container in hostView when a host is set; the banner unit
                    // id comes from TestManager for this placement, and an empty id skips the
                    // entry.
                    if (mopubBannerEnabled && (hostView == null || hostView.findViewById(mopubBannerLayoutId) != null) && context != null) {
                        if (System.currentTimeMillis() - mopubBannerRefreshTime > retryCount) {
                            String mopubBannerId = TestManager.getInstance(context.getApplicationContext()).getMopubId(placementKey);
                            if (TextUtils.isEmpty(mopubBannerId)) {
                                loadAdAtIndex(++priorityIndex);
                            } else {
                                mopubBannerIndex = idx;
                                loadMopubBanner(mopubBannerId);
                                mopubBannerRefreshTime = System.currentTimeMillis();
                            }
                        } else {
                            if (callback != null) {
                                callback.onRefreshFailed();
                            }
                        }
                    } else {
                        loadAdAtIndex(++priorityIndex);
                    }
                } else if ("admob_banner".equalsIgnoreCase(type)) {
                    // The string in adTitle is passed as the AdMob banner unit id; the interval is
                    // maxRetry milliseconds, and onAdClosed resets the stamp so a closed banner
                    // can reload at once.
                    if (System.currentTimeMillis() - admobBannerRefreshTime > maxRetry) {
                        if (admobBannerEnabled && (!TextUtils.isEmpty(adTitle)
                                || MagicManager.getInstance().isMagicUsableBanner(placementKey))) {
                            admobBannerIndex = idx;
                            loadAdmobBanner(adTitle);
                            admobBannerRefreshTime = System.currentTimeMillis();
                        } else {
                            loadAdAtIndex(++priorityIndex);
                        }
                    } else {
                        if (callback != null) {
                            callback.onRefreshFailed();
                        }
                    }
                } else if ("none".equalsIgnoreCase(type)) {
                    // A "none" entry deliberately shows nothing: all containers are hidden and the
                    // walk stops here, even if later entries exist.
                    hideAllAdViews();
                    if(callback!=null){
                        callback.onRefreshFailed();
                    }
                } else {
                    // Unrecognised type strings are skipped, so a list with extra names still
                    // reaches the networks it does know.
                    loadAdAtIndex(++priorityIndex);
                }
            }
        } catch (Exception e) {

            // Any exception first reports a refresh failure and then still tries the next entry,
            // so a caller can receive onRefreshFailed and a later success from the same refresh.
            if (callback != null) {
                callback.onRefreshFailed();
            }

            loadAdAtIndex(++priorityIndex);
        }
    }

    /**
     * Hides the four ad containers and the placeholder layout; views are only hidden, not removed,
     * so their content stays attached.
     */
    private void hideAllAdViews() {
        if (admobNativeContainer != null) {
            admobNativeContainer.setVisibility(View.GONE);
        }
        if (placeholderLayout != null) {
            placeholderLayout.setVisibility(View.GONE);
        }
        if (mopubContainer != null) {
            mopubContainer.setVisibility(View.GONE);
        }
        if (mopubBannerContainer != null) {
            mopubBannerContainer.setVisibility(View.GONE);
        }
        if (admobBannerContainer != null) {
            admobBannerContainer.setVisibility(View.GONE);
        }
    }

    public boolean getIsVip() {
        return vip;
    }

    public void setIsVip(boolean isVip) {
        vip = isVip;
    }

    /**
     * Starts a fresh walk from entry 0 with every failure flag cleared; for a VIP user it does
     * nothing, so no ad is requested.
     */
    public void refreshAd() {
        if (vip) {
        } else {
            priorityIndex = 0;

            admobEcpmFailed = false;
            admobFailed = false;
            adxFailed = false;
            spareFlagA = false;
            spareFlagB = false;
            mopubFailed = false;
            mopubBannerFailed = false;
            admobBannerFailed = false;
            loadAdAtIndex(priorityIndex);
        }
    }

    /**
     * A non-Activity context, such as the application context, always counts as alive; only an
     * Activity can be judged finishing.
     */
    private boolean isContextAlive() {
        if(context != null ) {
            if(context instanceof Activity) {
                return !((Activity) context).isFinishing();
            }
            return true;
        }
        return false;
    }

    /**
     * Loads a unified native ad through AdLoader for the ecpm and adx entries. Success shows it,
     * and failure goes through the shared priority guard.
     */
    private void loadAdmobAd(final String adId) {
        final AdLoader.Builder builder = new AdLoader.Builder(context, adId);

        builder.forUnifiedNativeAd(
                new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                        if (unifiedNativeAd != null) {
                            if (isContextAlive()) {
                                showAdmobNative(unifiedNativeAd);
                            }

                            // The callback fires for any non-null ad, even when the context is no
                            // longer alive and nothing was shown.
                            if(callback!=null){
                                callback.onAdmobOtherLoaded(adId,unifiedNativeAd);
                            }

                            // Other containers are hidden only when the AdMob container really
                            // became visible, so a failed bind leaves any earlier ad showing.
                            if (admobNativeContainer != null
                                    && admobNativeContainer.getVisibility() == View.VISIBLE) {
                                if (placeholderLayout != null) {
                                    placeholderLayout.setVisibility(View.GONE);
                                }
                                if (mopubContainer != null) {
                                    mopubContainer.setVisibility(View.GONE);
                                }
                                if (mopubBannerContainer != null) {
                                    mopubBannerContainer.setVisibility(View.GONE);
                                }
                                if (admobBannerContainer != null) {
                                    admobBannerContainer.setVisibility(View.GONE);
                                }
                            }

                            showButtonFlashAnimation();
                        }

                    }
                });
        // adChoicesPlacement and imageOrientation are copied from the public fields, so changes
        // must be made before the load starts.
        NativeAdOptions.Builder ob = new NativeAdOptions.Builder();
        ob.setAdChoicesPlacement(adChoicesPlacement);
        ob.setImageOrientation(imageOrientation);
        builder.withNativeAdOptions(ob.build());
        AdListener adListener = new AdListener() {
            @Override
            public void onAdFailedToLoad(int errorCode) {

                if (isContextAlive()) {
                    // Advances only when the current position is one of the three AdLoader-backed
                    // entries and its flag is still clear. A duplicate or late failure from an
                    // entry the walk has already left is ignored.
                    if (priorityIndex == ecpmIndex && !admobEcpmFailed || priorityIndex == admobIndex && !admobFailed || priorityIndex == adxIndex && !adxFailed) {
                        if (priorityIndex == ecpmIndex) {
                            admobEcpmFailed = true;
                        } else if (priorityIndex == admobIndex) {
                            admobFailed = true;
                        } else if (priorityIndex == adxIndex) {
                            adxFailed = true;
                        }
                        // Here the next entry starts before onAdmobFailed is reported; the
                        // AdmobNativeManager path reports first.
                        loadAdAtIndex(++priorityIndex);

                        if(callback!=null){
                            callback.onAdmobFailed(errorCode);
                        }
                    }
                }
            }

            @Override
            public void onAdOpened() {
                // A click that opens the ad is also recorded through logNewUserAction before the
                // caller hears of it.
                logNewUserAction(ApplicationEx.getInstance());

                if(callback!=null){
                    callback.onAdmobOtherOpened(adId);
                }
            }
        };
        builder.withAdListener(adListener).build();

        try {
            builder.build().loadAd(AdRequests.getAdRequestBuilder().build());
        } catch (Throwable e) {

        }
    }

    /**
     * Sweeps flashView across the ad once per second and then repeats 1500 ms after each sweep,
     * giving a 2500 ms cycle that runs until stopped. It is skipped while the placeholder layout
     * is showing, and does nothing when flashEnabled is false or no flash view was found.
     */
    public void showButtonFlashAnimation() {
        if (!flashEnabled) {
            return;
        }
        if (placeholderLayout != null && placeholderLayout.getVisibility() == View.VISIBLE) {
            stopButtonFlashAnimation();
        } else {
            int length = 1000;
            // The order matters: cancel makes ValueAnimator fire onAnimationEnd, which posts
            // flashRunnable again, and the removeCallbacks that follows takes that repost away, so
            // only the new animation runs.
            if (flashAnimator != null) {
                flashAnimator.cancel();
            }
            if (flashView != null) {
                flashView.removeCallbacks(flashRunnable);
            }
            if (flashView != null) {
                flashAnimator = new ValueAnimator();
                flashAnimator.setDuration(length);
                // A single dummy value is enough, because the evaluator is used only for its
                // per-frame side effect on flashView and its return value is ignored.
                flashAnimator.setObjectValues("");
                flashAnimator.setInterpolator(new LinearInterpolator());
                flashAnimator.setEvaluator(new TypeEvaluator<Object>() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                        if (flashView != null) {
                            // Moves linearly from x = -500 to x = 1500 pixels; for example, at
                            // fraction 0.25 the view sits at x = 0.
                            flashView.setX(-500F + 2000F * fraction);
                        }
                        return null;
                    }
                });
                flashAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        if (flashView != null) {
                            // Each finished sweep schedules the next one on the flash view's
                            // handler; stopButtonFlashAnimation breaks the loop by removing this
                            // post.
                            flashView.postDelayed(flashRunnable, 1500);
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                flashAnimator.start();
            }
        }
    }

    /**
     * Re-enters showButtonFlashAnimation, which rechecks flashEnabled and the placeholder
     * visibility before each new sweep.
     */
    private Runnable flashRunnable = new Runnable() {
        @Override
        public void run() {
            showButtonFlashAnimation();
        }
    };

    /**
     * Cancel comes before removeCallbacks for the same reason as in showButtonFlashAnimation:
     * cancelling ends the animation, which reposts the runnable.
     */
    public void stopButtonFlashAnimation() {
        if (flashAnimator != null) {
            flashAnimator.cancel();
        }
        if (flashView != null) {
            flashView.removeCallbacks(flashRunnable);
        }
    }

    /**
     * Every method has an empty body, so callers override only the events they need. The
     * onAdmobOther pair serves the AdLoader path and onAdmobLoaded/onAdmobOpened the
     * AdmobNativeManager path; onAdmobFailed is shared. onRefreshFailed covers the end of the
     * list, an active interval, a "none" entry and exceptions.
     */
    public static class AdCallback {
        public void onAdmobOtherLoaded(String adId,UnifiedNativeAd nativeAd){}
        public void onAdmobOtherOpened(String adId){}

        public void onAdmobLoaded(AdKeyInfo adKeyInfo, UnifiedNativeAd nativeAd) {
        }

        public void onAdmobOpened(AdKeyInfo adKeyInfo) {}

        public void onAdmobFailed(int errorCode) {
        }

        public void onClosedClick() {
        }

        public void onMpLoaded() {
        }

        public void onMpFailed(String err) {
        }

        public void onMpClicked() {
        }

        public void onMpImpressed() {
        }

        public void onMpBannerLoaded() {
        }

        public void onMpBannerFailed(String err) {
        }

        public void onMpBannerClicked() {
        }

        public void onAdmobBannerLoaded(AdKeyInfo adKeyInfo, AdView adView) {}

        public void onAdmobBannerOpened() {
        }

        public void onAdmobBannerFaild(int errorCode) {
        }

        public void onAdmobBannerClose() {
        }

        public void onRefreshFailed(){}
    }

    /**
     * Returns true only when the ad was inflated, bound and placed in a now-visible container; a
     * missing hostView, inflater or container, or any throw while binding, returns false.
     */
    private boolean showAdmobNative(UnifiedNativeAd unifiedNativeAd) {
        if (hostView == null) {
            return false;
        }
        admobNativeContainer = (FrameLayout) hostView.findViewById(
                admobLayoutId);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        boolean result = false;
        if (inflater != null && admobNativeContainer != null) {
            // add admob native ad
            try {
                // The layout root must be a UnifiedNativeAdView, because a different root type
                // throws on the cast and is caught below. It is inflated without a parent, so the
                // container applies default layout params.
                UnifiedNativeAdView unifiedNativeAdView = (UnifiedNativeAdView) inflater.inflate(
                    admobNativeLayoutId, null);
                bindNativeAdView(unifiedNativeAd, unifiedNativeAdView);
                // Any previous ad view is removed first, so the container never holds more than
                // one AdMob native view.
                admobNativeContainer.removeAllViews();
                admobNativeContainer.addView(unifiedNativeAdView);
                admobNativeContainer.setVisibility(View.VISIBLE);
                result = true;
            } catch (Throwable e) {
               e.printStackTrace();
            }
        }
        return result;

    }

    /**
     * Binds assets into the inflated view and registers each asset view before setNativeAd, which
     * must come last. The title view is required: its code has no try, so a missing title throws
     * up to showAdmobNative. Body, icon and button each sit in their own try and may be absent.
     */
    private void bindNativeAdView(UnifiedNativeAd nativeAd, UnifiedNativeAdView unifiedNativeAdView) {


        // The media view is set up only when videoEnabled is true; otherwise no media view is
        // registered at all.
        if (videoEnabled) {
            VideoController vc = nativeAd.getVideoController();
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
            // Set the media view.
            try {
                MediaView mediaView = (MediaView) unifiedNativeAdView.findViewById(R.id.ad_media);
                unifiedNativeAdView.setMediaView(mediaView);
                if (mediaView != null) {
                    mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View parent, View child) {
                            // Makes image children added by the SDK keep their aspect ratio inside
                            // the sized media view.
                            if (child instanceof ImageView) {
                                ((ImageView) child).setAdjustViewBounds(true);
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View parent, View child) {
                        }
                    });

                    // The video aspect ratio is 0 when there is no video, and then the first
                    // image's bitmap supplies width divided by height. A non-bitmap drawable
                    // leaves the ratio at 0, and the height is left unchanged.
                    float ratio = vc.getAspectRatio();
                    if (ratio == 0f) {
                        List<com.google.android.gms.ads.formats.NativeAd.Image> images = nativeAd.getImages();
                        if (images.size() > 0) {
                            Drawable drawable = images.get(0).getDrawable();
                            if (drawable != null && (drawable instanceof BitmapDrawable)) {
                                Bitmap b = ((BitmapDrawable) drawable).getBitmap();
                                ratio = b.getWidth() / (float) b.getHeight();
                            }
                        }
                    }
                    if (ratio > 0f) {
                        // Example: with screenWidth 1080, mediaPadding 40 and ratio 1.91, maxW is
                        // 1040 and the height is 544. With ratio 1.0 the height would be 1040,
                        // clamped to maxMediaHeight, for example 640.
                        int maxW = mediaHeightOverride > 0 ? mediaHeightOverride : (screenWidth - mediaPadding);
                        int height = (int) (maxW / ratio);
                        if (height > maxMediaHeight) {
                            height = maxMediaHeight;
                        }
                        mediaView.getLayoutParams().height = height;
                        mediaView.setLayoutParams(mediaView.getLayoutParams());
                    }
                }
            } catch (Exception e) {

            }
        }

        TextView txtTitle = (TextView) unifiedNativeAdView.findViewById(R.id.txt_ads_banner_title);
        if (titleTextColor != null) {
            txtTitle.setTextColor(titleTextColor);
        }
        txtTitle.setText(nativeAd.getHeadline());
        unifiedNativeAdView.setHeadlineView(txtTitle);

        try {
            TextView txtDesc = (TextView) unifiedNativeAdView.findViewById(R.id.txt_ads_banner_des);
            txtDesc.setText(nativeAd.getBody());
            if (bodyTextColor != null) {
                txtDesc.setTextColor(bodyTextColor);
            }
            unifiedNativeAdView.setBodyView(txtDesc);
        } catch (Exception e) {
        }
        try {
            ImageView imgLogo = (ImageView) unifiedNativeAdView.findViewById(R.id.img_ads_banner_logo);
            // A missing icon hides the icon view instead of leaving an empty placeholder, but the
            // view is still registered as the icon view.
            if (nativeAd.getIcon() == null) {
                imgLogo.setVisibility(View.GONE);
            } else {
                imgLogo.setImageDrawable(nativeAd.getIcon().getDrawable());
                imgLogo.setVisibility(View.VISIBLE);
            }
            unifiedNativeAdView.setIconView(imgLogo);
        } catch (Exception e) {
        }
        try {
            Button btnInstall = (Button) unifiedNativeAdView.findViewById(R.id.btn_ads_banner);
            btnInstall.setText(nativeAd.getCallToAction());
            if (ctaTextColor != null) {
                btnInstall.setTextColor(ctaTextColor);
            }
            if (ctaBackgroundColor != null) {
                btnInstall.setBackgroundColor(ctaBackgroundColor);
            }
            unifiedNativeAdView.setCallToActionView(btnInstall);
        } catch (Exception e){}
        // Replaces the flash target on every bind, so the animation always follows the most
        // recently bound AdMob layout.
        flashView = (FlashView) unifiedNativeAdView.findViewById(R.id.flash_view);

        if (closeButtonEnabled) {
            setupCloseButton(unifiedNativeAdView);
        }

        unifiedNativeAdView.setNativeAd(nativeAd);
    }

    /**
     * Sets maxMediaHeight only while it is 0 or less, so a value preset before initAd is kept and
     * the screen size is then never read. Example: with a screen height of 1920 and heightDivisor
     * 3.0 the limit is 640; with a divisor of 2.5 it is 768.
     */
    private void updateScreenSize() {
        int maxHeight = maxMediaHeight;
        try {
            if (maxHeight <= 0) {
                DisplayMetrics metrics = context.getResources().getDisplayMetrics();
                screenWidth = metrics.widthPixels;
                screenHeight = metrics.heightPixels;

                if (heightDivisor > 0f) {
                    maxHeight = (int) (screenHeight / heightDivisor);
                } else {
                    maxHeight = screenHeight / 3;
                }
                maxMediaHeight = maxHeight;
            }
        } catch (Exception e){}
    }

    /**
     * Upper bound in pixels for the AdMob media view height; it is filled by updateScreenSize.
     */
    int maxMediaHeight = 0;

    /**
     * Gives the close button, if the layout has one, a square size of closeButtonSize dp and sends
     * clicks to onClosedClick. The new params carry no gravity or margins from the layout.
     */
    private void setupCloseButton(View adView) {
        View closeButton = adView.findViewById(R.id.btn_ad_close);
        if (closeButton != null) {
            FrameLayout.LayoutParams lpCloseButton = new FrameLayout.LayoutParams(DensityUtil.dp2Px(closeButtonSize), DensityUtil.dp2Px(closeButtonSize));
            closeButton.setLayoutParams(lpCloseButton);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (callback != null) {
                        callback.onClosedClick();
                    }
                }
            });
        }
    }

    /**
     * Both the AdMob open and MoPub click paths call this; a null application makes it a no-op.
     */
    public static void logNewUserAction(ApplicationEx applicationEx) {
        if(applicationEx != null) {
            NewUserRecorder.pendAction(applicationEx, 61);
            applicationEx.postLeaveAdClick();
        }
    }

    public void setCallback(AdCallback callback) {
        this.callback = callback;
    }

    /**
     * Replaces any earlier MoPubNative loader, destroying it first, so only the newest request can
     * deliver to the shared listeners.
     */
    private void loadMopubNative(String adId) {
        initMopubListeners();
        if (mopubNative != null) {
            mopubNative.destroy();
        }
        mopubNative = new MoPubNative(context.getApplicationContext(), adId,mopubNetworkListener);

        // The binder maps the MoPub renderer onto the same view ids that onNativeLoad fills by
        // hand.
        ViewBinder viewBinder = new ViewBinder.Builder(mopubNativeLayoutId)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_ad_calltoaction)
                .build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(
                viewBinder);

        mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        //Lets load to ads now
        mopubNative.makeRequest();
    }

    /**
     * Creates each listener only when it is missing. They read priorityIndex, mopubIndex and the
     * containers at callback time, so they always see the current state.
     */
    private void initMopubListeners() {
        if(mopubEventListener ==null) {
            mopubEventListener = new NativeAd.MoPubNativeEventListener() {
                @Override
                public void onImpression(View view) {
                    if(callback!=null){
                        callback.onMpImpressed();
                    }
                }

                @Override
                public void onClick(View view) {
                    logNewUserAction(ApplicationEx.getInstance());
                    if(callback!=null){
                        callback.onMpClicked();
                    }
                }
            };
        }

        if(mopubNetworkListener ==null){
            mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {
                @Override
                public void onNativeLoad(final NativeAd nativeAd) {
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                            Context.LAYOUT_INFLATER_SERVICE);
                    // The container comes from hostView at load time; if it is missing, nothing is
                    // shown and onMpLoaded is not reported.
                    mopubContainer = (FrameLayout) hostView.findViewById(mopubLayoutId);
                    if (inflater != null && mopubContainer != null) {
                        mopubContainer.removeAllViews();

                        // Inflated with the container as parent but not attached, so the root gets
                        // FrameLayout layout params before addView.
                        mopubNativeView = (ViewGroup) inflater.inflate(
                                mopubNativeLayoutId, mopubContainer, false);

                        nativeAd.setMoPubNativeEventListener(mopubEventListener);
                        BaseNativeAd baseAd = nativeAd.getBaseNativeAd();
                        // Static ads have their text and images filled here and prepare is called
                        // on the container for impression and click tracking; other ad types are
                        // only attached.
                        if (baseAd instanceof StaticNativeAd) {
                            StaticNativeAd staticNativeAd = (StaticNativeAd) baseAd;
                            String title = staticNativeAd.getTitle();
                            String callToAction = staticNativeAd.getCallToAction();
                            staticNativeAd.getClickDestinationUrl();
                            String iconUrl = staticNativeAd.getIconImageUrl();
                            String mainImageUrl = staticNativeAd.getMainImageUrl();
                            String text = staticNativeAd.getText();
                            TextView textView = (TextView) mopubNativeView.findViewById(R.id.native_ad_text);
                            TextView titleView = (TextView) mopubNativeView.findViewById(R.id.native_ad_title);
                            Button callToActionButton = (Button) mopubNativeView.findViewById(
                                    R.id.native_ad_calltoaction);
                            ImageView iconView = (ImageView) mopubNativeView.findViewById(
                                    R.id.native_ad_icon_image);
                            ImageView mainImageView = (ImageView) mopubNativeView.findViewById(
                                    R.id.native_ad_main_image);
                            if (textView != null) {
                                textView.setText(text);
                            }
                            if (titleView != null) {
                                titleView.setText(title);
                            }
                            if (callToActionButton != null) {
                                callToActionButton.setText(callToAction);
                            }

                            if (iconView != null) {
                                // NativeImageHelper loads both images from their URLs into the
                                // views.
                                NativeImageHelper.loadImageView(iconUrl, iconView);
                            }
                            if (mainImageView != null) {
                                NativeImageHelper.loadImageView(mainImageUrl, mainImageView);
                            }

                            // prepare
                            mopubContainer.removeAllViews();
                            mopubContainer.addView(mopubNativeView);
                            staticNativeAd.prepare(mopubContainer);
                            mopubContainer.setVisibility(View.VISIBLE);
                        } else {
                            mopubContainer.removeAllViews();
                            mopubContainer.addView(mopubNativeView);
                            mopubContainer.setVisibility(View.VISIBLE);
                        }

                        if (closeButtonEnabled) {
                            setupCloseButton(mopubNativeView);
                        }
                        if(callback!=null){
                            callback.onMpLoaded();
                        }

                        if (placeholderLayout != null) {
                            placeholderLayout.setVisibility(View.GONE);
                        }
                        if (admobNativeContainer != null) {
                            admobNativeContainer.setVisibility(View.GONE);
                        }

                        if (mopubBannerContainer != null) {
                            mopubBannerContainer.setVisibility(View.GONE);
                        }
                        if (admobBannerContainer != null) {
                            admobBannerContainer.setVisibility(View.GONE);
                        }

                    }

                }

                @Override
                public void onNativeFail(NativeErrorCode errorCode) {
                    // Same guard as the AdMob paths: only a failure for the current MoPub
                    // position, reported once per refresh, moves the walk on.
                    if (priorityIndex == mopubIndex && !mopubFailed) {
                        mopubFailed = true;
                        loadAdAtIndex(++priorityIndex);
                        if(callback!=null){
                            callback.onMpFailed(errorCode.toString());
                        }
                    }
                }
            };
        }
    }

    /**
     * The container is looked up once and then cached. The MoPubView is created only when none is
     * held, and its auto-refresh setting comes from ServerConfig.
     */
    private void loadMopubBanner(String adKey) {
        if (mopubBannerContainer == null) {
            mopubBannerContainer = (FrameLayout) hostView.findViewById(
                    mopubBannerLayoutId);
        }
        if (mopubBannerView == null) {
            mopubBannerView = new MoPubView(context);
            mopubBannerView.setBannerAdListener(new MopubBannerListener());
            mopubBannerView.setAutorefreshEnabled(ServerConfig.enableMpbAutoRefresh(context));
        }
        // Setting the unit id on each call lets a reused banner view switch to the id returned by
        // TestManager.
        mopubBannerView.setAdUnitId(adKey);
        MoPubView adWrapper = mopubBannerView;
        adWrapper.loadAd();

    }

    /**
     * Uses AdmobNativeManager with the last id from getNextAdmobId as its default id. Its failure
     * and success callbacks follow the same priority guard and container switching as loadAdmobAd.
     * A throw while setting up moves the walk on at once.
     */
    private void loadAdmobNative() {
        try {
            AdmobNativeManager admobNativeLoadManager = new AdmobNativeManager(
                    new AdmobNativeManager.NativeIdProvider() {
                        @Override
                        public String getDefaultAdmobId() {
                            List<String> ids = getNextAdmobId(context);
                            int size;
                            if (ids != null) {
                                size = ids.size();
                            } else {
                                size = 0;
                            }
                            // the last configured id is the default one
                            if (size > 0) {
                                // An empty or null id list gives null; what the manager does then
                                // is up to AdmobNativeManager.
                                return ids.get(size - 1);
                            }
                            return null;
                        }
                    });
            admobNativeLoadManager.context = context;
            admobNativeLoadManager.adType = placementKey;
            admobNativeLoadManager.adChoicesPlacement = adChoicesPlacement;
            admobNativeLoadManager.imageOrientation = imageOrientation;
            admobNativeLoadManager.setAdmobNativeLoadManagerCallback(
                    new AdmobNativeManager.NativeListener() {
                @Override
                public void onAdmobFailed(int errorCode) {
                    // The context check comes first here, so a failure reported after the Activity
                    // finishes never advances the walk.
                    if (isContextAlive() && (priorityIndex == ecpmIndex && !admobEcpmFailed
                            || priorityIndex == admobIndex && !admobFailed || priorityIndex == adxIndex && !adxFailed)) {
                        if (priorityIndex == ecpmIndex) {
                            admobEcpmFailed = true;
                        } else if (priorityIndex == admobIndex) {
                            admobFailed = true;
                        } else if (priorityIndex == adxIndex) {
                            adxFailed = true;
                        }
                        // The failure is reported before the next entry starts, the opposite order
                        // to loadAdmobAd.
                        if(callback!=null){
                            callback.onAdmobFailed(errorCode);
                        }
                        loadAdAtIndex(++priorityIndex);
                    }
                }

                @Override
                public void onAdmobLoaded(AdKeyInfo adKeyInfo, UnifiedNativeAd nativeAd) {
                    // onAdmobLoaded is reported only when showAdmobNative actually placed the ad;
                    // a failed bind stays silent and does not advance the walk.
                    if (nativeAd != null && isContextAlive() && showAdmobNative(nativeAd)) {
                        if (admobNativeContainer != null
                                && admobNativeContainer.getVisibility() == View.VISIBLE) {
                            if (placeholderLayout != null) {
                                placeholderLayout.setVisibility(View.GONE);
                            }
                            if (mopubContainer != null) {
                                mopubContainer.setVisibility(View.GONE);
                            }
                            if (mopubBannerContainer != null) {
                                mopubBannerContainer.setVisibility(View.GONE);
                            }
                            if (admobBannerContainer != null) {
                                admobBannerContainer.setVisibility(View.GONE);
                            }
                        }
                        showButtonFlashAnimation();
                        if(callback!=null){
                            callback.onAdmobLoaded(adKeyInfo, nativeAd);
                        }
                    }
                }

                @Override
                public void onAdmobOpened(AdKeyInfo adKeyInfo) {
                    if(callback!=null){
                        callback.onAdmobOpened(adKeyInfo);
                    }
                }
            });
            admobNativeLoadManager.refreshAd();
        } catch (Exception e) {
            loadAdAtIndex(++priorityIndex);
        }
    }

    /**
     * Shows a loaded MoPub banner in its container and hides the others. A failure moves the walk
     * on once per refresh.
     */
    class MopubBannerListener implements MoPubView.BannerAdListener {

        @Override
        public void onBannerLoaded(MoPubView mopubView) {
            mopubBannerContainer.setVisibility(View.VISIBLE);
            if (context != null) {
                mopubBannerContainer.removeAllViews();
                // Width MATCH_PARENT (-1) and height WRAP_CONTENT (-2), centred in the container.
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(-1, -2, Gravity.CENTER);
                mopubBannerContainer.addView(mopubView, lp);

                // Unless keepPreviousBanner is set, the loaded view becomes previousBannerView and
                // the next load builds a new MoPubView. An older different view is destroyed. With
                // the flag set, the same view keeps reloading in place.
                if (!keepPreviousBanner) {
                    if (previousBannerView != null && previousBannerView != mopubView) {
                        previousBannerView.destroy();
                    }
                    mopubBannerView = null;
                    previousBannerView = mopubView;
                }
            }
            if(callback!=null){
                callback.onMpBannerLoaded();
            }
            if (placeholderLayout != null) {
                placeholderLayout.setVisibility(View.GONE);
            }
            if (admobNativeContainer != null) {
                admobNativeContainer.setVisibility(View.GONE);
            }
            if (mopubContainer != null) {
                mopubContainer.setVisibility(View.GONE);
            }
            if (admobBannerContainer != null) {
                admobBannerContainer.setVisibility(View.GONE);
            }
        }

        @Override
        public void onBannerFailed(MoPubView mopubView, MoPubErrorCode mpErrorCode) {
            // Only a failure for the current banner position, reported once per refresh, moves the
            // walk on; other failures are ignored.
            if (priorityIndex == mopubBannerIndex && !mopubBannerFailed) {
                mopubBannerFailed = true;
                loadAdAtIndex(++priorityIndex);
                if(callback!=null){
                    callback.onMpBannerFailed(mpErrorCode.toString());
                }

            }
        }

        @Override
        public void onBannerClicked(MoPubView mopubView) {
            if(callback!=null){
                callback.onMpBannerClicked();
            }
        }

        @Override
        public void onBannerExpanded(MoPubView mopubView) {
        }

        @Override
        public void onBannerCollapsed(MoPubView mopubView) {
        }
    }

    /**
     * The banner manager always gets this fixed adId as its default id. The container is looked up
     * on each load, and a missing container skips to the next entry.
     */
    private void loadAdmobBanner(final String adId) {
        AdmobBannerManager admobBannerLoadManager = new AdmobBannerManager(
                new AdmobBannerManager.BannerIdProvider() {
                    @Override
                    public String getDefaultAdmobBannerId() {
                        return adId;
                    }
                });
        admobBannerLoadManager.adSize = bannerSize;
        admobBannerLoadManager.context = context;
        admobBannerLoadManager.adType = placementKey;
        admobBannerLoadManager.setAdmobNativeLoadManagerCallback(
                new AdmobBannerManager.BannerListener() {
            @Override
            public void onAdmobBannerLoaded(final AdView adView, AdKeyInfo adKeyInfo) {
                // A banner that loads after the context has gone is neither shown nor reported.
                if (isContextAlive()) {
                    admobBannerContainer = (FrameLayout) hostView.findViewById(
                            admobBannerLayoutId);
                    if (admobBannerContainer != null) {
                        admobBannerContainer.removeAllViews();
                        admobBannerContainer.addView(adView);
                        admobBannerContainer.setVisibility(View.VISIBLE);
                        if (placeholderLayout != null) {
                            placeholderLayout.setVisibility(View.GONE);
                        }
                        if (admobNativeContainer != null) {
                            admobNativeContainer.setVisibility(View.GONE);
                        }
                        if (mopubContainer != null) {
                            mopubContainer.setVisibility(View.GONE);
                        }
                        if (mopubBannerContainer != null) {
                            mopubBannerContainer.setVisibility(View.GONE);
                        }

                        if(callback!=null){
                            callback.onAdmobBannerLoaded(adKeyInfo,adView);
                        }
                    } else {

                        // This skip does not set admobBannerFailed, so a later failure report from
                        // the same request can still advance the walk.
                        loadAdAtIndex(++priorityIndex);
                    }
                }
            }

            @Override
            public void onAdmobBannerFailed(int errorCode) {
                // Same once-per-refresh guard as the other banner listener.
                if (priorityIndex == admobBannerIndex && !admobBannerFailed) {
                    admobBannerFailed = true;
                    loadAdAtIndex(++priorityIndex);
                    if(callback!=null){
                        callback.onAdmobBannerFaild(errorCode);
                    }

                }
            }

            @Override
            public void onAdmobBannerOpened(AdKeyInfo adKeyInfo) {
                if(callback!=null){
                    callback.onAdmobBannerOpened();
                }
            }

            @Override
            public void onAdClosed() {
                // Clearing the stamp lets the next refresh request the AdMob banner again without
                // waiting for maxRetry.
                admobBannerRefreshTime = 0;
                if(callback!=null){
                    callback.onAdmobBannerClose();
                }
            }

        });
        admobBannerLoadManager.refreshAd();
    }
}
