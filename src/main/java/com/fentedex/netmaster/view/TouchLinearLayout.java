/*
 * A LinearLayout that gives touch feedback by dimming to half alpha and shrinking to 90 percent
 * while pressed. Both are restored on release, on cancel, or when a move leaves the layout's
 * bounds. onTouchEvent applies the effect and then passes every event to the normal LinearLayout
 * handling, so clicks are unaffected.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class TouchLinearLayout extends LinearLayout {
    float viewWidth;
    float viewHeight;
    /**
     * This also acts as the pressed flag: 1 means not pressed, and onUp then does nothing.
     */
    float alphaValue = 1;

    public TouchLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = getMeasuredWidth();
        // These are cached for the bounds test in onTouchEvent, where getX and getY are in the
        // same local coordinates.
        viewHeight = getMeasuredHeight();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    private void press() {
        alphaValue = 0.5f;
        setAlpha(alphaValue);
        setScaleX(0.9f);
        setScaleY(0.9f);
    }

    public void onUp() {
        if (alphaValue != 1) {
            alphaValue = 1;
            setAlpha(alphaValue);
            setScaleX(1f);
            setScaleY(1f);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            press();
        } else if (ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL) {
            onUp();
        } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
            float x = ev.getX();
            float y = ev.getY();
            // Edges count as outside: on a 200 px wide view, an x of 0 or 200 restores the normal
            // look.
            if (x <= 0 || x >= viewWidth || y <= 0 || y >= viewHeight) {
                onUp();
            }
        }
        // The feedback never changes the return value, which comes from the standard handling.
        return super.onTouchEvent(ev);
    }

}
