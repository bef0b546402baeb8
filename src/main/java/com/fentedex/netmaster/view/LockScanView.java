package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import unnamed.AppSpeedBean;

/**
 * Radar of the protection screen: a faint ring with a bright sweep turning round it once every
 * 2 s, and the icon of the app currently watched in the middle.
 */
public class LockScanView extends BaseView {

    private Drawable appIcon;
    private String packageName;

    public LockScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Starts the sweep; a call while it runs does nothing.
     */
    public void start() {
        startLoop(2000);
    }

    /**
     * Shows the icon of the app in bean, or no icon for null or an uninstalled app.
     */
    public void setAppData(AppSpeedBean bean, Context context) {
        String name = bean == null ? null : bean.getPackageName();
        if (name == null ? packageName == null : name.equals(packageName)) {
            return;
        }
        packageName = name;
        appIcon = null;
        if (name != null) {
            try {
                appIcon = context.getPackageManager().getApplicationIcon(name);
            } catch (PackageManager.NameNotFoundException e) {
                appIcon = null;
            }
        }
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = width / 2;
        float cy = height / 2;
        float stroke = 2 * density;
        float radius = Math.min(width, height) / 2 - stroke;
        paint.setShader(null);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(0x40ffffff);
        canvas.drawCircle(cx, cy, radius, paint);

        canvas.save();
        canvas.rotate(360 * loopFraction, cx, cy);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(new SweepGradient(cx, cy, new int[]{0x00ffffff, 0x00ffffff, 0x66ffffff}, new float[]{0f, 0.75f, 1f}));
        canvas.drawCircle(cx, cy, radius, paint);
        canvas.restore();
        paint.setShader(null);

        if (appIcon != null) {
            int half = (int) (radius / 3);
            appIcon.setBounds((int) cx - half, (int) cy - half, (int) cx + half, (int) cy + half);
            appIcon.draw(canvas);
        }
    }
}
