/*
 * Draws the header of the section that holds the first visible row over the top of the list, and
 * turns taps on that header into section clicks. onScroll asks the SectionedAdapter for that
 * section's header, measures it, and sets headerOffset so the next section's header pushes the
 * pinned one up. dispatchDraw then paints the header at that offset. dispatchTouchEvent hit-tests
 * the drawn header, or its clickable sub-view, using the same offset, and keeps a claimed press
 * away from the list until the finger lifts or moves past touchSlop.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import unnamed.SectionedAdapter;

/**
 * ListView that draws the current section's header pinned over the top rows. The adapter must be a
 * SectionedAdapter, and an item click listener must be a SectionClickListener.
 */
public class PinnedHeaderListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Null when nothing is pinned, which turns off both drawing and header hit-testing. Otherwise
     * it is passed back to the adapter for reuse while the header view type stays the same.
     */
    private View currentHeader;
    private int currentHeaderType = 0;
    private boolean pinHeaders = true;
    private int currentSection = 0;
    /**
     * Zero, or the next section header's top minus its height while that header overlaps the
     * pinned one. The same offset is used for drawing and for hit-testing.
     */
    private float headerOffset;
    private SectionedAdapter sectionAdapter;

    private final Rect hitRect = new Rect();
    private final PointF downPoint = new PointF();
    /**
     * Found in the header through the adapter's getClickSubViewResId whenever measureHeader lays a
     * header out. It is never assigned when that id is -1.
     */
    private View clickSubView;//标题中的点击Icon

    private OnScrollListener scrollListener;
    private int widthMode;
    private int heightMode;

    /**
     * The sub-view or whole header pressed at ACTION_DOWN. While it is set, dispatchTouchEvent
     * handles the gesture itself.
     */
    private View pressedView;
    /**
     * Copy of that down event, replayed to the list when the press turns into a scroll, and
     * recycled in clearPressed.
     */
    private MotionEvent downEvent;
    private int touchSlop;

    public PinnedHeaderListView(Context context) {
        super(context);
        // The list listens to its own scrolling. The overridden setOnScrollListener only stores
        // the caller's listener, which the two scroll callbacks forward to.
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public PinnedHeaderListView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public PinnedHeaderListView(Context context, AttributeSet attributeSet, int defStyle) {
        super(context, attributeSet, defStyle);
        super.setOnScrollListener(this);
        touchSlop = dpToPx(10);
    }

    public void setPinHeaders(boolean pinHeaders) {
        this.pinHeaders = pinHeaders;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        currentHeader = null;
        // Any adapter that is not a SectionedAdapter makes this cast throw, while null passes.
        // Clearing currentHeader keeps the old adapter's header from being reused.
        sectionAdapter = (SectionedAdapter) adapter;
        super.setAdapter(adapter);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (scrollListener != null) {
            scrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
        // Nothing is pinned when there are no items, pinning is off, or the list's own header
        // views are still showing. In that case rows hidden further down are made visible again.
        if (sectionAdapter == null || sectionAdapter.getCount() == 0 || !pinHeaders ||
                firstVisibleItem < getHeaderViewsCount()) {
            currentHeader = null;
            headerOffset = 0.0f;
            for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
                View header = getChildAt(i - firstVisibleItem);
                if (header != null) {
                    header.setVisibility(VISIBLE);
                }
            }
            return;
        }
        firstVisibleItem -= getHeaderViewsCount();
        int section = sectionAdapter.getSectionForPosition(firstVisibleItem);
        int viewType = sectionAdapter.getSectionHeaderViewType(section);
        // The old header view is offered for reuse only when the new section uses the same header
        // view type.
        currentHeader = getSectionHeader(section, (((currentHeaderType == viewType) ? currentHeader : null)));
        measureHeader(currentHeader);
        currentHeaderType = viewType;
        headerOffset = 0.0f;
        // A visible section header whose top lies within the pinned header's height pushes the
        // pinned one up. A header at or above the top is hidden, since the pinned copy is drawn
        // there. Example: pinned height 40, next header's top 25 and height 40 give headerOffset
        // -15.
        for (int i = firstVisibleItem; i < firstVisibleItem + visibleItemCount; i++) {
            if (sectionAdapter.isSectionHeader(i)) {
                View header = getChildAt(i - firstVisibleItem);
                float headerTop = header.getTop();
                float pinnedHeaderHeight = currentHeader.getMeasuredHeight();
                header.setVisibility(VISIBLE);
                if(pinnedHeaderHeight >= headerTop && headerTop > 0) {
                    headerOffset = headerTop - header.getHeight();
                } else if (headerTop <= 0) {
                    header.setVisibility(INVISIBLE);
                }
            }
        }
        invalidate();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollListener != null) {
            scrollListener.onScrollStateChanged(view, scrollState);
        }
    }

    private View getSectionHeader(int section, View recycled) {
        // The header is measured, and currentSection updated, only when the section changed or no
        // view was recycled.
        boolean shouldLayout = section != currentSection || recycled == null;
        View view = sectionAdapter.getSectionHeaderView(section, recycled, this);
        if (shouldLayout) {
            measureHeader(view);
            currentSection = section;
        }
        return view;
    }

    /**
     * Acts only on a header that requests layout. Its width is the list's measured width with the
     * list's width mode. A positive layout height is used exactly; any other height is left
     * unspecified so the content decides it.
     */
    private void measureHeader(View header) {
        if (header.isLayoutRequested()) {
            int widthSpec = MeasureSpec.makeMeasureSpec(getMeasuredWidth(), widthMode);
            int heightSpec;

            ViewGroup.LayoutParams layoutParams = header.getLayoutParams();
            if(layoutParams != null && layoutParams.height > 0) {
                heightSpec = MeasureSpec.makeMeasureSpec(layoutParams.height, MeasureSpec.EXACTLY);
            } else {
                heightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }

            try {
                header.measure(widthSpec, heightSpec);
                header.layout(0, 0, header.getMeasuredWidth(), header.getMeasuredHeight());

                //设置标题中的点击Icon
                if (sectionAdapter.getClickSubViewResId() != -1) {
                    clickSubView = header.findViewById(sectionAdapter.getClickSubViewResId());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn after the rows so it sits on top of them, shifted by headerOffset and clipped to
        // its own height.
        if (sectionAdapter != null && pinHeaders && (currentHeader != null)) {
            int saveCount = canvas.save();
            canvas.translate(0.0f, headerOffset);
            canvas.clipRect(0, 0, getWidth(), currentHeader.getMeasuredHeight());
            currentHeader.draw(canvas);
            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev){
        boolean handled = false;
        final float X = ev.getX();
        final float Y = ev.getY();
        final int ACTION = ev.getAction();

        // A press is claimed only on ACTION_DOWN while none is held, and the sub-view is tested
        // before the whole header.
        if (ACTION == MotionEvent.ACTION_DOWN && pressedView == null && currentHeader != null) {
            if (clickSubView != null && isPointInHeader(clickSubView, X, Y)) {
                pressedView = clickSubView;
                downPoint.x = X;
                downPoint.y = Y;
                downEvent = MotionEvent.obtain(ev);
            } else if (isPointInHeader(currentHeader, X, Y)) {
                pressedView = currentHeader;
                downPoint.x = X;
                downPoint.y = Y;
                downEvent = MotionEvent.obtain(ev);
            }
        }

        if (pressedView != null) {
            if (ACTION == MotionEvent.ACTION_UP) {
                // The list still gets the up event so its own gesture ends. The click fires only
                // if the finger is still over the pressed view.
                super.dispatchTouchEvent(ev);
                if (isPointInHeader(pressedView, X, Y)) {
                    pressedView.dispatchTouchEvent(ev);
                    playSoundEffect(SoundEffectConstants.CLICK);
                    if (pressedView == clickSubView) {
                        // A sub-view click needs the adapter's OnSubViewClickListener; with none
                        // set, a RuntimeException is thrown.
                        if (sectionAdapter.getOnSubViewClickListener() == null) {
                            throw new RuntimeException("mOnSubViewClickListener is null, please set it.");
                        }
                        sectionAdapter.getOnSubViewClickListener().onSubViewClicked(clickSubView, sectionAdapter, currentSection);
                        invalidate();
                    } else {
                        OnItemClickListener onItemClickListener = getOnItemClickListener();
                        if (onItemClickListener != null) {
                            // The item click listener must be a SectionClickListener or this cast
                            // throws. The header click is reported with id 0.
                            SectionClickListener sectionClickListener = (SectionClickListener) onItemClickListener;
                            sectionClickListener.onSectionClick(this, currentHeader, currentSection, 0);
                        }
                        invalidate();
                    }
                }
                clearPressed();
            } else if (ACTION == MotionEvent.ACTION_CANCEL) {
                clearPressed();
            } else if (ACTION == MotionEvent.ACTION_MOVE) {
                // Only vertical travel counts. Past touchSlop the pressed view is cancelled, then
                // the list gets the saved down event followed by this move, so it scrolls from
                // where the finger first landed.
                if (Math.abs(Y - downPoint.y) > touchSlop) {
                    MotionEvent event = MotionEvent.obtain(ev);
                    event.setAction(MotionEvent.ACTION_CANCEL);
                    pressedView.dispatchTouchEvent(event);
                    event.recycle();

                    // ListView scrolled, send ACTION_DOWN for ListView
                    super.dispatchTouchEvent(downEvent);
                    super.dispatchTouchEvent(ev);
                    clearPressed();
                }
            }
            handled = true;
        } else {
            handled = super.dispatchTouchEvent(ev);
        }

        return handled;
    }

    private void clearPressed() {
        pressedView = null;

        if(downEvent != null){
            downEvent.recycle();
            downEvent = null;
        }
    }

    /**
     * Takes the view's hit rect and shifts it by headerOffset. It then widens the rect 8 units
     * upward and 6 units plus the top padding downward, and trims the left and right padding.
     * Example with offset 0, padding 0 and 2 px per unit: a header spanning 0 to 40 accepts taps
     * from -16 to 52.
     */
    private boolean isPointInHeader(View view, float X, float Y) {
        view.getHitRect(hitRect);
        hitRect.top += (headerOffset - dpToPx(8));
        hitRect.bottom += (headerOffset + getPaddingTop() + dpToPx(6));
        hitRect.left += getPaddingLeft();
        hitRect.right -= getPaddingRight();

        return hitRect.contains((int) X, (int) Y);
    }

    @Override
    public void setOnScrollListener(OnScrollListener l) {
        scrollListener = l;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        widthMode = MeasureSpec.getMode(widthMeasureSpec);
        heightMode = MeasureSpec.getMode(heightMeasureSpec);
    }

    public void setOnItemClickListener(SectionClickListener listener) {
        super.setOnItemClickListener(listener);
    }

    /**
     * Told about a click on the header's sub-view (the adapter's getClickSubViewResId).
     */
    public interface OnSubViewClickListener {
        void onSubViewClicked(View subView, SectionedAdapter adapter, int section);
    }

    /**
     * Item click listener that is also told about clicks on the pinned section header.
     */
    public interface SectionClickListener extends OnItemClickListener {
        void onSectionClick(AdapterView<?> parent, View header, int section, long id);
    }

    /**
     * 根据屏幕宽度拉伸后dp转px
     */
    private int dpToPx(int value) {
        // Scales by xdpi over the default 160 dpi, not by density. With xdpi 320, a value of 10
        // becomes 20.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return Math.round((dm.xdpi / DisplayMetrics.DENSITY_DEFAULT) * value);
    }
}
