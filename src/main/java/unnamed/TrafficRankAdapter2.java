/*
 * Lists apps ranked by traffic, optionally capped to the top maxCount rows. Each row shows an
 * icon, a name, the formatted traffic size and, when the VPN firewall is enabled, a switch to
 * restrict or allow the app. The constructor reads the VPN state once and picks the row layout.
 * getView reuses rows through ViewHolder, whose fillView draws one TrafficRankInfo and then calls
 * bindFirewallState. Toggling a switch edits restrictedPackages in place, posts an
 * EventFirewallUpdataData through StickyEvent and redraws the list.
 */
package unnamed;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.eventbus.message.EventFirewallUpdataData;
import com.fentedex.netmaster.view.FontIconView;

import java.util.List;

public class TrafficRankAdapter2 extends BaseAdapter {
    /**
     * Bound to the looper of the thread that constructs the adapter. Icon callbacks are posted
     * through it so that image views are changed on that thread.
     */
    Handler handler = new Handler();
    private Context context;
    private List<TrafficRankInfo> rankList;
    /**
     * 0 means no cap and no rank numbers. A positive value limits the rows and shows 1-based
     * ranks.
     */
    private int maxCount;
    private boolean compact;
    /**
     * This default layout has no firewall controls. The constructor replaces it when the VPN is
     * enabled.
     */
    private int layoutRes = R.layout.item_traffic_report_app_no_firewall;

    private final VpnManager vpnSetting;
    /**
     * Read only once, so turning the VPN on or off later changes neither this adapter's layout nor
     * its switch handling.
     */
    private final boolean vpnEnabled;
    /**
     * The switches add to and remove from this very list object, so anything else holding the same
     * object sees the change.
     */
    private List<String> restrictedPackages;

    /**
     * Obtained lazily in fillView and used only to load app labels.
     */
    private PackageManager labelPackageManager;
    PackageManager packageManager;

    /**
     * For callers that hold no block list: the firewall's current one is read, so the switches
     * show each app's real state.
     */
    public TrafficRankAdapter2(Context context, int maxCount, boolean compact, List<TrafficRankInfo> rankList) {
        this(context, maxCount, compact, rankList, VpnManager.getInstance(context).getBlockedPkgList());
    }

    public TrafficRankAdapter2(Context context, int maxCount, boolean compact, List<TrafficRankInfo> rankList, List<String> restrictedPackages) {
        this.context = context;
        this.maxCount = maxCount;
        this.compact = compact;
        this.rankList = rankList;
        this.restrictedPackages = restrictedPackages;

        vpnSetting = VpnManager.getInstance(context);
        vpnEnabled = vpnSetting.isEnableNMVPN();

        if (vpnEnabled)
            layoutRes = R.layout.item_traffic_report_app;

        packageManager = context.getPackageManager();
    }

    @Override
    public int getCount() {
        // Example with 10 apps: maxCount 5 gives 5 rows, while maxCount 0 or 20 gives all 10.
        if (maxCount == 0) {
            return rankList.size();
        } else {
            return rankList.size() > maxCount ? maxCount : rankList.size();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 has its own view type, so the ListView recycles the first row only into
        // position 0. Both types inflate the same layout.
        return position == 0 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return rankList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflated against the parent without attaching it. The holder is kept in the tag and
            // refilled on each bind, so whatever fillView does not reset stays from the previous
            // row.
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            convertView.setTag(new ViewHolder(convertView));
        }
        ViewHolder holder = (ViewHolder) convertView.getTag();
        holder.fillView(rankList.get(position), position);
        return convertView;
    }

