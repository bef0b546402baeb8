package com.fentedex.netmaster.utils;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.adapter.NewsListAdapter;
import com.fentedex.netmaster.beans.HubiiArticle;

import java.util.List;

/**
 * The news toast's card row, used instead of its list when there is no weather row: the first three
 * articles side by side, each opening its article page.
 */
public class ToastNewsHelper {
    private static final int CARD_COUNT = 3;

    private Activity activity;
    private LinearLayout cardsLayout;

    public ToastNewsHelper(Activity activity) {
        this.activity = activity;
        cardsLayout = (LinearLayout) activity.findViewById(R.id.ll_toast_news_cards);
        cardsLayout.setVisibility(View.GONE);
    }

    public void enable() {
        cardsLayout.setVisibility(View.VISIBLE);
    }

    public void fillView(List<HubiiArticle> articles) {
        cardsLayout.removeAllViews();
        for (int i = 0; i < CARD_COUNT && i < articles.size(); i++) {
            View card = LayoutInflater.from(activity).inflate(R.layout.item_toast_news_card, cardsLayout, false);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            NewsListAdapter.bindArticle(activity, card, articles.get(i));
            cardsLayout.addView(card, params);
        }
    }
}
