/*
 * Shows a ranked list of per-app traffic usage, with an optional native ad row placed at position
 * 0 once an ad loads. headerViews holds at most the one adView, and getCount, getItem,
 * getItemViewType and getView shift positions by one while it is present. initAd must run before
 * refreshAD, and setAdStatus does nothing until it has run. onDestory releases the ad manager.
 * TrafficViewHolder binds rows and loads app icons asynchronously, posting each icon through the
 * adapter's handler only if the row still shows that package.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.view.BatteryProgressBar;
import com.fentedex.netmaster.view.FontIconView;

import java.util.ArrayList;
import java.util.List;

public class TrafficRankAdapter extends BaseAdapter {
    /**
     * When true, the main figure is total traffic and the subline shows mobile traffic. When
     * false, the two swap.
     */
    private boolean sortByTotal = true;
    private Activity  activity;
    private boolean   simAvailable = true;
    private View      adView;

    private final List<View> headerViews = new ArrayList<View>();

    private NativeAdManager adManager;

    private List<TrafficRankInfo> rankInfos;

    public TrafficRankAdapter(Activity activity, List<TrafficRankInfo> rankInfos, boolean sortByTotal) {
        this.activity = activity;
        this.rankInfos = rankInfos;
        this.sortByTotal = sortByTotal;
        packageManager = activity.getPackageManager();
        // Computed once. When this is false, each new row hides its mobile-data section.
        simAvailable = FileSizeFormatter.isSupport() && NetworkUtils.isSimNormal(activity);
    }

    public void refreshAD() {
        adManager.refreshAd();
    }

    public void setSortTotal(boolean sort) {
        sortByTotal = sort;
    }

    @Override
    public int getCount() {
        // Counts the ad header too. For example, 5 apps plus a loaded ad give 6 rows.
        return rankInfos.size() + headerViews.size();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public Object getItem(int position) {
        if (headerViews.size() > 0) {
            if (position == 0)
                return adView;
            // With the header present, position 3 maps to rankInfos index 2.
            return rankInfos.get(position - 1);
        }
        return rankInfos.get(position);
    }

    @Override
    public int getItemViewType(int position) {
        if (headerViews.size() > 0) {
            if (position == 0)
                return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        if (headerViews.size() > 0) {
            // Always returns the single adView instance and ignores convertView.
            if (position == 0)
                return adView;
        }
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_flowlist, viewGroup, false);
            convertView.setTag(new TrafficViewHolder(convertView));
        }
        if (position < getCount()) {
            TrafficViewHolder holder = (TrafficViewHolder) convertView.getTag();
            // The header offset is removed before indexing rankInfos. The resulting data index is
            // also what the click event carries.
            if (headerViews.size() > 0) {
                position -= 1;
            }
            holder.fillView(rankInfos.get(position), position);
        }
        return convertView;
    }

    /**
     * Configures a native ad manager for the "DATA_USAGE" slot with per-network layouts and
     * inflates the host view. It registers callbacks so that any network's load adds the ad
     * header, then applies the VIP status read from VipUtils.
     */
    public void initAd(boolean isVip) {
        adManager = new NativeAdManager();
        adManager.context = activity;
        adManager.videoEnabled = false;
        AdConfigurator.setAdId(adManager, "DATA_USAGE", activity);
        adManager.facebookLayoutId = R.layout.facebook_listview_ad;
        adManager.debugMode = true;
        adManager.admobNativeLayoutId = R.layout.admob_listview_ads;
        adManager.mopubNativeLayoutId = R.layout.mopub_listview_ad;
        adView = LayoutInflater.from(activity).inflate(R.layout.layout_news_toast_ad, null);
        adManager.hostView = adView.findViewById(R.id.ll_ad_root);
        adManager.setCallback(new NativeAdManager.AdCallback() {

            @Override
            public void onAdmobLoaded(AdKeyInfo ad, UnifiedNativeAd nativeContentAd) {
                addAdHeader();
            }

            @Override
            public void onAdmobOtherLoaded(String adUnitId, UnifiedNativeAd nativeContentAd) {
                addAdHeader();
            }

            // Opening an ad needs no list change.
            @Override
            public void onAdmobOtherOpened(String adUnitId) {
            }

            @Override
            public void onMpLoaded() {
                addAdHeader();
            }

            @Override
            public void onMpBannerLoaded() {
                addAdHeader();
            }
        });
        adManager.initAd();
        setAdStatus(VipUtils.getIsVip(activity), false);

    }

    public void onDestory() {
        if (adManager != null) {
            adManager.finitAd();
        }
    }

    private void addAdHeader() {
        // The contains check keeps the header to one entry when several load callbacks fire.
        if (!headerViews.contains(adView))
            headerViews.add(adView);
        notifyDataSetChanged();
    }

    /**
     * VIP hides the ad host view and non-VIP shows it. Nothing happens before initAd has created
     * the manager.
     */
    public void setAdStatus(boolean isVip, boolean b) {
        if (adManager != null) {
            adManager.setIsVip(isVip);
            if (isVip)
                adManager.hostView.setVisibility(View.GONE);
            else
                adManager.hostView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Holds one traffic row's views and the info it shows. The info is reassigned on every
     * fillView so that late icon loads can be checked against it.
     */
    class TrafficViewHolder implements AppIconLoader.IconLoadListener {
        TrafficRankInfo rankInfo;
        View            rootView;

        TextView  flowSizeText;
        ImageView iconView;
        TextView  processNameText;

        BatteryProgressBar batteryProgress;

        TextView      dataTrafficText;
        TextView      wifiTrafficText;
        ViewGroup     itemContainer;

        TrafficViewHolder(View convertView) {
            rootView = convertView;
            flowSizeText = ((TextView) convertView.findViewById(R.id.flow_size));
            iconView = ((ImageView) convertView.findViewById(R.id.process_icon));
            processNameText = ((TextView) convertView.findViewById(R.id.tv_processname));

            batteryProgress = (BatteryProgressBar) convertView.findViewById(R.id.ranking_battery_progress);

            dataTrafficText = ((TextView) convertView.findViewById(R.id.tv_data_trafffic));
            wifiTrafficText = ((TextView) convertView.findViewById(R.id.tv_wifi_traffic));
            itemContainer = (ViewGroup) convertView.findViewById(R.id.traffic_app_item);

            // Decided once per inflated row from the flag computed in the constructor.
            if (!simAvailable) {
                convertView.findViewById(R.id.data_layout).setVisibility(View.GONE);
            }
        }

        public void fillView(final TrafficRankInfo info, final int position) {
            this.rankInfo = info;
            try {
                if (packageManager != null) {
                    // osType 0 loads the installed app's icon through AppIconLoader. Types 1 to 3
                    // draw font-icon glyphs as bitmaps at the given sizes. Other values leave the
                    // icon unchanged.
                    if (info.osType == 0) {
                        AppIconLoader.setImage(info.getPname(), packageManager, iconView, TrafficViewHolder.this);
                        processNameText.setTextColor(activity.getResources().getColor(R.color.result_pc_download_title_color));
                    } else if (info.osType == 1) {
                        iconView.setImageBitmap(FontIconView.toBitmap(activity, "squatters", activity.getResources().getString(R.string.icon_squatters_android_machine), 36, activity.getResources().getColor(R.color.data_usage_flow_sys)));
                        processNameText.setTextColor(activity.getResources().getColor(R.color.data_usage_flow_sys));
                    } else if (info.osType == 2) {
                        iconView.setImageBitmap(FontIconView.toBitmap(activity, "icomoon", activity.getResources().getString(R.string.icon_uninstall_app), 36, activity.getResources().getColor(R.color.data_usage_app_info_content)));
                        processNameText.setTextColor(activity.getResources().getColor(R.color.data_usage_app_info_content));
                    } else if (info.osType == 3) {
                        iconView.setImageBitmap(FontIconView.toBitmap(activity, "icomoon", activity.getResources().getString(R.string.icon_protable_hotspot), 34, activity.getResources().getColor(R.color.data_usage_flow_sys)));
                        processNameText.setTextColor(activity.getResources().getColor(R.color.data_usage_flow_sys));
                    }

                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            }


            processNameText.setText(info.label);
            batteryProgress.setVisibility(View.GONE);
            dataTrafficText.setVisibility(View.VISIBLE);
            if (sortByTotal) {
                flowSizeText.setText(FileSizeFormatter.formatFileSize(activity, info.getTotalTraffic()));
                String carrierUsage = activity.getString(R.string.carrier_usage_fmt);
                dataTrafficText.setText(String.format(carrierUsage, FileSizeFormatter.formatFileSize(activity, info.getMobileTraffic())));
            } else {
                flowSizeText.setText(FileSizeFormatter.formatFileSize(activity, info.getMobileTraffic()));
                String dataUsage = activity.getString(R.string.data_usage_fmt);
                dataTrafficText.setText(String.format(dataUsage, FileSizeFormatter.formatFileSize(activity, info.getTotalTraffic())));
            }
            // Only osType 0 rows react to clicks: they open the traffic dialog and post the row's
            // data index.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (info.osType == 0) {
                        new AppTrafficInfoDialog(activity, info).show();
                        EventBus.getDefault().post(new DeviceListRefreshEvent(position));
                    }
                }
            });
        }

        @Override
        public void onIconLoaded(final String packageName, final Bitmap bitmap) {
            // The package is checked before posting and again inside the runnable, because the
            // holder can be rebound to another app in between and would otherwise show the wrong
            // icon.
            if (rankInfo != null) {
                if (packageName != null && packageName.equals(rankInfo.getPname())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (rankInfo != null && packageName.equals(rankInfo.getPname())) {
                                iconView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
            }

        }


    }

    /**
     * Set in the constructor. fillView skips icon loading when it is null.
     */
    PackageManager packageManager;
    private Handler handler = new Handler();
}
