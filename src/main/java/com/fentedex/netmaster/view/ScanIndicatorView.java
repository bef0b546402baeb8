package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The scanning sweep of a WifiWaveView: a ring round the parent's centre at its wave radius,
 * stroked with the parent's sweep gradient once start() has built it. The parent rotates this view.
 */
class ScanIndicatorView extends View {
	private final WifiWaveView parent;

	ScanIndicatorView(WifiWaveView parent, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.parent = parent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!parent.visible || parent.sweepShader == null) {
			return;
		}
		canvas.drawCircle(parent.viewWidth / 2, parent.viewHeight / 2,
				parent.waveSizeDp * parent.density, parent.strokePaint);
	}
}
