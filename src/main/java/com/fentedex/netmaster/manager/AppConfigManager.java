package com.fentedex.netmaster.manager;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * Settings of the news pages: the key that stored articles are kept under and the client id the
 * article pages are opened with.
 */
public class AppConfigManager {
    private static final String DETAIL_CLIENT_ID = "YOUR_NEWS_CLIENT_ID";

    /**
     * "us_en" for country US and language en; "" when either is missing.
     */
    public static String getCountryLanguage(String countryCode, String languageCode) {
        if (TextUtils.isEmpty(countryCode) || TextUtils.isEmpty(languageCode)) {
            return "";
        }
        return countryCode.toLowerCase(Locale.US) + "_" + languageCode.toLowerCase(Locale.US);
    }

    public static String getDetailClientId(Context context) {
        return DETAIL_CLIENT_ID;
    }
}
