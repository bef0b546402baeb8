package com.fentedex.netmaster.activity;

import android.app.Activity;
import android.os.Bundle;

import unnamed.aeo;
import unnamed.wk;

public class PasdResult extends Activity {
    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The event is logged only when tryShow returns non-null.
        if (wk.getInstance(getApplicationContext()).tryShow(null) != null){
            aeo.flurryEventByService(this, "RE_inters-Show");
        }
        // Closes at once either way; no layout is ever set.
        finish();
    }
}
