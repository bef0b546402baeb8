/*
 * Runs a one-shot reveal sequence on a result screen. The content views are hidden and the hook
 * view animates, after the ad controller's animation when one is given. Then the first view slides
 * up and each following view fades in, one after another. One second after the last fade ends, the
 * activity's animEnabled is restored and onWaitAnimEnd is called. With three views this takes 700
 * + 400 + 400 + 1000 = 2500 ms after the hook animation ends.
 */
package unnamed;

import android.os.Handler;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.fentedex.netmaster.activity.SaveResultFullActivity;
import com.fentedex.netmaster.view.AnimHookView;

public class SaveResultAnimController implements AnimHookView.HookAnimListener {

	SaveResultFullActivity activity;

	private AnimHookView hookView;

	private Handler handler = new Handler();

	private boolean waitAnimStarted = false;
	public boolean animRunning = false;

	private View views[];
	private int viewCount;

	int animIndex = 0;

	private AllBarResultView adController;

	/**
	 * Chained listener: each end reveals views[animIndex], advances the index and starts a 400 ms
	 * fade on the next view.
	 */
	Animation.AnimationListener fadeInListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			views[animIndex].setVisibility(View.VISIBLE);
			animIndex++;

			if (animIndex < viewCount) {
				Animation anim = new AlphaAnimation(0.0f, 1.0f);
				anim.setDuration(400);
				anim.setAnimationListener(fadeInListener);
				views[animIndex].startAnimation(anim);
			} else {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						notifyWaitAnimEnd();
					}
				}, 1000);
			}
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * The activity's animation flag stays off until notifyWaitAnimEnd restores it.
	 */
	public SaveResultAnimController(SaveResultFullActivity activity,
									AnimHookView hookView, View views[], AllBarResultView adController) {
		this.activity = activity;
		activity.animEnabled = false;
		this.hookView = hookView;
		this.hookView.setAnimHookListener(this);
		this.views = views;
		this.viewCount = views != null ? views.length : 0;

		this.adController = adController;
	}

	public void startWaitAnim() {
		// The guard makes repeat calls do nothing.
		if (!waitAnimStarted) {
			animRunning = true;
			waitAnimStarted = true;
			for (int i = 0; i < viewCount; i++) {
				views[i].setVisibility(View.INVISIBLE);
			}

			hookView.readyAnim();
			if (adController == null) {
				hookView.startAnimation();
			} else {
				adController.setAnimEndListener(new AnimHookView.HookAnimListener() {

					@Override
					public void onHookAnimEnd() {
						hookView.startAnimation();
					}
				});
				adController.startAdAnimation();
			}
		}
	}

	private void notifyWaitAnimEnd() {

		if (activity != null) {
			this.activity.animEnabled = true; // restore ability
			animRunning = false;
			// onWaitAnimEnd is skipped while the activity is finishing, though both flags are
			// still reset.
			if (!activity.isFinishing()) {
				activity.onWaitAnimEnd();
			}
		}

	}

	@Override
	public void onHookAnimEnd() {
		if (viewCount > 0) {
			// Slides the first view into place from one view height below.
			Animation anim = new TranslateAnimation(0.0f, 0.0f,
					views[0].getHeight(), 0);
			anim.setDuration(700);

			animIndex = 0;
			anim.setAnimationListener(fadeInListener);

			views[0].startAnimation(anim);
		} else {
			notifyWaitAnimEnd();
		}
	}
}
