package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.Locale;

import unnamed.LayoutUtils;
import unnamed.TemperatureUtils;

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
    Boolean tempSetting = true;
    int bgColor = 0xff2B86EF;

    /**
     * Inflates the layout into this view and resolves the unit preference. true means Celsius.
     */
    public void init(Context context){
        LayoutInflater.from(context).inflate(R.layout.weather_toast_view, this);

        rootView = findViewById(R.id.rl_root);

        weatherIcon = (ImageView)findViewById(R.id.weatheritem_image);
        degreeText = (TextView)findViewById(R.id.weatheritem_degree);
        degreeDuringText = (TextView)findViewById(R.id.weatheritem_degree_during);
        locationText = (TextView)findViewById(R.id.weatheritem_location);
        unitText = (TextView)findViewById(R.id.weatheritem_CorF);

        tempSetting = TemperatureUtils.getTempSetting(getContext());
        // A null value means no saved preference, so the locale decides. Fahrenheit is used only
        // when the country is "us" and the language is "en". For example, es-US and en-GB both
        // give Celsius.
        if (tempSetting == null) {
            LayoutUtils.init(context);

            Locale locale = LayoutUtils.get().getCurrentLocale();
            String country = LayoutUtils.getCountry2Ways(context, locale).toLowerCase();
            String lang = locale.getLanguage().toLowerCase();

            tempSetting = !"us".equals(country) || !"en".equals(lang); // 不是US说明是摄氏度1，否则是华氏度0
        }
    }

    /**
     * Visible returns the toast blue; hidden returns a darker alternative colour.
     */
    public int getBgColor() {
        if (getVisibility() == View.VISIBLE) {
            return bgColor;
        } else {
            return 0xff2F6485;
        }
    }
}
