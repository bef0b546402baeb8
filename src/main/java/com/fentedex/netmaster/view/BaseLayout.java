package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Frame layout that draws itself as well as its children, with the same shared fields as
 * BaseView: an anti-aliased paint, the screen density and the measured size.
 */
public class BaseLayout extends FrameLayout {

    protected Paint paint;
    protected float density;
    protected float width;
    protected float height;

    public BaseLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A view group skips onDraw unless told otherwise.
        setWillNotDraw(false);
        paint = new Paint();
        paint.setAntiAlias(true);
        density = context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
    }
}
