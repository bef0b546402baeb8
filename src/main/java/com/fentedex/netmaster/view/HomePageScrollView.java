/*
 * Scrolls a content container in steps that snap to section boundaries. It also lets the content
 * be pulled beyond its top or bottom with a rubber-band offset, while a layer below it holding a
 * StarView follows the pull. dispatchTouchEvent drives this: touch down records where the finger
 * started and whether the content is at an edge, and moves away from that edge shift the container
 * by half the finger travel. A release after a pull springs the content back through animateBack;
 * any other release snaps the scroll position to a section. When a long upward pull is released
 * and ad position 2 is loaded, animateBack tells the listener to load and show that ad.
 */
package com.fentedex.netmaster.view;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.ScrollView;
import android.widget.TextView;

public class HomePageScrollView extends ScrollView {

    View container;
    View contentView;
    private TextView[] sectionTitles;
    private float textSize = 14;
    /**
     * True while the spring-back TranslateAnimation runs; dispatchTouchEvent then skips all pull
     * handling.
     */
    boolean animating = false;
    private boolean scrolled = false;
    private StarView stars;
    View starLayer;
    /**
     * Built on the first onScrollChanged. Index 0 and 1 come from the last child of the
     * container's first child, and the rest are the children of the container's second child, in
     * order.
     */
    private View[] sections;
    private float touchStartY;
    /**
     * Set for the 300 ms of each animateBack value animation, so a pull during it cannot trigger
     * the ad spring-back again.
     */
    boolean loading = false;
    /**
     * Rest position of the container from the last layout; pulls offset the container from it, and
     * animateBack lays the container out here again.
     */
    private Rect contentBounds = new Rect();
    private ScrollViewListener scrollListener;
    float density;
    private boolean atTopStart = false;
    private boolean atBottomStart = false;
    private boolean moved = false;
    /**
     * Last scroll position reported to onScrollChanged, the reference scrollTo uses to drop
     * forward jumps.
     */
    int lastScrollY;

    public void setScrollViewListener(ScrollViewListener scrollViewListener) {
        this.scrollListener = scrollViewListener;
    }

    public interface ScrollViewListener {
        void onScrollChanged(int l, int scrollY);

        void onPullToLoad();

        void showAd(int adPosition);
    }

    /**
     * Load results of the ads shown by pulls, by ad position. Position 2 is the one a pull past the
     * bottom shows.
     */
    private final boolean[] adLoaded = new boolean[3];

    public void loadADEnds(boolean loaded, int adPosition) {
        if (adPosition >= 0 && adPosition < adLoaded.length) {
            adLoaded[adPosition] = loaded;
        }
    }

    private boolean adIsLoaded() {
        return adLoaded[2];
    }

    public boolean getIsMoved() {
        // True from the first pull that offsets the content until animateBack resets it.
        return moved;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (sections != null && sections[3] != null) {
            // Re-measured at the width the real pass gave it, so its layout keeps that width.
            sections[3].measure(MeasureSpec.makeMeasureSpec(sections[3].getMeasuredWidth(), MeasureSpec.EXACTLY), 0);
            sections[3].getMeasuredHeight();
        }

        // The star layer is the container's last child and the StarView its first child; they are
        // found here if no scroll has happened yet.
        if (starLayer == null) {
            starLayer = ((ViewGroup) container).getChildAt(((ViewGroup) container).getChildCount() - 1);
            stars = (StarView) ((ViewGroup) starLayer).getChildAt(0);
        }

        // Parks the star layer at the container's height, just below the content, each time the
        // scroll view is measured.
        starLayer.setY(container.getHeight());
    }

