/*
 * Draws an expanding ring over a faint filled disc as a pulse animation. startWave runs a
 * ValueAnimator whose evaluator does the work on each frame: it writes the ring radius and the
 * paint colour into fields, then posts a redraw, and onDraw reads both. stopWave cancels the
 * animator and collapses the ring to radius 0. setInnerRadius sets, in dp, where each expansion
 * begins.
 */
package com.fentedex.netmaster.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;

public class WaveView extends View {


    /**
     * Held in pixels, not dp, because setInnerRadius scales its argument by density before storing
     * it.
     */
    float innerRadius=0;
    Paint paint;
    int radius=0;
    float viewWidth;
    float viewHeight;
    private float density;
    private ValueAnimator waveAnimator;
    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        paint=new Paint();
        paint.setColor(0xffffffff);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(density);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);// 设置位图过滤,在对位图进行放缩时使用双线性内插值
        paint.setDither(true);// 设置抖动。使用低位封包格式（RGB565，RGB444，或者ALPHA8）传输位图。
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        viewWidth=getMeasuredWidth();

        viewHeight=getMeasuredHeight();


    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.STROKE);
        // The evaluator in startWave writes radius and the stroke colour. When no wave is running,
        // the ring takes the disc colour left by the previous draw.
        canvas.drawCircle(viewWidth/2,viewHeight/2,radius,paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x08ffffff);
        canvas.drawCircle(viewWidth/2,viewHeight/2,viewWidth/2,paint);
    }

    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius*density;
    }

    /**
     * Cancels a running wave and clears the ring.
     */
    public void stopWave() {
        if (waveAnimator != null) {
            waveAnimator.cancel();
            waveAnimator = null;
        }
        radius = 0;
        invalidate();
    }

    public void startWave(int maxExpandTimeMs, int maxRadio, final int initAlpha, final float maxExpandFactor){



        if (waveAnimator != null) {
            waveAnimator.cancel();
        }
        final ValueAnimator animator=new ValueAnimator();
        animator.setDuration(maxExpandTimeMs);
        // This is a repeat count, so a value of 2 gives three expansions in total.
        animator.setRepeatCount(maxRadio);
        animator.setObjectValues(new PointF(0,0));
        animator.setInterpolator(new LinearInterpolator());
        // initAlpha is read as a packed ARGB colour and split into its four channels.
        final int alpha=(initAlpha>>24)&0xff;
        final int r=(initAlpha>>16)&0xff;
        final int g=(initAlpha>>8)&0xff;
        final int b=(initAlpha)&0xff;
        animator.setEvaluator(new TypeEvaluator<PointF>() {
            @Override
            public PointF evaluate(float fraction, PointF startValue, PointF endValue) {
                float maxR= Math.min(viewWidth/2,viewHeight/2);

                float f=(maxR-innerRadius)/maxR;
                // The radius grows linearly from innerRadius at fraction 0 to maxR at 1. With maxR
                // 100 and innerRadius 20, f is 0.8, so fraction 0.5 gives 100*0.5*0.8+20 = 60.
                radius= (int) (maxR*fraction*f+innerRadius);
                // Alpha fades as the fraction grows. With maxExpandFactor 2 and a starting alpha
                // of 200, each pass ends at 200*(1-0.5) = 100; with a factor of 1 it reaches 0.
                paint.setColor(Color.argb((int)(alpha*(1-fraction/maxExpandFactor)),r,g,b));

                postInvalidate();
                return null;
            }
        });
        animator.start();
        waveAnimator = animator;


    }
}
