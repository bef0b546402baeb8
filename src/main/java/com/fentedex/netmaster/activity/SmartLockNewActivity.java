/*
 * Shows the same lock screen as a view added to the WindowManager, not as activity content. The
 * activity itself shows a blank layout where almost any touch gesture finishes it. rootView holds
 * a pager of plain views: a blank page 0, a SmartLockView, and above API 18 a
 * ScreenLockNotificationView. show and dismiss add and remove rootView, track this in viewAdded
 * and forward lifecycle events to both views. The boost receiver and the views' receivers are
 * registered while the screen is on and released when it goes off. A phone listener removes the
 * overlay during a call and restores it afterwards. startActivity sends ad intents through
 * DismissKeyguardActivity while the keyguard is locked.
 */
package com.fentedex.netmaster.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ScreenLockNotificationView;
import com.fentedex.netmaster.view.ScreenLockRelativeLayout;
import com.fentedex.netmaster.view.SmartLockView;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import unnamed.AppUtils;
import unnamed.AuthorityDialog;
import unnamed.KeyguardHelper;
import unnamed.SettingsManager;
import unnamed.SmartLockManager;
import unnamed.ViewListPagerAdapter;
import unnamed.VpnManager;

public class SmartLockNewActivity extends BaseActivity {
    public WindowManager windowManager = null;
    private View rootView = null;
    /**
     * True only between a successful addView and a successful removeViewImmediate; show, dismiss
     * and onDestroy all rely on it to avoid adding or removing twice.
     */
    private boolean viewAdded = false;
    private WindowManager.LayoutParams layoutParams;
    private ViewPager viewPager = null;
    private List<View> pages = new ArrayList<>();
    private ViewListPagerAdapter pagerAdapter;
    private ScreenLockRelativeLayout lockView;
    private ScreenLockNotificationView notificationView;
    /**
     * Written by the page listener on each selection and returned to the views through
     * lockCallback.getCurrentIndex.
     */
    private int currentPageIndex = 0;

    /**
     * showAfterCall records whether the overlay was attached when a call began, so the idle state
     * restores it only in that case; inCall blocks show for the whole call.
     */
    private boolean showAfterCall = false;
    private boolean inCall = false;

    AuthorityDialog authorityDialog;
    boolean adSettingsAnimated = false;

    private ScreenLockRelativeLayout.ScreenLockPageListener lockCallback = new ScreenLockRelativeLayout.ScreenLockPageListener() {
        @Override
        public void unLock() {
            // Removes only the overlay and its receivers; the activity itself is not finished
            // here.
            dismiss("unLock");
        }

        @Override
        public void gotoNotification() {
            viewPager.setCurrentItem(2);
        }

        @Override
        public void notificationComeback() {
            viewPager.setCurrentItem(1);
        }

        @Override
        public void updateNotificationNum(int num) {
            if( lockView != null )
                lockView.setNotifyNum(num);
        }

        @Override
        public int getCurrentIndex() {
            return currentPageIndex;
        }
    };


    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.setSmartlockShown(SmartLockNewActivity.this, false);
        cancelBroadcastReceiver();
        // Stops call-state updates, so the listener cannot call show or registerReceivers after
        // destruction.
        if( telephonyManager != null )
            telephonyManager.listen(phoneListener, PhoneStateListener.LISTEN_NONE);

        // Removes the overlay if it is still attached, so it does not stay in the window manager
        // after the activity is gone.
        if( this.viewAdded ){
            dismiss("onDestroy");
        }

        // Skipped when startActivity already launched DismissKeyguardActivity.
        if( !launchingDismiss )
            DismissKeyguardActivity.startItself(this);

        if( lockView != null ){
            lockView.onDestroy();
        }

