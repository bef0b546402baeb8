/*
 * Shows scanned Wi-Fi networks inside a WifiConnectFragment, where each WifiNetworkInfo is either
 * a section label row or a network row. getView reuses rows through ViewHolder and sets the
 * right-hand widget from the item's status. For networks, it also builds a summary from the safety
 * test result and any recorded speed. Strings and the activity come from the host fragment, and
 * the detail button opens or refreshes the host's OperationListDialog for that network.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.RedTipFontIconView;
import com.fentedex.netmaster.view.WifiIconView;

import java.util.List;

public class WifiListAdapter extends BaseAdapter {

  /**
   * Held by reference, so changes the caller makes to this list appear on the next redraw.
   */
  private List<WifiNetworkInfo> wifiList;
  private Context context;
  private WifiConnectFragment host;

  /**
   * Caches a row's child views in the row's tag, so findViewById runs only when the row is first
   * inflated.
   */
  public class ViewHolder {
    TextView nameView;
    WifiIconView signalIcon;
    TextView labelView;
    LinearLayout itemLayout;
    LinearLayout labelLayout;
    RedTipFontIconView detailButton;
    TextView stateView;
    ProgressBar progressBar;
  }


  public WifiListAdapter(List<WifiNetworkInfo> wifiList, Context context, WifiConnectFragment host) {
    this.wifiList = wifiList;
    this.context = context;
    this.host = host;
  }

  @Override
  public int getCount() {
    return wifiList.size();
  }

  @Override
  public WifiNetworkInfo getItem(int position) {
    return wifiList.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {

    ViewHolder holder = null;
    final WifiNetworkInfo item = wifiList.get(position);
    if (convertView == null) {

      holder = new ViewHolder();
      // Inflated with a null parent, so the list's layout params are not applied to the root.
      convertView = LayoutInflater.from(context).inflate(R.layout.item_wifi_connect, null);
      holder.nameView = (TextView) convertView.findViewById(R.id.wifi_name);
      holder.signalIcon = (WifiIconView) convertView.findViewById(R.id.wifi_icon);
      holder.labelView = (TextView) convertView.findViewById(R.id.label);
      holder.itemLayout = (LinearLayout) convertView.findViewById(R.id.item_linearLayout);
      holder.labelLayout = (LinearLayout) convertView.findViewById(R.id.label_linearLayout);
      holder.detailButton = (RedTipFontIconView) convertView.findViewById(R.id.wifi_detail);
      holder.stateView = (TextView) convertView.findViewById(R.id.wifi_state);
      holder.progressBar =
          (ProgressBar) convertView.findViewById(R.id.connecting_progressBar);
      convertView.setTag(holder);

    } else {
      holder = (ViewHolder) convertView.getTag();
    }

     // The status picks the right-hand widget. 1 hides both widgets, and 2 shows a grey menu icon.
     // 3 and 4 show the green icon, with a red tip only for 3. 5 shows only the progress bar. Any
     // other value keeps the widgets from the previous binding.
     switch (item.getStatus()) {
      case 1:
        holder.progressBar.setVisibility(View.GONE);
        holder.detailButton.setVisibility(View.GONE);
        break;
      case 2:
        holder.progressBar.setVisibility(View.GONE);
        holder.detailButton.setVisibility(View.VISIBLE);
        // Scaled by the host's density, so at density 2 the text size is 20 in setTextSize's
        // default sp unit.
        holder.detailButton.setTextSize(10f * host.getDensity());
        holder.detailButton.setTextColor(Color.LTGRAY);
        holder.detailButton.setShowRedTip(false);
        holder.detailButton.setText(R.string.icon_menu);
        break;
      case 3:
        holder.progressBar.setVisibility(View.GONE);
        holder.detailButton.setVisibility(View.VISIBLE);
        holder.detailButton.setText(R.string.icon_big_good);
        holder.detailButton.setTextSize(14f * host.getDensity());
        holder.detailButton.setTextColor(0xFF80BC20);
        holder.detailButton.setShowRedTip(true);
        break;
      case 4:
        holder.progressBar.setVisibility(View.GONE);
        holder.detailButton.setVisibility(View.VISIBLE);
        holder.detailButton.setText(R.string.icon_big_good);
        holder.detailButton.setTextSize(14f * host.getDensity());
        holder.detailButton.setTextColor(0xFF80BC20);
        holder.detailButton.setShowRedTip(false);
        break;
      case 5:
        holder.progressBar.setVisibility(View.VISIBLE);
        holder.detailButton.setVisibility(View.GONE);
        break;
    }

     // A label row hides the network body. Its back_TextView is hidden only when the label is the
     // first row, and it is looked up each time because the holder does not cache it.
     if (item.isLabel()) {
      if (position == 0) {
        convertView.findViewById(R.id.back_TextView).setVisibility(View.GONE);
      } else {
        convertView.findViewById(R.id.back_TextView).setVisibility(View.VISIBLE);
      }

      holder.itemLayout.setVisibility(View.GONE);
      holder.labelLayout.setVisibility(View.VISIBLE);
      holder.labelView.setText(item.getLabelText());
    } else {
      holder.itemLayout.setVisibility(View.VISIBLE);
      holder.labelLayout.setVisibility(View.GONE);

      holder.signalIcon.setStyle(item.getType());
      // The signal level is set only while the host activity is alive. Otherwise the icon keeps
      // the level from its previous binding.
      if (getActivity() != null && !getActivity().isFinishing()) {
        holder.signalIcon.setLevel(
            AppRunningUtils.levelPercentAndSingleImprove(getActivity(), item.getLevel(),
                item.getBssid()));
      }

      holder.nameView.setText(item.getSsid());

      String summary = "";

      // Results 1 to 5 each map to one message. Any other value leaves the summary empty.
      switch (item.getSafeTestResult()) {
        case 1:
          summary = getString(R.string.wifi_not_encryption);
          break;
        case 2:
          summary = getString(R.string.dns_hijacking);
          break;
        case 3:
          summary = getString(R.string.arp_attack);
          break;
        case 4:
          summary = getString(R.string.ssl_hijacking);
          break;
        case 5:
          summary = getString(R.string.wifi_safe);
          break;
      }

      // Speed text is appended after ", " when a safety message exists and stands alone otherwise.
      // For example, a safe network with a recorded speed shows the safe message, a comma, then
      // the speed label and formatted speed.
      if (item.getHistorySpeed() != 0 && getActivity() != null && !getActivity().isFinishing()){
        if (TextUtils.isEmpty(summary))
          summary = getString(R.string.speed) + AppRunningUtils
              .formatSpeed(item.getHistorySpeed());
        else summary = summary + ", " + getString(R.string.speed) + AppRunningUtils
            .formatSpeed(item.getHistorySpeed());
      }

      // Holds only when summary still is the initial literal, meaning neither a safety message nor
      // a speed was added.
      if (summary == ""){
        holder.stateView.setVisibility(View.GONE);
      } else {
        holder.stateView.setVisibility(View.VISIBLE);
        holder.stateView.setText(summary);
      }

      // The listener is set again on every bind, so a recycled row acts on its current item. If
      // the host has no dialog, a new one is created. Otherwise the existing dialog is dismissed,
      // given this item and shown again.
      holder.detailButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          OperationListDialog dialog = host.getOperationListDialog();
          if (dialog == null) {
            dialog = new OperationListDialog(getActivity(), item, host);
            dialog.show();
          } else {
            dialog.dismiss();
            dialog.setData(context, item);
            dialog.show();
          }
        }
      });
    }
    return convertView;
  }

  /**
   * Both helpers go through the host fragment, so getActivity can return null when the fragment is
   * detached. getView checks for that before using the activity.
   */
  private Activity getActivity(){
    return host.getActivity();
  }

  private String getString(int stringId){
    return host.getString(stringId);
  }
}
