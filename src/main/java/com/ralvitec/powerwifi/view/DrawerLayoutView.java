package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * DrawerLayout whose swipe gestures can be switched off with setIsSideslip.
 */
public class DrawerLayoutView extends DrawerLayout {
    
    private boolean sideslipEnabled = true;

    public DrawerLayoutView(Context context) {
        super(context);
    }
    
    public DrawerLayoutView(Context context,AttributeSet attrs){
        super(context, attrs);
    }
    
    public DrawerLayoutView(Context context,AttributeSet attrs,int defStyle){
        super(context, attrs, defStyle);
    }
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting while disabled leaves every move to the children, and onTouchEvent
        // ignores what they do not consume, so a swipe cannot drag the drawer.
        if (!sideslipEnabled) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!sideslipEnabled) {
            return false;
        }
        return super.onTouchEvent(ev);
    }
    public void setIsSideslip(boolean enabled){
        sideslipEnabled = enabled;
    }

}
