/*
 * Draws one stroked ring and nothing else, with sizes fixed through DensityUtil.dp2Px rather than
 * taken from the view's measured size.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.fentedex.netmaster.R;

import unnamed.DensityUtil;

public class VpnProtectView extends View {

	public VpnProtectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public VpnProtectView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VpnProtectView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth( DensityUtil.dp2Px(2));
        paint.setColor(getResources().getColor(R.color.vpn_protect_bg));   // 圆框颜色
        // Centre 20 and radius 19 with stroke 2 put the stroke's outer edge 20 from the centre,
        // just touching a 40 by 40 box at the top-left.
        canvas.drawCircle(DensityUtil.dp2Px(20), DensityUtil.dp2Px(20), DensityUtil.dp2Px(19), paint);
    }
}
