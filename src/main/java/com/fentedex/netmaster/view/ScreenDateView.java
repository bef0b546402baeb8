package com.fentedex.netmaster.view;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Date;

/**
 * Clock of the lock screen: the time in large type over the weekday and date, in the device's
 * 12 or 24 hour format. updateTime refreshes both, e.g. on every time tick.
 */
public class ScreenDateView extends LinearLayout {

    private final TextView timeText;
    private final TextView dateText;

    public ScreenDateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        timeText = new TextView(context);
        timeText.setTextColor(0xffffffff);
        timeText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 56);
        addView(timeText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        dateText = new TextView(context);
        dateText.setTextColor(0xccffffff);
        dateText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(dateText, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        updateTime();
    }

    public void updateTime() {
        Date now = new Date();
        String timePattern = DateFormat.is24HourFormat(getContext()) ? "HH:mm" : "h:mm";
        timeText.setText(DateFormat.format(timePattern, now));
        dateText.setText(DateFormat.format(DateFormat.getBestDateTimePattern(
                getResources().getConfiguration().locale, "EEEEMMMMd"), now));
    }
}
