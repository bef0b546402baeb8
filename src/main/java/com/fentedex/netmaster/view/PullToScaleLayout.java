/*
 * Turns a vertical drag over a list scrolled to its first row into DragUp or DragDown calls on the
 * listener. onInterceptTouchEvent takes the gesture from the children once the vertical move
 * passes the touch slop and is larger than the horizontal move. onTouchEvent then makes the
 * listener calls. The caller must set both the header and the list before any drag can start. The
 * caller also flags running up and down animations, and moves are intercepted while either flag is
 * set; draggedUp chooses which drag direction is allowed.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;

public class PullToScaleLayout extends LinearLayout {

    /**
     * 最后y坐标
     */
    private float lastY;

    /**
     * 最后x坐标
     */
    private float lastX;

    /**
     * 最小触发识别滑动距离
     */
    private int touchSlop;

    /**
     * 是否正在拖动
     */
    private boolean dragging;

    /**
     * 是不是上划显示
     */
    private boolean draggedUp = true;

    /**
     * 列表Header
     */
    private View header;

    /**
     * 列表
     */
    private ListView listView;
    /**
     * 上划动画是否正在运行
     */
    private boolean upAniRunning = false;
    /**
     * 下划动画是否正在运行
     */
    private boolean downAniRunning = false;

    /**
     * 拖动监听器
     */
    private OnDragListener dragListener;

    public PullToScaleLayout(Context context) {
        super(context);
        init(context);
    }

    public PullToScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PullToScaleLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        ViewConfiguration config = ViewConfiguration.get(context);
        touchSlop = config.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // With no header set, this layout never takes the gesture.
        if(header == null){
            return super.onInterceptTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event records the start point and resets dragging only when the list is
                // at its top.
                if(isReadyForDrag()) {
                    lastY = ev.getY();
                    lastX = ev.getX();
                    dragging = false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // 动画运行时拦截事件
                if(isUpAniRuning() || isDownAniRuning())
                    return true;
                if(isReadyForDrag()) {
                    float y = ev.getY(), x = ev.getX();
                    float xDiff = Math.abs(x - lastX);
                    float diff = y - lastY;
                    // A downward move counts only when it exceeds 25 px and draggedUp is false. An
                    // upward move of any size counts only when draggedUp is true. Anything else is
                    // left to the children; for example, draggedUp false with a 30 px downward
                    // move passes.
                    if(!((diff > 25 && isReadyForDragDown()) || (diff < 0 && isReadyForDragUp()))){
                        return super.onInterceptTouchEvent(ev);
                    }
                    // The gesture is claimed once the vertical move passes the system touch slop
                    // and beats the horizontal move. From then on, dragging makes this method
                    // return true.
                    if(Math.abs(diff) > touchSlop && Math.abs(diff) > xDiff) {
                        lastY = y;
                        lastX = x;
                        dragging = true;
                    }
                }
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if(isReadyForDrag()) {
                    lastY = ev.getY();
                    lastX = ev.getX();
                    return true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Each time the finger travels more than 20 px from the last reported point, one
                // callback fires and that point moves. The callback is chosen by draggedUp, not by
                // the direction of the move.
                if(dragging && Math.abs(lastY - ev.getY()) > 20) {
                    if(dragListener != null){
                        if(isReadyForDragDown()){
                            dragListener.DragDown();
                        }else if (isReadyForDragUp()){
                            dragListener.DragUp();
                        }
                    }
                    lastY = ev.getY();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if(dragging) {
                    dragging = false;
                    if(dragListener != null){
                        // On release, the direction comes from the finger's position relative to
                        // the last reported point: lower gives DragDown, and anything else,
                        // including no movement, gives DragUp.
                        if(ev.getY() > lastY){
                            dragListener.DragDown();
                        }else {
                            dragListener.DragUp();
                        }
                    }
                    return true;
                }
        }
        return super.onTouchEvent(ev);
    }

    /**
     * 设置是不是上划显示
     * @param isDraggedUp 是不是上划显示
     */
    public void setIsDraggedUp(boolean isDraggedUp) {
        this.draggedUp = isDraggedUp;
    }

    /**
     * 设置列表Header
     * @param mHeader 列表Header
     */
    public void setmHeader(View mHeader) {
        this.header = mHeader;
    }

    /**
     * 设置列表
     * @param mListView 列表
     */
    public void setmListView(ListView mListView) {
        this.listView = mListView;
    }
    /**
     * 检查上划动画是否正在运行
     * @return 上划动画是否正在运行
     */
    public boolean isUpAniRuning() {
        return upAniRunning;
    }
    /**
     * 设置上划动画是否正在运行
     * @param upAniRuning 是否在运行
     */
    public void setIsUpAniRuning(boolean upAniRuning) {
        this.upAniRunning = upAniRuning;
    }
    /**
     * 检查下划动画是否正在运行
     * @return 下划动画是否正在运行
     */
    public boolean isDownAniRuning() {
        return downAniRunning;
    }
    /**
     * 设置下划动画是否正在运行
     * @param downAniRuning 是否在运行
     */
    public void setIsDownAniRuning(boolean downAniRuning) {
        this.downAniRunning = downAniRuning;
    }
    /**
     * 检查是否可以拖动（列表位于顶部）
     * @return 是否可以拖动
     */
    public boolean isReadyForDrag() {
        // The list counts as being at its top whenever its first visible position is 0, even if
        // that row is partly scrolled off.
        return header != null && listView != null && (listView.getFirstVisiblePosition() == 0);
    }
    /**
     * 检查是否可以上划拖动
     * @return 是否可以上划拖动
     */
    public boolean isReadyForDragUp() {
        return header != null && listView != null && (listView.getFirstVisiblePosition() == 0) && draggedUp;
    }
    /**
     * 检查是否可以下划拖动
     * @return 是否可以下划拖动
     */
    public boolean isReadyForDragDown() {
        return header != null && listView != null && (listView.getFirstVisiblePosition() == 0) && !draggedUp;
    }

    public void setOnDragListener(OnDragListener dragListener) {
        this.dragListener = dragListener;
    }

    public interface OnDragListener {
        void DragUp();

        void DragDown();
    }
}
