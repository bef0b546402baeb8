/*
 * Vertical fill bar. onDraw paints a transparent rounded rect, fills the lower part of the view in
 * color in proportion to progress over maxProgress, and lays a white shine gradient 32 dp long
 * starting at shineStart. setProgress stores only values not above maxProgress, then redraws.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;
import unnamed.AppRunningUtils;

public class PowerBoostProgressBar extends View{

    private float progress;
    private float maxProgress;
    private float shineStart;
    private int color;

    public PowerBoostProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        RectF oval2 = new RectF(0, 0, height, width);// 设置个新的长方形
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(android.R.color.transparent));//设置矩形背景透明
        canvas.drawRoundRect(oval2, AppRunningUtils.dpToPx(getContext(), 8), AppRunningUtils.dpToPx(getContext(), 8), paint);

        Paint paint2 = new Paint();
        paint2.setColor(color);
        // The fill top is (maxProgress - progress) * height / maxProgress. With height 200, max 100 and
        // progress 40, the top is 120, so 80 px are filled.
        canvas.drawRect( new RectF(0, (maxProgress - progress) * height / maxProgress, width, height), paint2);

        // The shine ends 32 dp after shineStart, but is cut back to the filled length, progress *
        // height / maxProgress, when it would pass it. Example: height 200, max 100 and progress
        // 40 give barEnd 80, so a shine from 60 with a 64 px span ends at 80.
        float shineDis = AppRunningUtils.dpToPx(getContext(), 32);//光圈范围
        float shineEnd = shineStart + shineDis;
        float barEnd = progress * height / maxProgress + 0;
        if (shineEnd >= barEnd) {
            shineEnd = height * progress / maxProgress;
        }

        // The gradient runs from fully transparent white to white at alpha 0x66, so the shine
        // brightens toward its end.
        int colorStart = Color.argb(0x0, 0xff, 0xff, 0xff);
        int colorEnd = Color.argb(0x66, 0xff, 0xff, 0xff);

        LinearGradient linearGradient = new LinearGradient(shineStart, width, shineEnd, width,  colorStart, colorEnd, Shader.TileMode.CLAMP);
        Paint paint3 = new Paint();
        paint3.setShader(linearGradient);
        canvas.drawRect(new RectF(shineStart, 0,shineEnd , width), paint3);
    }

    public float getMaxProgress() {
        return maxProgress;
    }

    public void setMaxProgress(float maxProgress) {
        this.maxProgress = maxProgress;
    }

    public void setProgress(float progress) {
        // Values above maxProgress are ignored, so maxProgress has to be set before progress.
        if (progress <= maxProgress) {
            this.progress = progress;
            invalidate();
        }
    }

    public float getProgress() {
        return progress;
    }
}
