package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;

import java.util.Locale;

/**
 * The app's language: the code chosen on the language screen ("auto" follows the system), the
 * locale it stands for, and applying that locale to a context's resources. "zh_land" is simplified
 * and "zh" traditional Chinese; other codes are plain language codes such as "fr".
 */
public class LayoutUtils {

    private static LayoutUtils instance;

    private final SharedPreferences prefs;
    private Locale defaultLocale;

    private LayoutUtils(Context context) {
        prefs = context.getSharedPreferences("language_manager", Context.MODE_PRIVATE);
        reloadDefaultLocale();
    }

    public static synchronized void init(Context context) {
        if (instance == null && context != null) {
            instance = new LayoutUtils(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
    }

    /**
     * Null until init has run.
     */
    public static LayoutUtils get() {
        return instance;
    }

    /**
     * The saved code, "auto" when none was chosen.
     */
    public String getLanguage() {
        return prefs.getString("language", "auto");
    }

    public void saveLanguage(String language) {
        prefs.edit().putString("language", TextUtils.isEmpty(language) ? "auto" : language).apply();
    }

    /**
     * Takes the system locale again, as after the user changed it in the system settings.
     */
    public void reloadDefaultLocale() {
        defaultLocale = Resources.getSystem().getConfiguration().locale;
        if (defaultLocale == null) {
            defaultLocale = Locale.getDefault();
        }
    }

    public Locale getCurrentLocale() {
        String language = getLanguage();
        if ("auto".equals(language)) {
            return defaultLocale;
        } else if ("zh_land".equals(language)) {
            return Locale.SIMPLIFIED_CHINESE;
        } else if ("zh".equals(language)) {
            return Locale.TRADITIONAL_CHINESE;
        }
        return new Locale(language);
    }

    /**
     * Puts the current locale into the context's resources, so strings and layout direction load
     * in the chosen language from then on.
     */
    public void refreshLanguage(Context context) {
        if (context == null) {
            return;
        }
        Locale locale = getCurrentLocale();
        Locale.setDefault(locale);
        updateLocale(context.getResources(), locale);
        Context app = context.getApplicationContext();
        if (app != null && app != context) {
            updateLocale(app.getResources(), locale);
        }
    }

    private static void updateLocale(Resources resources, Locale locale) {
        Configuration config = resources.getConfiguration();
        config.setLocale(locale);
        resources.updateConfiguration(config, resources.getDisplayMetrics());
    }

    public static Locale getLocale(Context context) {
        Locale locale = context == null ? null : context.getResources().getConfiguration().locale;
        return locale != null ? locale : Locale.getDefault();
    }

    /**
     * True for right-to-left languages such as Arabic.
     */
    public static boolean isLayoutReverse(Context context) {
        return TextUtils.getLayoutDirectionFromLocale(getLocale(context)) == View.LAYOUT_DIRECTION_RTL;
    }

    /**
     * Upper-case country code, found two ways: from the SIM or network, else from the locale. Empty
     * when neither knows it.
     */
    public static String getCountry2Ways(Context context, Locale locale) {
        String country = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                country = tm.getSimCountryIso();
                if (TextUtils.isEmpty(country)) {
                    country = tm.getNetworkCountryIso();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(country) && locale != null) {
            country = locale.getCountry();
        }
        return country == null ? "" : country.toUpperCase(Locale.US);
    }

    /**
     * Language and country of the context's locale, such as "en_US".
     */
    public static String getLanguageName(Context context) {
        return getLocale(context).toString();
    }
}