    public HomePageScrollView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);
        // A single placeholder value: the animator serves only as a frame clock, and each snap
        // gives it an evaluator that scrolls as a side effect and returns null.
        scrollAnimator.setObjectValues("");
        scrollAnimator.setDuration(500);
        WindowManager wm = (WindowManager) paramContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        density = outMetrics.density;
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        super.onScrollChanged(x, y, oldX, oldY);
        lastScrollY = y;
        if (y > 10) {
            scrolled = true;
        } else {
            scrolled = false;
        }

        if (sections == null) {
            ViewGroup child = (ViewGroup) getChildAt(0);
            starLayer = child.getChildAt(child.getChildCount() - 1);
            stars = (StarView) ((ViewGroup) starLayer).getChildAt(0);
            contentView = child.getChildAt(1);
            sections = new View[((ViewGroup) child.getChildAt(1)).getChildCount() + 2];
            sectionTitles = new TextView[sections.length];
            for (int i = 0; i < sections.length; i++) {
                if (i == 0 || i == 1) {
                    ViewGroup subChild = (ViewGroup) child.getChildAt(0);
                    subChild = (ViewGroup) subChild.getChildAt(subChild.getChildCount() - 1);
                    sections[i] = subChild.getChildAt(i);
                } else {
                    sections[i] = ((ViewGroup) child.getChildAt(1)).getChildAt(i - 2);
                    // A section whose first child is not a group with a TextView as its second
                    // child leaves a null title instead of failing.
                    try {
                        ViewGroup subChild = (ViewGroup) ((ViewGroup) sections[i]).getChildAt(0);
                        TextView txtView = (TextView) subChild.getChildAt(1);
                        sectionTitles[i] = txtView;
                    } catch (Exception e) {

                    }

                }
            }
        }
        // Keeps the content at least the viewport height less the height of sections[1]; e.g. a
        // 1800 px view and a 200 px sections[1] give 1600 px.
        contentView.setMinimumHeight(getHeight() - sections[1].getHeight());

        if (scrollListener != null)
            scrollListener.onScrollChanged(x, y);
    }

    @Override
    protected void onFinishInflate() {
        if (getChildCount() > 0) {
            container = getChildAt(0);
        }
        super.onFinishInflate();
    }

    public boolean getScrolled() {
        return scrolled;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if (container != null) {
            contentBounds.set(container.getLeft(), container.getTop(), container.getRight(), container.getBottom());
        }

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        // While no container exists or the content is springing back, the event still reaches
        // ScrollView but is reported as unhandled, and any exception it throws is dropped.
        if ((container == null) || (animating)) {
            try {
                super.dispatchTouchEvent(ev);
            } catch (Exception e) {
            } catch (Throwable e) {
            }
            return false;
        }
        // True when the finger is on or beyond the top or bottom edge of the view.
        boolean reachBottom = (ev.getY() >= getHeight()) || (ev.getY() <= 0);
        boolean moveEnough = false;

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // atTopStart records whether the content is scrolled to its bottom, and
                // atBottomStart whether it is at its top or ends above the visible area's bottom.
                // A pull is taken only when the finger moves away from that edge.
                atTopStart = isAtBottom();
                atBottomStart = isAtTop();
                touchStartY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:

                int delta = (int) (ev.getY() - touchStartY);
                // The content follows at half the finger travel: a 200 px drag offsets it by 100
                // px.
                final int actDelta = (int) (delta * 0.5f);
                if (reachBottom) {
                    // Leaving the view is turned into ACTION_UP and the content springs back,
                    // once: after an overscroll the ACTION_UP itself springs it back.
                    boolean springsBack = moved;
                    ev.setAction(MotionEvent.ACTION_UP);
                    dispatchTouchEvent(ev);
                    if (!springsBack) {
                        animateBack(actDelta);
                    }
                    return true;
                } else {


                    if (atTopStart || atBottomStart) {
                        // A finger moving up (delta < 0) from the bottom, or down (delta > 0) from
                        // the top, counts as a pull.
                        if ((atTopStart && delta < 0) || (atBottomStart && delta > 0)) {
                            moveEnough = true;
                        }

                        if (moveEnough) {

                            // Offsets are applied only within -80 dp to 50 dp, which is -160 to
                            // 100 px at density 2; beyond that the last applied offset stays. The
                            // star layer moves twice as far as the content.
                            if (actDelta <= 50 * density && actDelta >= -80 * density) {
                                starLayer.setY(container.getHeight() + actDelta * 2);
                                stars.startStarsTwinkle();
                                container.layout(contentBounds.left, contentBounds.top + actDelta, contentBounds.right, contentBounds.bottom + actDelta);
                                moved = true;
                            }

                            // Pulling up past 75 dp, when not already loading and an ad is
                            // loaded, springs back at once.
                            if (!loading && actDelta < -75 * density && scrollListener != null
                                    && adIsLoaded()) {
                                animateBack(actDelta);
                            }

                            // touchStartY is not reset here, so later moves keep measuring from
                            // the original touch-down point.
                            atTopStart = isAtBottom();
                            atBottomStart = isAtTop();
                            return true;
                        }
                        // A move toward the edge the touch started at goes to ScrollView as a
                        // normal scroll.
                        break;
                    } else {
                        // Away from both edges the start point follows the finger, so a pull that
                        // begins later is measured from the last move before it.
                        atTopStart = isAtBottom();
                        atBottomStart = isAtTop();
                        touchStartY = ev.getY();
                        return super.dispatchTouchEvent(ev);
                    }
                }

            case MotionEvent.ACTION_UP:
                if (moved) {
                    // The release distance, positive when the finger moved up, picks how many
                    // sections fling advances; the content then springs back with half the finger
                    // travel as its offset. Returning false keeps this release from ScrollView.
                    fling((int) (touchStartY - ev.getY()));
                    animateBack((ev.getY() - touchStartY) * 0.5f);
                    return false;
                } else {
                    if (sections != null) {
                        float temp = 0;
                        for (int i = 0; i < sections.length; i++) {
                            // Finds the first section whose end lies below the scroll position. If
                            // half or less of it remains below the top, the target is its end,
                            // otherwise its start: with 400 px sections, scrollY 250 leaves 150 px
                            // and snaps to 400, and scrollY 150 leaves 250 px and snaps to 0.
                            if (temp + sections[i].getHeight() > getScrollY()) {
                                if (temp + sections[i].getHeight() - getScrollY() <= sections[i]
                                        .getHeight() / 2)
                                    temp += sections[i].getHeight();
                                // One millisecond per pixel of travel, e.g. 150 ms from 250 to
                                // 400.
                                scrollAnimator.setDuration(Math.abs((long) (temp - getScrollY())));
                                final float target = temp;
                                scrollAnimator.setEvaluator(new TypeEvaluator() {

                                    @Override
                                    public Object evaluate(float fraction, Object startValue, Object endValue) {
                                        // Ease-out cubic that rereads getScrollY each frame, so
                                        // each frame closes part of the gap that is left rather
                                        // than following a fixed path from the start.
                                        scrollTo(0, (int) (target - ((target - getScrollY())
                                                * (1 - fraction) * (1 - fraction) * (1 - fraction))));
                                        return null;
                                    }
                                });
                                scrollAnimator.start();
                                break;
                            } else {
                                temp += sections[i].getHeight();
                            }
                        }
                    }
                }

                try {
                    return super.dispatchTouchEvent(ev);
                } catch (Exception e) {
                    return false;
                }

            default:
                break;
        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * delta is the content offset at release, negative for an upward pull; it decides whether the
     * star layer slides away by the view height or eases back under the content. Both animations
     * last 300 ms, and moved is cleared at once, so a new touch starts unmoved.
     */
    private void animateBack(final float delta) {

        stars.stopStarsTwinkle();

        ValueAnimator scrollAnimation = new ValueAnimator();
        scrollAnimation.setDuration(300);
        scrollAnimation.setObjectValues("");
        final float temp = starLayer.getY();
        scrollAnimation.setEvaluator(new TypeEvaluator() {

            @Override
            public Object evaluate(float fraction, Object startValue, Object endValue) {

                if (starLayer != null) {

                    if (delta < -75 * density && adIsLoaded()) {
                        starLayer.setY(temp - getHeight() * fraction);
                    } else {
                        // Each frame covers the given fraction of the gap still left to the
                        // container height; past fraction 0.98 the layer is set exactly there.
                        starLayer.setY(starLayer.getY()
                                + (container.getHeight() - starLayer.getY()) * fraction);
                    }

                    if (fraction > 0.98) {
                        starLayer.setY(container.getHeight());
                    }
                }

                return null;
            }
        });

        scrollAnimation.addListener(new AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
                loading = true;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The listener gets onPullToLoad and then showAd(2) only when ad position 2 is
                // loaded and delta is below -75.
                if (scrollListener != null && adIsLoaded() && delta < -75) {
                    scrollListener.onPullToLoad();
                    scrollListener.showAd(2);
                }
                loading = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        });
        scrollAnimation.start();
        // The container is laid out back at contentBounds just below, so this translation draws it
        // moving from its pulled top to its rest top over the same 300 ms.
        TranslateAnimation anim = new TranslateAnimation(0, 0, container.getTop(), contentBounds.top);
        anim.setDuration(300);
        container.startAnimation(anim);
        anim.setAnimationListener(new AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                animating = false;

            }
        });
        container.layout(contentBounds.left, contentBounds.top,
                contentBounds.right, contentBounds.bottom);

        atTopStart = false;
        moved = false;
    }

    private boolean isAtTop() {
        // At the top when unscrolled, or when the content ends above the bottom of the visible
        // area.
        return getScrollY() == 0 || container.getHeight() < getHeight() + getScrollY();
    }

    private boolean isAtBottom() {
        // At the bottom when the content ends at or above the bottom of the visible area.
        return container.getHeight() <= getHeight() + getScrollY();
    }

    ValueAnimator scrollAnimator = new ValueAnimator();

    @Override
    public void fling(int velocityY) {
        if (sections != null) {
            // Integer division: a positive distance gains 5000 first, so any upward release
            // advances at least one section (300 px gives 5300/5000 = 1). A downward release under
            // 5000 px gives 0, which stays on the current section's start. The result is then
            // clamped to -4..4.
            velocityY = velocityY > 0 ? velocityY + 5000 : velocityY;
            float velocity = velocityY / 5000;
            velocity = velocity < -4 ? -4 : velocity;
            velocity = velocity > 4 ? 4 : velocity;
            velocity = getScrollY() < sections[0].getHeight() && velocity > 0 ? 1 : velocity;
            float tempHei = 0;
            final float from = getScrollY();
            float to = 0;
            if (sections != null) {
                for (int i = 0; i < sections.length; i++) {
                    if (tempHei + sections[i].getHeight() > from) {
                        // The target is the end of section i + velocity - 1: from section 2 with
                        // velocity 1 it is the end of section 2, and with velocity -2 the sum is
                        // empty and the target is 0.
                        for (int j = 0; j < i + velocity && j < sections.length; j++) {
                            to += sections[j].getHeight();
                        }
                        scrollAnimator.setDuration(Math.abs((long) (getScrollY() - to)));
                        final float temp = to;
                        scrollAnimator.setEvaluator(new TypeEvaluator() {

                            @Override
                            public Object evaluate(float fraction, Object startValue, Object endValue) {
                                scrollTo(0, (int) (temp + ((from - temp)
                                        * (1 - fraction) * (1 - fraction) * (1 - fraction))));
                                return null;
                            }
                        });
                        scrollAnimator.start();
                        break;
                    } else {
                        tempHei += sections[i].getHeight();
                    }
                }
            }
            super.fling(0);
        }
    }

    @Override
    public void scrollTo(int l, int t) {
        // Drops any move that goes 100 dp or more past lastScrollY. At density 2, starting from
        // 400 px, a call for 650 is ignored and one for 550 passes; moves backward always pass.
        if (t - lastScrollY < 100 * density)
            super.scrollTo(l, t);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);

    }

}
