/*
 * Reports the layout's width and height to a listener after every layout pass, whether or not the
 * size changed.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeChangeLinearLayout extends LinearLayout {

    private SizeChangeListener sizeChangeListener; // 声明自定义view监听器

    public SizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnsizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    @Override protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (sizeChangeListener != null) {
            // A layout with zero height is not reported.
            if (getHeight() == 0) {
                return;
            }
            sizeChangeListener.onSizeChange(getWidth(), bottom - top);

        }
    }
}
