/*
 * Shows a fixed list of three VPN tips with a 16dp spacer below, a back button in the action bar
 * and a translucent status bar, and records an action each time the screen resumes.
 */
package com.fentedex.netmaster.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.adapter.TipsAdapter;
import com.fentedex.netmaster.beans.TipItem;
import unnamed.NewUserRecorder;
import unnamed.StatusBarUtil;
import unnamed.DensityUtil;
import com.fentedex.netmaster.view.ActionBar;

import java.util.ArrayList;
import java.util.List;

public class VpnTipsActivity extends BaseActivity {

	private ActionBar actionBar;
	private ListView tipsList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_vpn_tips);
		StatusBarUtil.translucentStatusBar(this);
		initViews();
		setupTips();
		setupBackClick();
	}

	private void initViews() {
		actionBar = (ActionBar) findViewById(R.id.actionbar);
		tipsList = (ListView) findViewById(R.id.list_tips);
	}

	private void setupTips() {
		List<TipItem> tips = new ArrayList<>();
		// Each tip pairs a title and description string with a drawable; the list order is
		// privacy, safe, unrestricted.
		TipItem tip1 = new TipItem(getString(R.string.vpn_tips_privacy_title), getString(R.string.vpn_tips_privacy_des), R.drawable.vpn_newbie_guide_safe);
		TipItem tip2 = new TipItem(getString(R.string.vpn_tips_safe_title), getString(R.string.vpn_tips_safe_des), R.drawable.vpn_newbie_guide_unrestricted);
		TipItem tip3 = new TipItem(getString(R.string.vpn_tips_unrestricted_title), getString(R.string.vpn_tips_unrestricted_des), R.drawable.ic_vpn_tips_limit);
		tips.add(tip1);
		tips.add(tip2);
		tips.add(tip3);

		// The adapter is set before the footer is added, so the list's footer is added after an
		// adapter is already set.
		TipsAdapter tipsAdapter = new TipsAdapter(this, tips);
		tipsList.setAdapter(tipsAdapter);

		// The params are LinearLayout params, so the spacer sits inside a LinearLayout wrapper
		// where they apply, and that wrapper becomes the footer.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DensityUtil.dp2Px(16));
		View footer = new View(this);
		footer.setLayoutParams(params);
		LinearLayout layout = new LinearLayout(this);
		layout.addView(footer);
		tipsList.addFooterView(layout);

	}

	private void setupBackClick() {
		actionBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including returns from other screens, recording action code 57
		// through NewUserRecorder with the app reference.
		NewUserRecorder.pendAction(app, 57);
	}
}
