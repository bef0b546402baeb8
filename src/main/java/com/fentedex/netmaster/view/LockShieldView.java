package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

/**
 * A white shield with a check mark. While animating, two rings spread out from behind it and fade,
 * once every 2 s.
 */
public class LockShieldView extends BaseView {

    private final Path shieldPath = new Path();
    private final Path checkPath = new Path();

    public LockShieldView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * A call while running does nothing.
     */
    public void startAnimator() {
        startLoop(2000);
    }

    public void stopAnimator() {
        stopLoop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = width / 2;
        float cy = height / 2;
        float maxRadius = Math.min(width, height) / 2;
        float shieldSize = maxRadius * 0.9f;

        if (isLooping()) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(2 * density);
            for (int i = 0; i < 2; i++) {
                float p = (loopFraction + i * 0.5f) % 1f;
                paint.setColor(0xffffffff);
                paint.setAlpha((int) (0xcc * (1 - p)));
                canvas.drawCircle(cx, cy, shieldSize / 2 + (maxRadius - shieldSize / 2 - density) * p, paint);
            }
        }

        // The shield: flat top with rounded shoulders, sides curving down to a point.
        float half = shieldSize / 2;
        float top = cy - half;
        float bottom = cy + half;
        float side = half * 0.8f;
        shieldPath.reset();
        shieldPath.moveTo(cx, top);
        shieldPath.cubicTo(cx + side * 0.5f, top + half * 0.15f, cx + side, top + half * 0.1f, cx + side, top + half * 0.2f);
        shieldPath.lineTo(cx + side, cy);
        shieldPath.cubicTo(cx + side, cy + half * 0.5f, cx + side * 0.4f, bottom - half * 0.15f, cx, bottom);
        shieldPath.cubicTo(cx - side * 0.4f, bottom - half * 0.15f, cx - side, cy + half * 0.5f, cx - side, cy);
        shieldPath.lineTo(cx - side, top + half * 0.2f);
        shieldPath.cubicTo(cx - side, top + half * 0.1f, cx - side * 0.5f, top + half * 0.15f, cx, top);
        shieldPath.close();
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xffffffff);
        canvas.drawPath(shieldPath, paint);

        checkPath.reset();
        checkPath.moveTo(cx - side * 0.45f, cy);
        checkPath.lineTo(cx - side * 0.1f, cy + half * 0.3f);
        checkPath.lineTo(cx + side * 0.5f, cy - half * 0.3f);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(shieldSize / 14);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(0xff1f6597);
        canvas.drawPath(checkPath, paint);
    }
}
