// Stand-in for the MoPub SDK's banner view: a load shows one plain placeholder banner (a line of
// text, no image) and reports it through BannerAdListener.onBannerLoaded.
package com.mopub.mobileads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

public class MoPubView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private BannerAdListener bannerAdListener;
    private String adUnitId;
    private boolean autorefreshEnabled;
    private boolean destroyed;

    public MoPubView(Context context) {
        super(context);
    }

    public void setBannerAdListener(BannerAdListener listener) {
        this.bannerAdListener = listener;
    }

    public void setAutorefreshEnabled(boolean enabled) {
        this.autorefreshEnabled = enabled;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || bannerAdListener == null) {
                    return;
                }
                removeAllViews();
                TextView text = new TextView(getContext());
                text.setGravity(Gravity.CENTER);
                text.setText("Placeholder banner");
                addView(text, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
                bannerAdListener.onBannerLoaded(MoPubView.this);
            }
        });
    }

    public void destroy() {
        destroyed = true;
        bannerAdListener = null;
        removeAllViews();
    }

    public interface BannerAdListener {
        void onBannerLoaded(MoPubView banner);

        void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode);

        void onBannerClicked(MoPubView banner);

        void onBannerExpanded(MoPubView banner);

        void onBannerCollapsed(MoPubView banner);
    }
}
