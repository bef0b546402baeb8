// Stand-in for the MoPub SDK's base of native ad formats.
package com.mopub.nativeads;

public abstract class BaseNativeAd {
}
