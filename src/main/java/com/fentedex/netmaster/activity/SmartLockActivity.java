/*
 * Shows a full-screen lock page above the keyguard as a pager of fragments: a blank page 0, the
 * lock page 1 and, above API 18, a notification page 2. Swiping to page 0 records the dismissal,
 * releases the fragments' receivers and finishes. While the keyguard is locked, startActivity
 * sends ad and delayed-launch intents through DismissKeyguardActivity and stores the real intent
 * with app.setLockIntent. A finish broadcast, or a high or medium boost broadcast, closes the
 * activity. onDestroy releases the receivers and starts DismissKeyguardActivity unless
 * startActivity has already launched it.
 */
package com.fentedex.netmaster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;
import unnamed.NewUserRecorder;
import unnamed.FragmentListAdapter;
import unnamed.KeyguardHelper;
import unnamed.NotificationAccessFragment;
import unnamed.SmartLockFragment;
import unnamed.SmartLockManager;
import unnamed.VpnManager;

public class SmartLockActivity extends BaseFragmentActivity implements NotificationAccessFragment.BackListener,SmartLockFragment.SmartLockCallback {
    private ViewPager viewPager;
    private List<Fragment> fragments;
    private SmartLockFragment lockFragment;
    private NotificationAccessFragment adFragment;
    private FragmentListAdapter pagerAdapter;
    private LockActionReceiver receiver = new LockActionReceiver();
    private boolean settingsIconAnimated = false;
    /**
     * Starts at 1 to match the initial pager page and is returned by getCurrentIndex; the page
     * listener changes it only for pages 1 and 2.
     */
    private int currentPage = 1;
    /**
     * Set once startActivity has launched DismissKeyguardActivity, so onDestroy does not start it
     * a second time.
     */
    private boolean dismissLaunched = false;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN);
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.fentedex.netmaster.action_finish_lock_screen");
        filter.addAction("com.fentedex.netmaster.ACTION_SCREEN_BOOST");
        // The receiver is registered before the branch below, so the early finish path also has a
        // registration for onDestroy to release.
        registerReceiver(receiver, filter);

        // In this branch the layout is never set and viewPager stays null, which is why
        // onNewIntent checks it for null.
        if(VpnManager.getInstance(SmartLockActivity.this).isEnableNMVPN() && AppUtils.isScreenLockShowing(SmartLockActivity.this)) {
            finish();
        }else{
            AppUtils.setSmartlockShown(SmartLockActivity.this,true);
            // Clears any intent left pending by an earlier launch, so DismissKeyguardActivity does
            // not reuse it.
            if( app != null )
                app.setLockIntent(null);

            setContentView(R.layout.activity_screen_lock_protect);
            viewPager = (ViewPager) findViewById(R.id.viewpager);
            initViewPager();

            // Logs one of two analytics events, chosen by whether the keyguard is secured.
            if( KeyguardHelper.isKeyguardSecure(this) )
                FlurryAgent.logEvent("锁屏-有锁屏密码");
            else
                FlurryAgent.logEvent("锁屏-无锁屏密码");
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppUtils.setSmartlockShown(SmartLockActivity.this,true);
        setIntent(intent);

        // Jumps back to the lock page only when the screen is off, so a page the user is viewing
        // is not switched while the screen is on.
        if( viewPager != null && viewPager.getCurrentItem() != 1 && SmartLockManager.isScreenOff(this) ) {
            viewPager.setCurrentItem(1);
        }

        if( app != null )
            app.setLockIntent(null);
    }

    protected void initViewPager() {

        fragments = new ArrayList<>();

        // A blank placeholder page; the user reaches it only by swiping past the lock page, and
        // that is treated as unlocking.
        Fragment f = new Fragment();
        fragments.add(f);

        lockFragment = new SmartLockFragment();
        fragments.add(lockFragment);

        // adFragment stays null below API 19, so the page-2 branch of the listener is only
        // reachable when it exists.
        if (Build.VERSION.SDK_INT > 18) {
            adFragment = new NotificationAccessFragment();
            adFragment.init(this,this);
            fragments.add(adFragment);
        }
        pagerAdapter = new FragmentListAdapter(getSupportFragmentManager(), fragments,this);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(1, true);

        // A limit of 3 keeps every page (at most three) alive, so the fragments keep their state
        // while off screen.
        viewPager.setOffscreenPageLimit(3);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if( position == 0 ) {
                    FlurryAgent.logEvent("Smartlock -划开解锁");
                    // Runs before finish so the show time and frequency are written and the
                    // fragment receivers are released.
                    onSlideFinishLock();
                    finish();
                } else if(position == 1) {
                    currentPage = 1;
                } else if( position == 2 ) {
                    currentPage = 2;
                    adFragment.refreshAD();

                    // The settings icon animates only the first time page 2 is selected in this
                    // activity instance.
                    if( !settingsIconAnimated ){
                        settingsIconAnimated = true;

                        adFragment.animationSettingsIcon();
                    }
                }
            }
        });
    }

    @Override
    public int getCurrentIndex() {
        return currentPage;
    }

    @Override
    protected void onResume() {
        super.onResume();
        NewUserRecorder.pendAction(app, 50);
        try{
            hideSystemUiBarFromView(getWindow().getDecorView());
        }catch (Exception e){

        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onSlideFinishLock() {
        // The same release calls are repeated in onDestroy, so after a swipe to page 0 they can
        // run twice.
        updateScreenLastShow();
        AppUtils.writeSmartlockLastPresentFrequency(SmartLockActivity.this);

        if( adFragment != null )
            adFragment.cancelBroadcastReceiver();

        if( lockFragment != null ){
            lockFragment.unregisterReceiver();
        }
    }

    @Override
    protected void onDestroy() {
        AppUtils.setSmartlockShown(SmartLockActivity.this,false);

        try{
            unregisterReceiver(receiver);
        }catch (Exception e){
        }

        if( adFragment != null )
            adFragment.cancelBroadcastReceiver();

        if( lockFragment != null ){
            lockFragment.unregisterReceiver();
        }

        // Skipped when startActivity already launched DismissKeyguardActivity for a pending
        // intent.
        if( !dismissLaunched )
            DismissKeyguardActivity.startItself(this);


        super.onDestroy();
    }


    @Override
    public void startActivity(Intent intent) {

        // Rerouting applies only while the keyguard is locked; otherwise every intent is started
        // directly.
        if( KeyguardHelper.isKeyguardLocked(this) ) {
            if( isAdMobOpen(intent) ) {
                dismissLaunched = true;

                if( app != null )
                    app.setLockIntent(intent);



                // Only the AdMob branch also finishes this activity and runs onSlideFinishLock;
                // the other two branches leave the lock screen open.
                super.startActivity(new Intent(this, DismissKeyguardActivity.class));
                finish();
                onSlideFinishLock();
            }else if(isAdFBOpen(intent)){
                dismissLaunched = true;

                if( app != null )
                    app.setLockIntent(intent);

                super.startActivity(new Intent(this, DismissKeyguardActivity.class));
            }
            else if( isKeyguardLaunchDelay(intent) ){
                dismissLaunched = true;

                if( app != null )
                    app.setLockIntent(intent);

                super.startActivity(new Intent(this, DismissKeyguardActivity.class));
            }else{
                super.startActivity(intent);
            }
        }else{
            super.startActivity(intent);
        }
    }

    public void gotoNotification() {
        viewPager.setCurrentItem(2, true);
    }

    @Override
    public void goBack() {
        viewPager.setCurrentItem(1, true);
    }

    @Override
    public void onBackPressed() {
        // Back only returns from page 2 to page 1; on the other pages it does nothing, so Back
        // cannot close the lock screen.
        try{
            if( currentPage == 2 )
                viewPager.setCurrentItem(1, true);
        }catch (Exception ex){
        }
    }

    @Override
    public void setNotifiCount(int count){
        if( lockFragment != null )
            lockFragment.setNotifiCount(count);
    }



    class LockActionReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.fentedex.netmaster.action_finish_lock_screen".equals(action)) {
                finish();
            } else if ("com.fentedex.netmaster.ACTION_SCREEN_BOOST".equals(action)) {
                // A missing extra defaults to the high level, so a boost broadcast without it also
                // finishes the activity.
                int intExtra = intent.getIntExtra("screen_type", SmartLockManager.boostLevelHigh);
                if( intExtra == SmartLockManager.boostLevelHigh || intExtra == SmartLockManager.boostLevelMedium )
                    finish();
            }
        }
    }
}
