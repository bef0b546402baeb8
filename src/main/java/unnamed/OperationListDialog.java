/*
 * A bottom-anchored, full-width action sheet for one Wi-Fi network: it shows the SSID and the
 * action groups that fit the network's state, and forwards any tapped action to an
 * OperateListener. The constructor inflates the layout itself and keeps the root in contentView.
 * Because findViewById is overridden to search that root, lookups already work in the constructor.
 * setData can be called again to reuse the dialog for another network. Each click hands the view
 * and the current network to the listener, then dismisses.
 */
package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.RedTipFontIconView;

public class OperationListDialog extends BaseDialog implements View.OnClickListener {

    private OperateListener listener;
    /**
     * Root of the inflated layout; it must be assigned before any findViewById call, since the
     * override reads it.
     */
    View contentView;
    private TextView ssidView;
    private LinearLayout needPasswordLayout;
    private LinearLayout savePasswordLayout;
    private LinearLayout connectedLayout;
    WifiNetworkInfo wifiInfo;
    private RedTipFontIconView rubnetIcon, signalImproveIcon, speedTestIcon;

    public OperationListDialog(Context context, WifiNetworkInfo wifiInfo, OperateListener listener) {
        super(context, R.style.CustomProgressDialog);
        this.listener = listener;
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setWindowAnimations(R.style.operation_list_style);
        contentView = LayoutInflater.from(context).inflate(R.layout.dialog_operating_list, null);
        setContentView(contentView);

        // Stretches the window to full width; gravity and animation were set above.
        WindowManager.LayoutParams params = this.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        // All ten action views share the one onClick, so the listener tells them apart by the view
        // it receives.
        findViewById(R.id.wifi_todo_connect).setOnClickListener(this);
        findViewById(R.id.wifi_todo_remove_password).setOnClickListener(this);
        findViewById(R.id.wifi_todo_modify_password).setOnClickListener(this);
        findViewById(R.id.wifi_todo_safe_check).setOnClickListener(this);
        findViewById(R.id.wifi_todo_single_improve).setOnClickListener(this);
        findViewById(R.id.wifi_todo_speed_test).setOnClickListener(this);
        findViewById(R.id.wifi_todo_rubnet_check).setOnClickListener(this);
        findViewById(R.id.wifi_todo_remove_password2).setOnClickListener(this);
        findViewById(R.id.wifi_todo_disconnect).setOnClickListener(this);
        findViewById(R.id.button10).setOnClickListener(this);

        rubnetIcon = (RedTipFontIconView) findViewById(R.id.text_rubnet);
        signalImproveIcon = (RedTipFontIconView) findViewById(R.id.signal_improve_icon);
        speedTestIcon = (RedTipFontIconView) findViewById(R.id.speed_test_icon);
        // The red tip markers start hidden on the three feature icons.
        rubnetIcon.setShowRedTip(false);
        signalImproveIcon.setShowRedTip(false);
        speedTestIcon.setShowRedTip(false);

        ssidView = (TextView) findViewById(R.id.name);
        needPasswordLayout = (LinearLayout) findViewById(R.id.need_password);
        savePasswordLayout = (LinearLayout) findViewById(R.id.save_password);
        connectedLayout = (LinearLayout) findViewById(R.id.connected);
        this.wifiInfo = wifiInfo;

        // A null network dismisses at once and skips setData, leaving wifiInfo null.
        if (wifiInfo == null){
            dismiss();
        }
        else{
            setData(context, wifiInfo);
        }
    }

    public void setData(Context context, WifiNetworkInfo wifiInfo) {

        this.wifiInfo = wifiInfo;
        // Encryption mode 1 greys the forget icon and makes the second remove-password row
        // unclickable; any other mode colours it green and makes it clickable again.
        if (wifiInfo.getEncryptionMode() == 1) {
            ((TextView) findViewById(R.id.forget_icon)).setTextColor(0xff8791a0);
            findViewById(R.id.wifi_todo_remove_password2).setClickable(false);
        } else {
            ((TextView) findViewById(R.id.forget_icon)).setTextColor(0xff80bc20);
            findViewById(R.id.wifi_todo_remove_password2).setClickable(true);
        }

        // All three groups are reset to visible first so hiding left over from an earlier setData
        // call does not stick.
        needPasswordLayout.setVisibility(View.VISIBLE);
        savePasswordLayout.setVisibility(View.VISIBLE);
        connectedLayout.setVisibility(View.VISIBLE);

        // Title entries keep only the connected group. Otherwise types 1 and 2 keep only the
        // saved-password group, type 3 keeps only the need-password group, and any other type
        // shows all three.
        if (wifiInfo.isTitle()) {
            needPasswordLayout.setVisibility(View.GONE);
            savePasswordLayout.setVisibility(View.GONE);
        } else {
            switch (wifiInfo.getType()) {
                case 1:
                    connectedLayout.setVisibility(View.GONE);
                    needPasswordLayout.setVisibility(View.GONE);
                    break;
                case 2:
                    connectedLayout.setVisibility(View.GONE);
                    needPasswordLayout.setVisibility(View.GONE);
                    break;
                case 3:
                    connectedLayout.setVisibility(View.GONE);
                    savePasswordLayout.setVisibility(View.GONE);
                    break;
            }
        }
        ssidView.setText(wifiInfo.getSsid());
    }

    @Override
    public void show() {
        super.show();
        // Each time the sheet is shown, action 83 is passed to NewUserRecorder with the
        // application instance.
        NewUserRecorder.pendAction(ApplicationEx.getInstance(), 83);
    }

    @Override
    public void onClick(View v) {
        // The listener is called with no null check, so one must be given to the constructor; it
        // runs before the dismiss.
        listener.onOperateClick(v, wifiInfo);
        dismiss();
    }

    @Override
    public View findViewById(int id) {
        // Searches only the inflated root, never the window's decor.
        return contentView.findViewById(id);
    }

    public interface OperateListener {
        void onOperateClick(View view, WifiNetworkInfo wifiInfo);
    }
}
