package com.fentedex.netmaster.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.NotScrollViewPager;
import com.fentedex.netmaster.view.RedTipTextView;
import com.fentedex.netmaster.view.VriangleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseFragmentPagerAdapter;
import unnamed.CleanGrayPackageFragment;
import unnamed.FamilyNavigator;
import unnamed.NewUserRecorder;
import unnamed.SpeedHistoryFragment;
import unnamed.StatusBarUtil;

/**
 * A two-page pager with speed history and the gray-package list. The second page and its tabs are
 * removed while that list is empty.
 */
public class CleanHistoryActivity extends BaseActivity implements View.OnClickListener {
	private NotScrollViewPager viewPager;
	private TextView gprsTextView;
	private RedTipTextView totalTextView;
	private VriangleView triangleView;
	private LinearLayout titleLayout;
	private List<Fragment> fragments;
	private SpeedHistoryFragment recordFragment;
	private CleanGrayPackageFragment unreadFragment;
	private BaseFragmentPagerAdapter pagerAdapter;
	private TextView unreadCountView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clean_history);
		StatusBarUtil.translucentStatusBar(this);
		findViews();
		// Creates the fragments, which must happen before setupPager, because that method
		// attaches the listener to unreadFragment.
		createFragments();
		setupPager();
	}

	private void findViews() {
		viewPager = (NotScrollViewPager) findViewById(R.id.clean_history_viewpager);
		gprsTextView = (TextView) findViewById(R.id.gprs_textView);
		totalTextView = (RedTipTextView) findViewById(R.id.total_textView);
		triangleView = (VriangleView) findViewById(R.id.vriangle_view);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		unreadCountView = (TextView) findViewById(R.id.tv_record_unread_count);
	}

	private void createFragments() {
		fragments = new ArrayList<>();
		recordFragment = new SpeedHistoryFragment();
		unreadFragment = new CleanGrayPackageFragment();
		fragments.add(recordFragment);
		fragments.add(unreadFragment);
	}

	private void setupPager() {
		unreadFragment.setOnListSizeChangeListener(new CleanGrayPackageFragment.OnListSizeChangeListener() {

			@Override
			public void onChange(int listSize, int unreadCount) {
				// The badge shows only a positive unread count.
				if (unreadCount > 0) {
					unreadCountView.setText("" + unreadCount);
					unreadCountView.setVisibility(View.VISIBLE);
				} else {
					unreadCountView.setVisibility(View.GONE);
				}
				if (listSize == 0) {
					// The size checks keep the list at one or two entries, so the second page is
					// never added twice or removed twice.
					if (fragments.size() == 2) {
						fragments.remove(1);
					}
					viewPager.setScrollAble(false);
					pagerAdapter.notifyDataSetChanged();
					titleLayout.setVisibility(View.GONE);
				} else {
					if (fragments.size() == 1) {
						fragments.add(unreadFragment);
					}
					viewPager.setScrollAble(true);
					pagerAdapter.notifyDataSetChanged();
					titleLayout.setVisibility(View.VISIBLE);
				}
			}
		});
		// The adapter reads the live list, so notifyDataSetChanged picks up additions and
		// removals.
		pagerAdapter = new BaseFragmentPagerAdapter(getFragmentManager()) {

			@Override
			public int getCount() {
				return fragments.size();
			}

			@Override
			public Fragment getItem(int position) {
				return fragments.get(position);
			}
		};
		findViewById(R.id.total_layout).setOnClickListener(this);
		gprsTextView.setOnClickListener(this);
		findViewById(R.id.battery_saver_titleimg_add).setOnClickListener(this);
		ActionBar actionBar = (ActionBar) findViewById(R.id.actionbar);
		actionBar.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CleanHistoryActivity.this.onBackPressed();
			}
		});
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				if (position == 0) {
				} else if (position == 1) {
					// Opening the second page clears the badge and marks every entry read.
					unreadCountView.setVisibility(View.GONE);
					unreadFragment.setAllRead();
				}
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				// Offset p = position + positionOffset runs from 0 to 1. The gprs alpha (2 - p) * 127 falls from
				// 254 to 127 while the total alpha (p + 1) * 127 rises from 127 to 254.
				triangleView.setState(position + positionOffset);
				gprsTextView.setTextColor(Color.argb((int) ((2 - position - positionOffset) * 127), 255, 255, 255));
				totalTextView.setTextColor(Color.argb((int) ((position + 1 + positionOffset) * 127), 255, 255, 255));
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.total_layout:
			viewPager.setCurrentItem(1);
			break;
		case R.id.gprs_textView:
			viewPager.setCurrentItem(0);
			break;
		case R.id.battery_saver_titleimg_add:
			FamilyNavigator.toAppIgnoreList(this, 122);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		NewUserRecorder.pendAction(app, 23);
		switch (viewPager.getCurrentItem()) {
		case 0:
			break;
		case 1:
			break;
		default:
			break;
		}
	}
}
