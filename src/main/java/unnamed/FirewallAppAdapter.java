/*
 * Binds firewall rows for apps held as NetControlInfo items: icon, cached app name, a traffic
 * figure, an optional section header and a checkbox that mirrors the item's control type. Rows are
 * recycled through FirewallAppViewHolder, so every bind sets each view's state again. A checkbox
 * click passes the row's item to the OnItemCheckListener. The exception is when the owning
 * fragment reports a single recommended app and the click would uncheck it. The size suffix and
 * the network-stats flag are computed once in the constructor and reused by every bind.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.NetControlInfo;

import java.util.ArrayList;

public class FirewallAppAdapter extends BaseAdapter {
    PackageManager packageManager;
    Context         context  = null;
    /**
     * Must be set before any checkbox is clicked, since the click handler calls it without a null
     * check.
     */
    OnItemCheckListener       itemCheckListener;
    /**
     * Must be non-null, because getCount reads its size directly.
     */
    ArrayList<NetControlInfo> netControlInfos = null;
    VpnManager           appInfoManager;

    private final String sizeSuffix;
    private final boolean useNetworkStats;
    private FirewallAppListFragment fragment;

    public void setOnItemCheckListener(OnItemCheckListener itemCheckListener) {
        this.itemCheckListener = itemCheckListener;
    }

    public FirewallAppAdapter(Context context, FirewallAppListFragment fragment, ArrayList<NetControlInfo> objects) {
        this.context = context;
        this.fragment = fragment;
        netControlInfos = objects;
        packageManager = context.getPackageManager();
        appInfoManager = VpnManager.getInstance(context);
        // Text for a zero-byte amount, shown when an item has no mobile data to report.
        this.sizeSuffix = buildSizeSuffix(context);
        this.useNetworkStats = AppUtils.isUseNetworkStats();
    }

    @Override
    public int getCount() {
        return netControlInfos.size();
    }

    @Override
    public Object getItem(int pos) {
        return netControlInfos.get(pos);
    }

    @Override
    public long getItemId(int pos) {
        return pos;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {


        FirewallAppViewHolder viewHolder = null;
        if (convertView == null) {
            viewHolder = new FirewallAppViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vpn_app, null);
            viewHolder.icon = (ImageView)convertView.findViewById(R.id.app_vpn_image);
            viewHolder.appName = (TextView)convertView.findViewById(R.id.app_vpn_name);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.app_vpn_check);
            viewHolder.tagText = (TextView) convertView.findViewById(R.id.app_vpn_toupao);
            //titleText
            viewHolder.titleText = (TextView) convertView.findViewById(R.id.title_head_text);
            viewHolder.titleHead = convertView.findViewById(R.id.title_head);
            viewHolder.byteSpendText = (TextView) convertView.findViewById(R.id.byte_spend);
            viewHolder.firewallItem = convertView.findViewById(R.id.firewall_item);
            viewHolder.bgFlowLayout = convertView.findViewById(R.id.layout_bg_flow);
            viewHolder.flowDescText = (TextView) convertView.findViewById(R.id.tv_flow_des);
            // The holder rides on the view's tag, so a recycled view skips the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (FirewallAppViewHolder) convertView.getTag();
        }

        AppIconLoader.setImage(netControlInfos.get(position).getPkgname(),packageManager,viewHolder.icon);

        // The name is looked up once and cached in the item, so later binds skip the
        // VpnManager lookup.
        if(netControlInfos.get(position).appName==null){
            netControlInfos.get(position).appName=appInfoManager.getAppNameByPkg(netControlInfos.get(position).getPkgname());
        }
        viewHolder.appName.setText(netControlInfos.get(position).appName);
        // Whether the flow area shows depends on the first item's score, so all rows show or hide
        // it together.
        if (netControlInfos.get(0).getScore() >= 0) {
            viewHolder.bgFlowLayout.setVisibility(View.VISIBLE);
            // Example with network stats off and todayBgBytes 2048: the else branch shows the
            // formatted 2048 bytes under the today-background label. With todayBgBytes 0 and
            // mobileData 0, the zero-byte suffix appears with the background label.
            if (this.useNetworkStats || netControlInfos.get(position).todayBgBytes == 0) {
                if (netControlInfos.get(position).mobileData == 0) {
                    viewHolder.byteSpendText.setText(sizeSuffix);
                } else {
                    viewHolder.byteSpendText.setText(FileSizeFormatter.formatFileSize(context, netControlInfos.get(position).mobileData));
                }
                CharSequence des = context.getResources().getText(R.string.firewall_bg_byte);
                // With network stats on, the mobileData figure is labelled as mobile traffic
                // instead.
                if (this.useNetworkStats) {
                    des = context.getResources().getText(R.string.firewall_moile_byte);
                }
                viewHolder.flowDescText.setText(des);
            } else {
                viewHolder.byteSpendText.setText(FileSizeFormatter.formatFileSize(context, netControlInfos.get(position).todayBgBytes));
                viewHolder.flowDescText.setText(context.getResources().getText(R.string.firewall_today_bg_byte));
            }
        }else{
            viewHolder.bgFlowLayout.setVisibility(View.GONE);
        }

        final FirewallAppViewHolder finalViewHolder = viewHolder;
        viewHolder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When onClick runs, the CheckBox has already toggled, so isChecked false means
                // the user just unchecked it. With no fragment the guard is skipped entirely.
                if(fragment!=null){
                    // keep at least one recommended app checked
                    if(fragment.getFirewallRecommendCount()==1 && !finalViewHolder.checkBox.isChecked()){
                        finalViewHolder.checkBox.setChecked(true);
                        ToastUtils.showToast(context,R.string.firewall_no_having);
                        return;
                    }
                }
                // The listener captures position. Each bind installs a new listener, so a recycled
                // checkbox reports the row it now shows.
                itemCheckListener.itemcheck(netControlInfos.get(position));
            }
        });
        // Row 0 always gets a header, titled by whether it is recommended. A later row gets the
        // default title only when it is not recommended and the row above is. For example, flags
        // true,true,false give headers on rows 0 and 2.
        if(position==0){
            viewHolder.titleHead.setVisibility(View.VISIBLE);
            if(netControlInfos.get(position).recommended) {
                viewHolder.titleText.setText(context.getResources().getText(R.string.firewall_suggest));
            }else{
                viewHolder.titleText.setText(context.getResources().getText(R.string.firewall_default));
            }
        }else if (!netControlInfos.get(position).recommended&& netControlInfos.get(position-1).recommended) {
            viewHolder.titleHead.setVisibility(View.VISIBLE);
            viewHolder.titleText.setText(context.getResources().getText(R.string.firewall_default));
        }else{
            viewHolder.titleHead.setVisibility(View.GONE);
        }

        // This runs after the click listener is set, and setChecked does not fire OnClickListener,
        // so binding never reaches itemCheckListener. Control type 1 means checked; any other
        // value unchecks.
        if (netControlInfos.get(position).getControltype() == 1) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }

        return convertView;
    }
    
    /**
     * Formats fileSizeSuffix with a locale-formatted 0 and the short byte unit, giving the
     * zero-byte label.
     */
    private String buildSizeSuffix(final Context context) {
		if (context == null)
			return "";
		return context.getResources().getString(
				R.string.fileSizeSuffix,
				AppRunningUtils.formatNumber(context, 0.0F),
                context.getString(R.string.byteShort));
	}

    /**
     * Holds a row's child views after one lookup per inflated row.
     */
    public final class FirewallAppViewHolder {

        public View bgFlowLayout;
        public TextView flowDescText;
        public ImageView icon;
        public TextView appName;
        public CheckBox checkBox;
        public TextView byteSpendText;
        public TextView tagText;
        public View titleHead;
        public TextView titleText;
        public View firewallItem;
    }

    /**
     * Receives the row's item after a checkbox click that the recommended-count guard lets
     * through.
     */
    public interface OnItemCheckListener {

        void itemcheck(NetControlInfo infos);
    }

}
