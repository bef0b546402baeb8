package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Title bar of the inner pages: a back arrow on the start side and the page title after it. The
 * title comes from android:text in the layout or from setTitle.
 */
public class ActionBar extends LinearLayout {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final BackView backView;
    private final TextView titleView;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;

        backView = new BackView(context);
        backView.setClickable(true);
        addView(backView, new LayoutParams((int) (48 * density), (int) (48 * density)));

        titleView = new TextView(context);
        titleView.setTextColor(0xffffffff);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        addView(titleView, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));

        if (attrs != null) {
            int textRes = attrs.getAttributeResourceValue(ANDROID_NS, "text", 0);
            if (textRes != 0) {
                titleView.setText(textRes);
            } else if (attrs.getAttributeValue(ANDROID_NS, "text") != null) {
                titleView.setText(attrs.getAttributeValue(ANDROID_NS, "text"));
            }
        }
    }

    public void setTitle(int resId) {
        titleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public void setOnBackClickListener(OnClickListener listener) {
        backView.setOnClickListener(listener);
    }

    public void setBackClickable(boolean clickable) {
        backView.setEnabled(clickable);
        backView.setClickable(clickable);
    }

    /**
     * With animate the arrow fades to the new state over 300 ms, otherwise it changes at once.
     */
    public void setBackVisible(final int visibility, boolean animate) {
        backView.animate().cancel();
        if (!animate) {
            backView.setAlpha(1f);
            backView.setVisibility(visibility);
            return;
        }
        if (visibility == VISIBLE) {
            backView.setAlpha(0f);
            backView.setVisibility(VISIBLE);
            backView.animate().alpha(1f).setDuration(300).start();
        } else {
            backView.animate().alpha(0f).setDuration(300).withEndAction(new Runnable() {
                @Override
                public void run() {
                    backView.setVisibility(visibility);
                    backView.setAlpha(1f);
                }
            }).start();
        }
    }

    /**
     * A white chevron pointing to the start side, dimmed while disabled.
     */
    static class BackView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path path = new Path();

        BackView(Context context) {
            super(context);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float w = getWidth();
            float h = getHeight();
            float size = Math.min(w, h) / 4;
            boolean rtl = getLayoutDirection() == LAYOUT_DIRECTION_RTL;
            float dir = rtl ? -1 : 1;
            paint.setColor(isEnabled() ? 0xffffffff : 0x80ffffff);
            paint.setStrokeWidth(size / 4);
            path.reset();
            path.moveTo(w / 2 + dir * size / 2, h / 2 - size);
            path.lineTo(w / 2 - dir * size / 2, h / 2);
            path.lineTo(w / 2 + dir * size / 2, h / 2 + size);
            canvas.drawPath(path, paint);
        }
    }
}
