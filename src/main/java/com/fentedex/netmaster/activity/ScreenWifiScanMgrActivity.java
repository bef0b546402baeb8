/*
 * Acts as a screen-on entry point that either draws a WifiScanScreen overlay or hands off to the
 * lock-scan activity. When the server flag enables overlay mode, it builds the overlay with itself
 * as the finish listener and shows it. If that fails, or the flag is off, it starts the lock-scan
 * activity with enter_screen_on_function set and finishes. When an overlay is already showing, it
 * does neither and stays open until a touch gesture or the overlay's onFinish closes it.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import unnamed.ServerConfig;
import unnamed.FamilyNavigator;
import unnamed.WifiScanScreen;

public class ScreenWifiScanMgrActivity extends Activity implements WifiScanScreen.FinishListener {
    private GestureDetector gestureDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        gestureDetector = new GestureDetector(this, gestureListener);

        // Returning true consumes every event, so the detector receives the whole touch sequence
        // from down to up.
        View.OnTouchListener touchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                gestureDetector.onTouchEvent(motionEvent);
                return true;
            }
        };
        getWindow().getDecorView().setOnTouchListener(touchListener);
        // The static sShowing check keeps a second overlay from being created while one is still
        // on screen.
        if (!WifiScanScreen.sShowing) {
            if (ServerConfig.enableSwsWMmode(this)) {
                try {
                    WifiScanScreen screen = WifiScanScreen.build(this, this);
                    screen.showView();
                } catch (Exception e) {
                    Intent intent = FamilyNavigator.getToLockScanActivityIntent(this, true);
                    intent.putExtra("enter_screen_on_function", true);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = FamilyNavigator.getToLockScanActivityIntent(this, true);
                intent.putExtra("enter_screen_on_function", true);
                startActivity(intent);
                finish();
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
    }

    @Override
    public void onFinish() {
        finish();
    }

    // Any touch gesture closes the screen.
    private android.view.GestureDetector.OnGestureListener gestureListener = new android.view.GestureDetector.OnGestureListener() {

        @Override
        public boolean onDown(MotionEvent event) {
            try {
                finish();
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        public void onShowPress(MotionEvent event) {
            try {
                finish();
            } catch (Exception e) {

            }
        }

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            try {
                finish();
            } catch (Exception e) {

            }

            return false;
        }

        @Override
        public boolean onScroll(MotionEvent startEvent, MotionEvent endEvent, float distanceX,
                                float distanceY) {
            try {
                finish();
            } catch (Exception e) {

            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            try {
                finish();
            } catch (Exception e) {

            }
        }

        @Override
        public boolean onFling(MotionEvent startEvent, MotionEvent endEvent, float velocityX, float velocityY) {
            try {
                try {
                    if (endEvent.getX() - startEvent.getX() > 0 && Math.abs(velocityX) > 4) {
                        finish();
                    }
                } catch (Exception e) {


                }


            } catch (Exception e) {
            } finally {
                try {
                    finish();
                } catch (Exception e) {

                }
            }
            return false;
        }
    };
}
