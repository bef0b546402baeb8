/*
 * Runs the first guide screen. A shield image is recolored row by row on background threads, first
 * in one solid color and then in white, while a percent label counts from 0 to 100. A button then
 * fades and slides in; it opens the check-all flow marked as entered from the guide and closes
 * this page. Back goes to the main screen, and pressing home or receiving EventMainReady finishes
 * the page.
 */
package com.fentedex.netmaster.activity;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.SizeChangeLinearLayout;

import java.util.concurrent.Executors;

import unnamed.AppFunctionGuideManager;
import unnamed.EventMainReady;
import unnamed.FamilyNavigator;
import unnamed.NewUserRecorder;
import unnamed.StatusBarUtil;

public class GuideActivity extends BaseActivity implements View.OnClickListener {
    private TextView preparePercent;
    private TextView prepareText;
    private TextView speedText;
    private TextView speedButton;
    private View imgLayout;
    private ImageView rocketView;
    private SizeChangeLinearLayout sizeChangeLayout;

    /**
     * Replaced on every recolor step by a background thread, and set on rocketView by runnables
     * posted to the UI.
     */
    private Bitmap shieldBitmap;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_guide);
        StatusBarUtil.translucentStatusBar(this, true);
        FlurryAgent.logEvent("引导检测页面——展示");
        AppFunctionGuideManager.setIsShowNewbieGuideFirewallDialog(true);
        ApplicationEx.getInstance().setShowNewGuide(true);

        // Views must be found first, since startShieldAnimation hides them and starts background work
        // that touches them.
        findViews();
        startShieldAnimation();
        initSpeedButton();
        registerEvent(false);
    }

    @Override protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 4);
    }

    @Override protected void onDestroy() {
        unregisterEvent();
        super.onDestroy();
    }

    private void findViews() {
        imgLayout = findViewById(R.id.img_layout);
        preparePercent = (TextView) findViewById(R.id.prepare_percent);
        prepareText = (TextView) findViewById(R.id.prepare_text);
        speedText = (TextView) findViewById(R.id.speed_text);
        speedButton = (TextView) findViewById(R.id.speed_button);
        sizeChangeLayout = (SizeChangeLinearLayout) findViewById(R.id.size_change_layout);
        rocketView = (ImageView) findViewById(R.id.rocket_view);
    }

    private void startShieldAnimation() {
        // Both start invisible: the image area returns once the first recolor pass ends, and the
        // text fades in with the speed button.
        speedText.setAlpha(0);
        imgLayout.setAlpha(0);
        shieldBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.big_shield);
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override public void run() {
                try {
                    // 101 passes, with percent stepping from 1.0 down to 0.0, each repaint a band
                    // of about 1% of the rows, moving from the bottom row up, so by the end every
                    // opaque pixel has the new color.
                    for (int i = 0; i <= 100; i++) {
                        shieldBitmap = replaceBitmapColor(shieldBitmap, 0xFF1F6598, 1 - i / 100f);
                    }
                } catch (Exception e) {
                } finally {
                    // show the shield and start the progress whether or not recoloring succeeded
                    imgLayout.post(new Runnable() {
                        @Override public void run() {
                            rocketView.setImageBitmap(shieldBitmap);
                            imgLayout.setAlpha(1f);
                        }
                    });
                    // The white pass starts only after the first pass has ended or failed, so the
                    // two sweeps don't overlap.
                    startProgressAnimation();
                }
            }
        });
    }

    private void initSpeedButton() {
        speedButton.setVisibility(View.GONE);
        speedButton.setOnClickListener(this);
    }

    private void startProgressAnimation() {
        Executors.newCachedThreadPool().execute(new Runnable() {
            @Override public void run() {
                try {
                    final String percentFormat = getString(R.string.engine_percent);
                    // Same bottom-up sweep in white, but each step posts the bitmap and the
                    // percent, passed as a String, to the UI and sleeps 15ms, so the count takes
                    // about 1.5 seconds or more.
                    for (int i = 0; i <= 100; i++) {
                        shieldBitmap = replaceBitmapColor(shieldBitmap, 0xFFFFFFFF, 1 - i / 100f);
                        final int percent = i;
                        preparePercent.post(new Runnable() {
                            @Override public void run() {
                                rocketView.setImageBitmap(shieldBitmap);
                                preparePercent.setText(String.format(percentFormat, percent + ""));
                            }
                        });
                        Thread.sleep(15);
                    }
                    preparePercent.post(new Runnable() {
                        @Override public void run() {
                            prepareText.setText(R.string.engine_prepared);
                            showSpeedButton();
                        }
                    });
                } catch (Exception e) {
                    // A failure in the loop still marks the engine prepared and shows the button,
                    // so the user still gets a way forward.
                    preparePercent.post(new Runnable() {
                        @Override public void run() {
                            prepareText.setText(R.string.engine_prepared);
                            showSpeedButton();
                        }
                    });
                }
            }
        });
    }

    /**
     * Changes only non-transparent pixels of a mutable ARGB_4444 copy, so the outline is kept.
     * Rows run from (int)(height × percent − 1) down while above height × (percent − 0.01) − 2 and
     * not below 0: for height 200 and percent 0.5 that is rows 99, 98 and 97, while percent 0
     * starts at −1 and changes nothing. On any exception the input bitmap is returned.
     */
    public Bitmap replaceBitmapColor(Bitmap oldBitmap, int newColor, float percent) {
        try {
            Bitmap mBitmap = oldBitmap.copy(Bitmap.Config.ARGB_4444, true);
            int mBitmapWidth = mBitmap.getWidth();
            int mBitmapHeigth = mBitmap.getHeight();
            for (int i = (int) (mBitmapHeigth * percent - 1); i > mBitmapHeigth * (percent - 0.01f) - 2 && i >= 0; i--) {
                for (int j = 0; j < mBitmapWidth; j++) {
                    int color = mBitmap.getPixel(j, i);
                    if (color != Color.TRANSPARENT) {
                        mBitmap.setPixel(j, i, newColor);
                    }
                }
            }
            oldBitmap = mBitmap;
        } catch (Exception e) {
            // keep the original bitmap on failure
        }
        return oldBitmap;
    }

    private void showSpeedButton() {
        ValueAnimator animator = new ValueAnimator();
        // The single placeholder value makes the animator serve only as a per-frame hook through
        // its evaluator. Over 500ms, fraction 0→1 fades the text in and moves the button from y =
        // layout height up to y = 0; at 0.5 with a 400px layout, y = 200 and alpha = 0.5.
        animator.setObjectValues("");
        animator.setDuration(500);
        speedButton.setVisibility(View.VISIBLE);
        animator.setEvaluator(new TypeEvaluator() {
            @Override public Object evaluate(float fraction, Object startValue, Object endValue) {
                speedText.setAlpha(fraction);
                speedButton.setY((1 - fraction) * sizeChangeLayout.getHeight());
                return null;
            }
        });
        animator.start();
    }

    @Override public void onClick(View v) {
        switch (v.getId()) {
        case R.id.speed_button:
            Intent cleanIntent = FamilyNavigator.getCheckAllIntent(this, 1, 0, true, "", true);
            cleanIntent.putExtra("enter_guide_page", true);
            startActivity(cleanIntent);
            FlurryAgent.logEvent("引导检测页面——点击一键加速");
            finish();
            break;
        }
    }

    @Override public void onBackPressed() {
        // Sends the user to the main screen before the default back handling closes this page.
        FamilyNavigator.toMainFromLaunch(this);
        super.onBackPressed();
    }

    @Override protected void onUserLeaveHint() {
        super.onUserLeaveHint();
        FlurryAgent.logEvent("引导检测页面——按home键");
        finish();
    }

    /**
     * Paired with registerEvent in onCreate and unregisterEvent in onDestroy; closes the guide
     * once the main screen reports ready.
     */
    @Override public void onEventMainThread(EventMainReady event) {
        finish();
    }
}
