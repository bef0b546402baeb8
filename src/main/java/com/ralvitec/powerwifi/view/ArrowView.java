/*
 * Draws a chevron whose shape follows a state in [−1, 1], switching background and stroke colors
 * at exactly −1, 0 and 1. It also reports vertical drags to a ScrollListener. onMeasure derives
 * the arrow size from the view's dimensions, then calls setState to rebuild the path, which onDraw
 * strokes.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class ArrowView extends View {
    private Paint   paint;
    float   arrowSize;
    private float   measuredWidth;
    private float   measuredHeight;
    Path    path;
    private float   state       = -1;
    private float   density     =0;
    private int     openBackgroundColor=0xfff2f2f2;
    private float touchStartY;
    private ScrollListener scrollListener;
    private long lastScrollTime;
    public ArrowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);  
        DisplayMetrics metrics = new DisplayMetrics();  
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // This runs before measurement, while the sizes are still zero, so the path collapses to a
        // point until onMeasure calls setState again.
        setState(-1f);
    }
    /**
     * The next onMeasure overwrites this value, and the path keeps its old shape until setState
     * runs.
     */
    public void setSize(float size){
        this.arrowSize = density*size;
    }
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        this.measuredWidth = getMeasuredWidth();
        this.measuredHeight = getMeasuredHeight();
        // The size follows the limiting dimension. A 200×50 px view gives 30 px, because the width
        // exceeds twice the height. An 80×80 px view gives 24 px. The stroke is one eighth of the
        // size.
        if (measuredWidth>2*measuredHeight) {
            arrowSize = measuredHeight*0.6f;
        }else {
            arrowSize = measuredWidth*0.3f;
        }
        paint.setStrokeWidth(arrowSize/8);
        setState(state);
    }
    /**
     * 设置箭头的开合状态，取值范围-1到1，-1：完全关闭，1：完全打开
     * @param state 
     */
    public void setState(float state){
        // Out-of-range values change nothing. States strictly between the three named values
        // reshape the path but keep the current colors.
        if (state<-1||state>1) {
            return;
        }
        if (state == -1) {
            setBackgroundColor(0x10000000);
            paint.setColor(0x90ffffff);
        }else if (state == 1) {
            setBackgroundColor(openBackgroundColor);
            paint.setColor(0x60000000);
        }else if (state == 0){
            setBackgroundColor(0x10000000);
            paint.setColor(0x90ffffff);
        }
        this.state = state;
        path = new Path();
        // The ends sit arrowSize/6·state from the centre and the tip mirrors them. With a 30 px
        // arrow, −1 puts the ends 5 px above the centre and the tip 5 px below, pointing down. At
        // 0 the path is a flat line, and at 1 it points up.
        path.moveTo(measuredWidth/2-arrowSize/2,measuredHeight/2+arrowSize/6*state);
        path.lineTo(measuredWidth/2,measuredHeight/2-arrowSize/6*state);
        path.lineTo(measuredWidth/2+arrowSize/2,measuredHeight/2+arrowSize/6*state);
        invalidate();
    }
    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }
    /**
     * 设置开启背景的颜色
     * @param openBgColor
     */
    public void setOpenBackgroundColor(int openBgColor){
        this.openBackgroundColor = openBgColor;
        // Reapplying the current state makes the new color show at once when the state is 1.
        setState(state);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchStartY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A move fires once the finger is more than 10 dp below or above the down point,
                // and at least 300 ms after the last callback. touchStartY is not reset, so a held
                // drag fires again every 300 ms. Every event still goes to the normal dispatch.
                if (event.getY()>touchStartY+density*10&&System.currentTimeMillis()>lastScrollTime+300&&null != scrollListener) {
                    lastScrollTime = System.currentTimeMillis();
                    scrollListener.scrollDown();
                }else if (event.getY()<touchStartY-density*10&&System.currentTimeMillis()>lastScrollTime+300&&null != scrollListener) {
                    lastScrollTime = System.currentTimeMillis();
                    scrollListener.scrollUp();
                }
                break;
        }
        return super.dispatchTouchEvent(event);
    }
    
    public void setScrollLinstener(ScrollListener l){
        this.scrollListener = l;
    }

}
