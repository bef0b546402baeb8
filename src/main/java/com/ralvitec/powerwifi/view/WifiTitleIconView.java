/*
 * Hosts two child views, a signal view and an animated view, and switches between them with a 300
 * ms scale animation run by playAnimation; style records which one is current. startAnimation runs
 * a background thread that advances rotationAngle every 10 ms and posts redraws of animatedView
 * until stopAnimation is called. setLevel rebuilds three arc rectangles from a fixed 72x40 dp base
 * and redraws signalView.
 */
package com.ralvitec.powerwifi.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.WindowManager;
import android.widget.FrameLayout;

public class WifiTitleIconView extends FrameLayout {
    private float baseWidth;
    private float baseHeight;
    Paint[] arcPaints;
    private float density;
    private int style=2;//2：显示signalView，1：显示animatedView
    WifiSignalView signalView;
    WifiAnimatedView animatedView;

    float sweepAngle =85;
    private float strokeUnit =8;//单位设置为8dp
    float rotationAngle=0;
    RectF[] arcRects;
    public WifiTitleIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        android.util.DisplayMetrics metrics = new android.util.DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;





        baseWidth=72*density;//以dp为单位，乘以比例系数density，得到真实边宽
        baseHeight=40*density;

        arcRects= new RectF[3];//共三道弧线

        signalView=new WifiSignalView(this,context,attrs);
        animatedView=new WifiAnimatedView(this,context,attrs);
        addView(signalView);
        addView(animatedView);
        // arcPaints[0] and [1] are translucent and opaque white fills. arcPaints[2] is a white
        // outline 1.6 dp wide.
        arcPaints=new Paint[3];
        arcPaints[0]=new Paint();
        arcPaints[1]=new Paint();
        arcPaints[0].setAntiAlias(true);
        arcPaints[0].setStyle(Paint.Style.FILL);
        arcPaints[1].setAntiAlias(true);
        arcPaints[1].setStyle(Paint.Style.FILL);
        arcPaints[0].setColor(0x40ffffff);
        arcPaints[1].setColor(0xffffffff);

        arcPaints[2]=new Paint();
        arcPaints[2].setAntiAlias(true);
        arcPaints[2].setStyle(Paint.Style.STROKE);
        arcPaints[2].setColor(0xffffffff);
        arcPaints[2].setStrokeWidth(strokeUnit *density/5);

    }


    /**
     * Volatile because the animation thread reads both fields while UI calls write them.
     */
    volatile boolean stopped=false;
    volatile Thread animationThread;
    public void startAnimation(final int secondPerLap){
        // Only one rotation thread at a time; a call while one is running and not stopped is ignored.
        if(animationThread==null||animationThread.isAlive()==false||stopped) {
        } else {
            return;
        }
        stopped=false;
        animationThread=new Thread(){
            @Override
            public void run() {
                try {
                    // Degrees per 10 ms tick: 360° spread over secondPerLap/10 ticks, so 2000
                    // gives 1.8° per tick and a longer lap turns more slowly.
                    float d=3600f/secondPerLap;
                    // The identity check ends an older thread once a newer one replaces it, even
                    // after that newer start has reset the stop flag to false.
                    while(!stopped&&animationThread==this){
                        Thread.sleep(10);
                        // rotationAngle keeps growing and does not wrap at 360.
                        rotationAngle+=d;
                        animatedView.postInvalidate();
                    }
                } catch (InterruptedException e) {
                    // An interrupt ends the loop; the stack trace is printed and the thread exits.
                    e.printStackTrace();
                }
            }
        };
        animationThread.start();

    }

    public void stopAnimation(){
        // The loop exits at its next tick; a new startAnimation may start a thread right away.
        stopped=true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A measure pass hides animatedView while style 2 is active.
        if(style==2) {
            // Scale 0 makes the child invisible without removing it, so playAnimation can grow it
            // back.
            animatedView.setScaleX(0);
            animatedView.setScaleY(0);
        }
    }

    public void playAnimation(int style){
        switch (style){

            case 3:
                // Runs only from style 2. style is switched at once, so a second call during the
                // 300 ms does not start another animator.
                if(this.style==2) {
                    this.style=1;
                    final ValueAnimator animator=new ValueAnimator();
                    // This is a dummy value. The evaluator ignores its arguments and uses each
                    // frame's fraction to cross-scale the two children, with the signal view
                    // shrinking from 1 to 0 as the animated view grows.
                    animator.setObjectValues("");
                    animator.setDuration(300);
                    animator.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            signalView.setScaleX(1-fraction);
                            signalView.setScaleY(1-fraction);
                            animatedView.setScaleX(fraction);
                            animatedView.setScaleY(fraction);
                            return null;
                        }
                    });
                    animator.start();
                }
                break;
            case 4:
                // The reverse of case 3, allowed only from style 1. Any other argument is ignored.
                if(this.style==1) {
                    this.style=2;
                    final ValueAnimator animator1=new ValueAnimator();
                    animator1.setObjectValues("");
                    animator1.setDuration(300);
                    animator1.setEvaluator(new TypeEvaluator() {
                        @Override
                        public Object evaluate(float fraction, Object startValue, Object endValue) {
                            signalView.setScaleX(fraction);
                            signalView.setScaleY(fraction);
                            animatedView.setScaleX(1-fraction);
                            animatedView.setScaleY(1-fraction);
                            return null;
                        }
                    });
                    animator1.start();
                }
                break;
            default:break;
        }
    }
    public void setLevel(int level){
        // The level is clamped to 0..100. arcRects[0] and [1] are squares centred at (baseWidth/2,
        // baseHeight/2 + 1.5 units), where a unit is strokeUnit*density, and [0] has a fixed
        // half-side of 2 units.
        if(level>100) level=100;
        if(level<0) level=0;
        //画三道弧线
        arcRects[0]=new RectF(
                (baseWidth/2)-2*strokeUnit *density,
                baseHeight/2-(strokeUnit *density)/2,
                baseWidth/2+2*strokeUnit *density,
                baseHeight/2+(7*strokeUnit *density)/2);
        // The half-side is level*unit/50, reaching 2 units at level 100 to match arcRects[0]. With
        // density 2 (a 16 px unit) and level 50 it is 16 px.
        arcRects[1]=new RectF(
                (baseWidth/2)-(level* strokeUnit *density)/50,
                baseHeight/2+(3*strokeUnit *density)/2-(level* strokeUnit *density)/50,
                baseWidth/2+(level* strokeUnit *density)/50,
                baseHeight/2+(3*strokeUnit *density)/2+(level* strokeUnit *density)/50);
        // A fixed square of half-side one unit, centred half a unit below baseHeight/2, which is
        // higher than the other two.
        arcRects[2]=new RectF(
                (baseWidth/2)-strokeUnit *density,
                baseHeight/2+(strokeUnit *density)/2-strokeUnit *density,
                baseWidth/2+strokeUnit *density,
                baseHeight/2+(strokeUnit *density)/2+strokeUnit *density);
        // Only signalView is redrawn; animatedView is not invalidated here.
        signalView.invalidate();
    }



}
