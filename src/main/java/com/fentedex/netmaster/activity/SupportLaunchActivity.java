package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.os.Bundle;

import unnamed.WifiRemoteServiceStarter;

/**
 * Invisible screen that MyJobService opens when it may not start WifiRemoteService from the
 * background: started from a visible activity the service start is allowed. No layout is set.
 */
public class SupportLaunchActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WifiRemoteServiceStarter.startRemoteService(getApplicationContext());
        finish();
    }
}
