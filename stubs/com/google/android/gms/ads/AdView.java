// Stand-in for the Google Mobile Ads SDK's banner view: a load shows one plain placeholder banner
// (a line of text, no image) and reports it through AdListener.onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class AdView extends FrameLayout {
    private String adUnitId;
    private AdListener adListener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText("Placeholder banner");
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
