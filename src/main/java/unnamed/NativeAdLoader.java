/*
 * Loads one native ad by walking a per-placement priority list, requesting admob through
 * AdmobNativeManager for "admob" entries and MoPub through MoPubNative for "mopub" entries, then
 * binds the loaded ad into views the caller supplies. initAd sets ad ids, screen metrics and
 * priorityList and must precede loadAd. loadAd clears the previous ad and starts at index 0; a
 * failure callback advances currentIndex and calls loadAdAt again, while a success callback
 * records the ad, loadedTime and loadState (2 for admob, 4 for MoPub). showAd then picks the
 * binding path from loadState, and the listener hears each load, failure, click and show.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.mopub.nativeads.BaseNativeAd;
import com.mopub.nativeads.MoPubNative;
import com.mopub.nativeads.MoPubStaticNativeAdRenderer;
import com.mopub.nativeads.NativeAd;
import com.mopub.nativeads.NativeErrorCode;
import com.mopub.nativeads.NativeImageHelper;
import com.mopub.nativeads.StaticNativeAd;
import com.mopub.nativeads.ViewBinder;

import java.util.List;

/**
 * 封装admob、mopub原生广告
 */

public class NativeAdLoader extends BaseAdConfig {
    /**
     * Replaced by both loadAd and showAd; isActivityAlive and the MoPub request read whichever
     * context was set last.
     */
    private Context context;
    private View adView;
    private int adWidth;
    private int admobLayoutId;
    private boolean useVideoAspect;
    private List<String> priorityList;
    private int currentIndex;
    /**
     * 0 重置状态
     * 2 admob拉取完成
     * 4 mopub拉取完成
     */
    private int loadState = 0;
    /**
     * loadAdmob passes adFormat on as adChoicesPlacement and adCount as imageOrientation.
     */
    public int adFormat = 1, adCount = 2;
    public boolean featureEnabled = false;
    /**
     * Request times that loadAdAt uses to space out requests: a new admob request needs more than
     * loadCount ms since the last one, a MoPub request more than clickCount ms. initAd resets them
     * to 0.
     */
    private long lastInitTime = 0,
            lastAdmobRequestTime = 0, lastMopubRequestTime = 0;
    /**
     * admobFailed and mopubFailed let each failure callback advance the walk at most once per
     * attempt; loadAd resets them.
     */
    private Boolean admobFailed = false, admobTried = false, mopubFailed = false;
    /**
     * admobIndex and mopubIndex hold the priority entry that started the current request; a
     * failure callback acts only while currentIndex still equals it.
     */
    private int initialIndex = -1, admobIndex = -1, mopubIndex = -1;
    /**
     * Filled by initScreenSize; maxMediaHeight caps the admob media height in bindAdmobView.
     */
    int screenWidth, screenHeight, maxMediaHeight;
    /**
     * Container ids are looked up inside the view passed to showAd; horizontalPadding is
     * subtracted from the screen width when sizing admob media.
     */
    private int admobContainerId = R.id.layout_admob,
            nativeAdContainerId = R.id.nativeAdContainer, mopubContainerId = R.id.layout_mopub,
            horizontalPadding = 0;

    /**
     * 屏幕高度与最大媒体高度的比值，默认3
     */
    public int mediaHeightDivisor = 3;

    public NativeAdLoader() {
    }

    /**
     * True for one hour (3,600,000 ms) after the last successful load from either network; while
     * loadedTime is still 0 it is false.
     */
    public boolean isTimeValid() {
        return System.currentTimeMillis() - loadedTime < 3600 * 1000;
    }

    public boolean isLoading() {
        return loading;
    }

    private void clearLoading() {
        loading = false;
    }

    /**
     * Must run before loadAd, since loadAdAt reads priorityList and the ad ids set here. context
     * is stored before initScreenSize, which reads it.
     */
    public void initAd(Context context, String placement) {
        lastInitTime = 0;
        lastAdmobRequestTime = 0;
        lastMopubRequestTime = 0;
        this.context = context;
        AdConfigurator.setAdId(this, placement, context);
        initScreenSize();
        priorityList = PriorityListProvider.initInstance().getPriorityList(context.getApplicationContext(), placementKey);
    }

