/*
 * Shows details for one Wi-Fi network and offers actions that a subclass carries out through the
 * abstract onclick method. Views are looked up and filled in onCreate rather than in the
 * constructor, so the view fields stay null until the dialog is first created. showWifiInfo picks
 * which rows and buttons appear from the encryption mode, the saved-password flag and the connect
 * count, and wires the password field so the connect button unlocks at 8 characters. The give-up
 * button only closes the dialog; every other button passes the network and a numeric action flag
 * to onclick.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.WifiIconView;

public abstract class WifiDetailDialog extends BaseDialog implements
        View.OnClickListener {

    private WifiNetworkInfo wifi;
    private Context context;

    private TextView titleView;
    private TextView wifiStateView;
    private TextView capabilitiesView;
    private TextView levelView;
    private TextView frequencyView;
    private TextView networkSpeedView;
    private CheckBox showPasswordBox;
    private WifiNetworkInfo currentWifi;
    private WifiIconView wifiIconView;
    private View discardView;
    private View reviseView;
    private Button giveupButton;
    private Button connectButton;
    private LinearLayout passwordLayout;
    private EditText passwordEdit;

    public WifiDetailDialog(Context context, WifiNetworkInfo wifi) {
        super(context, R.style.CustomProgressDialog);
        this.wifi = wifi;
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_wifi_detail);
        // Set before showWifiInfo, which reads currentWifi's BSSID for the signal level; onClick
        // later passes this same object to onclick.
        currentWifi = wifi;
        bindViews();
        showWifiInfo(wifi);
        bindListeners();
    }

    /**
     * 填充wifi信息
     */
    private void showWifiInfo(WifiNetworkInfo wifi) {
        String capabilities = "";
        // A null network closes the dialog without filling any view.
        if (wifi == null) {
            dismiss();
            return;
        } else {
            wifiIconView.setWidth(40);
            wifiIconView.setLevel(AppRunningUtils.levelPercentAndSingleImprove(context,
                    wifi.getLevel(), currentWifi.getBssid()));
            wifiIconView.setStyle(wifi.getType());
            // Encryption mode 1 hides the password entry and the discard and revise rows. Other
            // modes show discard and revise when a password is saved, and otherwise show the
            // password field with connect disabled and gray until the watcher below enables it.
            if (wifi.getEncryptionMode() == 1) {
                passwordLayout.setVisibility(View.GONE);
                discardView.setVisibility(View.GONE);
                reviseView.setVisibility(View.GONE);
            } else {
                if (wifi.isSavePassword()) {
                    // The saved label goes first with a trailing comma so the mode label from the
                    // switch follows it, e.g. the saved text, then the WPA text, for a saved
                    // mode-3 network.
                    capabilities += context.getResources().getString(R.string.wifi_state_save) + ",";
                    discardView.setVisibility(View.VISIBLE);
                    reviseView.setVisibility(View.VISIBLE);
                    passwordLayout.setVisibility(View.GONE);
                } else {
                    connectButton.setEnabled(false);
                    connectButton.setBackgroundResource(R.drawable.shape_gray_bg);
                    discardView.setVisibility(View.GONE);
                    reviseView.setVisibility(View.GONE);
                    passwordLayout.setVisibility(View.VISIBLE);
                }
            }
            // The default button text is set before the switch so mode 1 can replace it. Mode 1
            // also overwrites the capabilities text instead of appending to it, and turns it red.
            connectButton.setText(R.string.connect);
            titleView.setText(wifi.getSsid());
            switch (wifi.getEncryptionMode()) {
                case 1:
                    capabilities = connectButton.getResources().getString(R.string.dangerous_connection);
                    capabilitiesView.setTextColor(getContext().getResources().getColor(R.color.wifi_text_red_color));
                    connectButton.setBackgroundResource(R.drawable.shape_yellow_bg);
                    connectButton.setText(R.string.still_connect);
                    break;
                case 2:
                    capabilities += connectButton.getResources().getString(R.string.capabilities_wep);
                    break;
                case 3:
                    capabilities += connectButton.getResources().getString(R.string.capabilities_wpa);
                    break;
                default:
                    break;
            }
            capabilitiesView.setText(capabilities);
            String levelString = connectButton.getResources()
                    .getString(R.string.wifi_level);
            // The wifi_level string is formatted with two arguments: the level text from
            // AppRunningUtils.formatLelel and the frequency.
            levelString = String.format(levelString,
                    AppRunningUtils.formatLelel(context, wifi.getLevel()),
                    wifi.getFrequency());
            levelView.setText(levelString);

            // More than 100 connections shows the used-hotspot note and exactly 0 shows
            // never-connected; counts from 1 to 100 hide the row.
            if (wifi.getConnectTimes() > 100) {
                frequencyView.setText(R.string.used_hotspot);
                frequencyView.setVisibility(View.VISIBLE);
            } else if (wifi.getConnectTimes() == 0) {
                frequencyView.setText(R.string.never_connect);
                frequencyView.setVisibility(View.VISIBLE);
            } else {
                frequencyView.setVisibility(View.GONE);
            }

            networkSpeedView.setVisibility(View.GONE);

            showPasswordBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    String pswdstrString = passwordEdit.getText() + "";
                    if (isChecked) {
                        passwordEdit.setTransformationMethod(HideReturnsTransformationMethod
                                .getInstance());
                    } else {
                        passwordEdit.setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                    }
                    // Changing the transformation method can move the cursor, so it is put back at
                    // the end of the current text.
                    passwordEdit.setSelection(pswdstrString.length());
                }
            });

            passwordEdit.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count,
                                              int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    // The length is checked after every edit, so deleting back below 8 characters
                    // disables connect again.
                    if (passwordEdit.getText().length() < 8) {
                        connectButton.setEnabled(false);
                        connectButton.setBackgroundResource(R.drawable.shape_gray_bg);
                    } else {
                        connectButton.setEnabled(true);
                        connectButton.setBackgroundResource(R.drawable.shape_green_bg);
                    }

                }
            });

            // On API level M and later, the discard and revise rows are hidden whatever the
            // saved-password branch above set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                discardView.setVisibility(View.GONE);
                reviseView.setVisibility(View.GONE);
            }
        }
    }

    private void bindListeners() {
        discardView.setOnClickListener(this);
        reviseView.setOnClickListener(this);
        giveupButton.setOnClickListener(this);
        connectButton.setOnClickListener(this);
    }

    private void bindViews() {
        showPasswordBox = (CheckBox) findViewById(R.id.show_password);
        passwordEdit = (EditText) findViewById(R.id.password_edittext);
        passwordLayout = (LinearLayout) findViewById(R.id.password_linearLayout);
        titleView = (TextView) findViewById(R.id.title_textview);
        wifiStateView = (TextView) findViewById(R.id.wifi_state);
        capabilitiesView = (TextView) findViewById(R.id.capabilities);
        levelView = (TextView) findViewById(R.id.level);
        frequencyView = (TextView) findViewById(R.id.frequency);
        networkSpeedView = (TextView) findViewById(R.id.network_speed);
        discardView = findViewById(R.id.discard);
        reviseView = findViewById(R.id.revise_password);
        giveupButton = (Button) findViewById(R.id.giveup);
        connectButton = (Button) findViewById(R.id.connect);
        wifiIconView = (WifiIconView) findViewById(R.id.wifi_icon_view);
    }

    /**
     * Implemented by subclasses: flag is 1 for discard, 2 for revise password and 3 for connect.
     * password is null except for connect, where it is the field's text, possibly empty.
     */
    public abstract void onclick(WifiNetworkInfo wifi, String password,
                                 int flag);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.revise_password:
                onclick(currentWifi, null, 2);
                dismiss();
                break;
            case R.id.discard:
                onclick(currentWifi, null, 1);
                dismiss();
                break;
            case R.id.connect:
                // Unlike discard and revise, dismiss runs before onclick here, and the password is
                // read from the field after dismissing.
                dismiss();
                String password = passwordEdit.getText() + "";
                onclick(currentWifi, password, 3);
                break;
            case R.id.giveup:
                // Give up only closes the dialog; onclick is not called.
                dismiss();
                break;
            default:
                break;
        }
    }
}
