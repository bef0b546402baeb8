package com.fentedex.netmaster.view;

/**
 * Told the bar colour after each progress change of a ChangeColorProgressBar.
 */
public interface ColorChangeListener {
    void getColor(int color);
}
