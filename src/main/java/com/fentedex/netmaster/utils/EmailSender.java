package com.fentedex.netmaster.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.fentedex.netmaster.R;

/**
 * Opens the user's mail app with a message to support, the given text as its body.
 */
public class EmailSender {
    private static final String SUPPORT_ADDRESS = "support@vendor.example";

    public void sendEmail(Activity activity, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + SUPPORT_ADDRESS));
        intent.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, content);
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
