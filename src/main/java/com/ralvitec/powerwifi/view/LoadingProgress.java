/*
 * Loading indicator that stacks a LoadingRing under a LoadingSpinner and spins the spinner without
 * end. Each measure pass stores the size, the centre and a square rect reaching 78 dp from the
 * centre on each side, then posts startRotation 20 ms later.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

public class LoadingProgress extends FrameLayout {

    int width;
    float height;
    float centerX;
    float centerY;
    float density;
    RectF rect;

    private LoadingRing ring;
    private LoadingSpinner spinner;

    public LoadingProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
        density = localDisplayMetrics.density;

        // Both children get this layout, the context and the attributes. The ring is added first,
        // so it draws beneath the spinner.
        ring = new LoadingRing(this, context, attrs);

        spinner = new LoadingSpinner(this, context, attrs);

        addView(ring);
        addView(spinner);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        width = getMeasuredWidth();
        height = getMeasuredHeight();

        centerX = (width / 2);
        centerY = (height / 2);

        rect = new RectF(centerX - (78 * density), centerY - (78 * density),
                centerX + (78 * density), centerY + (78 * density));


        // Posted on every measure pass, so each pass starts a fresh animation on the spinner.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startRotation();
            }
        }, 20);

    }

    final void startRotation() {
        RotateAnimation localRotateAnimation = new RotateAnimation(0.0F,
                360.0F, width / 2, height / 2);
        localRotateAnimation.setDuration(1000L);
        localRotateAnimation.setRepeatCount(-1);
        localRotateAnimation.setInterpolator(new LinearInterpolator());
        spinner.startAnimation(localRotateAnimation);
    }
}
