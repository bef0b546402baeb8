/*
 * LinearLayout that watches the touches passing through it. It calls the ScrollCallback's
 * scrollDown or scrollUp when the finger moves more than 10 px below or above where it went down,
 * at most once per 300 ms. Events still reach the children.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 *监听滑动linearlayout
 */
public class ScrollLinearLayout extends LinearLayout {

    public ScrollLinearLayout(Context context, AttributeSet attrs) {
        super(context,attrs);
    }
    private long lastTime;
    private float touchStartY;
    private ScrollCallback callback;

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch(event.getAction()){
            case MotionEvent.ACTION_DOWN:
                touchStartY=event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // lastTime is updated only when a callback fires, so with no callback set the
                // throttle never starts. Example: a finger down at 100 that moves to 115 fires
                // scrollDown.
                if(event.getY()>touchStartY+10&&System.currentTimeMillis()>lastTime+300){
                    if (callback != null) {
                        lastTime=System.currentTimeMillis();
                        callback.scrollDown();
                    }
                }else if(event.getY()<touchStartY-10&&System.currentTimeMillis()>lastTime+300){
                    if (callback != null) {
                        lastTime=System.currentTimeMillis();
                        callback.scrollUp();
                    }
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public void setScrollLinstener(ScrollCallback linstener){
        this.callback=linstener;
    }

    public long getLastTime() {
        return lastTime;
    }
}
