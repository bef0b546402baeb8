/*
 * Builds a centred row with a weather icon and a light white temperature label, both created in
 * code by init, which every constructor calls. init also reads the Celsius choice from
 * WeatherSettings, falls back to a locale check, and sets the label text formatted with the app's
 * locale.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.Locale;

import unnamed.LayoutUtils;
import unnamed.WeatherSettings;

public class ScreenLockWeatherView extends LinearLayout {

	ImageView iconView;
	TextView temperatureView;
	/**
	 * Overwritten in init; a null from WeatherSettings means no saved choice, which initUseCelsius
	 * then fills.
	 */
	Boolean useCelsius = true; //default to use celsius

	public ScreenLockWeatherView(Context context) {
		super(context);
		init(context);
	}

	public ScreenLockWeatherView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public ScreenLockWeatherView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	public void init(Context context){
		setGravity(Gravity.CENTER);

		iconView = new ImageView(context);
		iconView.setImageResource(R.drawable.weather_a);
		iconView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		Resources resources = context.getResources();
		int margin = resources.getDimensionPixelOffset(R.dimen.dp4);
		iconView.setPadding(0,margin,0,0);
		LinearLayout.LayoutParams params = new LayoutParams(resources.getDimensionPixelOffset(R.dimen.dp48),LayoutParams.MATCH_PARENT);
		// Negative side margins of 4dp let the 48dp icon slightly overlap its neighbours, which
		// narrows the gap to the label.
		params.leftMargin = params.rightMargin = -margin;
		addView(iconView, params);

		temperatureView = new CustomTextView(context);
		boolean isSmallDensity = false;
		// Same 300 dpi threshold as the lock-screen pages: 12 dip below it, 14 dip otherwise.
		if (context.getResources().getDisplayMetrics().densityDpi < 300) {
			isSmallDensity = true;
		}
		temperatureView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, isSmallDensity ? 12.f : 14.f);
		temperatureView.setTextColor(Color.WHITE);
		temperatureView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
		addView(temperatureView);

		useCelsius = WeatherSettings.getTempSetting(getContext());
		if (useCelsius == null) {
			useCelsius = initUseCelsius(context);
		}
		Locale locale = LayoutUtils.getLocale(getContext());

		temperatureView.setText(Html.fromHtml(String.format(locale, "%d\u00b0C", 23)));
	}


	/**
	 * Returns false only for English in the US: en/US gives false, while en/GB or es/US give true.
	 * The country comes from LayoutUtils.getCountry2Ways, and both parts are lower-cased before
	 * the comparison.
	 */
	private boolean initUseCelsius(Context context) {
		LayoutUtils.init(context);
		Locale locale = LayoutUtils.get().getCurrentLocale();
		String  c = LayoutUtils.getCountry2Ways(context, locale).toLowerCase();
		String  language = locale.getLanguage().toLowerCase();
		return !"us".equals(c) || !"en".equals(language);
	}
}
