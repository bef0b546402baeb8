package com.fentedex.netmaster.weather;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LayoutUtils;
import unnamed.WeatherSettings;

/**
 * Reads the forecast arrays of a weather answer and formats temperatures in the user's unit.
 */
public class WeatherParser {

    /**
     * Entries of "forecast24Hours": {"time": ms, "temperature": celsius, "condition": word}.
     */
    public static List<HourlyWeather> get24HourWhether(JSONArray array) throws JSONException {
        List<HourlyWeather> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            HourlyWeather weather = new HourlyWeather();
            weather.time = item.getLong("time");
            weather.temperature = item.getInt("temperature");
            weather.condition = item.optString("condition");
            list.add(weather);
        }
        return list;
    }

    /**
     * Entries of "forecast10Days": {"time": ms, "maxTemperature": celsius, "minTemperature":
     * celsius, "condition": word}.
     */
    public static List<DailyWeather> get10DayWhether(JSONArray array) throws JSONException {
        List<DailyWeather> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            DailyWeather weather = new DailyWeather();
            weather.time = item.getLong("time");
            weather.maxTemperature = item.getInt("maxTemperature");
            weather.minTemperature = item.getInt("minTemperature");
            weather.condition = item.optString("condition");
            list.add(weather);
        }
        return list;
    }

    /**
     * The saved unit setting; without one, Fahrenheit only for country US with language en.
     */
    public static boolean isCelsius(Context context) {
        Boolean setting = WeatherSettings.getTempSetting(context);
        if (setting != null) {
            return setting;
        }
        LayoutUtils.init(context);
        Locale locale = LayoutUtils.get().getCurrentLocale();
        String country = LayoutUtils.getCountry2Ways(context, locale).toLowerCase();
        return !"us".equals(country) || !"en".equals(locale.getLanguage().toLowerCase());
    }

    /**
     * Rounded degrees in the unit, e.g. 20 gives 20 in Celsius and 68 in Fahrenheit.
     */
    public static int toUnit(int celsius, boolean useCelsius) {
        return useCelsius ? celsius : Math.round(celsius * 9 / 5f + 32);
    }
}
