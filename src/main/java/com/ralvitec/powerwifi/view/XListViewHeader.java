/*
 * Header for a pull-to-refresh list that switches between three states: normal, ready and loading.
 * The caller drives it by setting the height of the inflated content with setVisiableHeight, and
 * the header swaps the arrow, the progress bar and the hint text on each state change.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.netmaster.R;

public class XListViewHeader extends LinearLayout {
	private LinearLayout contentView;
	private ImageView arrowImage;
	private ProgressBar progressBar;
	private TextView hintText;
	// 0: normal, 1: ready, 2: loading
	private int state = 0;

	private Animation rotateUpAnimation;
	private Animation rotateDownAnimation;

	private final int rotateDuration = 180;

	public XListViewHeader(Context context) {
		super(context);
		initView(context);
	}

	private void initView(Context context) {
		// Content starts at height 0, so the header shows nothing until setVisiableHeight grows
		// it.
		LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, 0);
		contentView = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(contentView, lp);
		setGravity(Gravity.BOTTOM);

		arrowImage = (ImageView) findViewById(R.id.xlistview_header_arrow);
		hintText = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		progressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);

		// The arrow flips 180 degrees about its centre in 180 ms. fillAfter keeps it flipped until
		// rotateDownAnimation or clearAnimation undoes this.
		rotateUpAnimation = new RotateAnimation(0.0f, -180.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateUpAnimation.setDuration(rotateDuration);
		rotateUpAnimation.setFillAfter(true);
		rotateDownAnimation = new RotateAnimation(-180.0f, 0.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
				0.5f);
		rotateDownAnimation.setDuration(rotateDuration);
		rotateDownAnimation.setFillAfter(true);
	}
	

	public void setState(int state) {
		// Repeated calls with the same state during a drag do nothing, so animations are not
		// restarted.
		if (state == this.state) return;
		
		if (state == 2) {
			// Clearing drops the fill-after flip before the arrow is hidden, so it reappears
			// unrotated later.
			arrowImage.clearAnimation();
			arrowImage.setVisibility(View.INVISIBLE);
			progressBar.setVisibility(View.VISIBLE);
		} else {
			arrowImage.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.INVISIBLE);
		}
		
		switch (state) {
		case 0:
			// Only the ready state left the arrow flipped, so only it animates back; the loading
			// state just clears.
			if (this.state == 1) {
				arrowImage.startAnimation(rotateDownAnimation);
			}
			if (this.state == 2) {
				arrowImage.clearAnimation();
			}
			hintText.setText(R.string.xlistview_header_hint_normal);
			break;
		case 1:
			if (this.state != 1) {
				arrowImage.clearAnimation();
				arrowImage.startAnimation(rotateUpAnimation);
				hintText.setText(R.string.xlistview_header_hint_ready);
			}
			break;
		case 2:
			hintText.setText(R.string.xlistview_header_hint_loading);
			break;
		}

		this.state = state;
	}

	public void setVisiableHeight(int height) {
		// Negative heights are clamped to 0, so a drag past the top collapses the header instead
		// of failing.
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
		lp.height = height;
		contentView.setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		// Returns the laid-out height, which lags setVisiableHeight until the next layout pass.
		return contentView.getHeight();
	}
}
