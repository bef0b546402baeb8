/*
 * Carries a loaded icon to the main thread through the activity's handler and sets it only if the
 * holder still shows the same package, because the row may have been recycled between post and
 * run.
 */
package com.fentedex.netmaster.activity;

import android.graphics.Bitmap;

class IconSetRunnable implements Runnable {
    final BoostAppAdapter.AppItemHolder holder;
    final String packageName;
    final Bitmap icon;

    IconSetRunnable(BoostAppAdapter.AppItemHolder holder, String packageName, Bitmap icon) {
        this.holder = holder;
        this.packageName = packageName;
        this.icon = icon;
    }

    @Override
    public void run() {
        if (holder.appBean != null && packageName != null && packageName.equals(holder.appBean.packageName)) {
            holder.iconView.setImageBitmap(icon);
        }

    }
}
