// Stand-in for the Google Mobile Ads SDK's VideoController: placeholder ads carry no video.
package com.google.android.gms.ads;

public final class VideoController {
    private VideoLifecycleCallbacks callbacks;

    public boolean hasVideoContent() {
        return false;
    }

    public float getAspectRatio() {
        return 0f;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
        this.callbacks = callbacks;
    }

    public abstract static class VideoLifecycleCallbacks {
        public void onVideoEnd() {
        }
    }
}
