package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Shader;
import android.util.AttributeSet;

/**
 * A slanted band of light, clear at both edges and white in the middle. Moving the view across an
 * ad's button makes the light sweep over it.
 */
public class FlashView extends BaseView {

    public FlashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Unless its height is fixed the band asks for none, so it takes the height of the ad it
        // lies over instead of all the height offered.
        super.onMeasure(widthMeasureSpec, MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? heightMeasureSpec : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        // The gradient runs corner to corner, so the band leans.
        paint.setShader(new LinearGradient(0, 0, width, height,
                new int[]{0x00ffffff, 0x99ffffff, 0x00ffffff}, null, Shader.TileMode.CLAMP));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawRect(0, 0, width, height, paint);
    }
}
