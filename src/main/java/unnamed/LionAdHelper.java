/*
 * Static helpers that fill ad views and route ad clicks. A click launches the ad's app if it is
 * installed, or otherwise opens the ad's URL, and in both cases reports the click to AdManager.
 * inflateLionFamilyAdView fills a summary view from the card ResultCardProvider returns and opens
 * the family screen on click. getLionAdsBg maps a package name to a background drawable, and
 * loadImage starts HttpClient image loads that callers can chain further view updates onto.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.view.FontIconView;
import com.androidquery.callback.BitmapAjaxCallback;

public class LionAdHelper {

    /**
     * FLAG_ACTIVITY_NEW_TASK is set on both intents because the context passed in need not be an
     * Activity. A null launch intent, meaning the installed package has no launcher entry, starts
     * nothing. Any exception from parsing or starting the view intent is swallowed. onClickAd runs
     * after either branch, even when no activity was started.
     */
    public static void switchJumpApp(Context context, String sourceName, AdItem ad) {
        if (AppRunningUtils.isAppInstalled(context, ad.packageName)) {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(ad.packageName);
            if (intent != null) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            try {
                Uri uri = Uri.parse(ad.url);
                Intent intent = new Intent(
                        Intent.ACTION_VIEW, uri);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
            }
        }
        AdManager.getInstance(ApplicationEx.getInstance()
                .getApplicationContext()).onClickAd(sourceName, ad);
    }

    /**
     * The listener captures context, sourceName and ad, so every later click reports with these
     * values. View binding is delegated to the no-click variant.
     */
    public static void inflateLionAd(final Context context, final String sourceName, final AdItem ad,
                                     View viewGroup, ImageView icon,
                                     TextView title, TextView content, TextView actionDes) {
        viewGroup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switchJumpApp(context, sourceName, ad);
            }
        });
        inflateLionAdNoClick(viewGroup, ad, icon, title, content, actionDes);
    }

    /**
     * title is dereferenced through the HttpClient chain and must not be null. content and
     * actionDes are optional and skipped when null.
     */
    public static void inflateLionAdNoClick(View viewGroup, AdItem ad,
                                            ImageView icon,
                                            TextView title, TextView content, TextView actionDes) {
        HttpClient query = loadImage(icon, ad.logo);
        query.id(title).text(ad.title);
        if (content != null)
            query.id(content).text(ad.description);

        if (actionDes != null) {
            String des = ad.buttonText;
            // A buttonText equal to the literal string "null" is swapped for the default action
            // string. buttonText itself must be non-null, because equals is called on it.
            des = des.equals("null") ? ApplicationEx.getInstance().getString(R.string.save_result_card_action_default_des) : des;
            actionDes.setText(des);
        }
    }

    /**
     * Returns false and leaves the views untouched when there is no card or no view, and true once
     * they are bound. The font icon is optional, but the title and description views are cast and
     * used without null checks, so the layout must contain them.
     */
    public static boolean inflateLionFamilyAdView(final Context context, View adView, final LionFamilyClickListener listener) {
        ResultCard card = ResultCardProvider.getInstance(context).getLionAds();
        if (card == null || adView==null)
            return false;

        FontIconView fontIconView = (FontIconView) adView.findViewById(R.id.lion_ad_font_icon);
        if (fontIconView != null) {
            fontIconView.setText(card.iconText);
            fontIconView.setTextColor(context.getResources().getColor(R.color.white));
        }

        ((TextView) adView.findViewById(R.id.lion_ad_title)).setText(card.title);
        ((TextView) adView.findViewById(R.id.lion_ad_description)).setText(card.description);
        adView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Navigation happens before the listener is told, so the listener runs after the
                // family activity has been started.
                FamilyNavigator.toLionFamilyActivity(context);
                if (listener != null) {
                    listener.lionFamilyClick();
                }
            }
        });
        return true;
    }

    /**
     * appPackageName must be non-null, because a switch on a null String throws.
     * "com.fentedex.powerclean" and any unknown package both keep the initial
     * shape_left_ground_pc.
     */
    public static int getLionAdsBg(String appPackageName) {
        int bg = R.drawable.shape_left_ground_pc;
        switch (appPackageName) {
            case "com.fentedex.battery":
                bg = R.drawable.shape_left_ground_pb;
                break;
            case "com.lm.powersecurity":
                bg = R.drawable.shape_left_ground_ps;
                break;
            case "com.fentedex.powerclean":
            default:
                break;
        }
        return bg;
    }

    public interface LionFamilyClickListener {
        void lionFamilyClick();
    }

    /**
     * The HttpClient is returned so the caller can keep using the same instance for other views,
     * as inflateLionAdNoClick does for title and content.
     */
    public static HttpClient loadImage(ImageView view, String url) {
        HttpClient query = new HttpClient(ApplicationEx.getInstance());
        query.id(view).image(url, false, true);
        return query;
    }

    public static HttpClient loadImage(ImageView view, String url, BitmapAjaxCallback callback) {
        return new HttpClient(ApplicationEx.getInstance()).id(view).image(url, false, true, 0, 0, callback);
    }
}
