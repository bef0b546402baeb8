/*
 * Panel that slides up until only a strip the height of its last child, an ArrowView, stays in
 * place, and slides back to y 0. State -1 is collapsed and 1 is expanded. setState animates setY
 * over the given time and tells both the ArrowView and the listener. Clicks on the panel and the
 * ArrowView's scroll callbacks switch state with 300 ms animations.
 */
package com.ralvitec.powerwifi.view;

import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 *滑动界面view
 */
public class ScrollLayout extends LinearLayout implements View.OnClickListener {

    /**
     * Starts collapsed; this class uses only -1 and 1.
     */
    private float state = -1;
    ArrowView arrowView;
    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        setOnClickListener(this);
    }

    /**
     * 状态变化监听器
     */
    private StateChangeListener stateListener;
    /**
     * 设置状态变化监听器
     * @param listener
     */
    public void setOnstateChangeListener(StateChangeListener listener){
        this.stateListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The last child is taken as the ArrowView once, on the first measure. Its scroll-up
        // callback collapses the panel and its scroll-down callback expands it.
        if(arrowView==null){
            try{
                arrowView=(ArrowView) getChildAt(getChildCount()-1);
                arrowView.setScrollLinstener(new ScrollListener() {
                    @Override
                    public void scrollUp() {
                        setState(-1,300);
                    }

                    @Override
                    public void scrollDown() {
                       setState(1,300);
                    }
                });
            }catch (ClassCastException e){

            }
        }
        // Every measure pass snaps the panel to the resting y of the current state: 0 when
        // expanded, and arrow height minus panel height when collapsed. Example: an arrow of 40
        // and a panel of 300 give y -260.
        if(state==1){
            setY(0);
        } else {
            setY(arrowView.getHeight()-getHeight());
        }

    }

    /**
     * @param state 界面状态，-1：收起，1：展开
     */
    public void setState(final float state, int during) {
        // Setting the current state again does nothing: no animation runs and the listener is not
        // called.
        if(this.state!=state){
            if(arrowView!=null)
                arrowView.setState(state);
            this.state=state;
            if(state == -1){
                // The evaluator serves only as a per-frame callback that moves the panel and
                // returns null. Collapsing goes from y 0 toward arrow height minus panel height,
                // and expanding runs the same path in reverse.
                ValueAnimator anim =new ValueAnimator();
                anim.setDuration(during);
                anim.setObjectValues(new Object());
                anim.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {

                        if(arrowView!=null)
                            setY((arrowView.getHeight()-getHeight())*fraction);
                        return null;
                    }
                });
                anim.start();
            }else{
                ValueAnimator anim =new ValueAnimator();
                anim.setDuration(during);
                anim.setObjectValues(new Object());
                anim.setEvaluator(new TypeEvaluator() {
                    @Override
                    public Object evaluate(float fraction, Object startValue, Object endValue) {

                        if(arrowView!=null)
                            setY((arrowView.getHeight()-getHeight())*(1-fraction));
                        return null;
                    }
                });
                anim.start();
            }
            // The listener is told at once, before the animation ends.
            if (stateListener != null) {
                stateListener.onStateChange(state);
            }
        }

    }

    /**
     * 获得当前界面状态，-1：收起，1：展开
     */
    public float getState() {
        return state;
    }

    AttributeSet attrs;
    private Context context;
    /**
     * 点击事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        if (state==-1) {
            setState(1,300);
        }else{
            setState(-1,300);
        }
    }

    public float getArrowViewHeight() {
        return arrowView!=null?arrowView.getHeight():0;
    }
}
