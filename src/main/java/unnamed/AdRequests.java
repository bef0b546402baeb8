/*
 * Creates a fresh AdMob request builder with nothing set, for callers to extend.
 */
package unnamed;

import com.google.android.gms.ads.AdRequest;

public class AdRequests {
    public static AdRequest.Builder getAdRequestBuilder() {
        AdRequest.Builder builder = new AdRequest.Builder();
        return builder;
    }
}
