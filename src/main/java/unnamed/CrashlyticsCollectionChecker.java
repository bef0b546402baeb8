package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.crashlytics.android.CrashlyticsInitProvider;

/**
 * This class is used by Firebase Crashlytics to check whether automatic data collection is enabled or disabled.
 */
public class CrashlyticsCollectionChecker implements CrashlyticsInitProvider.a {

  @Override
  public boolean isCrashlyticsEnabled(Context context) {
    // Collection stays enabled unless the manifest sets the flag to false; missing meta-data or a
    // failed lookup also count as enabled.
    try {
      String packageName = context.getPackageName();
      ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
      Bundle metaData = ai.metaData;
      return metaData == null || metaData.getBoolean("firebase_crashlytics_collection_enabled", true);
    } catch (PackageManager.NameNotFoundException e) {
      return true;
    }
  }

}
