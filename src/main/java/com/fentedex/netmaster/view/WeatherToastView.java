/*
 * Fills a weather card from the forecast stored for an address, hiding the card when nothing
 * usable is stored. init must run first, since it inflates the layout, binds the child views
 * fillView writes to and settles the temperature unit. getBgColor reports a colour that depends on
 * whether fillView left the card visible.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.weather.Address;
import com.fentedex.netmaster.weather.DailyWeather;
import com.fentedex.netmaster.weather.HourlyWeather;
import com.fentedex.netmaster.weather.WeatherParser;
import com.fentedex.netmaster.weather.WeatherStorage;

import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.LayoutUtils;
import unnamed.WeatherSettings;

public class WeatherToastView extends RelativeLayout{
    public WeatherToastView(Context context) {
        super(context);

        init(context);
    }

    public WeatherToastView(Context context, AttributeSet attrs){
        super(context,attrs);

        init(context);
    }

    public WeatherToastView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context);
    }

    View rootView;
    ImageView weatherIcon;
    TextView degreeText;
    TextView degreeDuringText;
    TextView locationText;
    TextView unitText;
    /**
     * True means Celsius, matching the unit label written in fillView; init replaces it with the
     * stored setting, or a locale guess when none is stored.
     */
    Boolean tempSetting = true;
    /**
     * Returned by getBgColor only while the card is visible.
     */
    int bgColor = 0xff2B86EF;

    public void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.weather_toast_view, this);

        rootView = findViewById(R.id.rl_root);

        weatherIcon = (ImageView)findViewById(R.id.weatheritem_image);
        degreeText = (TextView)findViewById(R.id.weatheritem_degree);
        degreeDuringText = (TextView)findViewById(R.id.weatheritem_degree_during);
        locationText = (TextView)findViewById(R.id.weatheritem_location);
        unitText = (TextView)findViewById(R.id.weatheritem_CorF);

        tempSetting = WeatherSettings.getTempSetting(getContext());
        // Only when no setting is stored: the result is Celsius for every locale except country us
        // together with language en, both compared in lower case.
        if (tempSetting == null) {
            LayoutUtils.init(context);

            Locale locale = LayoutUtils.get().getCurrentLocale();
            String country = LayoutUtils.getCountry2Ways(context, locale).toLowerCase();
            String lang = locale.getLanguage().toLowerCase();

            tempSetting = !"us".equals(country) || !"en".equals(lang); // 不是US说明是摄氏度1，否则是华氏度0
        }
    }

    /**
     * Shows the stored weather of the address: the current hour's temperature, today's range, the
     * city and the unit. Without an address or stored forecast the view is hidden.
     */
    public void fillView(Address address) {
        List<HourlyWeather> hours = null;
        List<DailyWeather> days = null;
        if (address != null) {
            try {
                // A missing key throws JSONException; if forecast24Hours parses but forecast10Days
                // is absent, hours is set and days stays null, which the check below still
                // catches.
                JSONObject data = new JSONObject(WeatherStorage.getCacheData(getContext(), address.city));
                hours = WeatherParser.get24HourWhether(data.getJSONArray("forecast24Hours"));
                days = WeatherParser.get10DayWhether(data.getJSONArray("forecast10Days"));
            } catch (JSONException e) {
                // no stored forecast for this city
            }
        }
        if (hours == null || hours.isEmpty() || days == null || days.isEmpty()) {
            setVisibility(View.GONE);
            return;
        }
        setVisibility(View.VISIBLE);
        // The icon is the same drawable whatever the forecast says.
        weatherIcon.setImageResource(R.drawable.weather_a);
        // The first hourly and first daily entries are taken as now and today; tempSetting goes to
        // toUnit so the numbers match the unit label.
        degreeText.setText(String.valueOf(WeatherParser.toUnit(hours.get(0).temperature, tempSetting)));
        degreeDuringText.setText(WeatherParser.toUnit(days.get(0).minTemperature, tempSetting) + "\u00b0/"
                + WeatherParser.toUnit(days.get(0).maxTemperature, tempSetting) + "\u00b0");
        locationText.setText(address.city);
        unitText.setText(tempSetting ? "\u00b0C" : "\u00b0F");
    }

    public int getBgColor() {
        // A card hidden by fillView reports the second colour instead.
        if (getVisibility() == View.VISIBLE) {
            return bgColor;
        } else {
            return 0xff2F6485;
        }
    }
}
