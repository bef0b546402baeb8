package com.fentedex.netmaster.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * SwipeRefreshLayout whose pull gesture can be switched off. While off, touches go to the content
 * only; setRefreshing still shows and hides the spinner.
 */
public class DisableSwipeRefreshLayout extends SwipeRefreshLayout {

    private boolean refreshAble = true;

    public DisableSwipeRefreshLayout(Context context) {
        super(context);
    }

    public DisableSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshAble(boolean refreshAble) {
        this.refreshAble = refreshAble;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return refreshAble && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return refreshAble && super.onTouchEvent(ev);
    }
}