    /**
     * Does nothing while the VPN is off, so the switch gets no listener and no state.
     */
    private void bindFirewallState(TrafficRankInfo info, ImageView firewallSwitch, TextView firewallState) {
        if (vpnEnabled) {
            final String pname = info.getPname();
            // Membership in restrictedPackages decides the shown state: if the package is in the
            // list, the row shows restricted and the switch on.
            if (restrictedPackages.contains(pname)) {
                firewallState.setText(context.getString(R.string.firewall_restricted));
                firewallSwitch.setBackgroundResource(R.drawable.switch_on);
            } else {
                firewallState.setText(context.getString(R.string.firewall_unrestricted));
                firewallSwitch.setBackgroundResource(R.drawable.switch_off);
            }

            // A new listener replaces the old one on every bind, so a recycled row's switch always
            // acts on the package the row now shows.
            firewallSwitch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The list is checked again at click time rather than using the state seen at
                    // bind, so repeated taps alternate between allow and restrict.
                    if (restrictedPackages.contains(pname)) {
                        restrictedPackages.remove(pname);
                        ToastUtils.showToast(context, context.getString(R.string.firewall_item_allow, info.label));
                        firewallState.setText(context.getString(R.string.firewall_unrestricted));
                        firewallSwitch.setBackgroundResource(R.drawable.switch_off);
                        // Posts the change with 2 as the third argument when allowing, and the
                        // branch below uses 1 when restricting.
                        StickyEvent.postRemote(new EventFirewallUpdataData(2, pname, 2, false), false);
                    } else {
                        restrictedPackages.add(pname);
                        ToastUtils.showToast(context, context.getString(R.string.firewall_item_ban, info.label));
                        firewallState.setText(context.getString(R.string.firewall_restricted));
                        firewallSwitch.setBackgroundResource(R.drawable.switch_on);
                        StickyEvent.postRemote(new EventFirewallUpdataData(2, pname, 1, false), false);
                    }

                    // Rebinds the visible rows so their state text and switch images match the
                    // updated list.
                    notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Holds one row's views and the TrafficRankInfo currently bound to it. onIconLoaded compares
     * against that info to drop icons that arrive after the row has been reused.
     */
    class ViewHolder implements AppIconLoader.IconLoadListener {
        TrafficRankInfo info;
        ImageView iconView;
        TextView nameView;
        TextView flowSizeView;
        View numberLayout;
        TextView numberView;
        ImageView firewallSwitch;
        TextView firewallState;

        ViewHolder(View view) {
            iconView = (ImageView) view.findViewById(R.id.iv_icon);
            nameView = (TextView) view.findViewById(R.id.tv_name);
            flowSizeView = (TextView) view.findViewById(R.id.tv_flow_size);
            numberLayout = view.findViewById(R.id.ll_number);
            numberView = (TextView) view.findViewById(R.id.tv_number);
            firewallSwitch = (ImageView) view.findViewById(R.id.iv_firewall_switch);
            firewallState = (TextView) view.findViewById(R.id.tv_firewall_state);
        }

        /**
         * Sets the icon and name colour by osType. Type 0 loads the app icon asynchronously and
         * shows the firewall controls. Types 1, 2 and 3 draw font-icon bitmaps and hide the
         * controls. Other values leave the icon from the previous binding. An exception or
         * OutOfMemoryError while building the icon is printed, and the rest of the row is still
         * filled.
         */
        public void fillView(TrafficRankInfo info, int position) {
            this.info = info;
            try {
                if (packageManager != null) {
                    if (info.osType == 0) {
                        // android app
                        AppIconLoader.setImage(info.getPname(), packageManager, iconView, this);
                        nameView.setTextColor(context.getResources().getColor(R.color.result_pc_download_title_color));

                        // The controls are shown only when the VPN is enabled. With the VPN off,
                        // their visibility is whatever the layout defines.
                        if (vpnEnabled) {
                            firewallSwitch.setVisibility(View.VISIBLE);
                            firewallState.setVisibility(View.VISIBLE);
                        }
                    } else if (info.osType == 1) {
                        // android system
                        iconView.setImageBitmap(FontIconView.toBitmap(context, "squatters", context.getResources().getString(R.string.icon_squatters_android_machine), 36,
                                context.getResources().getColor(R.color.data_usage_flow_sys)));
                        nameView.setTextColor(context.getResources().getColor(R.color.data_usage_flow_sys));

                        if (vpnEnabled) {
                            firewallSwitch.setVisibility(View.GONE);
                            firewallState.setVisibility(View.GONE);
                        }
                    } else if (info.osType == 2) {
                        // uninstall
                        iconView.setImageBitmap(FontIconView.toBitmap(context, "icomoon", context.getResources().getString(R.string.icon_uninstall_app), 36,
                                context.getResources().getColor(R.color.data_usage_app_info_content)));
                        nameView.setTextColor(context.getResources().getColor(R.color.data_usage_app_info_content));

                        if (vpnEnabled) {
                            firewallSwitch.setVisibility(View.GONE);
                            firewallState.setVisibility(View.GONE);
                        }
                    } else if (info.osType == 3) {
                        //personal hotspot
                        iconView.setImageBitmap(FontIconView.toBitmap(context, "icomoon", context.getResources().getString(R.string.icon_protable_hotspot), 34,
                                context.getResources().getColor(R.color.data_usage_flow_sys)));
                        nameView.setTextColor(context.getResources().getColor(R.color.data_usage_flow_sys));

                        if (vpnEnabled) {
                            firewallSwitch.setVisibility(View.GONE);
                            firewallState.setVisibility(View.GONE);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }

            if (maxCount != 0) {
                numberLayout.setVisibility(View.VISIBLE);
                // Ranks are 1-based, so position 0 shows "1".
                numberView.setText(String.valueOf(position + 1));
            } else {
                numberLayout.setVisibility(View.GONE);
            }

            // A label is looked up once and cached on the TrafficRankInfo. If the package is not
            // found, the exception is printed and the label stays null, so the lookup is tried
            // again on the next bind.
            if (info.label == null) {
                if (labelPackageManager == null) {
                    labelPackageManager = context.getPackageManager();
                }
                try {
                    ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(info.getPname(),
                            PackageManager.GET_ACTIVITIES);
                    info.label = appInfo.loadLabel(labelPackageManager).toString();
                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }
            nameView.setText(info.label);

            flowSizeView.setText(FileSizeFormatter.formatFileSize(context, info.flowTraffic));

            bindFirewallState(info, firewallSwitch, firewallState);
        }
        @Override
        public void onIconLoaded(final String pname, final Bitmap bitmap) {
            // This first check avoids posting icons for another package. The posted runnable
            // checks again because the row may be rebound before it runs.
            if (info != null && pname != null && pname.equals(info.getPname())) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (info != null && pname.equals(info.getPname())) {
                            iconView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }
    }
}
