/*
 * Loads its typeface from the asset "<name>.ttf", defaulting to icomoon, so its text is drawn with
 * that font. toBitmap builds such a view off screen and has viewToBitmap measure, lay it out and
 * draw it into a bitmap. Each result is kept in a static map, so equal requests return the same
 * Bitmap object.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.HashMap;
import java.util.Map;

public class FontIconView extends TextView {
    private static Map<String, Bitmap> bitmapCache = new HashMap<>();

    public FontIconView(Context context, String typefaceFile) {
        super(context);
        applyTypeface(context, typefaceFile);
    }

    public FontIconView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray attrArr = context.obtainStyledAttributes(attrs, R.styleable.FontIconView, 0, 0);
        try {
            // Index 0 is the first attribute of the FontIconView styleable; when it is unset the
            // value is null and applyTypeface falls back to icomoon.
            String typefaceStr = attrArr.getString(0);
            applyTypeface(context, typefaceStr);
        } finally {
            attrArr.recycle();
        }
    }

    private void applyTypeface(Context context, String typefaceStr) {
        String typeface = typefaceStr == null ? "icomoon" : typefaceStr;
        Typeface typefaceObj = Typeface.createFromAsset(context.getAssets(), typeface + ".ttf");
        setTypeface(typefaceObj);
    }

    public static Bitmap viewToBitmap(View view) {
        // Unspecified specs let the view report its natural size for the text, which becomes the
        // bitmap size.
        view.measure(MeasureSpec.makeMeasureSpec(0,
                MeasureSpec.UNSPECIFIED), MeasureSpec
                .makeMeasureSpec(0,
                        MeasureSpec.UNSPECIFIED));
        int w = view.getMeasuredWidth();
        int h = view.getMeasuredHeight();
        view.requestLayout();
        view.layout(0, 0, w, h);

        Bitmap tBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_4444);
        view.draw(new Canvas(tBitmap));

        return tBitmap;
    }

    public static synchronized Bitmap toBitmap(Context context, String typeface, String text, int textSize, int color) {
        StringBuilder key = new StringBuilder(16);
        // For example typeface "icomoon", text "a", size 14 and color -1 give the key
        // "icomoon@a@14@-1". A null typeface appears as "null" in the key and still selects
        // icomoon.
        key.append(typeface).append('@').append(text).append('@').append(textSize).append('@').append(color);
        Bitmap result = bitmapCache.get(key.toString());
        if (result == null) {
            FontIconView fontIcon = new FontIconView(context, typeface);
            fontIcon.setText(text);
            // Without a unit argument, TextView takes this size in sp.
            fontIcon.setTextSize(textSize);
            fontIcon.setTextColor(color);
            result = FontIconView.viewToBitmap(fontIcon);
            bitmapCache.put(key.toString(), result);
        }
        return result;
    }
}
