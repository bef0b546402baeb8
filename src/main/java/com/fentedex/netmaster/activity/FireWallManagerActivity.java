package com.fentedex.netmaster.activity;

import android.app.Fragment;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;
import com.fentedex.netmaster.view.NotScrollViewPager;
import com.fentedex.netmaster.view.RedTipTextView;
import com.fentedex.netmaster.view.VriangleView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppFunctionGuideManager;
import unnamed.BaseFragmentPagerAdapter;
import unnamed.FirewallAppListFragment;
import unnamed.FirewallLogFragment;
import unnamed.FamilyNavigator;
import unnamed.NewUserRecorder;
import unnamed.StatusBarUtil;

/**
 * Two-page firewall screen. Page 0 is FirewallAppListFragment and page 1 is FirewallLogFragment.
 * The gprs text and the total layout switch between them.
 */
public class FireWallManagerActivity extends BaseActivity implements View.OnClickListener {


    private int currentPage = 0;

    private TextView gprsText;
    private List<Fragment> fragments;
    private FirewallAppListFragment firstFragment;
    private FirewallLogFragment secondFragment;
    private BaseFragmentPagerAdapter pagerAdapter;
    private NotScrollViewPager viewPager;
    private VriangleView vriangleView;
    private RedTipTextView totalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fire_wall_manger);
        StatusBarUtil.translucentStatusBar(this);
        findViews();
        createFragments();
        setupPager();
    }

    /**
     * Only looks up views. It must run before setupPager, which uses all four fields.
     */
    private void findViews() {
        viewPager = (NotScrollViewPager) findViewById(R.id.clean_history_viewpager);
        gprsText = (TextView) findViewById(R.id.gprs_textView);
        totalText = (RedTipTextView) findViewById(R.id.total_textView);
        vriangleView = (VriangleView) findViewById(R.id.vriangle_view);
    }

    /**
     * The order of the list fixes the page indexes that onClick, onPageSelected and
     * restorePageFromIntent rely on.
     */
    private void createFragments() {
        AppFunctionGuideManager.ignoredFunctions.add(1);
        fragments = new ArrayList<>();
        firstFragment = new FirewallAppListFragment();
        secondFragment = new FirewallLogFragment();
        fragments.add(firstFragment);
        fragments.add(secondFragment);
    }

    private void setupPager() {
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
        gprsText.setOnClickListener(this);
        ((ActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        viewPager.setAdapter(pagerAdapter);
        // The "page" extra picks the first page shown, defaulting to 0.
        viewPager.setCurrentItem(getIntent().getIntExtra("page", 0));
        currentPage = viewPager.getCurrentItem();

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            /**
             * This method will be invoked when the current page is scrolled,
             * either as part of a programmatically initiated smooth scroll or a
             * user initiated touch scroll.
             *
             * @param position             Position index of the first page currently being
             *                             displayed. Page position+1 will be visible if
             *                             positionOffset is nonzero.
             * @param positionOffset       Value from [0, 1) indicating the offset from the
             *                             page at position.
             * @param positionOffsetPixels Value in pixels indicating the offset from position.
             */
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                vriangleView.setState(position + positionOffset);
                // position + positionOffset runs from 0 to 1 across the two pages. gprs alpha is
                // (2 - p) * 0x7f, going from 254 to 127, and total alpha is (p + 1) * 0x7f, going
                // from 127 to 254. Halfway, both are 190.
                gprsText.setTextColor(Color.argb((int) ((2 - position - positionOffset) * 0x7f), 0xff, 0xff, 0xff));
                totalText.setTextColor(Color.argb((int) ((position + 1 + positionOffset) * 0x7f), 0xff, 0xff, 0xff));
            }

            /**
             * This method will be invoked when a new page becomes selected.
             *
             * @param position Position index of the new selected page.
             */
            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Page 0 records action 32 and any other page records 52. onResume uses the same
                // mapping.
                if (currentPage == 0) {
                    NewUserRecorder.pendAction(app, 32);
                } else {
                    NewUserRecorder.pendAction(app, 52);
                }
            }

            /**
             * Called when the scroll state changes. Useful for discovering when the user
             * begins dragging, when the pager is automatically settling to the current page,
             * or when it is fully stopped/idle.
             *
             * @param state The new scroll state.
             * @see ViewPager#SCROLL_STATE_IDLE
             * @see ViewPager#SCROLL_STATE_DRAGGING
             * @see ViewPager#SCROLL_STATE_SETTLING
             */
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.gprs_textView:
                viewPager.setCurrentItem(0);
                break;
            case R.id.total_layout:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When the restored page differs, setCurrentItem fires onPageSelected and updates
        // currentPage before the check below.
        restorePageFromIntent();
        if (currentPage == 0) {
            NewUserRecorder.pendAction(app, 32);
        } else {
            NewUserRecorder.pendAction(app, 52);
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the main screen with 1 first when this screen was entered from the toolbar or
        // smart lock.
        if (isEnterToolsbar() || isEnterSmartLock()) {
            FamilyNavigator.toMain(this, 1);
        }
        super.onBackPressed();
    }

    private void restorePageFromIntent() {
        // The default 255 falls outside 0..1, so a missing extra is ignored. The extra is removed
        // so later resumes don't jump back after the user changes page.
        int page = getIntent().getIntExtra("fragment_index", 255);
        if (page < 2 && page >= 0) {
            getIntent().removeExtra("fragment_index");
            viewPager.setCurrentItem(page, false);
        }
    }

    /**
     * Exposes isEnterSmartLock publicly.
     */
    public boolean isEnterSmartLockFragment() {
        return isEnterSmartLock();
    }


}
