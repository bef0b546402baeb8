package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * The rings of a WifiWaveView, drawn from the rectangles and paints the parent keeps up to date.
 * While the parent's waveProgress runs up to 80 the rings grow in from the centre.
 */
class WaveCircleView extends View {
	private final WifiWaveView parent;

	WaveCircleView(WifiWaveView parent, Context context, AttributeSet attrs) {
		super(context, attrs);
		this.parent = parent;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!parent.visible) {
			return;
		}
		float grow = Math.min(1f, parent.waveProgress / 80f);
		for (int i = 0; i < parent.waveRects.length; i++) {
			if (parent.waveRects[i] == null) {
				continue;
			}
			float cx = parent.waveRects[i].centerX();
			float cy = parent.waveRects[i].centerY();
			float radius = parent.waveRects[i].width() / 2 * grow;
			canvas.drawCircle(cx, cy, radius, parent.wavePaints[i]);
		}
	}
}
