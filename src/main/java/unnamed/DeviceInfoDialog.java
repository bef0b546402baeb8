package unnamed;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.database.DeviceBean;

/**
 * Details of one device on the network (name, IP, MAC, vendor) with its remark, which can be
 * edited, and a button marking it as known or strange. Changes are saved to DeviceDatabase and
 * then reported to the listener. One dialog is reused for any device through setData.
 */
public class DeviceInfoDialog extends BaseDialog implements View.OnClickListener {

    public interface DeviceInfoListener {
        void onDeviceRemarkSet(String remark);

        void onDeviceKnownChanged(int known);
    }

    /**
     * The list row the dialog was opened from; the caller updates it from the listener.
     */
    public Object holder;

    private final Context context;
    private DeviceInfoListener listener;
    private DeviceBean device;
    private String ssid;

    private final TextView nameText;
    private final TextView ipText;
    private final TextView macText;
    private final TextView vendorText;
    private final EditText remarkEdit;
    private final TextView knownButton;

    public DeviceInfoDialog(Context context) {
        super(context, R.style.CustomProgressDialog);
        this.context = context;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_device_info);
        nameText = (TextView) findViewById(R.id.tv_device_name);
        ipText = (TextView) findViewById(R.id.tv_device_ip);
        macText = (TextView) findViewById(R.id.tv_device_mac);
        vendorText = (TextView) findViewById(R.id.tv_device_vendor);
        remarkEdit = (EditText) findViewById(R.id.et_device_remark);
        knownButton = (TextView) findViewById(R.id.btn_device_known);
        knownButton.setOnClickListener(this);
        findViewById(R.id.btn_device_save).setOnClickListener(this);
        findViewById(R.id.btn_device_close).setOnClickListener(this);
    }

    public void setDeviceInfoListener(DeviceInfoListener listener) {
        this.listener = listener;
    }

    public DeviceBean getData() {
        return device;
    }

    /**
     * ssid is the network the device was seen on.
     */
    public void setData(DeviceBean device, String ssid) {
        this.device = device;
        this.ssid = ssid;
        nameText.setText(TextUtils.isEmpty(device.name) ? device.mac : device.name);
        ipText.setText(device.ip);
        macText.setText(device.mac);
        vendorText.setText(TextUtils.isEmpty(device.vendor) ? device.extra : device.vendor);
        remarkEdit.setText(device.remark);
        updateKnown();
    }

    private void updateKnown() {
        knownButton.setText(device.knownType == 1 ? R.string.device_know : R.string.device_strange);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_device_known) {
            if (device == null) {
                return;
            }
            // Known (1) and strange (0) swap; the local state follows only a successful write.
            int known = device.knownType == 1 ? 0 : 1;
            if (DeviceDatabase.getInstance(context).setDeviceKnow(device.mac, known)) {
                device.knownType = known;
                updateKnown();
                if (listener != null) {
                    listener.onDeviceKnownChanged(known);
                }
            }
        } else if (id == R.id.btn_device_save) {
            if (device != null) {
                String remark = remarkEdit.getText().toString().trim();
                if (!remark.equals(device.remark == null ? "" : device.remark)
                        && DeviceDatabase.getInstance(context).setDeviceRemark(device.mac, ssid, remark)) {
                    device.remark = remark;
                    if (listener != null) {
                        listener.onDeviceRemarkSet(remark);
                    }
                }
            }
            dismiss();
        } else {
            dismiss();
        }
    }
}
