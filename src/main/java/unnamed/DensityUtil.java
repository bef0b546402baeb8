package unnamed;

import android.content.Context;
import android.content.res.Resources;

/**
 * dp and sp to pixels. dp uses the system display metrics, so it works before any context exists,
 * as in static initialisers.
 */
public class DensityUtil {

    public static int dp2Px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