    /**
     * A VIP user gets no request and no callback, and loading is left as it was. Clearing the
     * stored ads makes isAdLoaded false until a success callback sets a new one.
     */
    public void loadAd(Context context, NativeAdListener listener) {
        boolean isVip = VipUtils.getIsVip(context);
        if (isVip)
            return;
        loading = true;
        this.context = context;
        this.listener = listener;
        currentIndex = 0;
        loadState = 0;
        admobAd = null;
        admobAdInfo = null;
        mopubAd = null;
        admobFailed = false;
        admobTried = false;
        mopubFailed = false;
        loadAdAt(currentIndex);
    }

    /**
     * Both the state and the matching ad must be present: loadState 2 needs admobAd, and 4 needs
     * mopubAd.
     */
    public boolean isAdLoaded() {
        if (loadState == 2) {
            return admobAd != null;
        }
        if (loadState == 4) {
            return mopubAd != null;
        }
        return false;
    }

    /**
     * The arguments are stored in fields because the helpers read them: useVideoAspect and
     * horizontalPadding in bindAdmobView, and mopubLayoutId here and in later MoPub requests.
     * Nothing is shown unless loadState is 2 or 4.
     */
    public void showAd(Activity activity, View adView, int width, int admobLayoutId, int mopubLayoutId, NativeAdListener listener, boolean useVideoAspect, int padding) {
        this.context = activity;
        this.adView = adView;
        this.adWidth = width;
        this.admobLayoutId = admobLayoutId;
        this.mopubLayoutId = mopubLayoutId;
        this.listener = listener;
        this.useVideoAspect = useVideoAspect;
        this.horizontalPadding = padding;
        if (loadState == 2) {
            admobContainer = (FrameLayout) adView.findViewById(admobContainerId);
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null || admobContainer == null)
                return;
            try {
                // The admob layout must have a UnifiedNativeAdView root; a wrong root or a missing
                // title view throws, the Throwable catch absorbs it, and onAdmobShow is then
                // skipped.
                UnifiedNativeAdView layout = (UnifiedNativeAdView) inflater.inflate(this.admobLayoutId, null);
                bindAdmobView(admobAd, layout);
                admobContainer.removeAllViews();
                admobContainer.addView(layout);
                if (this.listener != null)
                    this.listener.onAdmobShow(this);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        } else if (loadState == 4) {
            mopubContainer = (FrameLayout) adView.findViewById(mopubContainerId);
            LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            if (inflater == null || mopubContainer == null)
                return;
            // The container is passed as parent only for layout params; bindMopubView clears the
            // container and adds the view itself. This path has no catch.
            ViewGroup view = (ViewGroup) inflater.inflate(this.mopubLayoutId, mopubContainer, false);
            bindMopubView(mopubAd, view);
            if (this.listener != null)
                this.listener.onMpShow(this);
        }

    }

    /**
     * Shows only the admob container and hides the others; containers that are still null are
     * skipped, as in the sibling methods below.
     */
    public void showAdmobLayout() {
        if (admobContainer != null)
            admobContainer.setVisibility(View.VISIBLE);
        if (fbContainer != null)
            fbContainer.setVisibility(View.GONE);
        if (mopubContainer != null)
            mopubContainer.setVisibility(View.GONE);
    }

    public void showMopubLayout() {
        if (mopubContainer != null)
            mopubContainer.setVisibility(View.VISIBLE);
        if (fbContainer != null)
            fbContainer.setVisibility(View.GONE);
        if (admobContainer != null)
            admobContainer.setVisibility(View.GONE);
    }

    public void clearFbAds() {
        if (fbContainer != null)
            fbContainer.removeAllViews();
    }

    public void clearAdmobAds() {
        if (admobContainer != null)
            admobContainer.removeAllViews();
    }

