package com.fentedex.netmaster.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.fentedex.netmaster.R;

/**
 * Drop-down menu of the VIP page with two entries, restore purchase and email us. A tap passes the
 * entry to the callback and dismisses the menu.
 */
public class VpnVipMenu extends PopupWindow implements View.OnClickListener {
    private VpnMenuCallback callback;

    public VpnVipMenu(Context context) {
        super(context);
        View contentView = LayoutInflater.from(context).inflate(R.layout.popup_vpn_vip_menu, null);
        setContentView(contentView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setOutsideTouchable(true);
        // A background drawable lets outside touches and back dismiss the popup.
        setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
        contentView.findViewById(R.id.tv_restore).setOnClickListener(this);
        contentView.findViewById(R.id.tv_email_us).setOnClickListener(this);
    }

    public VpnVipMenu addVpnVipMenuCallBack(VpnMenuCallback callback) {
        this.callback = callback;
        return this;
    }

    public void show(View anchor) {
        if (!isShowing()) {
            showAsDropDown(anchor, 0, 0);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (callback == null) {
            return;
        }
        if (v.getId() == R.id.tv_restore) {
            callback.vpnVipRestore();
        } else if (v.getId() == R.id.tv_email_us) {
            callback.vpnEmailUs();
        }
    }

    public interface VpnMenuCallback {
        void vpnVipRestore();

        void vpnEmailUs();
    }
}
