/*
 * A GridView measured against an AT_MOST height limit far larger than any screen, so it takes the
 * full height of all its rows instead of a bounded viewport. Width measurement passes through
 * unchanged.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class ExpandGridView extends GridView {

    public ExpandGridView(Context context) {
        super(context);
    }

    public ExpandGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExpandGridView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int expandSpec=MeasureSpec.makeMeasureSpec(536870911,
                MeasureSpec.AT_MOST);// 实现gridview的高度自适应效果，使所有项都完整显示
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
