/*
 * Animates ten twinkling four-pointed stars scattered around the view centre. startStarsTwinkle
 * clears the idle flag and starts a thread that posts a redraw every 30 ms until idle is set
 * again. Each onDraw both draws and advances every star, so the redraw rate drives the animation.
 * Stars are created on the first non-idle draw, after the view size has been read, because reset
 * places them using the current width and height.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

public class StarView extends View {
    private float viewWidth;
    private float viewHeight;
    /**
     * The UI thread writes this flag and the twinkle thread's loop reads it, hence volatile.
     */
    private volatile boolean idle = true;
    private Star[] stars = new Star[10];
    private Path starPath = new Path();
    private static final int[] starColors = new int[]{0xff157fa0,0xff4babc9,0xffa5cdd6};
    Paint paint = new Paint();
    Thread twinkleThread;

    public StarView(Context context,AttributeSet attrs) {
        super(context,attrs);
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        viewWidth = getWidth();
        viewHeight = getHeight();
        if (idle) {
            super.onDraw(canvas);
        } else {
            for (int i = 0; i < stars.length; i++) {
                if (stars[i] == null) {
                    stars[i] = new Star();
                }
                // A negative age from reset delays a star's first appearance; a star is drawn only
                // while 0 < age < lifetime.
                if (stars[i].age > 0 && stars[i].age < stars[i].lifetime) {
                    starPath.reset();
                    // The eight points alternate between four tips at size and four inner corners
                    // at a third of size, giving a concave four-pointed star.
                    starPath.moveTo(stars[i].posX, stars[i].posY - stars[i].size);
                    starPath.lineTo(stars[i].posX - stars[i].size / 3, stars[i].posY - stars[i].size / 3);
                    starPath.lineTo(stars[i].posX - stars[i].size, stars[i].posY);
                    starPath.lineTo(stars[i].posX - stars[i].size / 3, stars[i].posY + stars[i].size / 3);
                    starPath.lineTo(stars[i].posX, stars[i].posY + stars[i].size);
                    starPath.lineTo(stars[i].posX + stars[i].size / 3, stars[i].posY + stars[i].size / 3);
                    starPath.lineTo(stars[i].posX + stars[i].size, stars[i].posY);
                    starPath.lineTo(stars[i].posX + stars[i].size / 3, stars[i].posY - stars[i].size / 3);
                    starPath.close();
                    paint.setColor(stars[i].color);
                    canvas.drawPath(starPath, paint);
                }
                stars[i].upDate();
                // A reset happens only once age passes lifetime, so a star stays hidden for one
                // extra frame at age equal to lifetime.
                if (stars[i].age > stars[i].lifetime) {
                    stars[i].reset();
                }

            }
        }
    }

    public void startStarsTwinkle() {
        this.idle = false;
        // A thread that is still alive, for example after a restart before the old loop saw idle,
        // is reused instead of starting a second one.
        if (twinkleThread == null || !twinkleThread.isAlive()) {
            twinkleThread = new Thread() {
                @Override
                public void run() {
                    try {
                        while (!idle) {
                            sleep(30);
                            StarView.this.postInvalidate();
                        }
                        // One last redraw after idle is set lets onDraw take the idle branch,
                        // which draws no stars.
                        StarView.this.postInvalidate();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                }
            };
            twinkleThread.start();
        }
    }

    public void stopStarsTwinkle() {
        this.idle = true;
        // This redraws at once in idle mode, and the thread exits on its next check of the flag.
        this.invalidate();
    }

    class Star {
        public Star() {
            reset();
        }

        int color;
        int lifetime = 20;
        float brightness;
        float posX;
        float posY;
        int age;
        int size = 10;
        float baseSize;

        public void upDate() {
            if (age > 0) {
                // Brightness rises linearly from 0 to 1 at mid-life and falls back. With lifetime
                // 20, age 5 gives 0.5 and age 10 gives 1.
                brightness = (float) (1 - Math.abs(2.0f * age / lifetime - 1));
                // Size therefore runs from 1 px up to baseSize + 1 at mid-life.
                size = (int) (baseSize * brightness + 1);
            }
            age++;
        }

        public void reset() {
            int colorIndex = (int) (Math.random() * (starColors.length));
            color = starColors[colorIndex];
            // baseSize falls between width/60 and width/20; for a 600 px view that is 10 to 30 px.
            baseSize = (float) (Math.random() * viewWidth / 30 + viewWidth / 60);
            // The offset from the centre stays under half the width less half the base size.
            float r = (float) (Math.random() * (viewWidth / 2 - baseSize / 2));
            float theta = (float) (Math.random() * 360);
            posX = (float) (viewWidth / 2 - Math.cos(theta) * r);
            posY = (float) (viewHeight / 2 - Math.sin(theta) * r);
            // The start age is between -99 and 0, so at one frame per 30 ms tick a star waits up
            // to about three seconds before showing.
            age = (int) (0 - Math.random() * 100);

        }

    }
}
