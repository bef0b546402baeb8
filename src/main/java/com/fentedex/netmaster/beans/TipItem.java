package com.fentedex.netmaster.beans;

/**
 * One VPN tip: title, description and icon drawable.
 */
public class TipItem {
    public String title;
    public String description;
    public int iconRes;

    public TipItem(String title, String description, int iconRes) {
        this.title = title;
        this.description = description;
        this.iconRes = iconRes;
    }
}
