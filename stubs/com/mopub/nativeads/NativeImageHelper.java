// Stand-in for the MoPub SDK's image helper: placeholder ads have no images, so a missing url
// clears the view and nothing is ever fetched.
package com.mopub.nativeads;

import android.widget.ImageView;

public final class NativeImageHelper {
    private NativeImageHelper() {
    }

    public static void loadImageView(String url, ImageView imageView) {
        imageView.setImageDrawable(null);
    }
}
