/*
 * Draws three concentric rings and animates arcs over them to show the state set through
 * setAnimationState. The arcs list is the state shared by animation and drawing: each animator
 * writes arc angles and calls invalidate, and onDraw reads them back. onMeasure must have run
 * before a connecting or connected draw, since it sets each arc's bounds and radius. The animator
 * is cancelled on detach and restarted on attach unless the view is not connected.
 */
package com.fentedex.netmaster.view;

import android.animation.Animator;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.fentedex.netmaster.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AnimatorUtil;

public class VpnCircleAnimationView extends BaseView {
	public enum ConnectionState {
		STATE_NOT_CONNECT, STATE_CONNECTING, STATE_CONNECTED
	}
	
	private ConnectionState state = ConnectionState.STATE_NOT_CONNECT;
	private float maxRadius;
	
	/**
	 * The connecting animation addresses arcs by index, so order matters: 0 is the outer ring
	 * (ratio 0.5) and 2 the inner one (0.36).
	 */
	private List<CircleArc> arcs = new ArrayList<>();
	
	class CircleArc {
		public float ratio;
		public RectF arcBounds;
		public float radius;
		public boolean clockwise = true;
		public float startAngle = -90;
		public float sweepAngle = 120;
		
		public CircleArc(float ratio) {
			this.ratio = ratio;
		}
	}
	
	
	public VpnCircleAnimationView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		arcs.add(new CircleArc(0.5f));
		arcs.add(new CircleArc(0.43f));
		arcs.add(new CircleArc(0.36f));
	}
	
	@Override
	protected void onMeasure(int widthSpec, int heightSpec) {
		super.onMeasure(widthSpec, heightSpec);
		
		// Each radius is maxRadius times a ratio, so ratio 0.5 gives half the smaller side less 2
		// density units: width 200, height 300 and density 2 give maxRadius 192 and radii 96,
		// 82.56 and 69.12.
		maxRadius = (width > height ? height : width) - 4 * density;
		
		paint.setStrokeWidth(2 * density);
		for (CircleArc arc : arcs) {
			arc.arcBounds = new RectF(width / 2 - maxRadius * arc.ratio, height / 2 - maxRadius * arc.ratio, width / 2 + maxRadius * arc.ratio, height / 2 + maxRadius * arc.ratio);
			arc.radius = maxRadius * arc.ratio;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(0x40ffffff);
		for (CircleArc arc : arcs){
			canvas.drawCircle(width / 2, height / 2, maxRadius * arc.ratio, paint);
		}
		switch(state) {
		case STATE_NOT_CONNECT:
			paint.setColor(getResources().getColor(R.color.color_vpn_warning));
			for (CircleArc arc : arcs){
				canvas.drawCircle(width / 2, height / 2, maxRadius * arc.ratio, paint);
			}
			break;
		case STATE_CONNECTING:
		case STATE_CONNECTED:
			paint.setColor(getResources().getColor(R.color.color_light_green));
			for (CircleArc arc : arcs){
				if (arc.sweepAngle == 0)
					continue;
				paint.setStyle(Paint.Style.STROKE);
				canvas.drawArc(arc.arcBounds, arc.startAngle, arc.sweepAngle, false, paint);
				paint.setStyle(Paint.Style.FILL);
				// Each end of the arc gets a dot of radius density, half the stroke width; since
				// canvas y grows downward, cos and sin of the angle follow the same clockwise
				// degrees drawArc uses.
				canvas.drawCircle((float) (width / 2 + Math.cos(arc.startAngle / 180f * Math.PI) * arc.radius), (float) (height / 2 + Math.sin(arc.startAngle / 180f * Math.PI) * arc.radius), 2 * density / 2, paint);
				canvas.drawCircle((float) (width / 2 + Math.cos((arc.startAngle + arc.sweepAngle) / 180f * Math.PI) * arc.radius), (float) (height / 2 + Math.sin((arc.startAngle + arc.sweepAngle) / 180f * Math.PI) * arc.radius), 2 * density / 2, paint);
			}
		}
		
		
	}
	
	ValueAnimator animator;
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The state check keeps an animator cancelled earlier from restarting once the view has
		// gone back to not connected.
		if (animator != null && state != ConnectionState.STATE_NOT_CONNECT && !animator.isStarted()) {
			animator.start();
		}
	}
	
	@Override
	protected void onDetachedFromWindow() {
		if (animator != null) {
			animator.cancel();
		}
		super.onDetachedFromWindow();
	}
	
	public void setAnimationState(ConnectionState st) {
		if (st != this.state) {
			this.state = st;
			
			// Cancelling first stops the old animator writing angles; not connected makes no new
			// animator, so one invalidate draws the static rings.
			if (animator != null) {
				animator.cancel();
			}

			switch(st) {
				case STATE_NOT_CONNECT:
					invalidate();
					break;
				case STATE_CONNECTED:
					animator = getConnectedAnimation();
					animator.start();
					break;
				case STATE_CONNECTING:
					animator = getConnectingAnimation();
					animator.start();
					break;
			}
		}
	}
	
	private ValueAnimator getConnectingAnimation() {
		ValueAnimator animator = AnimatorUtil.newValueAnimator(1200, new TypeEvaluator() {

			@Override
			public Object evaluate(float fraction, Object startValue,
					Object endValue) {
				// The cycle runs in quarters: the inner arc grows clockwise from the top, then its
				// start chases its end round; the middle arc follows one quarter later and the
				// outer arc one more. At fraction 0.375 the inner arc starts at 90 and the middle
				// at -90, each sweeping 180.
				if (fraction < 0.25f) {
					arcs.get(2).startAngle = -90f;
					arcs.get(2).sweepAngle = 360f * (fraction * 4);
				} else if (fraction < 0.5f) {
					float t = (fraction - 0.25f) * 4;
					arcs.get(2).startAngle = -90f + 360f * t;
					arcs.get(2).sweepAngle = 360f * (1 - t);
				} else {
					arcs.get(2).sweepAngle = 0f;
				}
				
				// Strict bounds leave an arc hidden at exact quarter edges, such as the middle arc
				// at fraction 0.25 or 0.5.
				if (fraction > 0.25f && fraction < 0.5f) {
					arcs.get(1).startAngle = -90f;
					arcs.get(1).sweepAngle = 360f * ((fraction - 0.25f) * 4);
				} else if (fraction < 0.75f && fraction > 0.5f) {
					float t = (fraction - 0.5f) * 4;
					arcs.get(1).startAngle = -90f + 360f * t;
					arcs.get(1).sweepAngle = 360f * (1 - t);
				} else {
					arcs.get(1).sweepAngle = 0f;
				}
				
				if (fraction > 0.5f && fraction < 0.75f) {
					arcs.get(0).startAngle = -90f;
					arcs.get(0).sweepAngle = 360f * ((fraction - 0.5f) * 4);
				} else if (fraction > 0.75f) {
					float t = (fraction - 0.75f) * 4;
					arcs.get(0).startAngle = -90f + 360f * t;
					arcs.get(0).sweepAngle = 360f * (1 - t);
				} else {
					arcs.get(0).sweepAngle = 0f;
				}
				invalidate();
				return null;
			}
		});
		animator.setRepeatCount(ValueAnimator.INFINITE);
		
		return animator;
	}
	
	private ValueAnimator getConnectedAnimation() {
		ValueAnimator va = AnimatorUtil.newValueAnimator(5000, new TypeEvaluator() {
			
			@Override
			public Object evaluate(float fraction, Object startValue,
					Object endValue) {
				for (CircleArc arc: arcs) {
					// The step is fixed per evaluate call and ignores fraction, so the turning
					// speed follows how often frames are evaluated; startAngle is never wrapped.
					arc.startAngle += arc.clockwise ?  0.5f : -0.5f;
				}
				invalidate();
				return null;
			}
			
		});
		va.setRepeatCount(ValueAnimator.INFINITE);
		
		va.addListener(new Animator.AnimatorListener() {

			@Override
			public void onAnimationCancel(Animator animation) {}

			@Override
			public void onAnimationEnd(Animator animation) {}

			@Override
			public void onAnimationRepeat(Animator animation) {
				for (CircleArc arc : arcs) {
					arc.clockwise = Math.random() > 0.5 ? true : false;
				}
			}

			@Override
			public void onAnimationStart(Animator animation) {
				for (CircleArc arc : arcs) {
					// Starting resets every arc to a 120-degree arc at the top, which also
					// restores arcs the connecting animation left hidden; the middle ring (ratio
					// 0.43) turns the other way.
					arc.sweepAngle = 360f * (1 / 3f);
					arc.startAngle = -90f;
					
					arc.clockwise = (arc.ratio != 0.43f);
				}
			}
			
		});
		
		return va;
	}
}
