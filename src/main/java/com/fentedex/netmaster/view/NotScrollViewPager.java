/*
 * A ViewPager whose swiping can be switched off with setScrollAble. While it is off, every touch
 * event except ACTION_UP is neither intercepted nor handled, so those events pass on to other
 * views. Swiping is on by default.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class NotScrollViewPager extends ViewPager {
    /**
     * Read on every touch event, so a change takes effect from the next event without a relayout.
     */
    private boolean scrollable = true;

    public NotScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollAble(boolean scrollAble) {
        this.scrollable = scrollAble;
    }

    /**
     * 禁止滑动时，除 ACTION_UP 外不处理触摸事件
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!scrollable && event.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        return super.onTouchEvent(event);
    }
    /**
     * 禁止滑动时，除 ACTION_UP 外不拦截触摸事件
     * @param ev
     * @return
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (!scrollable && ev.getAction() != MotionEvent.ACTION_UP) {
            return false;
        }
        return super.onInterceptTouchEvent(ev);
    }
}
