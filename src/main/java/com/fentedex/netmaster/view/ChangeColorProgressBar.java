/*
 * A horizontal progress bar that draws a rounded background, then a rounded fill whose width is
 * width times current over max progress. The constructor reads four colors from styled attributes,
 * onMeasure caches the measured size for onDraw, and setCurrentProgress clamps the value, picks
 * the fill color, tells the listener and requests a redraw.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;

import com.fentedex.netmaster.R;

public class ChangeColorProgressBar extends View {

	private float density;
	private long maxProgress = 100;
	private long currentProgress = 0;
	private Paint paint;

	private int backgroundColor;
	private int lowColor;
	private int midColor;
	private int highColor;
	/**
	 * Holds 0 until setCurrentProgress first runs.
	 */
	private int currentColor;
	private float width;
	private float height;

    private ColorChangeListener colorChangeListener;

	public ChangeColorProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);

		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.ChangeColorProgressBar);
		// Indices 0 to 3 are positions in the ChangeColorProgressBar styleable array, so its
		// attribute order decides which color each reads.
		backgroundColor = ta.getColor(0, getResources().getColor(R.color.progress_bg_default_color));
		lowColor = ta.getColor(1, getResources().getColor(R.color.progress_default_color));
		midColor = ta.getColor(2, Color.YELLOW);
		highColor = ta.getColor(3, Color.RED);
		ta.recycle();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		width = this.getMeasuredWidth();
		height = this.getMeasuredHeight();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setColor(backgroundColor);

		// background
		RectF outerCircleRectF = new RectF(0, 0, width, height);
		canvas.drawRoundRect(outerCircleRectF, height / 4, height / 4, paint);

		// a very short progress is drawn as a thinner bar
		RectF progressRectF;
		// A fill narrower than a tenth of the height spans only the middle half vertically; e.g.
		// width 300, height 40, progress 1 of 100 gives a fill of 3, below 4, so a thin bar.
		if (width * currentProgress / maxProgress < height / 10) {
			progressRectF = new RectF(0, height / 4, width * currentProgress / maxProgress, 3 * height / 4);
		} else {
			progressRectF = new RectF(0, 0, width * currentProgress / maxProgress, height);
		}
		paint.setColor(currentColor);

		// progress bar
		canvas.drawRoundRect(progressRectF, height / 4, height / 4, paint);
	}

	public void setMaxProgress(long max) {
		// Does not recompute the color or redraw, so set it before setCurrentProgress.
		maxProgress = max;
	}

	public void setCurrentProgress(long progress) {
		if (progress > maxProgress) {
			progress = maxProgress;
		}

		float ratio = (float) progress / (float) maxProgress;

		currentProgress = progress;

		// E.g. 80 of 100 gives 0.8 and midColor; 81 gives highColor.
		if (ratio < 0.5) {
			currentColor = lowColor;
		} else if (ratio >= 0.5 && ratio <= 0.8f) {
			currentColor = midColor;
		} else {
			currentColor = highColor;
		}

        if (colorChangeListener != null) {
            // Called on every update, even when the color did not change.
            colorChangeListener.getColor(currentColor);
        }
		invalidate();
	}

    public void setOnColorChangeListener(ColorChangeListener onColorChangeListener) {
        this.colorChangeListener = onColorChangeListener;
    }
}
