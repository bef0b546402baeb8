package com.fentedex.netmaster.utils;

import android.app.Activity;
import android.widget.LinearLayout;

import com.fentedex.netmaster.ApplicationEx;
import unnamed.DensityUtil;
import com.fentedex.netmaster.view.VpnBoostCardView;
import com.fentedex.netmaster.view.VpnShortcutCardView;
import com.fentedex.netmaster.view.VpnTipsCardView;

import unnamed.VipUtils;

/**
 * Fills the VPN result page with its cards: the paid-plan card for users who are not VIP, the
 * shortcut card until it was used, the boost card and one random tip.
 */
public class CardHelper {

    public static void initCard(Activity activity, LinearLayout container) {
        container.removeAllViews();
        if (!VipUtils.getIsVip(activity)) {
            VpnTipsCardView payCard = new VpnTipsCardView(activity);
            payCard.setTip(4);
            addCard(container, payCard);
        }
        if (!VpnShortcutCardView.isVpnShortcutCreateClicked(ApplicationEx.getInstance())) {
            addCard(container, new VpnShortcutCardView(activity));
        }
        addCard(container, new VpnBoostCardView(activity));
        VpnTipsCardView tipsCard = new VpnTipsCardView(activity);
        tipsCard.setRandomTip();
        addCard(container, tipsCard);
    }

    private static void addCard(LinearLayout container, LinearLayout card) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params.topMargin = DensityUtil.dp2Px(8);
        container.addView(card, params);
    }
}
