package com.fentedex.netmaster.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.ActionBar;

import unnamed.AppUtils;
import unnamed.ServerConfig;

/**
 * The about page from the main menu: app name and version, and the privacy policy and terms of
 * use, which open in BrowserActivity through its "fromAboutUs" extras. The terms row shows only
 * when the server config gave their address.
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        ((ActionBar) findViewById(R.id.actionbar)).setOnBackClickListener(this);

        String version = "";
        try {
            version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView) findViewById(R.id.tv_version)).setText(getString(R.string.about_version, version == null ? "" : version));

        findViewById(R.id.tv_privacy_policy).setOnClickListener(this);
        View termsView = findViewById(R.id.tv_terms_of_use);
        termsView.setOnClickListener(this);
        termsView.setVisibility(TextUtils.isEmpty(ServerConfig.getTermsOfUseUrl(this)) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_privacy_policy:
                openPage(AppUtils.getFinalPrivacyUrl(this), getString(R.string.privacy_policy));
                break;
            case R.id.tv_terms_of_use:
                openPage(ServerConfig.getTermsOfUseUrl(this), getString(R.string.terms_of_use));
                break;
            default:
                finish();
                break;
        }
    }

    private void openPage(String url, String title) {
        Intent intent = new Intent(this, BrowserActivity.class);
        intent.putExtra("fromAboutUsURL", url);
        intent.putExtra("fromAboutUsTitle", title);
        startActivity(intent);
    }
}
