/*
 * Inflates a result card and fills its title, content, action text, font icon and left background
 * from resources chosen by a style code. Style 1 is applied at construction, and setStyle can
 * switch to 2. Any other code leaves the texts and the stored style unchanged. A click on the card
 * root logs an analytics event through Flurry and then navigates according to the stored style.
 */
package com.fentedex.netmaster.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;

import unnamed.FamilyNavigator;

public class VpnBoostCardView extends LinearLayout implements View.OnClickListener {
    private TextView titleView;
    private TextView contentView;
    private TextView actionButton;
    private FontIconView iconView;

    private View leftLayout;
    /**
     * onClick reads this, and it is written only for codes setStyle recognises, so it always holds
     * 1 or 2.
     */
    private int style = 1;

    public VpnBoostCardView(Context context) {
        super(context);
        initViews(context);
    }

    public VpnBoostCardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
    }

    public VpnBoostCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    private void initViews(Context context) {
        // Inflating with this as root attaches the card's views under this layout, which is why
        // the lookups below use this view's findViewById.
        LayoutInflater.from(context).inflate(R.layout.item_save_result_card, this);

        View layoutRoot = findViewById(R.id.card_root);
        // The listener goes on the inner root view, so clicks on that view reach onClick.
        layoutRoot.setOnClickListener(this);
        titleView = (TextView) findViewById(R.id.tv_title);
        contentView = (TextView) findViewById(R.id.tv_content);
        actionButton = (TextView) findViewById(R.id.btn_action);
        iconView = (FontIconView) findViewById(R.id.card_icon);

        leftLayout = findViewById(R.id.layout_left);

        // This must come after the lookups above, because setStyle writes straight into those
        // views.
        setStyle(1);
    }

    public void setStyle(int style) {
        switch (style) {
            case 1:
                this.style = style;
                titleView.setText(R.string.vpn_result_card_boost_title);
                contentView.setText(R.string.vpn_result_card_boost_content);
                actionButton.setText(R.string.vpn_result_card_boost_action);
                iconView.setText(R.string.icon_netboost);
                iconView.setTextColor(getResources().getColor(R.color.save_result_card_color_grass_green));
                leftLayout.setBackgroundResource(R.drawable.shape_left_ground_grass_green);
                break;
            case 2:
                this.style = style;
                titleView.setText(R.string.speed_protect);
                contentView.setText(R.string.save_result_card_speed_protect_des);
                actionButton.setText(R.string.open_access_btn_enable);
                iconView.setText(R.string.network_speed_icon);
                iconView.setTextColor(getResources().getColor(R.color.save_result_card_color_grass_green));
                leftLayout.setBackgroundResource(R.drawable.shape_left_ground_grass_green);
                break;

            // Unknown codes are ignored, keeping the previous texts and style.
            default:
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (style) {
            case 1:
                // Each branch logs its own event name before navigating.
                FlurryAgent.logEvent("VPN结果页-点击Boost卡片");
                FamilyNavigator.toSpeedBoost(getContext(), false);
                break;
            case 2:
                FlurryAgent.logEvent("VPN结果页-点击网速保护卡片");
                FamilyNavigator.toNetworkSpeed(getContext());
                break;

            default:
                break;
        }

    }

}
