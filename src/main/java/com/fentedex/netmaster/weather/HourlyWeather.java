package com.fentedex.netmaster.weather;

/**
 * One hour of the 24-hour forecast; temperature in degrees Celsius.
 */
public class HourlyWeather {
    public long time;
    public int temperature;
    public String condition;
}
