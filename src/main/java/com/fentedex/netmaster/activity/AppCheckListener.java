/*
 * Keeps the ignore store and the estimated boost percentage in step with the per-app check boxes
 * built by BoostAppAdapter. Each box carries its BatterySaverAppBean as its tag. Checking a box
 * deletes the package from the ignore store, and unchecking it saves a record there. Both paths
 * then total the percentage again over the activity's whole list and ask the activity to redraw
 * it.
 */
package com.fentedex.netmaster.activity;

import android.widget.CompoundButton;

import com.fentedex.netmaster.beans.BatterySaverAppBean;

import unnamed.AppRunningUtils;
import unnamed.IgnoreItem;
import unnamed.IgnoreRecord;

/**
 * Listener to check boxes, if a item is checked it means it is NOT in the ignore list.
 */
class AppCheckListener implements CompoundButton.OnCheckedChangeListener {
    final BoostAppAdapter adapter;

    AppCheckListener(BoostAppAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // fillView sets this tag before it calls setChecked, so the callback that setChecked fires
        // sees the bean the row now shows; a box with no tag yet is ignored.
        BatterySaverAppBean appBean = (BatterySaverAppBean) buttonView.getTag();
        if (appBean != null) {
            appBean.checked = isChecked;
            if (isChecked) {
                IgnoreItem ignoreItem = new IgnoreItem();
                ignoreItem.setPackagsname(appBean.packageName);
                adapter.activity.boostDao.deleteItem(ignoreItem);
            } else {
                IgnoreRecord record = new IgnoreRecord();
                IgnoreItem ignoreItem = new IgnoreItem();
                ignoreItem.setPackagsname(appBean.packageName);
                record.setPackageinfo(ignoreItem);
                adapter.activity.boostDao.saveItem(record);
            }
            if (adapter.activity.appBeans != null) {
                // Totalled again from zero over every checked bean instead of adjusted by one
                // item, so toggling the same box repeatedly cannot make the total drift.
                adapter.activity.boostPercent = 0;
                for (BatterySaverAppBean bean : adapter.activity.appBeans) {
                    if (bean.checked) {
                        adapter.activity.boostPercent += AppRunningUtils.getBoostPercent(bean.traffic);

                    }
                }
                adapter.activity.refreshPercent();

            }
        }
    }
}