    public void clearMopubAds() {
        if (mopubContainer != null)
            mopubContainer.removeAllViews();
    }

    /**
     * Advances by recursion, with each skip passing ++currentIndex. An entry whose network was
     * requested too recently neither loads nor advances: control falls through to clearLoading and
     * later entries are not tried. For example, with ["admob","mopub"], loadCount 60000 and an
     * admob request 10 s ago, the walk stops at entry 0 and MoPub is never asked. Running off the
     * end, or any exception, also ends in clearLoading.
     */
    private void loadAdAt(int index) {
        try {
            if (index < priorityList.size()) {
                // If get throws, this default matches neither network and the entry is skipped.
                String key = "facebook";
                try {
                    key = priorityList.get(index);
                } catch (Exception e) {
                }
                if ("admob".equalsIgnoreCase(key)) {
                    // Math.abs makes a clock set backwards also count as elapsed time, unlike the
                    // MoPub check below.
                    if (Math.abs(System.currentTimeMillis() - lastAdmobRequestTime) > loadCount) {
                        // Admob is skipped only when there is no defaultId and MagicManager
                        // reports the placement unusable.
                        if (TextUtils.isEmpty(defaultId) && !MagicManager.getInstance().isMagicUsable(placementKey)) {
                            loadAdAt(++currentIndex);
                            return;
                        }
                        admobIndex = index;
                        loadAdmob();
                        lastAdmobRequestTime = System.currentTimeMillis();
                        return;
                    }
                } else if ("mopub".equalsIgnoreCase(key)) {
                    // An empty backupAdId skips MoPub; otherwise backupAdId is the MoPub unit id
                    // requested.
                    if (TextUtils.isEmpty(backupAdId)) {
                        loadAdAt(++currentIndex);
                        return;
                    } else if (System.currentTimeMillis() - lastMopubRequestTime > clickCount) {
                        mopubIndex = index;
                        loadMopub(backupAdId);
                        lastMopubRequestTime = System.currentTimeMillis();
                        return;
                    }
                } else {
                    loadAdAt(++currentIndex);
                    return;
                }
            }
        } catch (Exception e) {
        }
        clearLoading();
    }

    private void loadAdmob() {
        try {
            // The id provider returns the last id of getNextAdmobId's list, or null when the list
            // is null or empty; for ["a","b","c"] it returns "c".
            AdmobNativeManager admobNativeManager = new AdmobNativeManager(new AdmobNativeManager.NativeIdProvider() {

                @Override
                public String getDefaultAdmobId() {
                    List<String> nativeAdmobIds = getNextAdmobId(context);
                    int count = nativeAdmobIds != null ? nativeAdmobIds.size() : 0;
                    return count > 0 ? nativeAdmobIds.get(count - 1) : null;
                }

            });
            admobNativeManager.context = this.context;
            admobNativeManager.adType = placementKey;
            admobNativeManager.adChoicesPlacement = adFormat;
            admobNativeManager.imageOrientation = adCount;
            admobNativeManager.setAdmobNativeLoadManagerCallback(new AdmobNativeManager.NativeListener() {
                @Override
                public void onAdmobFailed(int errorCode) {
                    // A failure is ignored once the context's activity is finishing, when
                    // currentIndex no longer equals admobIndex, or after the first failure. The
                    // walk advances before the listener hears the error.
                    if (isActivityAlive() && currentIndex == admobIndex && !admobFailed) {
                        admobFailed = true;
                        admobAd = null;
                        admobAdInfo = null;
                        loadAdAt(++currentIndex);
                        if (listener != null)
                            listener.onAdmobFailed(errorCode);
                    }
                }

                @Override
                public void onAdmobOpened(AdKeyInfo adInfo) {
                    NativeAdManager.logNewUserAction(ApplicationEx.getInstance());
                    if (listener != null)
                        listener.onAdmobOpened(adInfo);
                }

                @Override
                public void onAdmobLoaded(AdKeyInfo adInfo, UnifiedNativeAd unifiedNativeAd) {
                    // loading is cleared even when the ad is null; loadState and the stored ad
                    // then stay unchanged and no load callback fires.
                    clearLoading();
                    if (unifiedNativeAd != null) {
                        loadState = 2;
                        admobAd = unifiedNativeAd;
                        admobAdInfo = adInfo;
                        loadedTime = System.currentTimeMillis();
                        if (listener != null)
                            listener.onAdmobLoaded(adInfo, unifiedNativeAd);
                    }
                }
            });
            admobNativeManager.refreshAd();
        } catch (Exception e) {
            // A failure while building the request moves on to the next entry.
            loadAdAt(++currentIndex);
        }
    }


