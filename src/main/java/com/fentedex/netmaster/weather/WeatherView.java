package com.fentedex.netmaster.weather;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.List;

/**
 * Weather header of the news list: place, current temperature, today's range, one cell per
 * forecast hour and one row per forecast day, in the user's temperature unit.
 */
public class WeatherView extends LinearLayout {
    private TextView locationText;
    private TextView temperatureText;
    private TextView rangeText;
    private LinearLayout hoursLayout;
    private LinearLayout daysLayout;

    public WeatherView(Context context) {
        super(context);
        init(context);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.view_weather, this);
        locationText = (TextView) findViewById(R.id.tv_weather_location);
        temperatureText = (TextView) findViewById(R.id.tv_weather_temperature);
        rangeText = (TextView) findViewById(R.id.tv_weather_range);
        hoursLayout = (LinearLayout) findViewById(R.id.ll_weather_hours);
        daysLayout = (LinearLayout) findViewById(R.id.ll_weather_days);
    }

    /**
     * Shows the view; with no hours or no days it stays hidden.
     */
    public void fillView(List<HourlyWeather> hours, List<DailyWeather> days, Address address) {
        if (hours == null || hours.isEmpty() || days == null || days.isEmpty()) {
            setVisibility(GONE);
            return;
        }
        Context context = getContext();
        boolean celsius = WeatherParser.isCelsius(context);
        String unit = celsius ? "\u00b0C" : "\u00b0F";
        locationText.setText(address != null ? address.city : "");
        temperatureText.setText(WeatherParser.toUnit(hours.get(0).temperature, celsius) + unit);
        rangeText.setText(formatRange(days.get(0), celsius));

        hoursLayout.removeAllViews();
        for (HourlyWeather hour : hours) {
            TextView cell = newText(context);
            cell.setText(DateFormat.format("HH:mm", hour.time) + "\n"
                    + WeatherParser.toUnit(hour.temperature, celsius) + "\u00b0");
            hoursLayout.addView(cell, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        daysLayout.removeAllViews();
        for (DailyWeather day : days) {
            TextView row = newText(context);
            row.setGravity(Gravity.START);
            row.setText(DateFormat.format("EEE", day.time) + "  " + formatRange(day, celsius));
            daysLayout.addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        setVisibility(VISIBLE);
    }

    private String formatRange(DailyWeather day, boolean celsius) {
        return WeatherParser.toUnit(day.minTemperature, celsius) + "\u00b0 / "
                + WeatherParser.toUnit(day.maxTemperature, celsius) + "\u00b0";
    }

    private TextView newText(Context context) {
        TextView text = new TextView(context);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.dp8);
        text.setPadding(padding, padding / 2, padding, padding / 2);
        text.setGravity(Gravity.CENTER);
        return text;
    }
}