        if( notificationView != null ){
            notificationView.onDestroy();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if(VpnManager.getInstance(SmartLockNewActivity.this).isEnableNMVPN() && AppUtils.isScreenLockShowing(SmartLockNewActivity.this)) {
            finish();
        }else{
            AppUtils.setSmartlockShown(SmartLockNewActivity.this,true);
            if( app != null )
                app.setLockIntent(null);

            setContentView(R.layout.activity_charging_blank);

            gestureDetector = new GestureDetector(this,gestureListener);
            // Every touch on the blank activity layout goes to gestureDetector and is consumed;
            // the listener below finishes the activity on nearly any gesture.
            findViewById(R.id.whole_view).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    gestureDetector.onTouchEvent(event);
                    return true;
                }
            });

            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
            // layoutParams must exist before show runs, because addView uses them.
            createLayoutParams(AppUtils.getWindowType());

            windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            // initView creates lockView and notificationView before registerReceivers, so their
            // own registerReceiver calls are reached.
            initView();
            registerReceivers();

            try{
                IntentFilter intentFilter = new IntentFilter();
                intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                // This receiver turns the other receivers off and on with the screen state; it is
                // released only by cancelBroadcastReceiver.
                registerReceiver(screenReceiver, intentFilter);
            }catch (Exception ex){
            }

            telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
            telephonyManager.listen(phoneListener,PhoneStateListener.LISTEN_CALL_STATE);
            // onResume calls show again right after this, and viewAdded stops the second call from
            // adding the view twice.
            show();
        }
    }


    @Override
    protected void onStart() {
        super.onStart();

        if( lockView != null )
            lockView.onStart();

        if( notificationView != null )
            notificationView.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        show();

        if( lockView != null )
            lockView.onResume();

        if( notificationView != null )
            notificationView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        if( lockView != null )
            lockView.onPause();

        if( notificationView != null )
            notificationView.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();

        if( lockView != null )
            lockView.onStop();

        if( notificationView != null )
            notificationView.onStop();
    }


    public void openSystemsting(){
        try {
            // Request code 1037 is matched in onActivityResult. The overlay is removed and the
            // activity finished only if the launch does not throw.
            startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), 1037);
            dismiss("openSystemsting");
            finish();
        } catch (Exception e) {
        }

        // After 1200 ms, if finish() has already run, isFinishing() is true and nothing is shown.
        // The dialog, or the toast when the dialog fails, appears only when an exception skipped
        // finish() above.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if( !isFinishing() ){
                    try{
                        if( authorityDialog == null){
                            // Created once with the application context, and its window is given
                            // the same type that AppUtils.getWindowType supplies for the overlay.
                            authorityDialog = new AuthorityDialog(getApplicationContext());
                            Window window = authorityDialog.getWindow();
                            if( window != null)
                                window.setType(AppUtils.getWindowType());
                        }

                        authorityDialog.show();
                    }catch (Exception e){
                        String msg = getString(R.string.authority_title_tips) + "\n" + getString(R.string.authority_info_tips);
                        Toast.makeText(SmartLockNewActivity.this,msg, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, 1200);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if( requestCode == 1037 ) {
            if( notificationView != null )
                notificationView.onOpenSystemSettingResult();
        }
    }

    /**
     * Releases the boost and page view receivers through unregisterReceivers, then the screen
     * receiver. After this, screen-on no longer re-registers them.
     */
    public void cancelBroadcastReceiver(){
        unregisterReceivers();

        try{
            unregisterReceiver(screenReceiver);
        }catch (Exception ex){};
    }


    public void initView() {
        // rootView is inflated only once, but every call rebuilds the pager pages and sets a new
        // key listener.
        if (rootView == null) {
            rootView = LayoutInflater.from(this).inflate(R.layout.activity_screen_lock_protect, null);
            // Touch-mode focus lets rootView receive key events, which the BACK handling below
            // depends on.
            rootView.setFocusableInTouchMode(true);
            viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
        }

        initViewPager();

        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // On page 1 (with lockView present) BACK closes the setting layout, and on page 2
                // it returns to page 1; in every other case false lets the event continue.
                if (keyCode == KeyEvent.KEYCODE_BACK) { //监听按键
                    if(viewPager.getCurrentItem() == 1 && lockView != null){
                        lockView.dismissSettingLayout();

                        return  true;
                    }else if(viewPager.getCurrentItem() == 2 ){
                        viewPager.setCurrentItem(1, true);
                        return true;
                    }
                }
                return false;
            }
        });
    }


    public void show() {
        // Nothing is added during a call or when already added. If addView throws, viewAdded stays
        // false, so a later show tries again.
        if (!viewAdded && !inCall) {
            try {
                windowManager.addView(rootView, layoutParams);
                viewAdded = true;

                if( lockView != null )
                    lockView.onShow();

                if( notificationView != null )
                    notificationView.onShow();
            } catch (Exception ex) {
            }
        }
        // The bars are hidden on every call, even when the view was already attached.
        hideSystemUiBarFromView(rootView);
    }

    public void dismiss(String from) {
        // Receivers are released before the view is removed, so no broadcast acts on a view that
        // is being detached.
        cancelBroadcastReceiver();
        showSystemUiBar(rootView);



        if( lockView != null )
            lockView.dismissSettingLayout();

        if (windowManager != null) {
            boolean dismisSuccess = false;
            try{
                windowManager.removeViewImmediate(rootView);
                dismisSuccess = true;
            }catch (Exception ex) {
                ex.printStackTrace();
            }

            // If removal threw, viewAdded and the views' onDismiss are left unchanged, so
            // onDestroy will try dismiss again.
            if( dismisSuccess ){
                if( lockView != null )
                    lockView.onDismiss();

                if( notificationView != null )
                    notificationView.onDismiss();

                viewAdded = false;
            }
        }
    }

    public void onSlideFinishLock() {
        updateScreenLastShow();
        AppUtils.writeSmartlockLastPresentFrequency(this);
    }

    private void createLayoutParams(int windowType) {
        this.layoutParams = new WindowManager.LayoutParams(-1, -1,  windowType, 206176256, 1);
        this.layoutParams.gravity = 48;
        this.layoutParams.screenOrientation = 1;
    }


    protected void initViewPager() {
        pages = new ArrayList<>();

        // A blank placeholder page; selecting it counts as the user swiping the lock away.
        View f = new View(this);
        pages.add(f);

        ViewStub screen_lock_disable_dialog = (ViewStub) rootView.findViewById(R.id.screen_lock_disable_dialog);
        ViewStub vstub_new_lock_popupwindow = (ViewStub) rootView.findViewById(R.id.vstub_new_lock_popupwindow);
        // The two ViewStubs from rootView are passed in so SmartLockView can inflate its dialog
        // and popup into the overlay tree.
        lockView = new SmartLockView(this,lockCallback,screen_lock_disable_dialog,vstub_new_lock_popupwindow);
        pages.add(lockView);

        // notificationView stays null below API 19, so every use of it is null-checked.
        if (Build.VERSION.SDK_INT > 18) {
            notificationView = new ScreenLockNotificationView(this,lockCallback);
            pages.add(notificationView);
        }

        pagerAdapter = new ViewListPagerAdapter(pages);
        viewPager.setAdapter(pagerAdapter);

        viewPager.setCurrentItem(1, true);

        // A limit of 3 keeps all pages (at most three) attached while off screen.
        viewPager.setOffscreenPageLimit(3);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
               currentPageIndex = position;
                if( position == 0 ) {
                    // The order is: remove the overlay, record the show time and frequency, then
                    // finish.
                    dismiss("select0");

                    onSlideFinishLock();
                    finish();
                } else if(position == 1) {
                    if( lockView != null )
                        lockView.updateAd();
                } else if( position == 2 ) {
                    if( notificationView != null ){
                        notificationView.updateAd();

                        // The settings icon animates only on the first visit to page 2 in this
                        // activity instance.
                        if( !adSettingsAnimated ){
                            adSettingsAnimated = true;

                            notificationView.animationSettingsIcon();
                        }
                    }

                    // Closes any setting layout left open on the lock page when the user moves to
                    // page 2.
                    if( lockView != null )
                        lockView.dismissSettingLayout();

                }
            }
        });
    }

    public void hideSystemUiBarFromView(View view) {
        if (view != null) {
            int visibility = view.getSystemUiVisibility();
            // True when bit 4096 is clear. For example, visibility 0 gives 0|4096 = 4096, which
            // differs from 0, so the bars are hidden; if visibility already has 4096 the method
            // does nothing.
            boolean isDimNavigationEnabled = (visibility | 4096) != visibility;
            if (isDimNavigationEnabled) {
                // Adds a fixed mask, then further bits by API level. On API 18 and above bit 4096
                // is among them, so a later call sees it set and skips.
                visibility |= 3841;
                if (Build.VERSION.SDK_INT >= 14) {
                    visibility |= 2;
                }
                if (Build.VERSION.SDK_INT >= 16) {
                    visibility |= 4;
                }
                if (Build.VERSION.SDK_INT >= 18) {
                    visibility |= 4096;
                }
                view.setSystemUiVisibility(visibility);
            }
        }
    }

    public void showSystemUiBar(View view) {
        // Clears all visibility flags to 0, whatever was set before.
        if (view != null)
            view.setSystemUiVisibility(0);
    }

    private void registerReceivers() {
        // The isFinishing check means a screen-on broadcast after finish registers nothing.
        // Everything registered here is released by unregisterReceivers.
        unregisterReceivers();
        if( !isFinishing() ){
            try{
                // A new receiver object is created on every registration; the old one was released
                // by the unregisterReceivers call above.
                boostReceiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        // Broadcasts that arrive while the activity is finishing are ignored, so
                        // dismiss and finish are not repeated.
                        if( !SmartLockNewActivity.this.isFinishing() ){
                            String action = intent.getAction();
                            if ("com.fentedex.netmaster.action_finish_lock_screen".equals(action)) {
                                dismiss("ACTION_FINISH_LOCK_SCREEN");
                                finish();
                            } else if ("com.fentedex.netmaster.ACTION_SCREEN_BOOST".equals(action)) {
                                // A missing extra defaults to the high level, which closes the
                                // lock screen.
                                int intExtra = intent.getIntExtra("screen_type", SmartLockManager.boostLevelHigh);
                                if( intExtra == SmartLockManager.boostLevelHigh || intExtra == SmartLockManager.boostLevelMedium ) {
                                    dismiss("ACTION_SCREEN_BOOST");
                                    finish();
                                }
                            }
                        }
                    }
                };
                IntentFilter filter = new IntentFilter();
                filter.addAction("com.fentedex.netmaster.action_finish_lock_screen");
                filter.addAction("com.fentedex.netmaster.ACTION_SCREEN_BOOST");
                registerReceiver(boostReceiver, filter);

                if(lockView != null)
                    lockView.registerReceiver(this);

                if( notificationView != null )
                    notificationView.registerReceiver(this);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }



    private void unregisterReceivers() {
        try{
            // The field is set to null after unregistering, so a second call skips it.
            if( boostReceiver != null ){
                unregisterReceiver(boostReceiver);
                boostReceiver = null;
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Each view is released in its own try, so a failure in one does not stop the other from
        // being released.
        try{
            if( lockView != null )
                lockView.unregisterReceiver(this);
        }catch (Exception e){
        }

        try{
            if( notificationView != null )
                notificationView.unregisterReceiver(this);
        }catch (Exception e){
        }
    }

    @Override
    public void startActivity(Intent intent) {
        // Stays true only in the AdMob branch; every other path clears it, so only that path
        // closes the lock screen.
        boolean needFinish = true;

        // Rerouting applies only while the keyguard is locked; otherwise every intent is started
        // directly.
        if( KeyguardHelper.isKeyguardLocked(this) ) {
            if( isAdMobOpen(intent) ) {
                launchingDismiss = true;

                if( app != null )
                    app.setLockIntent(intent);

                // The real intent is stored in app, and DismissKeyguardActivity is started in its
                // place.
                super.startActivity(new Intent(this, DismissKeyguardActivity.class));
            }else if(isAdFBOpen(intent)){
                launchingDismiss = true;

                if( app != null )
                    app.setLockIntent(intent);

                super.startActivity(new Intent(this, DismissKeyguardActivity.class));

                needFinish = false;
            }
            else if( BaseFragmentActivity.isKeyguardLaunchDelay(intent) ){
                launchingDismiss = true;

                if( app != null )
                    app.setLockIntent(intent);

                super.startActivity(new Intent(this, DismissKeyguardActivity.class));

                needFinish = false;
            }else{
                super.startActivity(intent);

                needFinish = false;
            }
        }else{
            super.startActivity(intent);

            needFinish = false;
        }

        // The isFinishing check avoids a second dismiss and finish if the activity is already
        // closing.
        if( needFinish ) {
            if( !isFinishing() ){
                dismiss("startActivity");

                onSlideFinishLock();
                finish();
            }
        }

    }


    /**
     * Null whenever it is not registered; registerReceivers and unregisterReceivers keep it that
     * way.
     */
    BroadcastReceiver boostReceiver = null;

    BroadcastReceiver screenReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                unregisterReceivers();
            }else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                registerReceivers();
            }
        }
    };



    /**
     * Set when startActivity launches DismissKeyguardActivity, so onDestroy does not launch it
     * again.
     */
    private boolean launchingDismiss = false;

    private GestureDetector gestureDetector;
    /**
     * Every callback except onFling finishes the activity unconditionally, and all of them return
     * false.
     */
    private GestureDetector.OnGestureListener gestureListener = new GestureDetector.OnGestureListener(){

        @Override
        public boolean onDown(MotionEvent e) {
            try{
                finish();
            }catch (Exception ex){}
            return false;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            try{
                finish();
            }catch (Exception ex){

            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            try{
                finish();
            }catch (Exception ex){

            }
            return false;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            try{
                finish();
            }catch (Exception ex){

            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            try{
                finish();
            }catch (Exception ex){

            }
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            float subX = e2.getX() - e1.getX();
            // Finishes only on a rightward fling faster than 4. For example, e1.x 100 and e2.x 300
            // at a velocity of 500 finishes; a leftward fling gives a negative subX and does not.
            if (subX > 0 && Math.abs(velocityX) > 4){
                try{
                    finish();
                }catch (Exception ex){

                }
            }
            return false;
        }
    };


    @Override
    public void onBackPressed() {
            // Only on page 1 does BACK close the setting layout. super is never called, so BACK
            // never closes the activity.
            if( viewPager.getCurrentItem() == 1  )
                lockView.dismissSettingLayout();
    }

    protected void updateScreenLastShow() {
        // Stores the current time under the shared key that all popup windows use for their
        // last-shown time.
        SettingsManager.updatePopupWindowShowTime(this, System.currentTimeMillis(), "all_popup_window_last_show_time");

    }


    protected boolean isAdMobOpen(Intent intent) {
        boolean adExsited = false;
        if( intent != null ){
            try{
                Bundle extras = intent.getExtras();
                Set<String> keys = extras.keySet();
                // Any extras key containing either substring marks the intent as an ad. An
                // exception, for example from null extras, leaves the result false.
                for (String key : keys) {
                    if( !TextUtils.isEmpty(key) ){
                        if(key.contains("shouldCallOnOverlayOpened") || key.contains("com.google.android.gms.ads") ){
                            adExsited = true;

                            break;
                        }
                    }
                }
            }catch (Exception ex){}
        }

        return  adExsited;
    }

    protected boolean isAdFBOpen(Intent intent) {
        boolean ret = false;
        if( intent != null ) {
            try{
                // A null component throws here; the exception is caught, and the action check
                // below still runs.
                String clsName = intent.getComponent().getClassName();

                if( clsName != null && clsName.equals("com.facebook.ads.AudienceNetworkActivity") ) {

                    ret = true;
                }
            }catch (Exception ex){
            }


            // Any intent with a non-empty action is also reported as true, so this branch covers
            // more than the named ad activity.
            if( !ret ) {
                if( !TextUtils.isEmpty(intent.getAction()) ){
                    ret = true;
                }
            }
        }

        return  ret;
    }




    TelephonyManager telephonyManager;
    /**
     * Removes the overlay when a call rings or is answered, and restores it when the call ends.
     */
    PhoneStateListener phoneListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:
                    inCall = false;
                    if( showAfterCall ){
                        // dismiss released every receiver when the call started, so they are
                        // registered again before the overlay is shown.
                        registerReceivers();
                        try{
                            IntentFilter intentFilter = new IntentFilter();
                            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
                            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
                            registerReceiver(screenReceiver, intentFilter);
                        }catch (Exception ex){
                        }
                        show();
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING: //等待接电话
                    inCall = true;
                    // Captured before dismiss resets viewAdded, so the idle state knows whether to
                    // show again.
                    showAfterCall = viewAdded;


                    dismiss("CALL_STATE_RINGING");
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://通话中
                    inCall = true;
                    showAfterCall = viewAdded;
                    dismiss("CALL_STATE_OFFHOOK");
                    break;
                default:
                    break;
            }
        }
    };
}
