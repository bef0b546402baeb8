/*
 * Renders a list of ResultCard objects in three row layouts: a plain result card, an ad card and a
 * permission card. A card's style field is used directly as the view type. getView inflates a
 * layout and holder when there is no view to reuse, or takes the holder from the recycled view's
 * tag. It then binds the card through the holder of that type. deletePattern slides a row out and,
 * when the animation ends, removes the card from the shared list and notifies the list so that it
 * redraws.
 */
package unnamed;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.FontIconView;

import java.util.List;

/**
 * Result list with three card layouts, chosen by ResultCard.style: 0 result, 1 ad, 2 permission.
 */
public class BoostCardAdapter extends BaseAdapter {

    private Context context;
    private List<ResultCard> cards;

    public BoostCardAdapter(Context context, List<ResultCard> cards) {
        this.context = context;
        this.cards = cards;
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every style value in use. Styles 0, 1 and 2 map to the three holders, and the
        // list only hands back recycled views of the same type, so the tag casts below rely on
        // this.
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        return cards.get(position).style;
    }

    @Override
    public Object getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResultCardHolder resultCardHolder = null;
        AdCardHolder adCardHolder = null;
        PermissionCardHolder permissionCardHolder = null;

        // Computed once, so creating or reusing the view and binding it always agree on which
        // holder is used.
        int type = getItemViewType(position);

        if (convertView == null) {
            switch (type) {
                case 0:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_save_result_card, null);
                    resultCardHolder = new ResultCardHolder(convertView);
                    convertView.setTag(resultCardHolder);
                    break;
                case 1:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_save_result_card_func, null);
                    adCardHolder = new AdCardHolder(convertView);
                    convertView.setTag(adCardHolder);
                    break;
                case 2:
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_save_result_card_permissions, null);
                    permissionCardHolder = new PermissionCardHolder(convertView);
                    convertView.setTag(permissionCardHolder);
                    break;
                default:
                    break;
            }
        } else {
            // A recycled view was created for the same view type, so its tag is the holder class
            // that matches this case.
            switch (type) {
                case 0:
                    resultCardHolder = (ResultCardHolder) convertView.getTag();
                    break;
                case 1:
                    adCardHolder = (AdCardHolder) convertView.getTag();
                    break;
                case 2:
                    permissionCardHolder = (PermissionCardHolder) convertView.getTag();
                    break;
                default:
                    break;
            }
        }
        // Exactly one holder variable is non-null for styles 0 to 2. This switch picks that same
        // holder to bind the card.
        switch (type) {
            case 0:
                resultCardHolder.fillView(cards.get(position));
                break;
            case 1:
                adCardHolder.fillView(cards.get(position));
                break;
            case 2:
                permissionCardHolder.fillView(cards.get(position));
                break;
            default:
                break;
        }
        return convertView;
    }

    /**
     * Slides the card right by its own width over 500 ms, then drops it from the list. position is
     * fixed at call time. The card at that index at call time is removed when the animation ends.
     */
    public void deletePattern(View view, final int position) {

        if (view != null) {
            // Captures the card object now rather than the index. The list may shift during the
            // 500 ms animation, and remove(Object) later drops this card wherever it then sits.
            final ResultCard removedCard = cards.get(position);

            int w = view.getMeasuredWidth();
            float startX = view.getX();
            float startY = view.getY() * position;
            // The arguments are x deltas from the view's laid-out position. For startX 0 and width
            // 720 the row moves from 0 to 720 px right, with no vertical movement.
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    startX, startX + w, 0, 0
            );
            translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    cards.remove(removedCard);
                    // Runs after the removal, so the list asks again for the count and views
                    // without the removed card.
                    notifyDataSetChanged();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            translateAnimation.setDuration(500);
            view.startAnimation(translateAnimation);

        }
    }

    public class ResultCardHolder {
        TextView titleView;
        TextView contentView;
        TextView actionView;
        FontIconView iconView;
        View leftLayout;
        /**
         * Holds the icon's text size from the layout, in pixels, so a reused row can be put back
         * to it when a card gives no size of its own.
         */
        float defaultIconSize;

        public ResultCardHolder(View convertView) {
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            contentView = (TextView) convertView.findViewById(R.id.tv_content);
            actionView = (TextView) convertView.findViewById(R.id.btn_action);
            iconView = (FontIconView) convertView.findViewById(R.id.card_icon);
            defaultIconSize = iconView.getTextSize();
            leftLayout = convertView.findViewById(R.id.layout_left);
        }

        public void fillView(ResultCard card) {
            titleView.setText(card.title);
            contentView.setText(card.description);
            actionView.setText(card.actionText);
            iconView.setText(card.iconText);
            // A textSize of 0 means the layout default, restored in px. Any other value is taken
            // as dp, so 24 gives 24 dp. Without the else branch, a recycled row would keep the
            // previous card's size.
            if (card.textSize != 0)
                iconView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, card.textSize);
            else
                iconView.setTextSize(TypedValue.COMPLEX_UNIT_PX, defaultIconSize);
            iconView.setTextColor(card.color);
            leftLayout.setBackgroundDrawable(card.background);
        }
    }

    public class AdCardHolder {
        View cardView;

        TextView titleView;
        TextView contentView;
        TextView actionView;
        ImageView iconView;
        View leftLayout;

        public AdCardHolder(View convertView) {
            cardView = convertView;
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            contentView = (TextView) convertView.findViewById(R.id.tv_content);
            iconView = (ImageView) convertView.findViewById(R.id.card_icon);
            actionView = (TextView) convertView.findViewById(R.id.btn_action);
            leftLayout = convertView.findViewById(R.id.layout_left);
        }

        /**
         * Assumes the card carries an adConfig. LionAdHelper fills the icon, title, content and
         * action views from it, and the left panel background is chosen by the ad's package name.
         */
        public void fillView(ResultCard card) {
            AdItem config = card.adConfig;
            LionAdHelper.inflateLionAdNoClick(cardView, config, iconView, titleView, contentView, actionView);
            leftLayout.setBackgroundResource(LionAdHelper.getLionAdsBg(config.packageName));

        }
    }

    public class PermissionCardHolder {
        View contentView;

        TextView titleView;
        TextView contentText;
        FontIconView iconView;
        TextView actionView;

        public PermissionCardHolder(View convertView) {
            contentView = convertView.findViewById(R.id.content_view);
            titleView = (TextView) convertView.findViewById(R.id.tv_title);
            contentText = (TextView) convertView.findViewById(R.id.tv_content);
            iconView = (FontIconView) convertView.findViewById(R.id.card_icon);
            actionView = (TextView) convertView.findViewById(R.id.btn_action);
        }

        /**
         * Unlike ResultCardHolder, this binding never changes the icon size, so the icon keeps the
         * size set in the layout. The card's permissionBackground covers the whole content view.
         */
        public void fillView(ResultCard card) {
            titleView.setText(card.title);
            contentText.setText(card.description);
            actionView.setText(card.actionText);
            iconView.setText(card.iconText);
            iconView.setTextColor(card.color);
            contentView.setBackgroundDrawable(card.permissionBackground);
        }
    }
}
