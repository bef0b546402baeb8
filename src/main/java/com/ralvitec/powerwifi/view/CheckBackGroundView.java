/*
 * Draws three concentric translucent white rings, centred horizontally and 115 dp from the top
 * whatever the view's height. This matches the 230 dp height and 96 dp arc radius that
 * DashboardView uses for its centre.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class CheckBackGroundView extends View {

    private float size;
	private float density;
	private Paint paint;
	private float viewWidth;

	public CheckBackGroundView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics metrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(metrics);  
		density = metrics.density; 
		size =  230*density;
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		this.viewWidth = getWidth();
		// Strokes are centred on the radius. The outer ring spans 80–112 dp, the thin ring 79–81
		// dp, and the inner ring 56–80 dp, so the three bands touch.
		paint.setStrokeWidth(32*density);
		paint.setColor(0x15ffffff);
		canvas.drawCircle(viewWidth/2, this.size/2, 96*density, paint);
		paint.setStrokeWidth(2*density);
		paint.setColor(0x60ffffff);
		canvas.drawCircle(viewWidth/2, this.size/2, 80*density, paint);
		paint.setStrokeWidth(24*density);
		paint.setColor(0x40ffffff);
		canvas.drawCircle(viewWidth/2, this.size/2, 68*density, paint);
	}

}
