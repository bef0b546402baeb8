package com.fentedex.netmaster.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.TipItem;

import java.util.List;

/**
 * Rows of the VPN tips page: icon, title and description of each tip.
 */
public class TipsAdapter extends BaseAdapter {
    private Context context;
    private List<TipItem> tips;

    public TipsAdapter(Context context, List<TipItem> tips) {
        this.context = context;
        this.tips = tips;
    }

    @Override
    public int getCount() {
        return tips == null ? 0 : tips.size();
    }

    @Override
    public Object getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_vpn_tips, parent, false);
        }
        TipItem tip = tips.get(position);
        ((TextView) convertView.findViewById(R.id.tv_tips_title)).setText(tip.title);
        ((TextView) convertView.findViewById(R.id.tv_tips_des)).setText(tip.description);
        ((ImageView) convertView.findViewById(R.id.iv_tips)).setImageResource(tip.iconRes);
        return convertView;
    }
}
