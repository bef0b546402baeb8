/*
 * Fills a shield-shaped path, either with a rotating yellow sweep gradient while animating or,
 * once stopped, solid yellow with a white cross over it. onMeasure sizes the shield and builds the
 * path, and it must run before the first onDraw, which draws that path. startAnimation starts a
 * background thread that replaces fillPaint's shader every 10 ms and posts redraws.
 * setStopAnimation only raises a flag; the thread sees it after finishing its current 181-step
 * cycle, then posts one last redraw so the stopped look appears. Until the thread sets a shader,
 * fillPaint draws with the default Paint colour.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class ShieldIconView extends View {
    Paint fillPaint;
    float shieldSize;
    float viewWidth, viewHeight;
    Shader sweepShader;
    Path shieldPath;
    private float density;
    /**
     * Written on the UI thread and read by the animation thread, so volatile makes the change
     * visible there.
     */
    volatile boolean animationStopped = false;

    public ShieldIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        WindowManager manager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();

        manager.getDefaultDisplay().getMetrics(dm);

        density = dm.density;
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        yellowPaint = new Paint();
        yellowPaint.setAntiAlias(true);
        yellowPaint.setStyle(Paint.Style.FILL);
        yellowPaint.setColor(0xFFFFC800);
        crossPaint = new Paint();
        crossPaint.setAntiAlias(true);
        crossPaint.setStyle(Paint.Style.FILL);
        crossPaint.setColor(Color.WHITE);

    }

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();

        // The shield is shieldSize wide and reaches 2/3 of it below the centre, so it takes the
        // width or 3/4 of the height, whichever is less, kept in dp; the path multiplies it back
        // by density. At 300x400 px and density 2: 1200 is not below 1200, so shieldSize = 150.
        if (viewWidth * 4 < viewHeight * 3) {
            shieldSize = viewWidth / density;
        } else {
            shieldSize = viewHeight * 3 / 4 / density;
        }

        // The stroke width is set from the dp-based shieldSize without multiplying by density.
        crossPaint.setStrokeWidth(shieldSize / 3);
        shieldPath = new Path();
        shieldPath.moveTo(viewWidth / 2, viewHeight / 2 - shieldSize / 1.6f * density);
        shieldPath.lineTo(viewWidth / 2 - shieldSize / 2 * density, viewHeight / 2 - shieldSize / 2.5f * density);
        shieldPath.lineTo(viewWidth / 2 - shieldSize / 2 * density, viewHeight / 2);
        shieldPath.quadTo(viewWidth / 2 - shieldSize / 2 * density, viewHeight / 2 + shieldSize / 2.5f * density, viewWidth / 2, viewHeight / 2 + shieldSize / 1.5f
            * density);
        shieldPath.quadTo(viewWidth / 2 + shieldSize / 2 * density, viewHeight / 2 + shieldSize / 2.5f * density, viewWidth / 2 + shieldSize / 2 * density, viewHeight / 2);
        shieldPath.lineTo(viewWidth / 2 + shieldSize / 2 * density, viewHeight / 2 - shieldSize / 2.5f * density);
        shieldPath.close();

    }

    private Paint yellowPaint, crossPaint;

    @Override protected void onDraw(Canvas canvas) {
        if (!animationStopped) {
            canvas.drawPath(shieldPath, fillPaint);

        } else {
            // The cross reaches shieldSize/1.5 pixels each way on both axes, with no density
            // factor, unlike the path.
            float cross_rap = shieldSize / 1.5f;
            canvas.drawPath(shieldPath, yellowPaint);
            canvas.drawLine(viewWidth / 2 - cross_rap, viewHeight / 2 - cross_rap, viewWidth / 2 + cross_rap, viewHeight / 2 + cross_rap, crossPaint);
            canvas.drawLine(viewWidth / 2 - cross_rap, viewHeight / 2 + cross_rap, viewWidth / 2 + cross_rap, viewHeight / 2 - cross_rap, crossPaint);
        }

    }

    Thread animThread;

    public void startAnimation() {
        animationStopped = false;
        // A second call while the thread is still alive only clears the stop flag, so a stop
        // requested during the current cycle is cancelled and the same thread keeps looping.
        if (animThread == null || !animThread.isAlive()) {
            animThread = new Thread() {
                @Override public void run() {
                    int degree;
                    try {
                        // The flag is checked only between full sweeps, each about 181 * 10 ms, so
                        // stopping can lag by up to that long.
                        while (!animationStopped) {
                            for (degree = 0; degree <= 180; degree++) {
                                sleep(10);
                                float stop_2 = degree / 180f;
                                // Both positions reduce to stop_2, giving a hard edge where opaque
                                // yellow meets clear yellow. At degree 90, stop_2 = 0.5 and the
                                // ends have alpha 127, so the band covers half a turn; by degree
                                // 180 it spans the full turn and the ends are clear.
                                int transparent_color = Color.argb((int) (255 * (1 - stop_2)), 255, 0xC8, 0);
                                sweepShader =
                                    new SweepGradient(viewWidth / 2, viewHeight / 2, new int[] {
                                        transparent_color, 0xFFFFC800, 0x00FFC800,
                                        transparent_color
                                    }, new float[] { 0.0f, 0.5f * stop_2 / 0.5f, 0.5f * stop_2 / 0.5f, 1.0f });

                                fillPaint.setShader(sweepShader);
                                postInvalidate();
                            }
                        }
                        // Reached only once the flag is set, so this posted redraw shows the
                        // yellow-and-cross state.
                        postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            };
            animThread.start();
        }
    }

    /**
     * Does not invalidate by itself; the redraw comes from the animation thread after its cycle
     * ends.
     */
    public void setStopAnimation() {
        animationStopped = true;
    }
}
