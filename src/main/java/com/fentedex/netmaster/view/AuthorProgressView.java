package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

/**
 * White ring of four segments, one per granted permission level (0 to 4). Granted segments are
 * opaque, the others faint.
 */
public class AuthorProgressView extends BaseView {

    private static final int MAX_LEVEL = 4;
    private int level = 0;

    public AuthorProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0xffffffff);
    }

    /**
     * Values outside 0 to 4 are clamped.
     */
    public void setCurrentProgress(int level) {
        this.level = Math.max(0, Math.min(MAX_LEVEL, level));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = 6 * density;
        RectF bounds = ringBounds(stroke);
        paint.setStrokeWidth(stroke);
        // Each segment covers 90 degrees less a 6 degree gap, starting at twelve o'clock.
        float segment = 360f / MAX_LEVEL;
        for (int i = 0; i < MAX_LEVEL; i++) {
            paint.setAlpha(i < level ? 0xff : 0x4d);
            canvas.drawArc(bounds, -90 + i * segment + 3, segment - 6, false, paint);
        }
    }
}
