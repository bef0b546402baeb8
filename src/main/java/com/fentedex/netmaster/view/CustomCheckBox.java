package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box of the settings pages. A click toggles it before the click listener runs.
 */
public class CustomCheckBox extends CheckBox {

    public CustomCheckBox(Context context) {
        super(context);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
