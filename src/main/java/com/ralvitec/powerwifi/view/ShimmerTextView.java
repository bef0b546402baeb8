/*
 * Paints the text with a horizontal white-to-gold-to-white gradient that slides across while
 * animating is set. The gradient is built once, on the first size change with a non-zero width.
 * Each animated draw then moves it right by a tenth of the width and schedules the next draw 50 ms
 * later.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.widget.TextView;

public class ShimmerTextView extends TextView {
    private LinearGradient shimmerGradient;
    private Paint textPaint;
    private Matrix shimmerMatrix;
    private int viewWidth;
    private int offset;
    private boolean animating;

    /**
     * Does not trigger a redraw; the shimmer starts on the next onDraw.
     */
    public void setmAnimating(boolean animating) {
        this.animating = animating;
    }

    @Override protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // viewWidth is taken only once, so later size changes keep the first gradient and step
        // size.
        if (viewWidth == 0) {
            viewWidth = getMeasuredWidth();
            if (viewWidth > 0) {
                textPaint = getPaint();
                // The gradient spans -viewWidth to 0, so at offset 0 it sits just left of the
                // text.
                shimmerGradient =
                    new LinearGradient(-viewWidth, 0, 0, 0, new int[] {
                        0xFFFFFFFF, 0x33E9C341, 0xFFFFFFFF
                    }, new float[] {
                        0.0f, 0.5f, 1.0f
                    }, Shader.TileMode.CLAMP);
                textPaint.setShader(shimmerGradient);
                shimmerMatrix = new Matrix();
            }
        }

    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (animating && shimmerMatrix != null) {
            // Example width 200: the offset grows by 20 per frame. Once past 400 it resets to
            // -200, and on that frame no further redraw is posted, so the shimmer pauses until
            // something else redraws the view.
            offset += viewWidth / 10;
            if (offset > viewWidth * 2) {
                offset = -viewWidth;
            } else {
                shimmerMatrix.setTranslate(offset, 0);
                shimmerGradient.setLocalMatrix(shimmerMatrix);
                postInvalidateDelayed(50);
            }
        }
    }

    protected ShimmerTextView() {
        super(null);
    }

    public ShimmerTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
