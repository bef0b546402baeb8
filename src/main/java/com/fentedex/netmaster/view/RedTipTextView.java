package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Text view that can show a small red dot at its top end corner, e.g. for something new.
 */
public class RedTipTextView extends CustomTextView {

    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showRedTip = false;

    public RedTipTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipPaint.setColor(0xfff05035);
    }

    public void setShowRedTip(boolean show) {
        showRedTip = show;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (showRedTip) {
            // Radius 3dp, fully inside the view.
            float radius = 3 * getResources().getDisplayMetrics().density;
            float x = getLayoutDirection() == LAYOUT_DIRECTION_RTL ? radius : getWidth() - radius;
            canvas.drawCircle(x, radius, radius, tipPaint);
        }
    }
}
