package com.fentedex.netmaster.weather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WeatherParserTest {

    @Test
    public void readsAForecastAndRefusesABrokenOne() throws Exception {
        JSONObject answer = new JSONObject("{\"forecast24Hours\":[{\"time\":3600000,\"temperature\":21,\"condition\":\"rain\"},"
                + "{\"time\":7200000,\"temperature\":-3}],"
                + "\"forecast10Days\":[{\"time\":86400000,\"maxTemperature\":24,\"minTemperature\":14,\"condition\":\"clear\"}]}");
        List<HourlyWeather> hours = WeatherParser.get24HourWhether(answer.getJSONArray("forecast24Hours"));
        assertEquals(2, hours.size());
        assertEquals(3600000L, hours.get(0).time);
        assertEquals(21, hours.get(0).temperature);
        assertEquals("rain", hours.get(0).condition);
        assertEquals(-3, hours.get(1).temperature);
        assertEquals("", hours.get(1).condition);
        List<DailyWeather> days = WeatherParser.get10DayWhether(answer.getJSONArray("forecast10Days"));
        assertEquals(24, days.get(0).maxTemperature);
        assertEquals(14, days.get(0).minTemperature);

        // Fahrenheit is rounded: 21 C is 69.8 F.
        assertEquals(70, WeatherParser.toUnit(21, false));
        assertEquals(-40, WeatherParser.toUnit(-40, false));
        assertEquals(21, WeatherParser.toUnit(21, true));

        // An hour without its temperature, a day that is not an object or a number that is text:
        // the whole forecast is refused, so the view keeps what it showed.
        for (String broken : new String[]{"[{\"time\":1}]", "[1]", "[{\"time\":1,\"temperature\":\"warm\"}]"}) {
            try {
                WeatherParser.get24HourWhether(new JSONArray(broken));
                fail(broken);
            } catch (JSONException expected) {
            }
        }
        try {
            WeatherParser.get10DayWhether(new JSONArray("[{\"time\":1,\"maxTemperature\":3}]"));
            fail();
        } catch (JSONException expected) {
        }
    }
}
