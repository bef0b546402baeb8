// Stand-in for the MoPub SDK's native ad loader: each request delivers one placeholder
// StaticNativeAd (the stand-in's own title, text and button text, no image) through
// MoPubNativeNetworkListener.onNativeLoad.
package com.mopub.nativeads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class MoPubNative {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MoPubNativeNetworkListener networkListener;
    private MoPubStaticNativeAdRenderer renderer;

    public MoPubNative(Context context, String adUnitId, MoPubNativeNetworkListener networkListener) {
        this.networkListener = networkListener;
    }

    public void registerAdRenderer(MoPubStaticNativeAdRenderer renderer) {
        this.renderer = renderer;
    }

    public void makeRequest() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (networkListener == null) {
                    return;
                }
                if (renderer == null) {
                    networkListener.onNativeFail(NativeErrorCode.NETWORK_NO_FILL);
                } else {
                    networkListener.onNativeLoad(new NativeAd(new StaticNativeAd(
                            "Placeholder ad", "An ad would be shown here.", "Open")));
                }
            }
        });
    }

    public void destroy() {
        networkListener = null;
    }

    public interface MoPubNativeNetworkListener {
        void onNativeLoad(NativeAd nativeAd);

        void onNativeFail(NativeErrorCode errorCode);
    }
}
