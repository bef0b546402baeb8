package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The temperature unit chosen for weather views, kept with the other settings (PrefsStore2).
 */
public class WeatherSettings {

    private static final String KEY_CELSIUS = "weather_temp_celsius";

    /**
     * True for Celsius, false for Fahrenheit, null while nothing was chosen (the view then goes
     * by the locale).
     */
    public static Boolean getTempSetting(Context context) {
        SharedPreferences prefs = new PrefsStore2(context).prefs();
        return prefs.contains(KEY_CELSIUS) ? prefs.getBoolean(KEY_CELSIUS, true) : null;
    }
}
