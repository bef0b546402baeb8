/*
 * A custom View that draws a list of ParticleAnimator objects in each onDraw. Every constructor
 * sets both origin coordinates to 32 dp converted to pixels, and a listener can be stored.
 */
package com.fentedex.netmaster.manager;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import unnamed.ParticleAnimator;
import unnamed.DensityUtil;

@SuppressLint("NewApi")
public class ExplosionField extends View {
	
	public interface OnExplosionListener {
	}

	/**
	 * Drawn in list order on every onDraw; an empty list draws nothing beyond the base view.
	 */
	private List<ParticleAnimator> particles = new ArrayList<ParticleAnimator>();
	private OnExplosionListener listener;
	/**
	 * Both entries hold the same pixel value, set by initOrigin.
	 */
	private int[] origin = new int[2];

	public ExplosionField(Context context) {
		super(context);
		initOrigin();
	}

	public ExplosionField(Context context, AttributeSet attrs) {
		super(context, attrs);
		initOrigin();
	}

	public ExplosionField(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initOrigin();
	}

	private void initOrigin() {
		Arrays.fill(origin, DensityUtil.dp2Px(32));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		for (ParticleAnimator particle : particles)
			particle.draw(canvas);
	}

	public void setOnExplosionListener(OnExplosionListener listener) {
		this.listener = listener;
	}
}
