/*
 * Draws a filled triangle whose apex sits over the centre of one of pageCount equal slots and
 * slides between slots as setState passes fractional page positions; in reversed layout slots
 * count from the right.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import unnamed.LayoutUtils;

public class VriangleView extends BaseView {
	private int pageCount = 2;
	private float state;
	private boolean reverse = false;
	
	public VriangleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint.setColor(Color.parseColor("#1F6597"));
		paint.setStyle(Paint.Style.FILL);
		
		reverse = LayoutUtils.isLayoutReverse(context);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		float currentCenter = (width / pageCount) / 2f;
		float gap = (width / pageCount);
		
		// With width 400 and pageCount 2 each slot is 200 wide, so state 0.5 puts the apex at 200,
		// while reversed state 0 puts it at 300; the base extends height to each side.
		float deltaX = reverse ? gap * (pageCount - state - 1) : gap * state;
		
		Path path = new Path();
		
		path.moveTo(height + currentCenter + deltaX, height);
		path.lineTo(currentCenter - height + deltaX, height);
		path.lineTo(deltaX + currentCenter, 0);
		
		path.close();
		
		canvas.drawPath(path, paint);
	}
	
	public void setState(float state) {
		this.state = state;
		
		invalidate();
	}
	
	public void setPageCount(int count) {
		this.pageCount = count;
		
		invalidate();
	}
}
