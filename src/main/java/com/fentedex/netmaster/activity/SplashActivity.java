package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.utils.StatusBarUtils;

public class SplashActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        StatusBarUtils.translucentStatusBar(this);
        // Keeps the splash up for 1000 ms, then opens MainActivity.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startMain();
            }
        }, 1000);
    }

    public void startMain() {
        Intent Intent = new Intent(this, MainActivity.class);
        Intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The height is read after the delay, once the layout has been measured. If the view is
        // absent, no "height" extra is sent.
        View bigLayout = findViewById(R.id.big_layout);
        if (bigLayout != null)
            Intent.putExtra("height", bigLayout.getHeight());
        startActivity(Intent);
        finish();
    }

}