    /**
     * useVideoAspect decides whether the media view is registered and sized; without it, no media
     * view is set. The title view is required, while the body, icon and call-to-action views are
     * optional, each in its own try. setNativeAd runs last, after the asset views are registered.
     */
    private void bindAdmobView(UnifiedNativeAd adInfo, UnifiedNativeAdView adView) {
        if (useVideoAspect) {
            VideoController vc = adInfo.getVideoController();
            if (vc.hasVideoContent()) {
                vc.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
                    @Override
                    public void onVideoEnd() {
                        super.onVideoEnd();
                    }
                });
            }
            try {
                MediaView mediaView = (MediaView) adView.findViewById(R.id.ad_media);

                adView.setMediaView(mediaView);
                if (mediaView != null) {
                    mediaView.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
                        @Override
                        public void onChildViewAdded(View view, View view1) {
                            // Lets images that the MediaView adds keep their aspect ratio once the
                            // height is set below.
                            if (view1 instanceof ImageView) {
                                ImageView img = (ImageView) view1;
                                img.setAdjustViewBounds(true);
                            }
                        }

                        @Override
                        public void onChildViewRemoved(View view, View view1) {

                        }
                    });
                    // When the video controller reports 0, the first image's bitmap width over
                    // height is used instead.
                    float aspectRatio = vc.getAspectRatio();
                    if (aspectRatio == 0) {
                        List<com.google.android.gms.ads.formats.NativeAd.Image> images = adInfo.getImages();
                        if (images.size() > 0) {
                            Drawable drw = images.get(0).getDrawable();
                            if (drw != null && drw instanceof BitmapDrawable) {
                                Bitmap bp = ((BitmapDrawable) drw).getBitmap();
                                aspectRatio = (float) bp.getWidth() / (float) bp.getHeight();
                            }
                        }
                    }
                    // The height fills the padded screen width at the ratio, capped at
                    // maxMediaHeight: screen width 1080, padding 60 and ratio 1.5 give 680, and
                    // with screen height 1920 and divisor 3 the cap of 640 wins.
                    if (aspectRatio > 0) {
                        int mediaSuitHeight = (int) ((screenWidth - this.horizontalPadding) / aspectRatio);
                        if (mediaSuitHeight > maxMediaHeight) {
                            mediaSuitHeight = maxMediaHeight;
                        }
                        mediaView.getLayoutParams().height = mediaSuitHeight;
                        mediaView.setLayoutParams(mediaView.getLayoutParams());
                    }
                }
            } catch (Exception e) {
            }
        }
        TextView tvTitle = (TextView) adView.findViewById(R.id.txt_ads_banner_title);
        tvTitle.setText(adInfo.getHeadline());
        adView.setHeadlineView(tvTitle);
        try {
            TextView tvDesc = (TextView) adView.findViewById(R.id.txt_ads_banner_des);
            tvDesc.setText(adInfo.getBody());
            adView.setBodyView(tvDesc);
        } catch (Exception e) {
        }
        try {
            ImageView logoView = (ImageView) adView.findViewById(R.id.img_ads_banner_logo);
            if (adInfo.getIcon() == null)
                logoView.setVisibility(View.GONE);
            else {
                Drawable logoDraw = adInfo.getIcon().getDrawable();
                logoView.setImageDrawable(logoDraw);
                logoView.setVisibility(View.VISIBLE);
            }
            adView.setIconView(logoView);
        } catch (Exception e) {
        }
        try {
            Button actionBtn = (Button) adView.findViewById(R.id.btn_ads_banner);
            actionBtn.setText(adInfo.getCallToAction());
            adView.setCallToActionView(actionBtn);
        } catch (Exception e) {
        }
        adView.setNativeAd(adInfo);
    }

    /**
     * Runs only while maxMediaHeight is 0 or less, so the first successful call fixes the screen
     * size and later initAd calls keep it. A divisor of 0 or less falls back to 3, e.g. 1920 / 3 =
     * 640. An exception, such as a null context, leaves the values unchanged.
     */
    private void initScreenSize() {
        int height = maxMediaHeight;
        try {
            if (height <= 0) {
                DisplayMetrics dm = context.getResources().getDisplayMetrics();
                screenWidth = dm.widthPixels;
                screenHeight = dm.heightPixels;
                if (mediaHeightDivisor > 0) {
                    maxMediaHeight = screenHeight / mediaHeightDivisor;
                } else {
                    maxMediaHeight = screenHeight / 3;
                }
            }

        } catch (Exception ex) {
        }
    }

    /**
     * A non-Activity context counts as alive and a null one does not. It gates only admob failure
     * handling, so a failure after the activity finishes leaves the walk where it is.
     */
    private boolean isActivityAlive() {
        if (context != null) {
            if (context instanceof Activity) {
                return !((Activity) context).isFinishing();
            } else
                return true;
        }
        return false;
    }

    long loadedTime = 0;
    boolean loading = false;
    private LinearLayout fbContainer;
    /**
     * admobAd and admobAdInfo are set together on an admob load; loadAd and an admob failure clear
     * both.
     */
    public UnifiedNativeAd admobAd;
    public AdKeyInfo admobAdInfo;
    public int mopubLayoutId;
    /**
     * Set only by onNativeLoad and cleared by loadAd.
     */
    private NativeAd mopubAd;
    FrameLayout admobContainer;
    private FrameLayout mopubContainer;
    /**
     * Kept so the next loadMopub can destroy the previous request before starting another.
     */
    private MoPubNative mopubNative;
    private MoPubNative.MoPubNativeNetworkListener mopubNetworkListener;
    private NativeAd.MoPubNativeEventListener mopubEventListener;
    public NativeAdListener listener;

    /**
     * Fresh listeners are made for each request, so bindMopubView attaches the event listener of
     * the latest one. The ViewBinder takes mopubLayoutId as it stands at request time, and the
     * request uses the application context.
     */
    private void loadMopub(String mopubId) {
        if (mopubNative != null) {
            mopubNative.destroy();
            mopubNetworkListener = null;
            mopubEventListener = null;
        }
        initMopubListeners();
        mopubNative = new MoPubNative(context.getApplicationContext(), mopubId, mopubNetworkListener);
        ViewBinder viewBinder = new ViewBinder.Builder(mopubLayoutId)
                .mainImageId(R.id.native_ad_main_image)
                .iconImageId(R.id.native_ad_icon_image)
                .titleId(R.id.native_ad_title)
                .textId(R.id.native_ad_text)
                .callToActionId(R.id.native_ad_calltoaction)
                .build();
        MoPubStaticNativeAdRenderer moPubStaticNativeAdRenderer = new MoPubStaticNativeAdRenderer(viewBinder);
        mopubNative.registerAdRenderer(moPubStaticNativeAdRenderer);
        mopubNative.makeRequest();
    }

    private void initMopubListeners() {
        // Reports clicks to the listener; it is attached to an ad only when bindMopubView runs.
        mopubEventListener = new NativeAd.MoPubNativeEventListener() {
            @Override
            public void onImpression(View view) {
                Log.d("MoPub", "onImpression");
            }

            @Override
            public void onClick(View view) {
                Log.d("MoPub", "onClick");
                NativeAdManager.logNewUserAction(ApplicationEx.getInstance());
                if (listener != null)
                    listener.onMpClicked();
            }
        };
        mopubNetworkListener = new MoPubNative.MoPubNativeNetworkListener() {

            @Override
            public void onNativeLoad(NativeAd nativeAd) {
                // As with admob, loading is cleared even for a null ad, which leaves loadState and
                // mopubAd unchanged.
                clearLoading();
                if (nativeAd != null) {
                    loadState = 4;
                    mopubAd = nativeAd;
                    loadedTime = System.currentTimeMillis();
                    if (listener != null)
                        listener.onMpLoaded();
                }
            }

            @Override
            public void onNativeFail(NativeErrorCode errorCode) {
                // Uses the same once-per-attempt index guard as admob, but without the activity
                // check; the walk advances before onMpFailed is called.
                if (currentIndex == mopubIndex && !mopubFailed) {
                    mopubFailed = true;
                    loadAdAt(++currentIndex);
                    if (listener != null)
                        listener.onMpFailed(errorCode.toString());
                }
            }
        };
    }

    /**
     * mopubContainer must already be set, which showAd does before calling this. For a
     * StaticNativeAd, each view present in the layout gets its asset, images load by URL through
     * NativeImageHelper, and prepare registers the container with the ad; any other ad type is
     * added unfilled.
     */
    private void bindMopubView(NativeAd nativeAd, View view) {
        nativeAd.setMoPubNativeEventListener(mopubEventListener);
        BaseNativeAd baseAd = nativeAd.getBaseNativeAd();
        if (baseAd instanceof StaticNativeAd) {
            StaticNativeAd ad = (StaticNativeAd) baseAd;
            String title = ad.getTitle();
            String cta = ad.getCallToAction();
            ad.getClickDestinationUrl();
            String iconUrl = ad.getIconImageUrl();
            String imgUrl = ad.getMainImageUrl();
            String body = ad.getText();

            TextView textContent = (TextView) view.findViewById(R.id.native_ad_text);
            TextView titleView = (TextView) view.findViewById(R.id.native_ad_title);
            Button callToAction = (Button) view.findViewById(R.id.native_ad_calltoaction);
            ImageView iconImage = (ImageView) view.findViewById(R.id.native_ad_icon_image);
            ImageView mainImage = (ImageView) view.findViewById(R.id.native_ad_main_image);
            if (textContent != null) {
                textContent.setText(body);
            }
            if (titleView != null) {
                titleView.setText(title);
            }
            if (callToAction != null) {
                callToAction.setText(cta);
            }
            if (iconImage != null) {
                NativeImageHelper.loadImageView(iconUrl, iconImage);
            }
            if (mainImage != null) {
                NativeImageHelper.loadImageView(imgUrl, mainImage);
            }
            mopubContainer.removeAllViews();
            mopubContainer.addView(view);
            ad.prepare(mopubContainer);
        } else {
            mopubContainer.removeAllViews();
            mopubContainer.addView(view);
        }
    }

    /**
     * The default methods send both networks' load events to onAdLoaded and only admob failures to
     * onAdError; MoPub failures reach onMpFailed alone. An override of onAdmobLoaded, onMpLoaded
     * or onAdmobFailed that skips super stops that forwarding.
     */
    public static class NativeAdListener {
        /**
         * A listener that only wants to know that an ad of either network loaded, or that admob
         * failed, overrides onAdLoaded and onAdError instead.
         */
        public void onAdLoaded() {
        }

        public void onAdError(int i) {
        }

        public void onAdmobLoaded(AdKeyInfo adInfo, UnifiedNativeAd ad) {
            onAdLoaded();
        }

        public void onAdmobFailed(int i) {
            onAdError(i);
        }

        public void onAdmobOpened(AdKeyInfo adInfo) {
        }

        public void onAdmobShow(NativeAdLoader loader) {
        }

        public void onMpLoaded() {
            onAdLoaded();
        }

        public void onMpFailed(String errorCode) {
        }

        public void onMpClicked() {
        }

        public void onMpShow(NativeAdLoader loader) {
        }
    }
}
