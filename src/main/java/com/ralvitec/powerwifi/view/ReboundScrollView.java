/*
 * ScrollView that lets its first child be pulled past the top or bottom edge by half the finger's
 * travel, then animates it back. At ACTION_DOWN, dispatchTouchEvent records whether the content is
 * at an edge. On ACTION_MOVE it moves the child with layout(). restore() returns the child to
 * originalRect, the position saved at the last layout.
 */
package com.ralvitec.powerwifi.view;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;

public class ReboundScrollView extends ScrollView {

    private Rect originalRect = new Rect();
    //是否移动了布局
    private boolean pulled = false;
    private float startY;
    private boolean atTop;
    private boolean atBottom;
    private View content;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        if (getChildCount() > 0) {
            content = getChildAt(0);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (content != null) {
            // The resting position that both the pull and restore are measured from.
            originalRect.set(content.getLeft(), content.getTop(), content.getRight(), content.getBottom());
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        boolean handled;
        if (content == null) {
            handled = super.dispatchTouchEvent(event);
            return handled;
        }

        // A touch outside the view's height restores any pull and is consumed without reaching the
        // ScrollView.
        if (event.getY() >= getHeight() || event.getY() <= 0) {//当y轴越过ScrollView的时候 恢复原状
            if (pulled) {
                restore();

            }
            return true;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                atTop = isAtTop();
                atBottom = isAtBottom();
                startY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                restore();
                break;
            case MotionEvent.ACTION_MOVE:
                // Example: starting at the top and moving down 60 px shifts the child down 30 px.
                // If the drag began away from an edge, the start point and edge flags are
                // refreshed on each move until an edge is reached.
                if (atTop || atBottom) {
                    int nowY = (int) (event.getY() - startY);
                    // Content shorter than the view counts as being at both the top and the
                    // bottom, so it can be pulled either way.
                    boolean canMove = (atTop && nowY > 0)
                            || (atBottom && nowY < 0)
                            || (atBottom && atTop);
                    if (canMove) {
                        int move = (int) (nowY * 0.5f);
                        content.layout(originalRect.left, originalRect.top + move,
                                originalRect.right, originalRect.bottom + move);
                        pulled = true;
                    }
                } else {
                    startY = event.getY();
                    atTop = isAtTop();
                    atBottom = isAtBottom();
                }
                break;
            default:
        }

        handled = super.dispatchTouchEvent(event);
        return handled;
    }

    /**
     * Does nothing unless a pull moved the child. Otherwise it lays the child back at originalRect
     * and runs a 300 ms translate animation from the pulled top.
     */
    private void restore() {
        //如果有拉伸,需要恢复
        if (pulled) {
            //创建位移动画
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,
                    content.getTop(), originalRect.top);
            translateAnimation.setDuration(300);
            //开启动画
            content.startAnimation(translateAnimation);
            //设置布局位置
            content.layout(originalRect.left, originalRect.top, originalRect.right,
                    originalRect.bottom);

            // Clearing the edge flags makes the next gesture check again where the content is.
            atTop = false;
            atBottom = false;
            pulled = false;
        }
    }

    private boolean isAtTop() {
        // Also true whenever the content is shorter than the viewport height plus the scroll
        // offset.
        return getScrollY() == 0 || content.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        return content.getHeight() <= getHeight() + getScrollY();
    }

    protected ReboundScrollView() {
        super(null);
    }

    public ReboundScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
