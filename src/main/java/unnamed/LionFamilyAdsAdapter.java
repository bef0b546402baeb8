/*
 * Shows ad rows built from AdItem entries, with one holder per inflated row. Each bind hands the
 * row's root, icon and name to LionAdHelper with the "LION_FAMILY" string. It then sets a fixed
 * free price and an action label chosen by whether the advertised package is installed.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.List;

/**
 * Ad rows for AdItem entries. Unlike LionProductAdapter, a null list is not allowed here,
 * because getCount reads its size directly.
 */
public class LionFamilyAdsAdapter extends BaseAdapter {

    private List<AdItem> ads;
    private Context context;

    public LionFamilyAdsAdapter(Context context, List<AdItem> ads) {
        this.context = context;
        this.ads = ads;
    }

    @Override
    public int getCount() {
        return ads.size();
    }

    /**
     * Every row returns a null item and id 0, so the ad cannot be recovered through the adapter.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LionFamilyAdViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_lion_family_ads, null);
            holder = new LionFamilyAdViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LionFamilyAdViewHolder) convertView.getTag();
        }
        holder.fillView(ads.get(position));

        return convertView;
    }

    class LionFamilyAdViewHolder {
        View itemView;
        ImageView iconView;
        TextView nameText;
        TextView priceText;
        TextView actionText;

        public LionFamilyAdViewHolder(View convertView) {
            // The root view is kept because fillView passes it to LionAdHelper.
            itemView = convertView;
            iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            nameText = (TextView) convertView.findViewById(R.id.tv_app_name);
            priceText = (TextView) convertView.findViewById(R.id.tv_app_price);
            actionText = (TextView) convertView.findViewById(R.id.tv_app_action);
        }

        public void fillView(AdItem ad) {
            LionAdHelper.inflateLionAd(context, "LION_FAMILY", ad, itemView, iconView, nameText, null, null);
            priceText.setText(R.string.free);
            // Installed apps get the use label and others the default action text. The label is
            // chosen again on each bind because rows are recycled.
            if (AppRunningUtils.isAppInstalled(context, ad.packageName))
                actionText.setText(R.string.use);
            else
                actionText.setText(R.string.save_result_card_action_default_des);
        }
    }

}
