/*
 * Presents the activity's appBeans as one section of a pinned-header list, reading the activity's
 * fields directly instead of keeping a copy. Rows are built and recycled through AppItemHolder,
 * which fills traffic, name, progress and connection count from a bean and attaches the shared
 * AppCheckListener to its check box. Icons load asynchronously: the holder compares the package
 * name when an icon arrives and posts an IconSetRunnable to the activity's uiHandler, which
 * compares again before setting the bitmap. The section header shows a reason text and the number
 * of apps.
 */
package com.fentedex.netmaster.activity;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.view.BatteryProgressBar;
import com.fentedex.netmaster.view.PinnedHeaderListView;

import unnamed.AppIconLoader;
import unnamed.AppRunningUtils;
import unnamed.FileSizeFormatter;
import unnamed.SectionedAdapter;

class BoostAppAdapter extends SectionedAdapter {
    /**
     * Source of everything the adapter shows; nothing is cached here, so calling
     * notifyDataSetChanged after appBeans changes is enough to refresh the rows.
     */
    final SpeedBoostActivity activity;
    /**
     * One listener instance is shared by every row; it finds the row's bean through the check box
     * tag, not through the position.
     */
    private CompoundButton.OnCheckedChangeListener checkListener;

    BoostAppAdapter(SpeedBoostActivity activity) {
        super();
        this.activity = activity;
        checkListener = new AppCheckListener(this);
    }


    @Override
    public Object getItem(int section, int position) {
        // The section index is ignored because getSectionCount reports at most one section.
        return activity.appBeans == null ? null : activity.appBeans.get(position);
    }

    @Override
    public long getItemId(int section, int position) {
        return 0;
    }

    @Override
    public int getSectionCount() {
        // Zero sections when the list is null or empty, so no header or rows are drawn;
        // getCountForSection is therefore only asked about a section that exists.
        boolean hasItems = activity.appBeans != null && activity.appBeans.size() > 0;
        return hasItems ? 1 : 0;
    }

    @Override
    public int getCountForSection(int section) {
        return activity.appBeans.size();
    }

    @Override
    public View getItemView(int section, int position, View convertView, ViewGroup parent) {
        AppItemHolder itemView;

        if (convertView == null) {
            convertView = LayoutInflater.from(
                    activity.getApplicationContext()).inflate(
                    R.layout.item_flowlist_speed, parent,
                    false);
            itemView = new AppItemHolder(convertView);
            convertView.setTag(itemView);
        } else {
            itemView = (AppItemHolder) convertView.getTag();
        }

        // Rebinding on every call, recycled views included, is what keeps the check state and icon
        // matching the row's current position.
        itemView.fillView((BatterySaverAppBean) activity.appBeans.get(position));

        return convertView;
    }

    @Override
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {


        // A new header is inflated on each call; convertView is not reused for the header.
        View headerView = activity.getLayoutInflater().inflate(
                R.layout.battery_saver_section, parent, false);

        TextView textView = (TextView) headerView
                .findViewById(R.id.tv_runningProcessTxt);

        // totalCount picks the header text. buildAppBeans sets it to 4, which selects the
        // background-connection text; any value outside 1 to 4 leaves the layout's own text.
        switch (BatterySaverAppBean.totalCount) {
            case 4:
                textView.setText(R.string.back_connect_network_app);
                break;
            case 3:
                textView.setText(R.string.running_apps);
                break;
            case 2:
                textView.setText(R.string.recent_restart_phone);
                break;
            case 1:
                textView.setText(R.string.recent_current_day);
                break;
        }
        // For a launch with a push type (not -1) that is not from the push bar, this replaces the
        // text chosen above: type 5 gives the half-hour text and every other type gives the
        // over-limit text.
        if (activity.pushType != -1 && !activity.fromPushType) {
            textView.setText(activity.pushType == 5 ? R.string.recent_halfhour : R.string.recent_overproof);
        }

        TextView powerNumberText = (TextView) headerView
                .findViewById(R.id.power_consuming_number);
        powerNumberText.setVisibility(View.VISIBLE);


        powerNumberText.setText(AppRunningUtils.formatNumber(activity, activity.appBeans.size()));

        TextView powerNumberText2 = (TextView) headerView
                .findViewById(R.id.power_consuming_number2);
        // Singular label for exactly one app and plural for more; these labels are literal
        // strings, not resources.
        if (activity.appBeans.size() > 1) {
            powerNumberText2.setText("Apps");
        } else {
            powerNumberText2.setText("App");
        }
        return headerView;
    }

    @Override
    public int getClickSubViewResId() {
        return 0;
    }

    @Override
    public PinnedHeaderListView.OnSubViewClickListener getOnSubViewClickListener() {
        return null;
    }

    /**
     * Holder for one row's views. It is also the icon listener, so the bean it was last filled
     * with decides whether an arriving icon still belongs to this row.
     */
    class AppItemHolder implements AppIconLoader.IconLoadListener {
        TextView sizeText;
        TextView nameText;
        ImageView iconView;
        CheckBox checkBox;

        BatteryProgressBar progressBar;
        TextView connectText;
        BatterySaverAppBean appBean;

        AppItemHolder(View convertView) {

            this.sizeText = (TextView) convertView.findViewById(R.id.flow_size);
            iconView = (ImageView) convertView.findViewById(R.id.process_icon);
            checkBox = (CheckBox) convertView.findViewById(R.id.checkbox);
            nameText = (TextView) convertView.findViewById(R.id.tv_processname);
            progressBar = (BatteryProgressBar) convertView.findViewById(R.id.ranking_battery_progress);

            // The icon view's tag points at the row's check box.
            iconView.setTag(checkBox);
            // Attached once per holder; every later setChecked in fillView fires this listener
            // too.
            checkBox.setOnCheckedChangeListener(checkListener);
            connectText=(TextView) convertView.findViewById(R.id.connect_count);

        }

        public void fillView(final BatterySaverAppBean appBean) {
            this.appBean = appBean;
            sizeText.setText(FileSizeFormatter.formatFileSize(activity, appBean.traffic));
            AppIconLoader.setImage(appBean.packageName, activity.
                    getPackageManager(), iconView, this);
            nameText.setText(appBean.name);
            checkBox.setTag(appBean);
            // Must stay after setTag: setChecked can fire AppCheckListener, which reads the tag to
            // decide which bean and package to update.
            checkBox.setChecked(appBean.checked);
            progressBar.setProgress(appBean.getRate());
            // Shows established plus listening TCP connections; beans from buildAppBeans have a
            // listening count of 0, so there it is just the established figure.
            connectText.setText(AppRunningUtils.formatNumber(activity, appBean.getTcpEstablishedCount()+appBean.getTcpListenCount()));
        }

        @Override
        public void onIconLoaded(final String packageName, final Bitmap icon) {
            // An icon can arrive after the holder was refilled for another package; a mismatch
            // drops it, and a match is handed to the activity's main-thread handler rather than
            // set here.
            if (appBean != null && packageName != null && packageName.equals(appBean.packageName)) {
                activity.uiHandler.post(new IconSetRunnable(this,packageName,icon));
            }
        }
    }
}
