/*
 * Holds a CleanCenterView and a ScanRingView as children, and passes this layout to both when
 * constructing them. start runs a worker thread that rebuilds a sweep gradient on strokePaint and
 * asks the ring to redraw after each step. When that finishes, the rotation is started on the UI
 * thread through the ring's post. The gradient centre and the rotation pivot both come from
 * viewWidth and viewHeight.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

/**
 * SpeedBoost软件清理页面
 */
public class SpeedBoostCleanRote extends FrameLayout {
    /**
     * Hosts a centre view and a scan ring view. start() sweeps a shader in over about one second,
     * then spins the ring continuously.
     */
    RectF rects[];
    Paint paints[];
    Paint strokePaint;
    private Context context;
    private CleanCenterView cleanCenterView;
    private float baseRadius = 60.0f;
    float progress = 0.0f;
    private boolean started = false;
    float density;
    float viewWidth, viewHeight;
    Shader sweepShader;
    ScanRingView scanRingView;
    RotateAnimation scanAnimation;

    public SpeedBoostCleanRote(Context cxt, AttributeSet attrs) {
        super(cxt, attrs);

        WindowManager manager = (WindowManager) cxt.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        manager.getDefaultDisplay().getMetrics(dm);

        density = dm.density;

        rects = new RectF[4];
        paints = new Paint[4];
        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Stroke width is 3 dp converted to pixels.
        strokePaint.setStrokeWidth(3.0f * density);
        cleanCenterView = new CleanCenterView(this, cxt, attrs);
        scanRingView = new ScanRingView(this, cxt, attrs);
        addView(cleanCenterView);
        addView(scanRingView);
        context = cxt;
    }

    public void start() {
        new Thread() {
            @Override public void run() {
                try {
                    // 101 steps of 10 ms each, so the sweep-in takes at least about one second.
                    for (int j = 0; j <= 100; j++) {
                        sleep(10);
                        // Colours with 0xFFFFFF have zero alpha, so the ring is clear there. At j
                        // = 50 the stops are 0.125, 0.25, 0.375, 0.5, 0.5 and 1.0: clear, then
                        // half white, then opaque up to 0.5, then clear for the rest. At j = 0
                        // every stop but the last sits at 0.
                        sweepShader =
                            new SweepGradient(viewWidth / 2, viewHeight / 2, new int[] {
                                0xFFFFFF, 0x80FFFFFF, 0xFFFFFFFF, 0xFFFFFFFF, 0xFFFFFF, 0xFFFFFF
                            }, new float[] { j / 100.0f / 4f, j / 100.0f / 2f, j * 3 / 100.0f / 4f, j / 100.0f, j / 100.0f, 1.0f });
                        strokePaint.setShader(sweepShader);
                        scanRingView.postInvalidate();
                    }
                    // Posted so the rotation starts on the UI thread instead of the worker thread.
                    scanRingView.post(new Runnable() {
                        @Override public void run() {
                            startScanAnimation(1000);
                        }
                    });

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    public void startScanAnimation(int scanTime) {
        // The pivot is given in absolute pixels at the layout's centre.
        scanAnimation = new RotateAnimation(0, 360, viewWidth / 2, viewHeight / 2);
        scanAnimation.setInterpolator(new LinearInterpolator());
        // -1 is Animation.INFINITE, so the ring spins until cleared, one turn per scanTime ms.
        scanAnimation.setRepeatCount(-1);
        scanAnimation.setDuration(scanTime);
        scanRingView.startAnimation(scanAnimation);
    }

}
