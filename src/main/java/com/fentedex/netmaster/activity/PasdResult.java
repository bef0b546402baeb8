/*
 * Activity that asks the interstitial ad selector to show an ad, logs an analytics event when
 * tryShow returns non-null, then closes itself.
 */
package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.os.Bundle;

import unnamed.FlurryHelper;
import unnamed.InterstitialAdSelector;

public class PasdResult extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (InterstitialAdSelector.getInstance(getApplicationContext()).tryShow(null) != null){
            FlurryHelper.flurryEventByService(this, "RE_inters-Show");
        }
        // Runs on both branches, so the activity closes right after onCreate.
        finish();
    }
}
