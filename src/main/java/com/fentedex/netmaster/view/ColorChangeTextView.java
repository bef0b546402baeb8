package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Shows a percentage whose colour follows the same steps as ProcessInfoCircleProgressBar: the
 * type colour up to 50%, yellow up to 80%, red above.
 */
public class ColorChangeTextView extends CustomTextView {

    private int typeColor = 0xff1f9bf0;
    private int number = 0;

    public ColorChangeTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTypeColor(int color) {
        typeColor = color;
        setTextColor(ProcessInfoCircleProgressBar.colorFor(typeColor, number));
    }

    public void setNumberText(int percent) {
        number = percent;
        setText(percent + "%");
        setTextColor(ProcessInfoCircleProgressBar.colorFor(typeColor, percent));
    }
}
