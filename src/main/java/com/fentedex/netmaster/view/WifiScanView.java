/*
 * Draws a ring whose stroke colour follows a sweep gradient around the centre, and spins the whole
 * view with setRotation between startRotate and stopRotate.
 */
package com.fentedex.netmaster.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import unnamed.AnimatorUtil;

public class WifiScanView extends BaseView {

	public WifiScanView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(2 * density);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		SweepGradient sweepGradient = new SweepGradient(width / 2, height / 2, new int[]{0xffffff, 0x80ffffff, 0xffffffff, 0xffffffff, 0xffffff, 0xffffff}, new float[]{0.25f, 0.5f, 0.75f, 1.0f, 1.0f, 1.0f});
		
		paint.setShader(sweepGradient);
		// The radius is half the smaller side less half the 2-density stroke, keeping the stroke
		// inside: 100 by 120 with density 2 gives radius 48 and an outer edge at 50.
		canvas.drawCircle(width / 2, height / 2, width > height ? height / 2 - 2 * density / 2: width / 2 - 2 * density / 2, paint);
	}
	
	ValueAnimator animator;
	
	public void startRotate() {
		if (animator != null) {
			// Cancelling the old animator first keeps two animators from setting the rotation at
			// once.
			animator.cancel();
		}
		
		animator = AnimatorUtil.newValueAnimator(2000, new TypeEvaluator() {

			@Override
			public Object evaluate(float fraction, Object startValue,
					Object endValue) {
				WifiScanView.this.setRotation(360f * fraction);
				return null;
			}
		});
		
		animator.setRepeatCount(ValueAnimator.INFINITE);
		// Linear interpolation keeps the spin at one speed through each turn.
		animator.setInterpolator(new LinearInterpolator());
		
		animator.start();
	}
	
	public void stopRotate() {
		if (animator != null) {
			animator.cancel();
		}
	}
}
