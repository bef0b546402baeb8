/*
 * Draws a filled translucent circle in the centre of the view, plus horizontal connector lines
 * from the circle's edge to the right edge, the left edge, or both, chosen by an integer state.
 * The circle is 40 dp across, converted to pixels once in the constructor. setState picks which
 * lines appear and requests a redraw.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class CheckIconBackView extends View {
	private float viewWidth;
	private float viewHeight;
	Paint paint =new Paint();
	private int state =2;
	private  int  color = 0x333073a0;
	private float iconSize =40;
	float density;
	private float iconSizePx;
	public CheckIconBackView(Context context, AttributeSet attrs) {
		super(context, attrs);
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
		DisplayMetrics metrics = new DisplayMetrics();  
		wm.getDefaultDisplay().getMetrics(metrics);
		density = metrics.density;
		iconSizePx = iconSize *density;
		paint.setColor(color);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// The stroke width only affects drawLine; the circle is filled, so it ignores the stroke.
		paint.setStrokeWidth(4*density);
	}

   public void setState(int state){
	   this.state = state;
	   invalidate();
   }
	@Override
	protected void onDraw(Canvas canvas) {
		this.viewWidth = getWidth();
		this.viewHeight = getHeight();
		// This fallback sizes the circle to the view's shorter side. It applies only when
		// iconSizePx is zero, which the constructor leaves only if density is zero.
		if (iconSizePx==0) {
			if (viewWidth>viewHeight) {
				iconSizePx = viewHeight;
			}else {
				iconSizePx = viewWidth;
			}
		}
		canvas.drawCircle(viewWidth/2, viewHeight/2, iconSizePx/2, paint);
		// State 1 draws the right connector, 2 (the default) draws both, and 3 draws the left one.
		// Any other value draws the circle alone.
		switch (state) {
		case 1:
			canvas.drawLine(viewWidth/2+iconSizePx/2, viewHeight/2, viewWidth/1, viewHeight/2, paint);
			break;
		case 2:
			canvas.drawLine(viewWidth/2+iconSizePx/2, viewHeight/2, viewWidth/1, viewHeight/2, paint);
			canvas.drawLine(0, viewHeight/2, viewWidth/2-iconSizePx/2, viewHeight/2, paint);
			break;
		case 3:
			canvas.drawLine(0, viewHeight/2, viewWidth/2-iconSizePx/2, viewHeight/2, paint);
			break;
		}
	}
}
