/*
 * LinearLayout that reports its width and height to a listener after each layout pass once it has
 * a non-zero height; the listener is set through setOnsizeChangeListener.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class SizeChangeLinearLayout extends LinearLayout {
    private SizeChangeListener sizeChangeListener;

    public SizeChangeLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnsizeChangeListener(SizeChangeListener sizeChangeListener) {
        this.sizeChangeListener = sizeChangeListener;
    }

    public interface SizeChangeListener {

        void onSizeChange(float nowWidth, float nowHeight);

    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);
        // Fires on every such pass, not only when changed is true; b - t equals the laid-out
        // height.
        if (null != this.sizeChangeListener && getHeight() != 0) {
            this.sizeChangeListener.onSizeChange(getWidth(), b - t);
        }
    }
}
