/*
 * A card showing one of four tips chosen by number: 1 to 3 are VPN tips that open the tips screen,
 * and 4 is a paid offer that opens the VIP screen. setTip updates the texts, icon and tipType, and
 * onClick reads tipType to pick the target.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.VpnTipsActivity;
import com.fentedex.netmaster.activity.VpnVipNavigator;
import com.fentedex.netmaster.utils.LogUtils;
import com.fentedex.netmaster.utils.UserPrefs;

import java.util.Random;

public class VpnTipsCardView extends LinearLayout implements OnClickListener {
    private TextView titleView;
    private TextView descView;
    private TextView actionView;
    private ImageView iconView;
    /**
     * Overwritten to 3 during construction by initView.
     */
    private int tipType = 1;


    public VpnTipsCardView(Context context) {
        super(context);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.view_card_vpn_tips, this);
        findViewById(R.id.card_root).setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_tips_title);
        descView = (TextView) findViewById(R.id.tv_tips_des);
        actionView = (TextView) findViewById(R.id.tv_action);
        iconView = (ImageView) findViewById(R.id.iv_tips);
        // A new card starts on tip 3 until setTip or setRandomTip changes it.
        setTip(3);
    }

    public void setRandomTip() {
        //随机文案
        int tip = new Random(System.currentTimeMillis()).nextInt(3) + 1;
        LogUtils.d("Network_Master", "VpnTipsCardView -setRandomTip:" + tip);
        setTip(tip);
    }

    public void setTip(int tip) {
        // Any number other than 1 to 4 falls to default and leaves texts, icon and tipType
        // unchanged.
        switch (tip) {
            case 1:
                // tipType is only updated for a recognised number, so onClick always matches what
                // is shown.
                tipType = tip;
                titleView.setText(R.string.vpn_tips_safe_title);
                descView.setText(R.string.vpn_tips_safe_des);
                actionView.setText(R.string.vpn_result_card_tips_action);
                iconView.setImageResource(R.drawable.vpn_newbie_guide_unrestricted);
                break;
            case 2:
                tipType = tip;
                titleView.setText(R.string.vpn_tips_privacy_title);
                descView.setText(R.string.vpn_tips_privacy_des);
                actionView.setText(R.string.vpn_result_card_tips_action);
                iconView.setImageResource(R.drawable.vpn_newbie_guide_safe);
                break;

            case 3:
                tipType = tip;
                titleView.setText(R.string.vpn_tips_unrestricted_title);
                descView.setText(R.string.vpn_tips_unrestricted_des);
                actionView.setText(R.string.vpn_result_card_tips_action);
                iconView.setImageResource(R.drawable.ic_vpn_tips_limit);
                break;
            // The only tip with a different action text and the crown icon.
            case 4:
                tipType = tip;
                titleView.setText(R.string.vpn_result_card_pay_title);
                descView.setText(R.string.vpn_result_card_pay_content);
                actionView.setText(R.string.vpn_result_card_pay_action);
                iconView.setImageResource(R.drawable.ic_crown);
                break;
            default:
                break;

        }
    }

    @Override
    public void onClick(View view) {
        // Every tip other than 4 opens the tips list screen.
        if(tipType==4){
            FlurryAgent.logEvent("VPN结果页-点击付费引导卡片");
            // Passes the negation of UserPrefs.getIsUsedFreeTrail as the second argument.
            VpnVipNavigator.toVpnVipActivity(getContext(),!UserPrefs.getIsUsedFreeTrail(getContext()));
        } else {
            FlurryAgent.logEvent("VPN结果页-点击TIPS卡片");
            Intent intent = new Intent(getContext(), VpnTipsActivity.class);
            getContext().startActivity(intent);
        }
    }
}
