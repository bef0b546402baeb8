/*
 * Activity that appears over the lock screen, kills the listed apps with an icon animation, then
 * shows a boost result with a native ad below it. On the first window focus it reads a
 * package-to-value map from the "speed_boost_data" extra, kills each app, adds up a boost
 * percentage and animates up to three icons. It then shows BoostResultView2. The ad loads in
 * parallel from onCreate. The ad animation starts from whichever finishes last, the icon animation
 * or the ad load, with animationDone and admobLoaded as the handshake. Turning the screen off
 * finishes the activity. While the device is locked, startActivity reroutes intents that open an
 * ad through DismissKeyguardActivity, and onDestroy starts that activity itself unless this
 * rerouting already did.
 */
package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.view.ActionBar;

import java.util.HashMap;
import java.util.Map;

import unnamed.KeyguardHelper;
import unnamed.AppIconLoader;
import unnamed.AppRunningUtils;
import unnamed.BoostResultView2;
import unnamed.NativeAdManager;
import unnamed.AdConfigurator;
import unnamed.VipUtils;
import unnamed.AdKeyInfo;
import unnamed.AppUtils;

public class ScreenLockBoostActivity extends BaseActivity {

    private View rootView;
    private View saveResultView;
    private View adContainer;
    private View adView;
    private View scrollRoot;
    private View contentView;
    private View contentsWhite;
    private BoostResultView2 resultView;
    private View admobAdView;
    private NativeAdManager nativeAdHelper;
    /**
     * Set by adjustScrollHeight and later read by prepareAdAnim as the base height of the scroll
     * container.
     */
    public int contentHeight;
    private int resultHeadHeight;
    /**
     * Set to 0 in adjustScrollHeight and never changed in this class, so it contributes nothing to
     * the height arithmetic.
     */
    private int scrollOffset;
    private HashMap<String, Long> bootData;
    /**
     * bootRunning and animationDone together make sure the icon animation starts only once, even
     * though window focus changes arrive many times.
     */
    private boolean bootRunning = false;
    private boolean animationDone = false;
    private boolean admobLoaded = false;
    private boolean finishedByScreenOff = false;
    private int boostPercent;
    boolean boostStarted = false;
    private ActionBar actionBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These two window flags let the activity show on top of the keyguard and request that the
        // keyguard be dismissed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_screen_lock_boost);

