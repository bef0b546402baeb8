/*
 * Feeds the list shown while Wi-Fi is off in a WifiConnectFragment. Row 0 offers to turn Wi-Fi on.
 * Row 1 shows the mobile data plan and exists only when FileSizeFormatter.isSupport() is true and
 * the SIM is usable. The plan is set through setDataPlan and read on every getView call, so a new
 * plan appears once the list redraws. Clicks go to the host fragment, to the context as a click
 * listener, or to the data plan settings screen.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.DataPlanBean;

public class DataPlanAdapter extends BaseAdapter {

    /**
     * Null until setDataPlan is called. Row 1 treats null the same as a plan that has not been
     * set.
     */
    private DataPlanBean dataPlan;
    Context context;
    WifiConnectFragment host;

    public DataPlanAdapter(Context context, WifiConnectFragment host) {
        this.context = context;
        this.host = host;
    }

    public void setDataPlan(DataPlanBean dataPlan) {
        this.dataPlan = dataPlan;
    }

    @Override
    public int getCount() {
        // The count is either 1 or 2. With 1, only the open-Wi-Fi row is shown.
        if (FileSizeFormatter.isSupport() && NetworkUtils.isSimNormal(getContext())) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated for every row and convertView is not reused, so no listener or
        // text is carried over from another row. Because the parent is null, the list's layout
        // params are not applied to the root.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_on_wifi_close, null);

        TextView item_icon = (TextView) view.findViewById(R.id.item_icon);
        TextView speed_boost_title = (TextView) view.findViewById(R.id.speed_boost_title);
        TextView speed_boost_describe = (TextView) view.findViewById(R.id.speed_boost_describe);
        TextView right_button = (TextView) view.findViewById(R.id.right_button);

        switch (position) {
            case 0:
                item_icon.setBackgroundResource(R.drawable.shape_orange_circle2);
                item_icon.setText(R.string.icon_wifi_notconn);
                speed_boost_title.setText(R.string.wifi_closed);
                speed_boost_describe.setText(R.string.see_more);
                right_button.setText(R.string.open_wifi);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        host.openWifi();
                    }
                });
                break;
            case 1:
                //set icon
                item_icon.setText(R.string.icon_traffic);
                item_icon.setBackgroundResource(R.drawable.shape_violet_circle);
                if (dataPlan != null && dataPlan.isSetDataPlan()) {
                    // Remaining traffic is total minus used, clamped at zero. With 1000 MB total
                    // and 1200 MB used, the row shows 0 instead of -200.
                    long restTraffic = dataPlan.getTotalDataPlan() - dataPlan.getUsedDataPlan();
                    if (restTraffic < 0) {
                        restTraffic = 0;
                    }

                    //set title
                    speed_boost_title.setText(Html.fromHtml(getContext().getResources().getString(R.string.data_plan_overused_close_title, AppRunningUtils.formatNumber(context, dataPlan.getUsedPercent()))));

                    //set describe
                    speed_boost_describe.setText(Html.fromHtml(getContext().getResources().getString(R.string.data_plan_overused_content, FileSizeFormatter.formatFileSize(context, restTraffic))));

                    right_button.setText(R.string.data_usage_today_btn);
                    if (getContext() != null) {
                        // The cast requires the context to implement View.OnClickListener. If it
                        // does not, a ClassCastException is thrown while the row is built.
                        view.setOnClickListener((View.OnClickListener) getContext());
                    }

                } else {
                    speed_boost_title.setText(EmojiFormatter.FormatEmoji(context.getString(R.string.data_plan_noneset_title)));
                    // Without a plan, the row reports the data size the host has measured as used
                    // instead.
                    speed_boost_describe.setText(Html.fromHtml(getContext().getResources().getString(R.string.data_plan_noneset_content, FileSizeFormatter.formatFileSize(context, host.getUsedDataSize()))));
                    right_button.setText(R.string.data_plan_noneset_btn);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The context must be an Activity for this cast to succeed.
                            FamilyNavigator.toDataPlanSetting((Activity) getContext(), 0);
                        }
                    });
                }
                break;
        }

        return view;
    }

    private Context getContext() {
        return context;
    }

}
