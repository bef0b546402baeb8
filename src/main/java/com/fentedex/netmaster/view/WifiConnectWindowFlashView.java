/*
 * Runs a narrow flash strip back and forth across the view as a looping animation. The strip is a
 * child view a quarter of the view's width, parked just off the left edge by onMeasure; start
 * moves it by setting its X each frame and flips the shared forward flag on each repeat, which
 * also picks the side on which FlashView2 draws its bright edge. The strip and this view draw with
 * one shared paint, so each sets the shader it needs.
 */
package com.fentedex.netmaster.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import unnamed.AnimatorUtil;

public class WifiConnectWindowFlashView extends BaseLayout {
	
	ValueAnimator animator;
	
	private float flashWidth;
	private float travelDistance;
	private boolean forward = true;
	
	private FlashView2 flashView;
	public WifiConnectWindowFlashView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		flashView = new FlashView2(context);
		addView(flashView);
	}
	
	@Override
	protected void onMeasure(int WidthSpec, int heightSpec) {
		super.onMeasure(WidthSpec, heightSpec);
		
		paint.setStrokeWidth(width / 10);
		
		if (flashView != null) {
			flashView.getLayoutParams().width = (int) (width / 4);
			flashView.requestLayout();
			flashView.setX(-width / 4);
		}
		
		// X runs from -flashWidth to travelDistance - flashWidth, just off the left edge to just
		// off the right: width 400 and a strip 100 wide give a path from -100 to 400.
		travelDistance = width + flashView.getMeasuredWidth();
		flashWidth = flashView.getMeasuredWidth();
	}
	
	public void start() {
		// A running animator is kept, so repeated calls do not stack animations.
		if (animator == null || !animator.isRunning()) {
			animator = AnimatorUtil.newValueAnimator(2000, new TypeEvaluator() {

				@Override
				public Object evaluate(float fraction, Object startValue,
						Object endValue) {
					if (forward) {
						flashView.setX(travelDistance * fraction - flashWidth);
					} else {
						flashView.setX(travelDistance * (1 - fraction) - flashWidth);
					}
					return null;
				}
				
			});
			animator.setRepeatCount(ValueAnimator.INFINITE);
			animator.addListener(new Animator.AnimatorListener() {

				@Override
				public void onAnimationCancel(Animator animation) {
				}

				@Override
				public void onAnimationEnd(Animator animation) {
				}

				@Override
				public void onAnimationRepeat(Animator animation) {
					// Flipping forward reverses the next pass and redraws the strip so its bright
					// edge moves to the new leading side.
					forward = !forward;
					flashView.invalidate();
				}

				@Override
				public void onAnimationStart(Animator animation) {
				}
			});
			
			animator.start();
		}
	}
	
	public void stop() {
		if (animator != null && animator.isRunning()) {
			animator.cancel();
			// forward is not reset here, so the next start() may move backward.
			flashView.setX(-width / 4);
		}
	}
	
	class FlashView2 extends View {
		
		public FlashView2(Context context) {
			super(context);
		}
		
		@Override
		protected void onDraw(Canvas canvas) {
			// Clears any shader left on the shared paint so the edge line is plain white.
			paint.setShader(null);
			// Moving forward, the white line sits on the right, leading edge and the gradient
			// grows denser toward it; moving backward mirrors both.
			if (forward) {
				
				paint.setColor(0xffffffff);
				
				paint.setStrokeWidth(density * 1);
				canvas.drawLine(getMeasuredWidth() - density * 1 / 2, 0, getMeasuredWidth() - density * 1 / 2, getMeasuredHeight(), paint);
				
				LinearGradient linearGradient = new LinearGradient(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, new int[]{0x145c95, 0x80145c95, 0xcfaedbb3}, null, Shader.TileMode.REPEAT);
				paint.setShader(linearGradient);
				canvas.drawRect(new RectF(0, 0, getMeasuredWidth() - density * 1 / 2, getMeasuredHeight()), paint);
			} else {
				
				paint.setColor(0xffffffff);
				
				paint.setStrokeWidth(density * 1);
				canvas.drawLine(density * 1 / 2, 0, density * 1 / 2, getMeasuredHeight(), paint);
				
				LinearGradient linearGradient = new LinearGradient(0, getMeasuredHeight() / 2, getMeasuredWidth(), getMeasuredHeight() / 2, new int[]{ 0xcfaedbb3, 0x80145c95, 0x145c95}, null, Shader.TileMode.REPEAT);
				paint.setShader(linearGradient);
				canvas.drawRect(new RectF(density * 1 / 2, 0, getMeasuredWidth(), getMeasuredHeight()), paint);
			}
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The background is a diagonal band across the centre, opaque white mid-gradient and
		// transparent toward its ends, repeating beyond them.
		LinearGradient linearGradient = new LinearGradient(width / 2 - height / 2, 0, width / 2 + height / 2, height, new int[]{0xffffff, 0xffffff, 0xffffffff, 0xffffff, 0xffffff}, null, Shader.TileMode.REPEAT);
		paint.setShader(linearGradient);
		canvas.drawRect(new RectF(0, 0, width, height), paint);
	}
}
