package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

/**
 * Font icon that can show a small red dot at the top end corner. The dot is placed at the view's
 * corner, or next to the glyph itself when it is tied to the text, moved inwards by the given dp
 * offsets.
 */
public class RedTipFontIconView extends FontIconView {

    private final Paint tipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean showRedTip = false;
    private boolean besideText = false;
    private int offsetXDp = 0;
    private int offsetYDp = 0;

    public RedTipFontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        tipPaint.setColor(0xfff05035);
    }

    public void setShowRedTip(boolean show) {
        setShowRedTip(show, false, 0, 0);
    }

    public void setShowRedTip(boolean show, boolean besideText) {
        setShowRedTip(show, besideText, 0, 0);
    }

    public void setShowRedTip(boolean show, int offsetXDp, int offsetYDp) {
        setShowRedTip(show, false, offsetXDp, offsetYDp);
    }

    /**
     * With besideText the offsets count from the top end corner of the glyph, otherwise from the
     * view's corner.
     */
    public void setShowRedTip(boolean show, boolean besideText, int offsetXDp, int offsetYDp) {
        this.showRedTip = show;
        this.besideText = besideText;
        this.offsetXDp = offsetXDp;
        this.offsetYDp = offsetYDp;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!showRedTip) {
            return;
        }
        float density = getResources().getDisplayMetrics().density;
        float radius = 3 * density;
        float right = getWidth();
        float top = 0;
        if (besideText && getLayout() != null && getText().length() > 0) {
            float textWidth = getLayout().getLineWidth(0);
            right = (getWidth() + textWidth) / 2;
            top = (getHeight() - getLayout().getHeight()) / 2f;
        }
        float x = right - radius - offsetXDp * density;
        float y = top + radius + offsetYDp * density;
        if (getLayoutDirection() == LAYOUT_DIRECTION_RTL) {
            x = getWidth() - x;
        }
        canvas.drawCircle(x, y, radius, tipPaint);
    }
}
