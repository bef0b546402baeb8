/*
 * Draws a line icon 20 dp across: two C-shaped halves facing each other with a gap of one tenth of
 * the icon size between them, and a bar through the middle spanning the gap. onMeasure fixes the
 * view size and setSize builds the two arc rectangles from it. onDraw then strokes five lines and
 * two arcs around the centre.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class DisConnectIconView extends View {
	RectF leftArc,rightArc;
    float iconSize =20;
    private float viewWidth;
    private float viewHeight;
    private Paint paint;
    private float density;
     public DisConnectIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics metrics = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(metrics);  
        density = metrics.density;
        iconSize = density*iconSize;
        paint =new Paint();
        paint.setColor(0xffffffff);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
     }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth reports the last layout, not this measurement, so on the first pass it is 0 and
        // a 48×20 dp box is used instead.
        viewWidth = getWidth();
        viewHeight =getHeight();
        if (viewWidth==0) {
			viewWidth = 48*density;
			viewHeight = 20*density;
		}
        setSize();
        invalidate();
    }
    public void setSize(){
        paint.setStrokeWidth(iconSize/10);
        // Each arc rectangle is half the icon wide and half as tall. At density 2 (a 40 px icon)
        // the left one spans 20 px left of centre and 10 px above and below it, with a 4 px
        // stroke.
        leftArc = new RectF( viewWidth/2-iconSize/2, viewHeight/2-iconSize/4, viewWidth/2, viewHeight/2+iconSize/4);
        rightArc = new RectF( viewWidth/2, viewHeight/2-iconSize/4, viewWidth/2+iconSize/2, viewHeight/2+iconSize/4);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
    	canvas.drawLine(viewWidth/2-iconSize/4, viewHeight/2, viewWidth/2+iconSize/4, viewHeight/2, paint);
    	canvas.drawLine(viewWidth/2-iconSize/4, viewHeight/2-iconSize/4, viewWidth/2-iconSize/20, viewHeight/2-iconSize/4, paint);
    	canvas.drawLine(viewWidth/2-iconSize/4, viewHeight/2+iconSize/4, viewWidth/2-iconSize/20, viewHeight/2+iconSize/4, paint);
    	canvas.drawLine(viewWidth/2+iconSize/4, viewHeight/2-iconSize/4, viewWidth/2+iconSize/20, viewHeight/2-iconSize/4, paint);
    	canvas.drawLine(viewWidth/2+iconSize/4, viewHeight/2+iconSize/4, viewWidth/2+iconSize/20, viewHeight/2+iconSize/4, paint);
    	// Starting at 89° and sweeping 182° traces the outer half of each ellipse, running 1° past
    	// its top and bottom. The arc ends overlap the short horizontal bars, which run from
    	// ±iconSize/4 to ±iconSize/20.
    	canvas.drawArc(leftArc, 89, 182, false, paint);
    	canvas.drawArc(rightArc, 269, 182, false, paint);
        
    }
}
