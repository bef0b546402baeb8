package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * Battery icon of the lock screen: a white outline with a cap, filled to the charge level, red
 * below 20%. The percentage is written beside it.
 */
public class ScreenBattryView extends BaseView {

    private float level = 0;
    private final RectF rect = new RectF();

    public ScreenBattryView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * level is the charge from 0 to 1, e.g. 0.45 for 45%.
     */
    public void setBattry(float level) {
        this.level = Math.max(0, Math.min(1, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        String text = Math.round(level * 100) + "%";
        paint.setTextSize(height * 0.6f);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        float textWidth = paint.measureText(text);
        canvas.drawText(text, 0, height * 0.72f, paint);

        float stroke = Math.max(1, density);
        float left = textWidth + 4 * density;
        float capWidth = 2 * density;
        float bodyHeight = height * 0.6f;
        float bodyWidth = Math.max(bodyHeight * 2, 0);
        float top = (height - bodyHeight) / 2;
        rect.set(left, top, left + bodyWidth, top + bodyHeight);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        canvas.drawRoundRect(rect, stroke * 2, stroke * 2, paint);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawRect(rect.right, top + bodyHeight / 3, rect.right + capWidth, top + bodyHeight * 2 / 3, paint);

        float inset = stroke * 2;
        paint.setColor(level < 0.2f ? 0xfff05035 : 0xffffffff);
        canvas.drawRect(rect.left + inset, rect.top + inset,
                rect.left + inset + (bodyWidth - 2 * inset) * level, rect.bottom - inset, paint);
    }
}
