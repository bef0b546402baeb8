package unnamed;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.WifiConnectWindowFlashView;

/**
 * Floating banner at the top of the screen telling which Wi-Fi network was just joined, with a
 * light sweeping over it. It goes away by itself after 5 s or when tapped; its "Disable" word also
 * asks, in DialogActivity, whether to stop showing it.
 */
public class WifiConnectPopup extends FloatingToast {

    private final TextView ssidText;
    private final WifiConnectWindowFlashView flashView;

    public WifiConnectPopup(Context context) {
        super(context);
        contentView = LayoutInflater.from(context).inflate(R.layout.layout_wifi_connect_popup, null);
        ssidText = (TextView) contentView.findViewById(R.id.tv_popup_ssid);
        flashView = (WifiConnectWindowFlashView) contentView.findViewById(R.id.popup_flash_view);
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissImmediately();
            }
        });
        contentView.findViewById(R.id.tv_popup_disable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissImmediately();
                FamilyNavigator.toDialogActivity(context);
            }
        });
        gravity = Gravity.TOP;
        duration = 5000;
    }

    public void show(String ssid) {
        ssidText.setText(ssid);
        show();
        flashView.post(new Runnable() {
            @Override
            public void run() {
                flashView.start();
            }
        });
    }

    public boolean isShowing() {
        return contentView.getParent() != null;
    }

    public void dismissImmediately() {
        flashView.stop();
        handleHide();
    }
}
