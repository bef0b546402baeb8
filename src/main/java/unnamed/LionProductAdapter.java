/*
 * Renders product cards for AdItem entries. Each card has a title bar whose background may come
 * from FamilyAdManager, an icon loaded by LionAdHelper, price and review count, a bullet list of
 * features and an action label. A null list gives zero cards. Each inflated card keeps a holder
 * that also remembers the bar's layout background, so every bind can reset what a previous item
 * changed.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentedex.netmaster.R;

import java.util.List;

/**
 * Product cards built from AdItem entries. getItem and getItemId carry no data.
 */
public class LionProductAdapter extends BaseAdapter {

    private List<AdItem> products;
    private Context context;

    public LionProductAdapter(Context context, List<AdItem> products) {
        this.context = context;
        this.products = products;
    }

    @Override
    public int getCount() {
        return products == null ? 0 : products.size();
    }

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
        LionProductViewHolder holder;
        if (convertView == null) {
            // New cards are inflated only when nothing is recycled; the holder then stays on the
            // view's tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.layout_lion_product_view, null);
            holder = new LionProductViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (LionProductViewHolder) convertView.getTag();
        }
        holder.fillView(products.get(position));
        return convertView;
    }

    class LionProductViewHolder {
        TextView titleText;
        View titleBar;
        Drawable defaultTitleBarBackground;
        ImageView iconView;
        TextView appTitleText;
        TextView priceText;
        TextView commentNumText;
        LinearLayout featureLayout;
        TextView desc2Text;
        TextView desc3Text;
        TextView downloadText;

        public LionProductViewHolder(View convertView) {
            titleText = (TextView) convertView.findViewById(R.id.tv_title);
            titleBar = convertView.findViewById(R.id.tv_title_virtical_bar);
            // Captured from the freshly inflated layout before any bind swaps the background, so
            // it remains the layout default.
            defaultTitleBarBackground = titleBar.getBackground();
            iconView = (ImageView) convertView.findViewById(R.id.iv_app_icon);
            appTitleText = (TextView) convertView.findViewById(R.id.tv_app_title);
            priceText = (TextView) convertView.findViewById(R.id.tv_product_price);
            commentNumText = (TextView) convertView.findViewById(R.id.tv_comment_num);
            featureLayout = (LinearLayout) convertView.findViewById(R.id.function_of_product);
            desc2Text = (TextView) convertView.findViewById(R.id.tv_desc2);
            desc3Text = (TextView) convertView.findViewById(R.id.tv_desc3);
            downloadText = (TextView) convertView.findViewById(R.id.tv_download);
        }

        public void fillView(AdItem adConfig) {
            titleText.setText(adConfig.title);
            // The bar uses FamilyAdManager's icon for this package, else the layout's default background.
            Integer drawableId = FamilyAdManager.getInstance().appIcons.get(adConfig.packageName);
            if (drawableId != null) {
                titleBar.setBackgroundResource(drawableId);
            } else {
                // Restoring the default matters for recycled cards. Without it, a card that showed
                // a package icon would keep that icon for an item that has none.
                titleBar.setBackgroundDrawable(defaultTitleBarBackground);
            }
            LionAdHelper.loadImage(iconView, adConfig.logo);
            appTitleText.setText(adConfig.title);
            priceText.setText(R.string.free);
            // String.valueOf makes setText take the count as text; a bare int would be read as a
            // string resource id.
            commentNumText.setText(String.valueOf(adConfig.reviewCount));
            FamilyAdManager.getInstance();
            // Each string returned by parseFeatureData becomes one bullet row below.
            List<String> features = FamilyAdManager.parseFeatureData(adConfig.feature);
            // Cleared first because a recycled card still holds the previous item's feature rows,
            // which would otherwise pile up.
            featureLayout.removeAllViews();
            for (int i = 0; i < features.size(); i++) {
                // Each feature gets a newly inflated TextView prefixed with a middle dot, so two
                // features give two rows.
                TextView featureText = (TextView) LayoutInflater.from(context).inflate(R.layout.layout_lion_product_view_des_item, null);
                featureText.setText("·" + features.get(i));
                featureLayout.addView(featureText);
            }

            // The action label follows the install state at bind time.
            if (AppRunningUtils.isAppInstalled(context, adConfig.packageName))
                downloadText.setText(R.string.use);
            else
                downloadText.setText(R.string.save_result_card_action_default_des);
        }
    }
}
