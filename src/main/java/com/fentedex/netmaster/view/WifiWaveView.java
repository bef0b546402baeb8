/*
 * Draws an animated Wi-Fi scan made of four filled rings and a rotating sweep-gradient arc, hosted
 * in two child views that this class creates and invalidates. start runs a timed intro on a worker
 * thread: it lays out the rings, steps waveProgress to 80, hands off to the endless ring loop in
 * startWaveAnimation, grows the sweep arc, and then posts startScanAnimation to the UI thread. The
 * worker threads write shared geometry, paints and shaders that the children read when they
 * redraw. stop sets the volatile flag that ends the ring loop and blocks a pending scan start.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.FrameLayout;

public class WifiWaveView extends FrameLayout {
	private Context context;
	/**
	 * 整体宽度
	 */
	float viewWidth;
	/**
	 * 整体高度
	 */
	float viewHeight;

	/**
	 * 波 容器
	 */
	RectF[] waveRects;
	/**
	 * 波的填充画笔
	 */
	Paint[] wavePaints;

	/**
	 * 扫描出现的圆
	 */
	WaveCircleView waveCircles;

	/**
	 * 扫描中的转动着色渐变
	 */
	ScanIndicatorView scanIndicator;

	/**
	 * 最外面那圈最大半径
	 */
	float waveSizeDp = 60;

	/**
	 * 第一环动画的进度
	 */
	float waveProgress = 0f;

	/**
	 * Rebuilt on every frame of the intro sweep in start and installed on strokePaint.
	 */
	Shader sweepShader;
	Paint strokePaint;

	RotateAnimation scanAnimation;

	float density;

	/**
	 * Volatile because the worker threads poll it while stop writes it on the caller's thread.
	 */
	volatile boolean stopped = false;

	/**
	 * The children draw nothing while false, e.g. while the page is paused.
	 */
	boolean visible = true;

	public WifiWaveView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 屏幕密度
		WindowManager wm = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics dm = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(dm);
		density = dm.density;
		// Only the width comes from measurement; the height is fixed at 230 dp.
		viewHeight = 230 * density;

		waveRects = new RectF[4];
		wavePaints = new Paint[4];
		for (int i = 0; i < wavePaints.length; i++) {
			wavePaints[i] = new Paint();
			wavePaints[i].setAntiAlias(true);
			wavePaints[i].setStyle(Paint.Style.FILL);
			wavePaints[i].setColor(0x20ffffff);
		}

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(6 * density);

		waveCircles = new WaveCircleView(this, context, attrs);
		scanIndicator = new ScanIndicatorView(this, context, attrs);

		addView(waveCircles);
		addView(scanIndicator);
		this.context = context;
	}

	public void start() {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(1000);
					int yInterval = 0;
					// Each ring is a quarter of the outer radius wide. For example, with
					// waveSizeDp 60 and density 2, the radius R is 120 px and waveWidth is 30 px.
					int waveWidth = (int) (waveSizeDp * density / 4);
					for (int i = 0; i < waveRects.length; i++) {
						// Alpha falls linearly with ring size. Ring i=2 has a half-size of 60 px,
						// giving 255*60/120 = 127, and ring 0 is an empty, opaque rect.
						wavePaints[i]
								.setColor(Color
										.argb((int) (255 * (waveSizeDp * density - (waveWidth
												* i + yInterval))
												/ (waveSizeDp * density)),
												255, 255, 255));
						// Rings are centred horizontally and R/2 below the vertical middle of the
						// view, and viewWidth must already hold a measured value.
						waveRects[i] = new RectF(viewWidth / 2 - (waveWidth * i
								+ yInterval), viewHeight / 2
								+ waveSizeDp * density / 2
								- (waveWidth * i + yInterval), viewWidth / 2
								+ (waveWidth * i + yInterval), viewHeight / 2
								+ waveSizeDp * density / 2
								+ (waveWidth * i + yInterval));
					}
					// About 640 ms that steps waveProgress from 0 to 80, one point per 8 ms frame.
					for (int i = 0; i < 80; ++i) {
						Thread.sleep(8);
						waveProgress += 1;
						waveCircles.postInvalidate();
					}
					startWaveAnimation(1);
					for (int i = 0; i <= 300; ++i) {
						Thread.sleep(10);
						// The stops scale with i/300, so the opaque band ends at i/300 of the
						// turn. At i=150 it runs to 0.5, and at i=300 it spans 0.25 to 1.
						sweepShader = new SweepGradient(viewWidth / 2,
								viewHeight / 2, new int[] { 0x00ffffff,
										0x80ffffff, 0xffffffff, 0xffffffff,
										0x00ffffff, 0x00ffffff }, new float[] {
										(i / 300f) / 4, (i / 300f) / 2,
										(i * 3 / 300f) / 4, i / 300f, i / 300f,
										1f });
						strokePaint.setShader(sweepShader);
						scanIndicator.postInvalidate();
					}
					// Posted so that the view animation starts on the UI thread, and skipped if
					// stop ran during the intro.
					scanIndicator.post(new Runnable() {
						@Override
						public void run() {
							if (!stopped) {
								startScanAnimation(3000);
							}
						}
					});
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

			}
		}.start();
	}

	public void stop() {
		if (null != scanAnimation) {
			scanAnimation.cancel();
		}
		stopped = true;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
		waveCircles.postInvalidate();
		scanIndicator.postInvalidate();
	}

	/**
	 * Sets the radius of the outermost ring, in pixels.
	 */
	public void setCircleRadius(int radius) {
		// Converts pixels to dp. A radius of 120 px at density 2 gives 60. It only takes effect
		// for loops started afterwards, because each loop reads waveWidth once.
		waveSizeDp = radius / density;
	}

	public void startScanAnimation(int duration) {
		// The pivot is the view centre in absolute pixels, and each turn takes duration ms,
		// repeating without end.
		scanAnimation = new RotateAnimation(0f, 360, viewWidth / 2,
				viewHeight / 2);
		scanAnimation.setInterpolator(new LinearInterpolator());
		scanAnimation.setRepeatCount(Animation.INFINITE);
		scanAnimation.setDuration(duration);
		scanIndicator.startAnimation(scanAnimation);
	}

	public void startWaveAnimation(int style) {
		new Thread() {
			@Override
			public void run() {
				try {
					int yInterval = 0;
					// waveSizeDp*density must be at least 4 px, or waveWidth is 0 and the modulo
					// below throws.
					int waveWidth = (int) (waveSizeDp * density / 4);
					while (!stopped) {
						Thread.sleep(30);
						yInterval += 1;
						yInterval %= waveWidth;
						// temp runs waveWidth-1 down to 1 and then waveWidth, shrinking every ring
						// by 1 px per 30 ms. When it wraps, ring i lands where ring i+1 started,
						// so the inward motion looks continuous. The outermost ring reaches size R
						// with alpha 0.
						int temp = waveWidth - yInterval;
						for (int i = 0; i < waveRects.length; i++) {
							wavePaints[i]
									.setColor(Color
											.argb((int) (255 * (waveSizeDp
													* density - (waveWidth * i + temp))
													/ (waveSizeDp * density)),
													255, 255, 255));
							// A new RectF replaces each ring, so a redraw reads either the old or
							// the new rect.
							waveRects[i] = new RectF(viewWidth
									/ 2
									- (waveWidth * i + temp),
									viewHeight
											/ 2
											+ waveSizeDp
											* density
											/ 2
											- (waveWidth * i + temp), viewWidth
											/ 2 + (waveWidth * i + temp),
									viewHeight
											/ 2
											+ waveSizeDp
											* density
											/ 2
											+ (waveWidth * i + temp));
						}
						waveCircles.postInvalidate();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The measured width is already known here, before the first layout.
		viewWidth = getMeasuredWidth();
	}
}
