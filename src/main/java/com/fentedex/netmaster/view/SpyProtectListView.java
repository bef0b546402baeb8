/*
 * A ListView that registers itself as its own scroll listener and asks for more data when the user
 * settles at the bottom twice in a row. The first idle state at the last item records that row's
 * position and on-screen y. A later idle with the same position and y fires the listener, and any
 * other outcome clears the record. onScroll is empty, so only scroll-state changes matter.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

public class SpyProtectListView extends ListView implements AbsListView.OnScrollListener {

    public interface LoadMoreListener {
        void onLoadMore();
    }

    private LoadMoreListener loadListener;
    private int lastVisiblePosition = 0;
    private int lastChildY = 0;

    public SpyProtectListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        registerScrollListener();
    }

    public SpyProtectListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        registerScrollListener();
    }

    public SpyProtectListView(Context context) {
        super(context);
        registerScrollListener();
    }

    public void setLoadListener(LoadMoreListener loadListener) {
        this.loadListener = loadListener;
    }

    /**
     * 注册滚动监听
     */
    private void registerScrollListener() {
        // Calling super makes the list itself the single scroll listener; a later outside call to
        // setOnScrollListener would replace it.
        super.setOnScrollListener(this);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItenCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            // 判断是滚动到底部
            if (getLastVisiblePosition() == (getCount() - 1)) {
                View lastChild = getChildAt(getChildCount() - 1);
                int[] location = new int[2];
                lastChild.getLocationOnScreen(location);
                int y = location[1];
                // On first arrival at the bottom, this remembers where the last row sits and
                // returns early so the reset below does not clear it.
                if (getLastVisiblePosition() != lastVisiblePosition && lastChildY != y) {
                    lastVisiblePosition = getLastVisiblePosition();
                    lastChildY = y;
                    return;
                } else if (getLastVisiblePosition() == lastVisiblePosition && lastChildY == y) {
                    if (loadListener != null) {
                        loadListener.onLoadMore();
                    }
                }
            }
            // This is reached after a fire, after a partial match, or when not at the bottom, so
            // no stale record carries over.
            lastVisiblePosition = 0;
            lastChildY = 0;
        }
    }
}
