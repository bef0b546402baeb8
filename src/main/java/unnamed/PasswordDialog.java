/*
 * Asks for a Wi-Fi password for one network and, on confirm, adds a configuration for it through
 * WifiHelper without connecting, then starts a scan. All views are bound and listeners set in the
 * constructor right after setContentView, so the dialog is complete before show. The connect
 * button starts disabled and grey; a text watcher enables it in green once the entry holds at
 * least 8 characters. A checkbox switches the entry between plain and masked text.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.WifiConfiguration;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.WifiIconView;

public class PasswordDialog extends BaseDialog implements View.OnClickListener {
    CheckBox showPasswordCheck;
    Button giveupButton;
    Button connectButton;
    EditText passwordEdit;
    TextView titleView;
    WifiIconView wifiIconView;
    WifiConnectFragment listener;
    WifiNetworkInfo wifiInfo;
    WifiHelper wifiHelper;
    Context context;

    public PasswordDialog(Context context, WifiNetworkInfo wifiInfo, WifiHelper wifiHelper, WifiConnectFragment listener) {
        super(context, R.style.CustomProgressDialog);
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_password);
        this.wifiHelper = wifiHelper;
        this.wifiInfo = wifiInfo;
        this.context = context;
        bindViews(wifiInfo);
        setListeners();
    }

    /**
     * Runs from the constructor after the context field is set, since the signal level below reads
     * it. The icon is drawn 40 wide, with its level from AppRunningUtils combining signal level
     * and BSSID, and its style from the network type.
     */
    private void bindViews(WifiNetworkInfo wifiInfo) {
        showPasswordCheck = (CheckBox) findViewById(R.id.show_password);
        giveupButton = (Button) findViewById(R.id.giveup);
        connectButton = (Button) findViewById(R.id.connect);
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        titleView = (TextView) findViewById(R.id.title_textview);
        titleView.setText(wifiInfo.getSsid());
        connectButton.setText(R.string.confirmation);

        wifiIconView = (WifiIconView) findViewById(R.id.wifi_icon_view);
        wifiIconView.setWidth(40);
        wifiIconView.setLevel(AppRunningUtils.levelPercentAndSingleImprove(context, wifiInfo.getLevel(), wifiInfo.getBssid()));
        wifiIconView.setStyle(wifiInfo.getType());
    }

    private void setListeners() {
        giveupButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
        // Disabled until the text watcher sees at least 8 characters.
        connectButton.setBackgroundResource(R.drawable.shape_gray_bg);
        connectButton.setEnabled(false);
        showPasswordCheck.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The length is taken before switching the transformation so the cursor can be put
                // back at the end afterwards.
                String pwdStr = passwordEdit.getText() + "";
                if (isChecked) {
                    passwordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                passwordEdit.setSelection(pwdStr.length());
            }
        });
        passwordEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Checked after every edit, deletions included: 7 characters keep the button grey
                // and disabled, 8 enable it in green.
                if (passwordEdit.getText().length() < 8) {
                    connectButton.setEnabled(false);
                    connectButton.setBackgroundResource(R.drawable.shape_gray_bg);
                } else {
                    connectButton.setEnabled(true);
                    connectButton.setBackgroundResource(R.drawable.shape_green_bg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.giveup:
                dismiss();
                break;
            case R.id.connect:
                // The configuration is added before the dialog closes.
                onConnect();
                dismiss();
                break;
        }
    }

    /**
     * Builds a configuration from the SSID, the typed text and the network's encryption mode, adds
     * it without connecting, then requests a new scan.
     */
    public void onConnect() {
        String pwdStr = passwordEdit.getText() + "";
        WifiConfiguration config = wifiHelper.createWifiInfo(wifiInfo.getSsid(), pwdStr, wifiInfo.getEncryptionMode());
        wifiHelper.addNetWorkNotConnect(config);
        wifiHelper.startScan();
    }
}
