/*
 * Draws a dial with a faint thick ring, a filled hub, a triangular needle and a 270-degree track.
 * The track is split into a white first segment, a green second segment and a faint remainder.
 * setDegrees stores the two segment targets. initAnimation then grows them on a background thread
 * in 5-degree steps every 15 ms, posting a redraw after each step. While autoFollow is set the
 * needle tracks the end of the white segment, and onMeasure must have set the centre and arc
 * bounds before onDraw runs.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.netmaster.R;

public class SpeedBoostView extends View {
    private Paint paint;
    private RectF arcBounds;
    private float density;
    private float viewHeight;
    private float viewWidth;
    private int centerX;
    private int centerY;
    private float angleOffset; // 箭头的角度偏移
    private boolean autoFollow = true; // 是否根据正在进行的进度自动移动角度偏移
    private int sweepAngle = 270; // 扫过的总角度
    /**
     * With a 270-degree sweep this is 135, the lower-left. Canvas angles start at 3 o'clock and
     * grow clockwise, so the track runs over the top to the lower-right at 45.
     */
    private float startAngle = 270 - sweepAngle / 2; // 开始角度
    private float sweepProgress;
    /**
     * This is in dp and is multiplied by density when drawn, matching the 78 dp radius of the arc
     * bounds.
     */
    private float radius = 78; // 箭头尖端的半径

    public SpeedBoostView(Context context, AttributeSet attrs) {
        super(context,attrs);
        init(context);
    }

    public void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metrics);
        density = metrics.density;
        // This display width is replaced by the measured width in onMeasure.
        viewWidth = wm.getDefaultDisplay().getWidth();
    }

    /**
     * 用来计算箭头的三个关键点坐标。
     *
     * @param r     关键点的半径
     * @param theta 角度
     */
    public float[] getCoordinatePoint(int r, float theta) {
        // Converts a polar point around the centre to canvas coordinates, with theta in degrees
        // clockwise from 3 o'clock. Each quadrant branch works out to x = centerX + cos(theta) * r
        // and y = centerY + sin(theta) * r. For example, theta 225 and r 10 about (100, 100) give
        // about (92.9, 92.9), up and to the left.
        float[] point = new float[2];
        double arcAngle = Math.toRadians(theta);
        // Negative angles also land here, and cos and sin handle them directly: -45 points up and
        // to the right.
        if (theta < 90) {
            point[0] = (float) (centerX + Math.cos(arcAngle) * r);
            point[1] = (float) (centerY + Math.sin(arcAngle) * r);
        } else if (theta == 90) {
            point[0] = centerX;
            point[1] = centerY + r;
        } else if (theta > 90 && theta < 180) {
            arcAngle = Math.PI * (180 - theta) / 180.0;
            point[0] = (float) (centerX - Math.cos(arcAngle) * r);
            point[1] = (float) (centerY + Math.sin(arcAngle) * r);
        } else if (theta == 180) {
            point[0] = centerX - r;
            point[1] = centerY;
        } else if (theta > 180 && theta < 270) {
            arcAngle = Math.PI * (theta - 180) / 180.0;
            point[0] = (float) (centerX - Math.cos(arcAngle) * r);
            point[1] = (float) (centerY - Math.sin(arcAngle) * r);
        } else if (theta == 270) {
            point[0] = centerX;
            point[1] = centerY - r;
        } else {
            arcAngle = Math.PI * (360 - theta) / 180.0;
            point[0] = (float) (centerX + Math.cos(arcAngle) * r);
            point[1] = (float) (centerY - Math.sin(arcAngle) * r);
        }
        return point;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = (int) getMeasuredWidth();
        viewHeight = (int) getMeasuredHeight();
        // The measured size, not the display width, sets the centre, and the int division drops
        // the half pixel on odd sizes: 301 gives 150.
        centerX = (int) viewWidth / 2;
        centerY = (int) viewHeight / 2;
        // This square of radius 78 dp around the centre is shared by all three track segments.
        arcBounds = new RectF(centerX - 78 * density, centerY - 78 * density, centerX + 78 * density, centerY + 78 * density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(0x20ffffff);
        paint.setStrokeWidth(40 * density);
        // A 40 dp stroke centred on 60 dp covers 40 to 80 dp, lying under the 78 dp track.
        canvas.drawCircle(centerX, centerY, 60 * density, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawCircle(centerX, centerY, 7 * density, paint);
        // 画箭头

        if (autoFollow) {
            // With autoFollow the needle angle equals the white sweep, so the tip points at the
            // end of the white segment.
            angleOffset = sweepProgress;
        }
        Path path = new Path();
        // The needle is a thin triangle with two base points 4 dp from the centre, at right angles
        // either side of the pointing direction. Its tip is radius dp out along that direction.
        // With sweepProgress 90 the direction is 135 + 90 = 225, up and to the left.
        float[] point1 = getCoordinatePoint((int) (4 * density), startAngle + 90 + angleOffset);
        path.moveTo(point1[0], point1[1]);
        float[] point2 = getCoordinatePoint((int) (radius * density), startAngle + angleOffset);
        path.lineTo(point2[0], point2[1]);
        float[] point3 = getCoordinatePoint((int) (4 * density), startAngle - 90 + angleOffset);
        path.lineTo(point3[0], point3[1]);
        path.close();
        canvas.drawPath(path, paint);

        // 画进度
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4.0F * density);
        paint.setColor(0xffffffff);
        // The segments are laid end to end from startAngle: white, then green, then faint for what
        // is left of 270. With 120 and 60 the faint part starts at 315 and sweeps 90.
        canvas.drawArc(arcBounds, startAngle, sweepProgress, false, paint);

        paint.setColor(getResources().getColor(R.color.process_info_green));
        canvas.drawArc(arcBounds, startAngle + sweepProgress, secondSweep, false,
                paint);

        paint.setColor(0x20ffffff);
        canvas.drawArc(arcBounds, startAngle + sweepProgress + secondSweep, sweepAngle - sweepProgress - secondSweep, false, paint);

    }

    private float secondSweep;
    private float firstDegrees;
    private float secondDegrees;

    /**
     * Both values are degrees of the 270-degree track. Nothing is redrawn until initAnimation
     * runs.
     */
    public void setDegrees(float firstDegrees, float secondDegrees) {
        this.firstDegrees = firstDegrees;
        this.secondDegrees = secondDegrees;
    }

    public void initAnimation() {
        // This runs off the UI thread, so the loops use postInvalidate. Each call starts another
        // thread that adds to the same counters, and neither counter is reset here.
        new Thread() {
            @Override
            public void run() {
                runAnimation();
            }
        }.start();

    }

    private void runAnimation() {

        try {
            // A target not divisible by 5 rounds up: firstDegrees 12 runs i = 0, 1, 2 and adds 15
            // degrees. A 90-degree target takes 18 steps, about 270 ms.
            for (int i = 0; i < firstDegrees / 5; i++) {
                Thread.sleep(15);
                sweepProgress += 5;
                SpeedBoostView.this.postInvalidate();
            }
            // Steps like the first loop: secondDegrees 50 gives 10 steps, 50°.
            for (int i = 0; i < secondDegrees / 5; i++) {
                Thread.sleep(15);
                secondSweep += 5;
                SpeedBoostView.this.postInvalidate();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }
}
