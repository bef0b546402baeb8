/*
 * Shows one ad item in a product card. Each constructor inflates the detail layout into the view,
 * and setProductAd later fills the icon, banner, title, price label, review count, description and
 * action label from an AdItem. The banner loads asynchronously, and once it arrives the view's
 * height is resized to match the bitmap's aspect ratio. The click listener from setOnViewClick is
 * read at click time, so it may be set before or after the item is bound.
 */
package com.fentedex.netmaster.powerApp.lionads;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import unnamed.AppRunningUtils;
import unnamed.AdItem;
import com.androidquery.callback.AjaxStatus;
import com.androidquery.callback.BitmapAjaxCallback;
import unnamed.LionAdHelper;

/**
 * Ad card that inflates a product detail layout and fills it from an AdItem. The whole card
 * forwards clicks to the listener.
 */
public class LionProductView extends RelativeLayout {

    private View detailView;
    private OnProductClickListener clickListener;

    /**
     * This constructor inflates the detail layout, so later binds fill it.
     */
    public LionProductView(Context context) {
        super(context);
        // Inflated with a null parent, so the root's size comes from the parameters given to
        // addView in initDetailView.
        detailView = LayoutInflater.from(context).inflate(R.layout.layout_lion_product_detail_view, null);
        initDetailView();
    }

    public LionProductView(Context context, AttributeSet attrs) {
        super(context, attrs);
        detailView = LayoutInflater.from(context).inflate(R.layout.layout_lion_product_detail_view, null);
        initDetailView();
    }

    private void initDetailView() {

        if (detailView != null) {

            // -1 and -2 are LayoutParams.MATCH_PARENT and WRAP_CONTENT: the card spans the full
            // width, and its height fits the content.
            this.addView(detailView, -1, -2);
        }
    }

    /**
     * A null item leaves the card unchanged; in both cases this view is returned for chaining.
     */
    public LionProductView setProductAd(final AdItem item) {
        if (item != null) {
            bindProduct(item);
            return this;
        }
        return this;
    }

    public LionProductView setOnViewClick(OnProductClickListener listener) {
        this.clickListener = listener;
        return this;
    }

    private void bindProduct(final AdItem item) {
        if (detailView != null) {
            LionAdHelper.loadImage((ImageView) detailView.findViewById(R.id.iv_app_icon), item.logo);

            LionAdHelper.loadImage((ImageView) detailView.findViewById(R.id.iv_product_detail), item.banner, new BitmapAjaxCallback() {

                @Override
                protected void callback(String url, ImageView imageView, Bitmap bitmap, AjaxStatus response2) {
                    super.callback(url, imageView, bitmap, response2);
                    // A failed load gives a null bitmap, which leaves the banner view untouched.
                    if (bitmap != null) {
                        int dw = bitmap.getWidth();
                        int dh = bitmap.getHeight();
                        int tw = imageView.getMeasuredWidth();
                        // Scales the height to keep the bitmap's aspect ratio at the view's
                        // measured width, once the view has been measured. For example, a
                        // 1200x600 bitmap in a 360-wide view gives 600*360/1200 = 180.
                        if (tw > 0) {
                            int th = dh * tw / dw;

                            imageView.getLayoutParams().height = th;
                            // Setting the same params object again makes the view request a layout
                            // with the new height.
                            imageView.setLayoutParams(imageView.getLayoutParams());
                        }

                        imageView.setImageBitmap(bitmap);
                    }

                }
            });

            ((TextView) detailView.findViewById(R.id.tv_app_title)).setText(item.title);
            ((TextView) detailView.findViewById(R.id.tv_product_price)).setText(R.string.free);

            ((TextView) detailView.findViewById(R.id.tv_comment_num)).setText("(" + item.reviewCount + ")");
            ((TextView) detailView.findViewById(R.id.function_of_product)).setText(item.description);
            // The action label depends on whether item.packageName is installed: R.string.use if
            // it is, otherwise the default card action text.
            if (AppRunningUtils.isAppInstalled(ApplicationEx.getInstance(), item.packageName)) {
                ((TextView) detailView.findViewById(R.id.tv_action)).setText(R.string.use);
            } else {
                ((TextView) detailView.findViewById(R.id.tv_action)).setText(R.string.save_result_card_action_default_des);
            }
            // This replaces any earlier card click handler, so after a rebind a click passes the
            // most recently bound item.
            this.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (clickListener != null) {
                        clickListener.OnClick(item);
                    }
                }
            });
        }
    }

    public interface OnProductClickListener {

        public void OnClick(AdItem item);
    }

}
