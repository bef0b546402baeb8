// Stand-in for the MoPub SDK's loaded native ad: it wraps the placeholder StaticNativeAd.
package com.mopub.nativeads;

import android.view.View;

public class NativeAd {
    private final BaseNativeAd baseNativeAd;
    private MoPubNativeEventListener eventListener;

    NativeAd(BaseNativeAd baseNativeAd) {
        this.baseNativeAd = baseNativeAd;
    }

    public BaseNativeAd getBaseNativeAd() {
        return baseNativeAd;
    }

    public void setMoPubNativeEventListener(MoPubNativeEventListener listener) {
        this.eventListener = listener;
    }

    public interface MoPubNativeEventListener {
        void onImpression(View view);

        void onClick(View view);
    }
}
