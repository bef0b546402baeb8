/*
 * Handles the store's install-referrer broadcast. It records the current channel and sub-channel,
 * then hands the intent to AppTracker.postChannelData. When the callback delivers a ChannelInfo,
 * both values are saved in AdConfigStore and passed to TestManager. If either value differs from
 * the one recorded earlier, a "chchange" broadcast is sent one second later. Exceptions thrown
 * directly in onReceive are caught and dropped.
 */
package com.fentedex.netmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.mopub.test.manager.TestManager;

import unnamed.AdConfigStore;
import unnamed.AppTracker;
import unnamed.ChannelInfo;
import unnamed.FlurryHelper;

public class InstallRefererReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(final Context context, Intent intent) {
        try {
            // getAction() is called before equals, so an intent without an action throws and ends
            // in the outer catch.
            if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER")) {
                if (intent.hasExtra("referrer")) {
                    final Context appContext = context.getApplicationContext();
                    // Read before posting so the callback can tell whether the referrer changed
                    // either value.
                    final String oldChannel = AppTracker.getCh();
                    final String oldSubChannel = AppTracker.getSubCh();
                    AppTracker.postChannelData(intent, new AppTracker.ChannelChangeListener() {

                        @Override
                        public void onChannelChanged(final ChannelInfo info) {

                            AdConfigStore.getInstance(appContext).setChannel(info.getChannel());
                            AdConfigStore.getInstance(appContext).setSubChannel(info.getSubCh());
                            TestManager.getInstance(appContext).updateData(9, info.getChannel(), info.getSubCh(), "https://info.vendor.example", "https://param.vendor.example");
                            try {
                                // TextUtils.equals treats two nulls as equal, so no change
                                // broadcast goes out when a value was null before and is still
                                // null.
                                if (!TextUtils.equals(oldChannel, info.getChannel()) || !TextUtils.equals(oldSubChannel, info.getSubCh())) {
                                    // A Handler created this way uses the calling thread's Looper,
                                    // so the callback must run on a thread that has one; the
                                    // broadcast is sent 1000 ms later.
                                    new Handler().postDelayed(new Runnable() {

                                        @Override
                                        public void run() {
                                            try {
                                                appContext.sendBroadcast(new Intent("com.fentedex.netmaster.chchange"));
                                            } catch (Exception e2) {
                                                // If sending fails, an event naming the action is
                                                // recorded instead.
                                                FlurryHelper.flurryParams("broadcast exception", "action", "com.fentedex.netmaster.chchange");
                                            }
                                        }

                                    }, 1000);
                                }
                            } catch (Exception e) {

                            }
                        }
                    });
                }
            }
        } catch (Exception e) {

        }
    }
}
