package unnamed;

import android.util.Log;

/**
 * Log of the exchange-ad code (AdManager), written to the system log under the caller's tag.
 */
public class AdLog {
	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void i(String tag, String message) {
		Log.i(tag, message);
	}
}
