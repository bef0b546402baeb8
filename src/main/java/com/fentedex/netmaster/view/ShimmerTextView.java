/*
 * Draws text whose paint carries a horizontal gradient that slides across it while
 * setmAnimating(true) is in effect. The gradient is built once, at the first non-zero size. Each
 * draw then moves it a tenth of the width and schedules the next draw 50 ms later.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;

public class ShimmerTextView extends CustomTextView {
	private int viewWidth = 0;
	private int shimmerOffset = 0;
	private Paint textPaint;
	private LinearGradient shimmerGradient;
	private Matrix gradientMatrix;
	private boolean animating = false;

	public ShimmerTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setmAnimating(boolean mAnimating) {
		this.animating = mAnimating;
	}
	
	
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Only the first non-zero width is used; later size changes keep the original gradient.
		if (0 == viewWidth) {
			viewWidth = getMeasuredWidth();
			if (viewWidth > 0) {
				textPaint = getPaint();
				shimmerGradient = new LinearGradient(-viewWidth, 0, 0, 0,
						new int[] { 0xffffffff, 0x33e9c341, 0xffffffff },
						new float[] { 0, 0.5f, 1 }, Shader.TileMode.CLAMP);
				textPaint.setShader(shimmerGradient);
				gradientMatrix = new Matrix();
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (animating) {
			if (null != gradientMatrix) {
				// With a width of 200 the offset steps through 20, 40, … up to 400; at 420 it
				// resets to -200, and that draw schedules no further frame.
				shimmerOffset += (viewWidth / 10);
				if (shimmerOffset > 2 * viewWidth) {
					shimmerOffset = -viewWidth;
				} else {
					gradientMatrix.setTranslate(shimmerOffset, 0);
					shimmerGradient.setLocalMatrix(gradientMatrix);
					postInvalidateDelayed(50);
				}
			}
		}
	}
}
