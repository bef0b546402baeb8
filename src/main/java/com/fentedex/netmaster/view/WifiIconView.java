/*
 * Draws a Wi-Fi style icon from two wedge-shaped arcs plus a small badge chosen by style. The
 * background wedge has a fixed size and the foreground wedge scales with the level, so the lit
 * part shows signal strength. setStyle picks the paint colours and which badge onDraw adds; style
 * 4 or any other value draws the wedges alone. All coordinates come from baseWidth, baseHeight and
 * strokeUnit scaled by density, not from the measured size, and arcRects are rebuilt only in
 * setLevel.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.WindowManager;

/****************************************************
 *
 * WIFI图标，共4种style（1-4），每种style对应不同的配色和附加图形
 *
 *****************************************************/

public class WifiIconView extends View {
    /**
     * Base length in dp. Every wedge radius and badge offset is a fraction of strokeUnit times
     * density.
     */
    private float strokeUnit =15;//单位设置为15dp
    private float baseWidth;
    private float baseHeight;
    /**
     * Wedge angle in degrees. onDraw centres it on 270, so it spans 227.5 to 312.5 and points
     * upward.
     */
    private float sweepAngle =85;
    private Paint strokePaint;
    private Paint[] arcPaints;
    private Paint fillPaint;

    private float density;
    private int style;

    public WifiIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;

        baseWidth=72*density;//以dp为单位，乘以比例系数density，得到真实边宽
        baseHeight=56*density;


        arcRects = new RectF[2];//共两道弧线

        fillPaint =new Paint();
        strokePaint =new Paint();
        fillPaint.setAntiAlias(true);//抗锯齿
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        arcPaints=new Paint[2];
        arcPaints[0]=new Paint();
        arcPaints[1]=new Paint();
        arcPaints[0].setAntiAlias(true);
        arcPaints[0].setStyle(Paint.Style.FILL);
        arcPaints[1].setAntiAlias(true);
        arcPaints[1].setStyle(Paint.Style.FILL);
        // fillPaint is twice as wide as strokePaint (3 dp against 1.5 dp). Badges are drawn first
        // with fillPaint and then with strokePaint on top, which leaves a white edge around the
        // coloured shape.
        fillPaint.setStrokeWidth(strokeUnit /5*density);
        strokePaint.setStrokeWidth(strokeUnit /10*density);

