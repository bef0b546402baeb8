package unnamed;

import android.app.Activity;
import android.content.Intent;

/**
 * Opens the new result page (NewResultActivity) with its header for boost (1), check all (2) or
 * the guide (3). A loaded ad, when given, is handed over to be shown there.
 */
public class GuideNavigator {

    public static void boostToResult(Activity activity, NativeAdLoader adLoader, long boostPercent,
                                     int apps, int connects, boolean fromToolbar) {
        Intent intent = FamilyNavigator.getToNewResultPageIntent(activity, adLoader, 1, fromToolbar);
        intent.putExtra("boost_percent", boostPercent);
        intent.putExtra("apps", apps);
        intent.putExtra("connects", connects);
        activity.startActivity(intent);
    }

    public static void checkAllToResult(Activity activity, long httpSpeed, NativeAdLoader adLoader,
                                        boolean fromToolbar) {
        Intent intent = FamilyNavigator.getToNewResultPageIntent(activity, adLoader, 2, fromToolbar);
        intent.putExtra("http_speed", httpSpeed);
        activity.startActivity(intent);
    }

    public static void guidePageToResult(Activity activity, boolean fromToolbar) {
        activity.startActivity(FamilyNavigator.getToNewResultPageIntent(activity, null, 3, fromToolbar));
    }
}
