/*
 * Draws a Wi-Fi signal indicator of arcCount nested arcs inside a square of side wide, lighting
 * the innermost layers according to state. onMeasure and onDraw both rebuild the concentric
 * rectangles and the stroke width from wide, so changes to wide or arcCount show on the next draw.
 * The outer layers are stroked arcs and the last is a filled wedge. setState selects how many
 * layers are drawn in fillColor and redraws.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

public class WifiView extends View {



    /**
     * Layer count. setNUMBER changes it and grows arcRects to fit.
     */
    private int arcCount=4;

    private float wide;//最外层圆宽度
    private float height;//最外层圆高度
    private final int maxLevel=80;
    private int state=0;
    private int backColor=0xff888888;
    private int fillColor=0xff00ff00;
    Paint paint;
    RectF[] arcRects;
    private float density;

    public WifiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint=new Paint();
        init(context);

    }

    private  boolean initialized=true;
    public void setWide(float wide){
        // Takes dp. density is set by init during construction, before any call can reach here.
        this.wide=wide*density;
    }
    private void init(Context context){
        paint.setAntiAlias(true);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        arcRects = new RectF[arcCount];
    }

    //计算逐层扩大的弧形矩形
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A width of 0 means none was set, so the view's current width is used and the box is made
        // square.
        if(wide==0)
            wide=getWidth();
        height=wide;
        for(int i=0;i<arcCount;i++){
            // Layer i is inset i*wide/(2*arcCount) on each side. Layers other than the last are
            // inset a further wide/arcCount/8, half the stroke width, so their stroke stays inside
            // the band. With wide 160 and 4 layers, layer 0 spans 5..155 and layer 3 spans
            // 60..100.
            if(i!=arcCount-1)
                arcRects[i]= new RectF( (i*wide)/(arcCount*2+0f)+wide/arcCount/8,
                        (i*height)/(arcCount*2+0f)+wide/arcCount/8,
                        ((arcCount*2-i)*wide)/(arcCount*2+0f)-wide/arcCount/8,
                        ((arcCount*2-i)*height)/(arcCount*2+0f)-wide/arcCount/8);
            else
                arcRects[i]= new RectF( (i*wide)/(arcCount*2+0f),
                        (i*height)/(arcCount*2+0f),
                        ((arcCount*2-i)*wide)/(arcCount*2+0f),
                        ((arcCount*2-i)*height)/(arcCount*2+0f));
            paint.setStrokeWidth((wide/arcCount)/4);
        }
    }
    //逐层画弧形，强度以内的层用fillColor，其余用backColor，起始角度230f，扫描角度80f
    @Override
    protected void onDraw(Canvas canvas) {
        if(wide==0)
            wide=getWidth();
        height=wide;
        for(int i=0;i<arcCount;i++){
            if(i!=arcCount-1)
                arcRects[i]= new RectF( (i*wide)/(arcCount*2+0f)+wide/arcCount/8,(i*height)/(arcCount*2+0f)+wide/arcCount/8,((arcCount*2-i)*wide)/(arcCount*2+0f)-wide/arcCount/8,((arcCount*2-i)*height)/(arcCount*2+0f)-wide/arcCount/8);
            else
                arcRects[i]= new RectF( (i*wide)/(arcCount*2+0f),(i*height)/(arcCount*2+0f),((arcCount*2-i)*wide)/(arcCount*2+0f),((arcCount*2-i)*height)/(arcCount*2+0f));
            paint.setStrokeWidth((wide/arcCount)/4);
        }
        // Only a state from 0 to arcCount draws anything; any other value leaves the view blank.
        for(int x=0;x<=arcCount;x++)
            if(x==state){
                for(int i=0;i<arcCount;i++){
                    boolean useCenter=false;
                    if(i==arcCount-1){
                        paint.setStyle(Paint.Style.FILL);
                        useCenter=true;
                    }
                    else paint.setStyle(Paint.Style.STROKE);
                    // Lights the x innermost layers. With 4 layers and state 2, i>1 fills layers 2
                    // and 3, which are the inner arc and the centre wedge.
                    if(i>(arcCount-x-1))
                        paint.setColor(fillColor);
                    else
                        paint.setColor(backColor);
                    // A start of 230 and a sweep of 80 span 230..310 degrees, centred on straight
                    // up.
                    canvas.drawArc(arcRects[i],230f,80f,useCenter,paint);
                }
                break;
            }
    }

    public void setFillColor(int  color){
        // Takes effect on the next redraw, because this does not call invalidate.
        this.fillColor=color;
    }
    public void setBackColor(int color){
        this.backColor=color;
    }
    public void setNUMBER(int  num){
        this.arcCount=num;
        //层数变多时重新分配数组，避免越界
        if(num>arcRects.length)
            arcRects=new RectF[num];
    }
    public void setState(int state){
        this.state=state;
        this.invalidate();
    }
}
