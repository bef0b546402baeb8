package com.fentedex.netmaster.weather;

/**
 * One day of the 10-day forecast; temperatures in degrees Celsius.
 */
public class DailyWeather {
    public long time;
    public int maxTemperature;
    public int minTemperature;
    public String condition;
}
