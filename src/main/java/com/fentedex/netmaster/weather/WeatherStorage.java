package com.fentedex.netmaster.weather;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.HttpClient;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.AjaxCallback;

/**
 * The last weather answer per city and the last place weather was asked for. requestWeather asks
 * the weather server and stores its "data" object, which holds the forecast arrays.
 */
public class WeatherStorage {

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences("com.fentedex.netmaster.weather", Context.MODE_PRIVATE);
    }

    public static Address getLastLocation(Context context) {
        SharedPreferences prefs = getPreferences(context);
        String city = prefs.getString("last_city", null);
        return city == null ? null : new Address(city, prefs.getString("last_country", ""));
    }

    public static void setLastLocation(Context context, Address address) {
        getPreferences(context).edit().putString("last_city", address.city)
                .putString("last_country", address.country).apply();
    }

    /**
     * The stored answer for the city, "" when there is none.
     */
    public static String getCacheData(Context context, String city) {
        return getPreferences(context).getString("cache_" + city, "");
    }

    public static void saveCacheData(Context context, String city, String data) {
        getPreferences(context).edit().putString("cache_" + city, data).apply();
    }

    /**
     * Asks for the forecast of the address, or of the caller's place when address is null. The
     * answer's address, when given, names the place it is stored under.
     */
    public static void requestWeather(final Context context, final Address address) {
        Map<String, String> params = new HashMap<>();
        params.put("city", address == null || address.city == null ? "" : address.city);
        params.put("country", address == null || address.country == null ? "" : address.country);
        new HttpClient(context).ajax("https://weather.example/forecast.php", params, JSONObject.class,
                new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject result, AjaxStatus response) {
                        try {
                            if (result == null || result.getJSONObject("status").getInt("code") != 0) {
                                return;
                            }
                            JSONObject data = result.getJSONObject("data");
                            JSONObject place = data.optJSONObject("address");
                            Address stored = place != null
                                    ? new Address(place.getString("city"), place.optString("country"))
                                    : address;
                            if (stored != null) {
                                saveCacheData(context, stored.city, data.toString());
                                setLastLocation(context, stored);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
    }
}