        // Defaults are the style 3 colours and a level of 55, with the wedges placed from the
        // default 72x56 dp base.
        setStyle(3);
        setLevel(55);
    }

    /**
     * Only styles 1 to 4 change colours; any other value keeps the previous ones. Style 4 leaves
     * fillPaint and strokePaint as they were, and onDraw does not use them for that style.
     */
    public void setStyle(int style){
        this.style=style;
        switch (style){
            case 1:
                fillPaint.setColor(0xffffffff);
                strokePaint.setColor(0xffa7cc32);
                arcPaints[0].setColor(0x40a7cc32);
                arcPaints[1].setColor(0xffa7cc32);
                break;
            case 2:
                fillPaint.setColor(0xffffffff);
                strokePaint.setColor(0xffffffff);
                arcPaints[0].setColor(0x40fab533);
                arcPaints[1].setColor(0xfffab533);
                break;
            case 3:
                fillPaint.setColor(0xffffffff);
                strokePaint.setColor(0xffb4b4b4);
                arcPaints[0].setColor(0x40a5a5a5);
                arcPaints[1].setColor(0xffb4b4b4);
                break;
            case 4:
                arcPaints[0].setColor(0x40ffffff);
                arcPaints[1].setColor(0xffffffff);
                break;
        }
        invalidate();
    }
    public void setWidth(int width){
        // Updates only the base width. The arc rectangles keep their old position until setLevel
        // is called again.
        baseWidth=width*density;
        invalidate();
    }

    RectF[] arcRects;
    public void setLevel(int level){
        // The level is clamped to 0..100. Both rectangles are squares centred at (baseWidth/2,
        // baseHeight/2 + strokeUnit*density/2), and the first has a fixed half-side of
        // strokeUnit*density.
        if(level>100) level=100;
        if(level<0) level=0;
        //画一底一面两道弧线
        arcRects[0]=new RectF(
                (baseWidth/2)-strokeUnit *density,
                baseHeight/2+(strokeUnit *density)/2-strokeUnit *density,
                baseWidth/2+strokeUnit *density,
                baseHeight/2+(strokeUnit *density)/2+strokeUnit *density);
        // The half-side scales with level/100, so at 100 it matches the background square. With
        // density 2 (a 30 px unit) and level 55, the half-side is 55*30/100 = 16.5 px; level 0
        // collapses it to a point.
        arcRects[1]=new RectF(
                (baseWidth/2)-(level* strokeUnit *density)/100,
                baseHeight/2+(strokeUnit *density)/2-(level* strokeUnit *density)/100,
                baseWidth/2+(level* strokeUnit *density)/100,
                baseHeight/2+(strokeUnit *density)/2+(level* strokeUnit *density)/100);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Index i pairs each rectangle with arcPaints[i], so the translucent background wedge is
        // drawn first and the opaque level wedge over it. useCenter true makes each one a filled
        // pie slice.
        for(int i = 0; i< arcRects.length; i++){
            if(arcRects[i]!=null){
                canvas.drawArc(arcRects[i],270- sweepAngle /2, sweepAngle,true, arcPaints[i]);
            }
        }
        switch (style){
            case 1:
                // Case 3 leaves strokePaint in FILL style, so both styles are set here before the
                // outlined circle is drawn.
                fillPaint.setStyle(Paint.Style.FILL);
                strokePaint.setStyle(Paint.Style.STROKE);
                // This is the white layer of the badge, two lines and a dot right of centre. It is
                // drawn at the wider fillPaint width so that the coloured copy drawn next sits
                // inside it.
                canvas.drawLine(baseWidth/2+(strokeUnit *density)/3,baseHeight/2-(7* strokeUnit *density)/40,baseWidth/2+(strokeUnit *density)/3,baseHeight/2+(strokeUnit *density)/15+ (3* strokeUnit *density)/40, fillPaint);
                canvas.drawLine(baseWidth/2+(strokeUnit *density)/3,baseHeight/2-(strokeUnit *density)/13+ (3* strokeUnit *density)/40,baseWidth/2+(strokeUnit *density)/2+(strokeUnit *density)/20,baseHeight/2-(strokeUnit *density)/13+(3* strokeUnit *density)/40, fillPaint);
                canvas.drawCircle(baseWidth/2+(strokeUnit *density)/3,baseHeight/2+(3* strokeUnit *density)/8-(strokeUnit *density)/20, strokeUnit *density/4, fillPaint);

                canvas.drawLine(baseWidth/2+(strokeUnit *density)/3,baseHeight/2-(strokeUnit *density)/5+(3* strokeUnit *density)/40,baseWidth/2+(strokeUnit *density)/3,baseHeight/2+(strokeUnit *density)/10+(3* strokeUnit *density)/40, strokePaint);
                canvas.drawLine(baseWidth/2+(strokeUnit *density)/3,baseHeight/2-(strokeUnit *density)/13+(3* strokeUnit *density)/40,baseWidth/2+(strokeUnit *density)/2,baseHeight/2-(strokeUnit *density)/13+(3* strokeUnit *density)/40, strokePaint);
                // The circle radius is strokeUnit/8 here against /4 for the white dot, so the
                // coloured ring sits inside the white disc.
                canvas.drawCircle(baseWidth/2+strokeUnit *density/3,baseHeight/2+(3* strokeUnit *density)/8-(strokeUnit *density)/20, strokeUnit *density/8, strokePaint);
                break;

            case 2:
                // Two vertical segments on the centre line, drawn with strokePaint only.
                canvas.drawLine(baseWidth/2,baseHeight/2-(2* strokeUnit *density)/5,
                        baseWidth/2,baseHeight/2-(3* strokeUnit *density)/10, strokePaint);
                canvas.drawLine(baseWidth/2,baseHeight/2-(strokeUnit *density)/5,
                        baseWidth/2,baseHeight/2+strokeUnit *density/4, strokePaint);
                break;

            case 3:
                // Three shapes sit right of centre, sized in sixtieths and other fractions of
                // strokeUnit*density. recPart is nested inside linkPart, and arcPart is a box
                // above them whose top half is drawn as an arc.
                RectF linkPart = new RectF(baseWidth/2+(10*strokeUnit *density)/60,
                        baseHeight/2+(3*strokeUnit *density)/20,
                        baseWidth/2+(42*strokeUnit *density)/60,
                        baseHeight/2+(11*strokeUnit *density)/20);
                RectF recPart = new RectF(baseWidth/2+(13*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/5,
                        baseWidth/2+(39*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/2);
                RectF arcPart = new RectF(baseWidth/2+(19*strokeUnit *density)/60,
                        baseHeight/2,
                        baseWidth/2+(strokeUnit *density)/3+(13*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/4);
                // In the fillPaint pass the arc is outlined and the legs and outer rectangle are
                // drawn in white. The order matters because strokePaint then paints the same arc
                // and legs, plus the smaller inner rectangle, on top.
                fillPaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(arcPart,180,180,false, fillPaint);
                fillPaint.setStyle(Paint.Style.FILL);
                canvas.drawLine(
                        baseWidth/2+(19*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/10,
                        baseWidth/2+(19*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/5, fillPaint);
                canvas.drawLine(
                        baseWidth/2+(33*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/10,
                        baseWidth/2+(33*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/5, fillPaint);
                canvas.drawRect(linkPart, fillPaint);
                strokePaint.setStyle(Paint.Style.STROKE);
                canvas.drawArc(arcPart,180,180,false, strokePaint);
                // strokePaint is left in FILL style after this, which case 1 resets on its next
                // use.
                strokePaint.setStyle(Paint.Style.FILL);
                canvas.drawLine(
                        baseWidth/2+(19*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/10,
                        baseWidth/2+(19*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/5, strokePaint);
                canvas.drawLine(
                        baseWidth/2+(33*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/10,
                        baseWidth/2+(33*strokeUnit *density)/60,
                        baseHeight/2+(strokeUnit *density)/5, strokePaint);


                canvas.drawRect(recPart, strokePaint);
                break;
            case 4:
                break;
            default:
                break;
        }
    }
}
