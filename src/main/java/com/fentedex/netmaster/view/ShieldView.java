/*
 * Animates a shield graphic in three timed stages. start() runs a one-second ValueAnimator that
 * scales and fades the shield image in. When it ends, a worker thread builds two SweepGradients
 * every 10 ms and posts them to the UI thread, where they become the ring child's stroke and fill
 * shaders. After the last step the worker posts startScanAnimation(3000), which spins the ring
 * until stop(). The ring's onDraw reads the shared shaders, the visible flag, viewWidth from
 * onMeasure and the fixed viewHeight.
 */
package com.fentedex.netmaster.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.fentedex.netmaster.R;

/**
 * Shield image with a ring drawn by a child view. start() grows the shield, sweeps a gradient
 * around the ring, then spins the ring.
 */
public class ShieldView extends FrameLayout {
    /**
     * Measured width, refreshed on every onMeasure; the ring centre and the rotation pivot use
     * half of it.
     */
    private float viewWidth;
    /**
     * Fixed at 230dp rather than measured: at density 3.0 it is 690px, which puts the centre 345px
     * from the top.
     */
    private float viewHeight;
    private float density;
    private Paint strokePaint;
    private Paint fillPaint;
    Shader strokeShader, fillShader;
    private ShieldRingView ringView;
    private ImageView shieldImage;
    RotateAnimation scanAnimation;
    private Paint shaderPaint;
    Context context;
    private boolean visible=true;

    public ShieldView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        viewHeight= density*230;

        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.WHITE);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeWidth(density*6);

        shaderPaint = new Paint();
        shaderPaint.setAntiAlias(true);
        shaderPaint.setStyle(Paint.Style.FILL);

        // Children declared in XML are added after this constructor, so this can still be null.
        // start() looks it up again.
        shieldImage = (ImageView) findViewById(R.id.shield_imageview);
        // The ring is added here, before the XML children, so FrameLayout draws it beneath them.
        ringView = new ShieldRingView(context, attrs);
        addView(ringView);
        this.context = context;
    }

    public void setVisible(boolean visible){
        this.visible=visible;
    }

    class ShieldRingView extends View {
        public ShieldRingView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing is drawn until start() has created both shaders, or while setVisible(false) is
            // in effect.
            if(strokeShader != null && fillShader != null && visible){
                // At density 3.0 the outer ring has a radius of 288px and an 18px stroke, and the
                // filled disc has a radius of 279px, so the disc sits just inside the stroke.
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, (density * 96), strokePaint);
                canvas.drawCircle(viewWidth / 2, viewHeight / 2, (density * 93), shaderPaint);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    /**
     * The four-argument RotateAnimation takes its pivot in absolute pixels. With a linear
     * interpolator and infinite repeats, the ring turns at a steady one revolution per time
     * milliseconds until stop cancels it.
     */
    public void startScanAnimation(int time) {
        scanAnimation = new RotateAnimation(0.0f, 360.0f, viewWidth / 2, viewHeight / 2);
        LinearInterpolator lin = new LinearInterpolator();
        scanAnimation.setInterpolator(lin);
        scanAnimation.setRepeatCount(Animation.INFINITE);
        scanAnimation.setDuration(time);
        ringView.startAnimation(scanAnimation);
     }

    public void start() {

        final Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    // 301 steps of 10 ms, about 3 s in total. The gradient stops scale with i/300:
                    // at i = 150 they are 0.125, 0.25, 0.375, 0.5, 0.5 and 1, so the bright part
                    // covers the first half of the sweep and the rest stays transparent; at i =
                    // 300 it spans the full circle.
                    for (int i = 0; i <= 300; i++) {
                        Thread.sleep(10);
                        int[] colorCenter = new int[]{0x00FFFFFF, 0x80FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0x00FFFFFF, 0x00FFFFFF};
                        float[] colorPosition = new float[]{(float) i / 300 / 4, (float) i / 300 / 2, (float) 3 * i / 300 / 4, (float) i / 300, (float) i / 300, 1f};

                        int[] colorCenter1 = new int[]{0x00FFFFFF, 0x00FFFFFF, 0x40FFFFFF, 0x60FFFFFF, 0x00FFFFFF, 0x00FFFFFF};
                        float[] colorPosition1 = new float[]{(float) i / 300 / 4, (float) i / 300 / 2, (float) 3 * i / 300 / 4, (float) i / 300, (float) i / 300, 1f};

                        final Shader stroke = new SweepGradient(viewWidth / 2, viewHeight / 2, colorCenter, colorPosition);
                        final Shader fill = new SweepGradient(viewWidth / 2, viewHeight / 2, colorCenter1, colorPosition1);

                        // Shaders are applied and the ring invalidated on the UI thread.
                        ringView.post(new Runnable() {
                            @Override
                            public void run() {
                                strokeShader = stroke;
                                fillShader = fill;
                                strokePaint.setShader(stroke);
                                shaderPaint.setShader(fill);
                                ringView.invalidate();
                            }
                        });
                    }
                    // Posted after every shader update, so the spin begins only once the sweep has
                    // reached a full circle.
                    ringView.post(new Runnable() {
                        @Override
                        public void run() {
                            startScanAnimation(3000);
                        }
                    });
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        };

        // setObjectValues only gives the animator something to run; the evaluator serves as a
        // per-frame hook that scales and fades the shield from 0 to 1, and its return value is
        // ignored.
        final ValueAnimator startAnim = new ValueAnimator();
        startAnim.setDuration(1000);
        startAnim.setObjectValues("");
        startAnim.addListener(new ValueAnimator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator arg0) {
            }

            @Override
            public void onAnimationRepeat(Animator arg0) {
            }

            @Override
            public void onAnimationEnd(Animator arg0) {
                // The sweep thread starts only when the grow animation ends.
                thread.start();
            }

            @Override
            public void onAnimationCancel(Animator arg0) {
            }
        });

        startAnim.setEvaluator(new TypeEvaluator() {
            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {
                shieldImage.setScaleX(fraction);
                shieldImage.setScaleY(fraction);
                shieldImage.setAlpha(fraction);
                return null;
            }
        });
        // Must come before startAnim.start(), because the evaluator dereferences shieldImage on
        // every frame.
        if (shieldImage == null) {
            shieldImage = (ImageView) findViewById(R.id.shield_imageview);
        }
        startAnim.start();

    }

    /**
     * Cancels only the ring's rotation; the grow animation and the shader sweep are left as they
     * are.
     */
    public void stop() {
        if (scanAnimation != null) {
            scanAnimation.cancel();
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = this.getMeasuredWidth();
    }

}
