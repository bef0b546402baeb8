package com.fentedex.netmaster.weather;

import java.io.Serializable;

/**
 * A place the weather is shown for, passed between the news screens as an intent extra.
 */
public class Address implements Serializable {
    private static final long serialVersionUID = 1L;

    public String city;
    public String country;

    public Address(String city, String country) {
        this.city = city;
        this.country = country;
    }
}
