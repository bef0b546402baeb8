/*
 * A LinearLayout that opens the VIP screen on click, passing the negated free-trial flag; it
 * inflates nothing and does not set itself as its own click listener.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;

import com.fentedex.netmaster.activity.VpnVipNavigator;
import com.fentedex.netmaster.utils.UserPrefs;

public class VpnVipCardView extends LinearLayout implements OnClickListener {
	
	@Override
	public void onClick(View view) {
		VpnVipNavigator.toVpnVipActivity(getContext(),!UserPrefs.getIsUsedFreeTrail(getContext()));
	}

	/**
	 * Protected, so only subclasses or the same package can build it.
	 */
	protected VpnVipCardView(Context context) {
		super(context);
	}

}
