/*
 * Splash variant with no ad. enable inflates its stub once. toNormalMain posts the shared
 * mainRunnable after the server's normal show time, so the callback's toMian runs. onDestroy
 * removes that pending post so it cannot fire after teardown.
 */
package unnamed;

import android.view.ViewStub;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.SplashActivity;

public class SplashNoAds extends SplashAdController {

    public SplashNoAds(SplashActivity activity) {
        super(activity);
    }

    @Override
    public void toNormalMain() {
        if(mainHandler != null) {
            mainHandler.postDelayed(mainRunnable, ServerConfig.getSplashNormalShowtime(activity));
        }
    }

    @Override
    public void onDestroy() {
        if (mainHandler != null) {
            mainHandler.removeCallbacks(mainRunnable);
        }
    }

    @Override
    public void enable() {
        if (rootView == null) {
            rootView = ((ViewStub) activity.findViewById(R.id.vstub_splash_no_ads)).inflate();
        }
    }

    @Override
    public void startUpdateProgress() {

    }
}
