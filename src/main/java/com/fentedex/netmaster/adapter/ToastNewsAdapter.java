package com.fentedex.netmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.HubiiArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * The few article rows of the news toast, each of a fixed height so that the toast can size its
 * slide-in before the list is laid out.
 */
public class ToastNewsAdapter extends NewsListAdapter {

    public ToastNewsAdapter(Context context) {
        super(context);
    }

    public void setData(List<HubiiArticle> articles) {
        this.articles = articles == null ? new ArrayList<HubiiArticle>() : articles;
    }

    /**
     * Height of all rows in pixels, e.g. 2 rows of 82dp.
     */
    public int getItemsHeight() {
        return getRowHeight() * getCount();
    }

    private int getRowHeight() {
        return context.getResources().getDimensionPixelSize(R.dimen.dp82);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_toast_news, parent, false);
            convertView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, getRowHeight()));
        }
        bindArticle(context, convertView, articles.get(position));
        return convertView;
    }
}
