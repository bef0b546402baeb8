/*
 * Animates up to 50 copies of one bitmap, scaled to a 60 dp square, each drawn at the position of
 * a Dandelion in a shared list. startAnimation runs a background thread that every 30 ms may add
 * one sprite near the upper middle of the view, moves the others, drops those whose y passes half
 * the view height and posts a redraw. onDraw reads the same list under the same lock. onMeasure
 * must first give the view a non-zero size, and stopAnimation ends the thread through two flags
 * that the thread polls.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.netmaster.R;

import java.util.ArrayList;
import java.util.List;

public class FlyDandelionView extends View {
    private int picResId;
    private Bitmap bitmap;
    private Paint paint;

    public int dandelionRangeX = 200;
    public int dandelionRangeY = 50;
    public int dandelionStep = 10;
    int picHeight;
    int picWidth;
    /**
     * Pixels per dp, read once from the display; picWidth and picHeight are 60 dp converted with
     * it, e.g. 120 px at density 2.
     */
    float density;
    List<Dandelion> dandelions;
    int viewWidth, viewHeight;

    boolean fadeOut = false;
    boolean stopRequested = false;

    public FlyDandelionView(Context context) {
        super(context);
        init(context);
    }

    public FlyDandelionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        density = outMetrics.density;
        picResId = R.drawable.shuffle_dandelion;
        picWidth = (int) (60 * density);
        picHeight = (int) (60 * density);
        paint = new Paint();
        dandelions = new ArrayList<Dandelion>();
        bitmap = BitmapFactory.decodeResource(getResources(), picResId);
        bitmap = Bitmap.createScaledBitmap(bitmap, picWidth, picHeight, true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        viewHeight = getMeasuredHeight();
        // Spawn ranges scale with width: 1000 px gives rangeX 200, rangeY 50, step 10. A measured
        // width of 0 leaves the step at its old value until a width is known.
        dandelionRangeX = viewWidth / 5;
        dandelionRangeY = viewWidth / 20;
        if (viewWidth != 0)
            dandelionStep = viewWidth / 100;
    }

    public void setPicResoure(int picResId) {
        this.picResId = picResId;
        // Replaces the bitmap that onDraw uses, rescaled to the same 60 dp square as the default
        // picture.
        bitmap = BitmapFactory.decodeResource(getResources(), this.picResId);
        bitmap = Bitmap.createScaledBitmap(bitmap, picWidth, picHeight, true);
    }

    public void startAnimation() {
        stopRequested = false;
        // Each call starts a new thread. A swallowed exception, including an interrupt during
        // sleep, just starts the next pass of the loop.
        new Thread() {
            public void run() {
                int i = 0;
                while (true) {

                    try {
                        // Nothing is spawned or moved until onMeasure has given both sizes a
                        // non-zero value.
                        if (viewWidth == 0 || viewHeight == 0)
                            continue;
                        i++;
                        float randY;
                        // Spawning, moving and removal all hold the list lock, so onDraw never
                        // iterates while the list changes size.
                        synchronized (dandelions) {
                        if (dandelions.size() < 50) {
                            // Both random tests are always evaluated; together they pass on about
                            // 5 % of passes (10 % times 50 %).
                            if (Math.random() * 100 > 90 & Math.random() * 100 > 50) {
                                randY = (float) (Math.random() * dandelionRangeY) + dandelionRangeY;
                                // With width 1000 the sprite starts at x in 250..750 and y = randY
                                // in 50..100. Its third argument is 10 + randY/10, so 15..20, and
                                // 5 is used when that sum is not positive.
                                Dandelion dandelion = new Dandelion((int) (Math.random() * viewWidth / 2 + viewWidth / 4), (int) (randY), dandelionStep + randY / 10 > 0 ? dandelionStep + randY / 10 : 5);
                                dandelions.add(dandelion);
                            }
                        }

                        for (int j = 0; j < dandelions.size(); j++) {
                            if ((dandelions.get(j).getY()) > viewHeight / 2) {
                                // Decrementing j keeps the loop on the element that shifted into
                                // the removed slot.
                                dandelions.remove(j--);
                            } else {
                                dandelions.get(j).move();
                            }
                        }
                        postInvalidate();
                        // With fadeOut false the list is cleared at once. With fadeOut true the
                        // thread keeps moving sprites and exits only after a pass that leaves the
                        // list empty.
                        if (stopRequested) {
                            if (dandelions.size() == 0) {
                                break;
                            } else if (!fadeOut) {
                                dandelions.clear();
                                break;
                            }
                        }
                        }
                        sleep(30);
                    } catch (Exception e) {
                    }
                }
            }

            ;
        }.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        synchronized (dandelions) {
            for (int i = 0; i < dandelions.size(); i++) {
                canvas.drawBitmap(bitmap, dandelions.get(i).getX(),
                        dandelions.get(i).getY(), paint);
            }
        }

    }

    /**
     * stopRequested is reset by startAnimation, so a thread started later runs again.
     */
    public void stopAnimation(boolean fadeOut) {
        stopRequested = true;
        this.fadeOut = fadeOut;
    }
}
