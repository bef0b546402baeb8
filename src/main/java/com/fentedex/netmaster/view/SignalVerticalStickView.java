/*
 * Draws a vertical pill shape: a half-disc on top, a rectangle in between and a half-disc at the
 * bottom. It is filled with the colour from the view's styleable attribute at index 0, white by
 * default.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.StyleableIds;

public class SignalVerticalStickView extends View {
	public SignalVerticalStickView(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (attrs != null) {
			TypedArray typedArray = context.obtainStyledAttributes(attrs, StyleableIds.Styleables.SignalVerticalStickView, 0, 0);
			try {
				color = typedArray.getColor(0, 0xffffffff);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				typedArray.recycle();
			}
		}

		// Field initializers run before this constructor body, so paint already exists here and
		// color already holds the attribute value.
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
	}

	Paint paint = new Paint();
	private float viewHeight;
	private float viewWidth;

	private int color = 0xffffffff;

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Rounds the width down to an even number: a width of 21 becomes 10 and then 20.
		viewWidth = (int)(getWidth() / 2.0f);
		viewWidth = (int)(2 * viewWidth);
		viewHeight = this.getHeight();
		// A height smaller than the width is raised to the width, so the two halves form a full
		// circle.
		if(viewHeight < viewWidth){
			viewHeight = viewWidth;
		}
		// Example with width 20 and height 100: the arcs fill y 0..20 and 80..100, and the
		// rectangle runs from y 10 to 90.
		int rectHeight = (int)(viewHeight - viewWidth);

		RectF rectF = new RectF(0, 0, viewWidth, viewWidth);
		canvas.drawArc(rectF, 180, 180, true, paint);
		if(rectHeight > 0){
			Rect rect = new Rect(0, (int)(viewWidth / 2.0f), (int)(viewWidth), (int)(rectHeight + viewWidth / 2.0f));
			canvas.drawRect(rect, paint);
		}
		rectF.set(0, viewHeight - viewWidth, viewWidth, viewHeight);
		canvas.drawArc(rectF, 0, 180, true, paint);
	}
}