        initViews();
        // Also calls initAd, so the ad starts loading during onCreate, before the boost animation
        // has begun.
        registerScreenOffReceiver();
        initBackClick();
    }

    private void initViews() {
        rootView = findViewById(R.id.root);
        saveResultView = findViewById(R.id.save_result);
        adContainer = findViewById(R.id.ll_ad_container);
        adView = findViewById(R.id.ll_adview);
        scrollRoot = findViewById(R.id.ll_scroll_root);
        contentView = findViewById(R.id.ll_content_view);
        contentsWhite = findViewById(R.id.v_contents_white);
        actionBar = (ActionBar) findViewById(R.id.actionbar);
    }

    private void registerScreenOffReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        // Integer.MAX_VALUE asks for the highest priority for this screen-off receiver.
        filter.setPriority(Integer.MAX_VALUE);
        registerReceiver(screenOffReceiver, filter);

        initAd();
    }

    private void initBackClick() {
        actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }


    /**
     * Finishes the activity as soon as the screen turns off; any exception thrown by finish is
     * swallowed.
     */
    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, final Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                try {
                    finishedByScreenOff = true;
                    finish();
                } catch (Exception e) {
                }
            }
        }
    };


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // If reading the extra throws, for example on a failed cast, bootRunning is reset so a
        // later focus change tries again. With a null or empty map, nothing animates and
        // bootRunning stays true, so no retry happens.
        if (!animationDone && !bootRunning) {
            try {
                bootRunning = true;
                bootData = (HashMap<String, Long>) getIntent().getSerializableExtra("speed_boost_data");
                startBoostAnimation();
            } catch (Exception e) {
                bootRunning = false;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Asks the ad manager to refresh its ad each time the activity comes back to the
        // foreground.
        if (nativeAdHelper != null)
            nativeAdHelper.refreshAd();
    }

    @Override
    protected void onDestroy() {
        try {
            // In every other case, including back presses and screen-off, DismissKeyguardActivity
            // is started from here. Exceptions are swallowed, and the receiver is set to null
            // after unregistering so it is never unregistered twice.
            if (!lockScreenBypassed) {// 如果不是因为打开广告关闭的页面
                DismissKeyguardActivity.startItself(ScreenLockBoostActivity.this);
            }
            if (screenOffReceiver != null) {
                unregisterReceiver(screenOffReceiver);
                screenOffReceiver = null;
            }
        } catch (Exception e) {
        }

        if (nativeAdHelper != null) {
            // Releases the ad manager before the activity is destroyed.
            nativeAdHelper.finitAd();
        }
        super.onDestroy();
    }


    private boolean lockScreenBypassed;

    /**
     * While the keyguard is locked, an intent recognised as an AdMob or Facebook ad opening is
     * stored on app through setLockIntent. DismissKeyguardActivity is launched in its place and
     * this activity finishes. Both branches do exactly the same thing.
     */
    @Override
    public void startActivity(Intent intent) {
        if (KeyguardHelper.isKeyguardLocked(this)) {
            if (isAdMobOpen(intent)) {
                lockScreenBypassed = true;
                if (app != null)
                    app.setLockIntent(intent);
                super.startActivity(new Intent(this, DismissKeyguardActivity.class));
                finish();
            } else if (isAdFBOpen(intent)) {
                lockScreenBypassed = true;
                if (app != null)
                    app.setLockIntent(intent);
                super.startActivity(new Intent(this, DismissKeyguardActivity.class));
                finish();
            } else {
                super.startActivity(intent);
            }
        } else
            super.startActivity(intent);
    }

    private void startBoostAnimation() {
        if (bootData != null && bootData.size() > 0) {
            final View imgSourceView = findViewById(R.id.rl_img_source);
            final ImageView imgBitOne = (ImageView) findViewById(R.id.iv_bit_one);
            final ImageView imgBitTwo = (ImageView) findViewById(R.id.iv_bit_two);
            final ImageView imgBitThree = (ImageView) findViewById(R.id.iv_bit_three);
            final ImageView[] bitViews = new ImageView[]{imgBitOne, imgBitTwo, imgBitThree};
            int i = 0;
            // HashMap iteration order is unspecified, so which three icons get shown is arbitrary.
            // Every entry is still killed and added to boostPercent, not just the first three.
            for (final Map.Entry<String, Long> entry : bootData.entrySet()) {
                if (i < 3) {
                    AppIconLoader.setImage(entry.getKey(), getPackageManager(), bitViews[i]);
                }
                boostPercent += AppRunningUtils.getBoostPercent(entry.getValue());
                AppUtils.killApp(ApplicationEx.getInstance(), entry.getKey());
                i++;
            }
            // count is the total number of entries, which the evaluator uses to skip the first
            // phase when there is only one app.
            final int count = i;
            // A single object value with a custom evaluator turns this animator into a per-frame
            // callback over 1000 ms of linear progress. The evaluator sets view properties
            // directly, and the value it returns is ignored.
            ValueAnimator animator = new ValueAnimator();
            animator.setDuration(1000);
            animator.setObjectValues("");
            animator.setInterpolator(new LinearInterpolator());
            animator.setEvaluator(new TypeEvaluator<Object>() {
                @Override
                public Object evaluate(float progress, Object startValue, Object endValue) {
                    // Phase 1 covers the first 400 ms. Icons 0 and 1 rotate in opposite
                    // directions, up to 48° at progress 0.4 (0.4 × 120). They move sideways by up
                    // to 0.8 of icon 2's width and down by 0.4 of its height, measured from icon
                    // 2's position.
                    if (progress < 0.4) {
                        if (count == 1)
                            return null;

                        bitViews[0].setRotation(progress * 120);
                        bitViews[1].setRotation(-progress * 120);

                        bitViews[0].setX(bitViews[2].getX() + bitViews[2].getWidth() * progress * 2);
                        bitViews[1].setX(bitViews[2].getX() - bitViews[2].getWidth() * progress * 2);

                        bitViews[0].setY(bitViews[2].getY() + bitViews[2].getHeight() * progress);
                        bitViews[1].setY(bitViews[2].getY() + bitViews[2].getHeight() * progress);

                    } else if (progress < 0.6) {
                        // Phase 2 covers progress 0.4 to 0.6. Saturation falls from 1 to 0 ((0.6 −
                        // 0.4) × 5 = 1) and scale from 1 to 0.4. At progress 0.5, for example,
                        // saturation is 0.5 and scale is 0.7.
                        ColorMatrix matrix = new ColorMatrix();
                        matrix.setSaturation(1 - (progress - 0.4f) * 5);
                        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(matrix);
                        bitViews[0].setColorFilter(filter);
                        bitViews[1].setColorFilter(filter);
                        bitViews[2].setColorFilter(filter);

                        float scale = 1 - (progress - 0.4f) * 3;
                        bitViews[0].setScaleX(scale);
                        bitViews[0].setScaleY(scale);
                        bitViews[1].setScaleX(scale);
                        bitViews[1].setScaleY(scale);
                        bitViews[2].setScaleX(scale);
                        bitViews[2].setScaleY(scale);

                    } else {
                        // Phase 3 fades the icon group from alpha 1 to 0 at progress 1 (0.4 × 2.5
                        // = 1). It moves the group up 6 px on every frame, so the total distance
                        // depends on the frame rate.
                        imgSourceView.setAlpha(1 - (progress - 0.6f) * 2.5f);
                        imgSourceView.setY(imgSourceView.getY() - 6f);

                    }
                    return null;
                }
            });

            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Hides the icon area and marks the animation as done before showing the
                    // result, so that an ad loading later can start its own animation.
                    imgSourceView.setVisibility(View.GONE);

                    animationDone = true;
                    bootRunning = false;

                    showResultView();
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            animator.start();
        }

    }

    /**
     * boostStarted guards this block so the result view is built only once.
     */
    private void showResultView() {
        if (!boostStarted) {
            boostStarted = true;
            adjustScrollHeight();

            resultView = new BoostResultView2(this);
            resultView.enable();

            resultView.setContent(3, boostPercent);
            saveResultView.setVisibility(View.VISIBLE);

            // This is the second half of the handshake: if the ad loaded first, its animation
            // starts now; otherwise the ad callbacks start it.
            if (admobLoaded) {
                startAdAnimation();
            }
        }
    }

    private void initAd() {
        // The manager's fields must be set before initAd() runs. These are the "FUNCTION_OUT" ad
        // id, the full-size layouts, a media padding of twice dp14 and ll_adview as the host view.
        nativeAdHelper = new NativeAdManager();
        nativeAdHelper.context = this;
        nativeAdHelper.useFullAd = true;
        AdConfigurator.setAdId(nativeAdHelper, "FUNCTION_OUT", this);
        nativeAdHelper.facebookLayoutId = R.layout.facebook_result_native_full_ads;
        nativeAdHelper.admobNativeLayoutId = R.layout.admob_result_native_full_ads;
        nativeAdHelper.mediaPadding = getResources().getDimensionPixelSize(R.dimen.dp14) * 2;
        nativeAdHelper.hostView = findViewById(R.id.ll_adview);
        nativeAdHelper.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo ad, UnifiedNativeAd unifiedNativeAd) {
                admobLoaded = true;
                admobAdView = findViewById(R.id.layout_admob);
                if (animationDone) {
                    startAdAnimation();
                }
            }

            @Override
            public void onAdmobOpened(AdKeyInfo ad) {

            }

            @Override
            public void onAdmobOtherLoaded(String adKey, UnifiedNativeAd unifiedNativeAd) {
                admobLoaded = true;
                admobAdView = findViewById(R.id.layout_admob);
                if (animationDone) {
                    startAdAnimation();
                }
            }

            @Override
            public void onAdmobOtherOpened(String key) {

            }

            @Override
            public void onAdmobFailed(int errCode) {

            }
        });
        nativeAdHelper.initAd();
        // Applies the stored VIP state right away, so the ad host is hidden from the start for VIP
        // users.
        setVipState(VipUtils.getIsVip(this), false);
    }

    public View getAdLayout() {
        return adContainer;
    }

    public View getContentsWhite() {
        return contentsWhite;
    }

    /**
     * Posted so that it runs after layout, when the measured height of saveResultView is
     * available.
     */
    private void adjustScrollHeight() {
        scrollRoot.post(new Runnable() {
            @Override
            public void run() {
                if (resultView != null) {
                    resultHeadHeight = resultView.getResultHeadHeight();
                }
                scrollOffset = 0;

                // This local variable shadows the field, which is why the assignments below name
                // the field through ScreenLockBoostActivity.this.
                int contentHeight = saveResultView.getMeasuredHeight();
                int maxOffset = contentHeight - resultHeadHeight;

                // Because scrollOffset is 0, this branch runs only when the header is taller than
                // the content. Example: content 800 and header 1000 give maxOffset −200, so the
                // container height becomes 800 + 200 = 1000.
                if (scrollOffset > maxOffset)
                    ScreenLockBoostActivity.this.contentHeight = contentHeight + (scrollOffset - maxOffset);
                else
                    ScreenLockBoostActivity.this.contentHeight = contentHeight;

                scrollRoot.getLayoutParams().height = ScreenLockBoostActivity.this.contentHeight;
                scrollRoot.setLayoutParams(scrollRoot.getLayoutParams());
                scrollRoot.invalidate();
            }
        });
    }

    public void startAdAnimation() {
        // Requires both the result view and the ad view. It skips if the result view's ad
        // animation has already started or finished, so it runs only once even when called from
        // both paths.
        if (resultView != null && admobAdView != null && !resultView.adAnimStarted && !resultView.adAnimDone) {
            adView.setVisibility(View.VISIBLE);
            // Posted so that the ad view has been measured before its height is read.
            admobAdView.post(new Runnable() {
                @Override
                public void run() {
                    prepareAdAnim(resultView.adTopOffset);
                    resultView.startAdAnimation();
                }
            });
        }
    }

    /**
     * Grows the scroll container when the ad would extend past it. Example: contentHeight 1000,
     * header 300, baseHeight 200 and ad 1200 give extra = 1200 − (700 + 200) = 300, so the height
     * becomes 1300. With zero or negative extra, nothing changes.
     */
    public void prepareAdAnim(int baseHeight) {
        int adViewHeight = (admobAdView != null) ? admobAdView.getMeasuredHeight() : 0;
        int maxOffset = contentHeight - resultHeadHeight;
        int extraHeight = scrollOffset + adViewHeight - (maxOffset + baseHeight);
        if (extraHeight > 0) {
            scrollRoot.getLayoutParams().height = extraHeight + contentHeight;
            scrollRoot.setLayoutParams(scrollRoot.getLayoutParams());
            scrollRoot.invalidate();
        }
    }

    /**
     * Returns true if any extras key contains one of the two ad markers. An intent without extras
     * throws inside the try block, and that counts as false.
     */
    protected boolean isAdMobOpen(Intent postponedIntent) {
        if (postponedIntent != null) {
            try {
                for (String key : postponedIntent.getExtras().keySet()) {
                    if (!TextUtils.isEmpty(key) && (key.contains("shouldCallOnOverlayOpened") || key.contains("com.google.android.gms.ads")))
                        return true;
                }
            } catch (Exception e) {
            }
        }

        return false;
    }

    /**
     * Besides the Audience Network activity check, any intent with a non-empty action also
     * matches. So while the device is locked, an intent such as ACTION_VIEW also takes the
     * dismiss-keyguard route.
     */
    protected boolean isAdFBOpen(Intent postponedIntent) {
        if (postponedIntent != null) {
            try {
                ComponentName component = postponedIntent.getComponent();
                if ((component != null) && (component.getClassName().equals("com.facebook.ads.AudienceNetworkActivity")))
                    return true;
            } catch (Exception e) {
            }
            // Any intent with an action is treated as opened from an ad
            if (!TextUtils.isEmpty(postponedIntent.getAction()))
                return true;
        }
        return false;
    }

    /**
     * Takes the noAd value from an EventNoAd event and applies it as the VIP state.
     */
    public void onEventMainThread(EventNoAd event) {
        setVipState(event.noAd, true);
    }

    /**
     * Passes the VIP state to the ad manager and hides the ad host for VIP users or shows it
     * otherwise. showAnimation is not read here.
     */
    private void setVipState(boolean isVip, boolean showAnimation) {
        if (nativeAdHelper != null) {
            nativeAdHelper.setIsVip(isVip);
            if (isVip) {
                nativeAdHelper.hostView.setVisibility(View.GONE);
            } else {
                nativeAdHelper.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

}
