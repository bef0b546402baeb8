/*
 * RelativeLayout that, on every measure pass, copies the values of getWidth and getHeight into two
 * private float fields.
 */
package com.ralvitec.powerwifi.view;

import android.widget.RelativeLayout;

public class ZzzView extends RelativeLayout {
	private float measuredWidth;
	private float measuredHeight;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredWidth = getWidth();
		measuredHeight = getHeight();
	}

	protected ZzzView() {
		super(null);
	}

}
