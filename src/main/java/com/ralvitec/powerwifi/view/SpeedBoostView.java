/*
 * Draws a speed gauge: a dim ring, a white hub, a triangular needle, and a 270° arc split into
 * white progress, green extra and a dim remainder. initAnimation starts a thread that grows the
 * needle to 78 dp, then on the same thread advances the white arc by targetDegrees and the green
 * arc by extraDegrees, one degree per 2 ms. The needle turns with the white arc. setDegrees must
 * be called before that phase begins, and the listener is called once both sweeps end.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

public class SpeedBoostView extends View {
    private Paint paint;
    private AnimationEndListener animationListener;

    public SpeedBoostView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    public void init(Context con) {
        paint = new Paint();
        paint.setAntiAlias(true);
        WindowManager manager = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        manager.getDefaultDisplay().getMetrics(dm);
        density = dm.density;
        // Width starts as the display width and is replaced in onMeasure. Height stays fixed at
        // 160 dp, so centerY is 80 dp whatever height the view is measured at.
        viewWidth = manager.getDefaultDisplay().getWidth();
        viewHeight = 160 * density;
    }

    private float density;
    private float offsetAngle;
    private float sweepAngle;
    private float extraSweep;
    private float targetDegrees;
    private float extraDegrees;
    private boolean useSweepOffset = true;
    private RectF arcBounds;
    private float arcStart;
    private int startDegree = 270;
    private float viewWidth, viewHeight;
    float tipLength;

    // According input angle and length , calculate the coordinate

    public float[] getCoordinatePoint(int radius, float angle) {
        float[] point = new float[2];
        double a = Math.toRadians(angle);
        if (angle < 90) {
            point[0] = (float) (centerX + Math.cos(a) * radius);
            point[1] = (float) (centerY + Math.sin(a) * radius);
        } else if (angle == 90) {
            point[0] = centerX;
            point[1] = centerY + radius;
        } else if (angle > 90 && angle < 180) {
            a = (180 - angle) * Math.PI / 180;
            point[0] = (float) (centerX - Math.cos(a) * radius);
            point[1] = (float) (centerY + Math.sin(a) * radius);
        } else if (angle == 180) {
            point[0] = centerX - radius;
            point[1] = centerY;
        } else if (angle > 180 && angle < 270) {
            a = (angle - 180) * Math.PI / 180;
            point[0] = (float) (centerX - Math.cos(a) * radius);
            point[1] = (float) (centerY - Math.sin(a) * radius);
        } else if (angle == 270) {
            point[0] = centerX;
            point[1] = centerY - radius;
        } else {
            a = (360 - angle) * Math.PI / 180;
            point[0] = (float) (centerX + Math.cos(a) * radius);
            point[1] = (float) (centerY - Math.sin(a) * radius);
        }
        return point;
    }

    private int centerX, centerY;

    @Override protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();

        centerX = (int) viewWidth / 2;
        centerY = (int) viewHeight / 2;
        // The arc track has a radius of 78 dp, the length the needle reaches at the end of
        // initAnimation.
        arcBounds =
            new RectF(centerX - density * 78, centerY - density * 78, centerX + density * 78,
                centerY + density * 78);
    }

    @Override protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With startDegree 270 this gives 135°, so the track runs clockwise from bottom-left round
        // to bottom-right (45°), leaving the gap at the bottom.
        arcStart = 270 - startDegree / 2;
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x20ffffff);
        paint.setStrokeWidth(40 * density);
        // A 40 dp stroke at a 60 dp radius fills the band from 40 to 80 dp.
        canvas.drawCircle(centerX, centerY, 60 * density, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);

        canvas.drawCircle(centerX, centerY, 7 * density, paint);

        if (useSweepOffset) {
            offsetAngle = sweepAngle;
        }

        Path path = new Path();
        // The base corners sit 4 dp from the centre at ±90° to the needle, and the tip sits
        // tipLength dp out along arcStart + offsetAngle. At sweepAngle 0 the tip points at the
        // track's start.
        float[] point = getCoordinatePoint((int) (4 * density), arcStart + 90 + offsetAngle);
        path.moveTo(point[0], point[1]);
        point = getCoordinatePoint((int) (tipLength * density), arcStart + offsetAngle);
        path.lineTo(point[0], point[1]);
        point = getCoordinatePoint((int) (4 * density), arcStart - 90 + offsetAngle);
        path.lineTo(point[0], point[1]);
        path.close();
        canvas.drawPath(path, paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4 * density);
        paint.setColor(0xffffffff);
        canvas.drawArc(arcBounds, arcStart, sweepAngle, false, paint);
        paint.setColor(0xFF00FF00);
        canvas.drawArc(arcBounds, arcStart + sweepAngle, extraSweep, false, paint);
        paint.setColor(0x20ffffff);
        // The dim arc covers whatever is left of the 270° after the white and green parts.
        canvas
            .drawArc(arcBounds, arcStart + sweepAngle + extraSweep, startDegree - sweepAngle
                - extraSweep, false, paint);

    }

    /**
     * Only stores the values; they are read when runAnimation's loops run. sweepAngle and
     * extraSweep are never reset, so a second run adds to the first.
     */
    public void setDegrees(float targetDegrees, float extraDegrees) {
        this.targetDegrees = targetDegrees;
        this.extraDegrees = extraDegrees;
    }

    public void initAnimation() {

        new Thread() {
            @Override public void run() {
                // 78 steps, one dp each, at least 2 ms apart, so the tip reaches the 78 dp track.
                for (int i = 1; i <= 78; i++) {
                    try {
                        sleep(2);
                        tipLength += 1;
                        postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                runAnimation();
            }
        }.start();
    }

    /**
     * Runs on initAnimation's worker thread, so endAnimation is also called on that thread and not
     * the UI thread.
     */
    final void runAnimation() {
        try {
            // Each degree takes 2 ms. targetDegrees 100 adds 100 to sweepAngle, extraDegrees 30
            // adds 30 to extraSweep.
            for (int i = 0; i < targetDegrees; i++) {
                Thread.sleep(2);
                sweepAngle += 1;
                postInvalidate();
            }
            for (int i = 0; i < extraDegrees; i++) {
                Thread.sleep(2);
                extraSweep += 1;
                postInvalidate();
            }
            if (animationListener != null) {
                animationListener.endAnimation();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    public void setOnAnimationListener(AnimationEndListener listener) {
        this.animationListener = listener;
    }
}
