package com.fentedex.netmaster.activity;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.event.EventNoAd;
import com.fentedex.netmaster.eventbus.message.EventNormalBoost;
import com.fentedex.netmaster.eventbus.message.EventNormalBoostResult;

import java.lang.ref.WeakReference;

import unnamed.AdConfigurator;
import unnamed.AdKeyInfo;
import unnamed.AppRunningUtils;
import unnamed.DensityUtil;
import de.greenrobot.event.EventBus;
import unnamed.NativeAdManager;
import unnamed.NewUserRecorder;
import unnamed.StickyEvent;
import unnamed.VipUtils;

/**
 * Shortcut overlay that plays a boost animation, then shows a result panel with a native ad. The
 * result appears only after both a 3500 ms timer and the boost answer have arrived.
 */
public class BoostShortcutsActivity extends BaseActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// NOT_TOUCH_MODAL passes touches outside this window to the windows behind it.
		// WATCH_OUTSIDE_TOUCH still reports those touches to this window.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
				WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH);
		setTheme(R.style.Shortcut);
		setContentView(R.layout.boost_shortcut_activity);
		findViews();
		initAd();
		// mAdManager stays null when the layout has no ad root, so every use outside onNewIntent
		// checks for null.
		if (mAdManager != null) {
			mAdManager.refreshAd();
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		resetAnimation();
		mHandler.removeCallbacksAndMessages(null);
		mAnimLayout.setScaleY(1f);
		mAnimLayout.setScaleX(1f);
		mResultLayout.setVisibility(View.INVISIBLE);
		mAnimLayout.setVisibility(View.VISIBLE);
		// Clearing isBoostStarted lets the next onResume run a fresh boost cycle for the new
		// intent.
		isBoostStarted = false;
		timerElapsed = false;
		boostPending = false;
		resultReady = false;
		if (!isAdLoaded) {
			mAdManager.refreshAd();
		}
	}

	private void findViews() {
		mRootLayout = findViewById(R.id.fl_root);
		mAnimLayout = findViewById(R.id.fl_boost_anim);
		mAnimImage = (ImageView) findViewById(R.id.iv_anim_blade);
		mResultLayout = findViewById(R.id.ll_result);
		mResultLayout.setVisibility(View.INVISIBLE);
		mTitle = (TextView) findViewById(R.id.tv_title);
		mContent = (TextView) findViewById(R.id.tv_content);
		mClose = (ImageView) findViewById(R.id.iv_close);
		// The posted runnable runs after layout, when initAd has already run, so the manager
		// exists and its width is measured. It replaces the 328 dp default, e.g. 1080 px wide
		// minus 84 px (28 dp at density 3) gives 996.
		mResultLayout.post(new Runnable() {

			@Override
			public void run() {
				if (mAdManager != null) {
					mAdManager.mediaHeightOverride = mResultLayout.getMeasuredWidth()
							- getResources().getDimensionPixelSize(R.dimen.dp28);
				}
			}
		});
	}

	private boolean isBoostStarted = false;
	private boolean timerElapsed = false;
	private boolean boostPending = false;
	private boolean resultReady = false;
	private final ActivityHandler mHandler = new ActivityHandler(this);
	private View mRootLayout;
	private View mAnimLayout;
	private View mResultLayout;
	private ImageView mAnimImage;
	private TextView mTitle;
	private TextView mContent;
	private ImageView mClose;

	@Override
	protected void onResume() {
		super.onResume();
		NewUserRecorder.pendAction(app, 21);
		// Posting waits until the view is attached. The isBoostStarted guard keeps a repeated
		// onResume from restarting the boost.
		mAnimImage.post(new Runnable() {

			@Override
			public void run() {
				startBoostAnimation();
			}
		});
		FlurryAgent.logEvent("ShortCut-AutoBoost");
	}

	@Override
	protected void onDestroy() {
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		if (mAdManager != null) {
			mAdManager.finitAd();
		}
		System.gc();
		super.onDestroy();
	}

	private void startBoostAnimation() {
		if (!isBoostStarted) {
			isBoostStarted = true;
			timerElapsed = false;
			requestBoost();
			rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.shortcut_rotate);
			rotateAnimation.setInterpolator(new AccelerateDecelerateInterpolator());
			try {
				mAnimImage.startAnimation(rotateAnimation);
			} catch (Exception e) {
			}
			// Minimum animation time. The result panel cannot appear before 3500 ms, even if the
			// answer comes sooner.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					timerElapsed = true;
					playResultAnimation();
				}
			}, 3500);
			// Fall back to an empty result if the boost has not answered in time.
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					// Checked at 8500 ms. A zero result goes to the "perfect" branch and lets
					// playResultAnimation proceed.
					if (boostPending) {
						timerElapsed = true;
						EventNormalBoostResult result = new EventNormalBoostResult(0, 0, 0);
						onEventMainThread(result);
					}
				}
			}, 5000 + 3500);
		}
	}

	/**
	 * Created on the main thread, so posted runnables run on the main looper. handleMessage is
	 * never used, only post calls.
	 */
	static class ActivityHandler extends Handler {
		private final WeakReference<BoostShortcutsActivity> activityRef;

		public ActivityHandler(BoostShortcutsActivity activity) {
			activityRef = new WeakReference<BoostShortcutsActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {

		}
	}

	/**
	 * Registers before posting the request so that a fast reply is not missed.
	 */
	private void requestBoost() {
		boostPending = true;
		resultReady = false;
		if (!EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().register(this);
		}
		StickyEvent.postRemote(new EventNormalBoost(), true);
	}

	/**
	 * Reached from EventBus and directly from the 8500 ms fallback. Unregistering makes only the
	 * first result count, so a late real answer after the fallback is never delivered.
	 */
	public void onEventMainThread(EventNormalBoostResult result) {
		if (result != null) {
			if (!boostPending) {
			}
			if (EventBus.getDefault().isRegistered(this)) {
				EventBus.getDefault().unregister(this);
			}
			resultReady = true;
			boostPending = false;
			// A positive percent shows the green figure and the detail line. Zero or less shows
			// the fixed "perfect" text.
			if (result.percent > 0) {
				String percent = AppRunningUtils.formatNumber(this, result.percent) + getString(R.string.percent);
				mTitle.setText(Html.fromHtml(getString(R.string.speed_boost_result_optimized) + "<font color=#80BC20>"
						+ percent + "</font>"));
				mContent.setText(getString(R.string.boost_describe2, String.valueOf(result.describeFirstArg),
						String.valueOf(result.describeSecondArg)));
				mContent.setVisibility(View.VISIBLE);
			} else {
				mTitle.setText(Html.fromHtml(getString(R.string.speed_boost_result_perfect)));
				mContent.setVisibility(View.GONE);
			}
			playResultAnimation();
		}
	}

	/**
	 * Called from both the timer and the result handler, and only the later of the two passes the
	 * check. Clearing resultReady makes the shrink run once per boost.
	 */
	private void playResultAnimation() {
		if (isBoostStarted && resultReady && timerElapsed) {
			resultReady = false;
			mAnimLayout
					.animate()
					.scaleX(0)
					.scaleY(0)
					.setDuration(500)
					.setInterpolator(new AccelerateInterpolator())
					.setListener(new Animator.AnimatorListener() {

						@Override
						public void onAnimationStart(Animator animation) {
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							// Once the spinner has shrunk, the result panel grows from zero after
							// a 400 ms delay over 600 ms.
							resetAnimation();
							mAnimLayout.setVisibility(View.GONE);
							mResultLayout.setVisibility(View.VISIBLE);
							mResultLayout.setScaleX(0);
							mResultLayout.setScaleY(0);
							mResultLayout.animate().scaleX(1).scaleY(1).setDuration(600)
									.setInterpolator(new DecelerateInterpolator()).setStartDelay(400).setListener(null)
									.start();

							// Close does nothing until an ad has loaded. Without an ad, the
							// delayed check below closes the screen 5000 ms later.
							mClose.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									if (isAdLoaded) {
										finish();
									}
								}
							});
							mHandler.postDelayed(new Runnable() {

								@Override
								public void run() {
									if (!isAdLoaded && !isFinishing()) {
										finish();
									}
								}
							}, 5000);
						}

						@Override
						public void onAnimationCancel(Animator animation) {
						}

						@Override
						public void onAnimationRepeat(Animator animation) {
						}
					}).start();
		}
	}

	/**
	 * Also safe before the rotation has started, and cancels pending property animations on both
	 * layouts.
	 */
	private void resetAnimation() {
		if (rotateAnimation != null) {
			rotateAnimation.cancel();
			mAnimImage.clearAnimation();
			rotateAnimation = null;
		}
		mAnimLayout.animate().cancel();
		mResultLayout.animate().cancel();
	}

	private Animation rotateAnimation;
	private NativeAdManager mAdManager;
	private boolean isAdLoaded = false;

	/**
	 * Ads are set up only if the layout has ll_ad_root. A loaded ad enables closing, and opening
	 * or clicking an ad finishes the screen.
	 */
	private void initAd() {
		View adRootLayout = findViewById(R.id.ll_ad_root);
		if (adRootLayout != null) {
			mAdManager = new NativeAdManager();
			mAdManager.context = this;
			mAdManager.videoEnabled = true;
			mAdManager.mediaHeightOverride = DensityUtil.dp2Px(328);
			AdConfigurator.setAdId(mAdManager, "NEWS", this);
			mAdManager.facebookLayoutId = R.layout.facebook_result_native_full_ads;
			mAdManager.admobNativeLayoutId = R.layout.admob_result_native_full_ads;
			mAdManager.mopubNativeLayoutId = R.layout.mopub_result_native_full_ads;
			mAdManager.hostView = adRootLayout;
			mAdManager.setCallback(new NativeAdManager.AdCallback() {
				@Override
				public void onAdmobLoaded(AdKeyInfo key, UnifiedNativeAd nativeAd) {
					showCloseButton();
				}

				@Override
				public void onAdmobOpened(AdKeyInfo key) {
					finishActivity();
				}

				@Override
				public void onAdmobOtherLoaded(String adUnitId, UnifiedNativeAd nativeAd) {
					showCloseButton();
				}

				@Override
				public void onAdmobOtherOpened(String adUnitId) {
					finishActivity();
				}

				@Override
				public void onMpLoaded() {
					showCloseButton();
				}

				@Override
				public void onMpClicked() {
					finishActivity();
				}

				@Override
				public void onMpBannerLoaded() {
					showCloseButton();
				}

				@Override
				public void onMpBannerClicked() {
					finishActivity();
				}
			});
			// Applies the VIP state before initAd, so the ad host is already hidden for users
			// without ads.
			applyVipState(VipUtils.getIsVip(this), false);
			mAdManager.initAd();
		}
	}

	/**
	 * Setting isAdLoaded enables the close button and stops the 5000 ms auto-finish.
	 */
	private void showCloseButton() {
		mClose.setVisibility(View.VISIBLE);
		isAdLoaded = true;
	}

	private void finishActivity() {
		if (!BoostShortcutsActivity.this.isFinishing()) {
			BoostShortcutsActivity.this.finish();
		}
	}

	/**
	 * Delivered only while registered on the bus, which is from requestBoost until the boost
	 * result arrives.
	 */
	public void onEventMainThread(EventNoAd event) {
		applyVipState(event.noAd, true);
	}

	private void applyVipState(boolean noAd, boolean needRegisterBus) {
		if (mAdManager != null) {
			mAdManager.setIsVip(noAd);
			if (noAd) {
				mAdManager.hostView.setVisibility(View.GONE);
			} else {
				mAdManager.hostView.setVisibility(View.VISIBLE);
			}
		}
	}
}
