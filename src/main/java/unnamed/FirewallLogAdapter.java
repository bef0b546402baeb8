/*
 * Lists firewall log entries as header rows and app rows, plus at most one native-ad row. Entries
 * flagged isHeader use the header layout, and the rest show app icon, name, block count and a stop
 * button. Once initAd's callbacks report a loaded ad, the ad row is placed at position 1 and later
 * data positions shift back by one. View types are 0 for the ad, 1 for an app row and 2 for a
 * header. Stop taps and the changeAppState refresh go out through StopAppListener.
 */
package unnamed;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.view.FontIconView;

import java.util.ArrayList;
import java.util.List;

public class FirewallLogAdapter extends BaseAdapter {

    private List<NetControlInfo> netControlInfos = new ArrayList<>();
    private Activity activity;
    private PackageManager packageManager;
    private StopAppListener stopAppListener;
    //广告相关
    private NativeAdManager adManager;
    /**
     * Holds at most adRowView, because addAdView checks contains first, so the list is never more
     * than one row longer than the data.
     */
    private final List<ViewGroup> adViews = new ArrayList<>();
    /**
     * Inflated once in initAd and returned as-is for the ad position, so the same view object is
     * the ad row on every pass.
     */
    private ViewGroup adRowView;

    public FirewallLogAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setData(List<NetControlInfo> netControlInfos) {
        this.netControlInfos.clear();
        this.addData(netControlInfos);
    }

    public void addData(List<NetControlInfo> netControlInfos) {
        if (netControlInfos != null) {
            this.netControlInfos.addAll(netControlInfos);
        }
    }

    @Override
    public int getCount() {
        // The ad row counts only when there is data. For example, 3 entries with a loaded ad give
        // 4 rows, and an empty list gives 0 even after an ad loads.
        return netControlInfos.size() + (netControlInfos.isEmpty() ? 0 : adViews.size());
    }

    @Override
    public Object getItem(int position) {
        return netControlInfos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        //第一条数据加头控件,后面跟广告
        int pos = position;
        if(adViews.size() > 0 && position > 1) {
            pos = position - 1;
        }

        if(adViews.size() > 0 && position == 1) {
            return 0;
        } else if(netControlInfos.get(pos).isHeader) {
            return 2;
        } else {
            return 1;
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = null;

        int type = getItemViewType(position);
        if(type == 0) {
            // The ad row bypasses convertView and always returns the single shared ad view.
            return adViews.get(0);
        }
        view = convertView;
        if (view == null) {
            switch (type) {
                case 1:
                    view = LayoutInflater.from(activity).inflate(R.layout.item_firewall_protect_log, parent, false);
                    view.setTag(new LogItemHolder(view));
                    break;
                case 2:
                    view = LayoutInflater.from(activity).inflate(R.layout.item_firewall_protect_log_header, parent, false);
                    view.setTag(new LogHeaderHolder(view));
                    break;
                default:
                    break;
            }
        }

        int pos = position;
        // Matches the shift in getItemViewType, since position 1 has already returned as the ad
        // row whenever ads are present.
        if(adViews.size() > 0 && position != 0) {
            pos = position - 1;
        }

        switch (type) {
            case 1:
                LogItemHolder holder = (LogItemHolder) view.getTag();
                // The PackageManager is fetched on the first app row and then reused for all later
                // binds.
                if (packageManager == null) {
                    packageManager = activity.getPackageManager();
                }
                NetControlInfo info = netControlInfos.get(pos);
                holder.fillView(info, packageManager);
                break;
            case 2:
                LogHeaderHolder headerHolder = (LogHeaderHolder) view.getTag();
                headerHolder.fillView(netControlInfos.get(pos));
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Redraws the rows, which rechecks each app's running state in initAppState, then asks the
     * listener to clean its data.
     */
    public void changeAppState() {
        this.notifyDataSetChanged();
        if (stopAppListener != null) {
            stopAppListener.cleanData();
        }
    }

    public void setOnStopAppListener(StopAppListener listener) {
        this.stopAppListener = listener;
    }

    public interface StopAppListener {
        void stopApp(NetControlInfo info);

        void cleanData();
    }

    public class LogHeaderHolder {
        FontIconView icon;
        TextView title;
        TextView content;

        public LogHeaderHolder(View view) {
            icon = (FontIconView) view.findViewById(R.id.iv_img);
            title = (TextView) view.findViewById(R.id.tv_title);
            content = (TextView) view.findViewById(R.id.tv_content);
        }

        public void fillView(NetControlInfo info) {
            // headerType 0 gives the pink "last" header, and any other value gives the blue
            // "total" header. Both format the app count and block count into HTML content.
            int type = info.headerType;
            if (type == 0) {
                icon.setBackgroundResource(R.drawable.shape_pink_circle);
                title.setText(activity.getResources().getString(R.string.firewall_log_header_last));
            } else {
                icon.setBackgroundResource(R.drawable.shape_blue_circle);
                title.setText(activity.getResources().getString(R.string.firewall_log_header_total));
            }
            String result = activity.getResources().getString(R.string.firewall_log_header_content, info.appCount, info.getBlockcount());
            content.setText(Html.fromHtml(result));
        }
    }

    public class LogItemHolder {
        ImageView icon;
        TextView label;
        TextView blockCount;
        TextView stopButton;

        public LogItemHolder(View view) {
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            label = (TextView) view.findViewById(R.id.tv_label);
            blockCount = (TextView) view.findViewById(R.id.tv_block_count);
            stopButton = (TextView) view.findViewById(R.id.tv_app_stop);

        }

        public void fillView(final NetControlInfo info, PackageManager packageManager) {
            if (packageManager != null) {
                AppIconLoader.setImage(info.getPkgname(), packageManager, icon);
            }
            label.setText(info.appName);
            String block = activity.getString(R.string.firewall_log_item_block_count, info.getBlockcount());
            blockCount.setText(Html.fromHtml(block));
            initAppState(info);
            // The listener is set again on every bind so that a recycled row passes the entry it
            // currently shows, not an earlier one.
            stopButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FlurryAgent.logEvent("防火墙保护日志---点击停止按钮");
                    stopAppListener.stopApp(info);
                }
            });
        }

        /**
         * A running app gets an enabled green stop button. Otherwise the button is gray, shows the
         * stopped text and ignores taps.
         */
        public void initAppState(NetControlInfo info) {
            if (activity != null && AppRunningUtils.isAppRunning(activity, info.getPkgname())) {
                stopButton.setText(activity.getResources().getString(R.string.stop_app));
                stopButton.setBackgroundResource(R.drawable.shape_green_bg);
                stopButton.setEnabled(true);
            } else {
                stopButton.setBackgroundResource(R.drawable.shape_gray3_bg);
                stopButton.setText(activity.getResources().getString(R.string.stopped_app));
                stopButton.setEnabled(false);
            }
        }
    }

    /**
     * Must run before any ad can appear. Any of the load callbacks inserts adRowView, which hosts the
     * ad, as the row at position 1.
     */
    public void initAd() {
        adManager = new NativeAdManager();
        adManager.context = activity;
        adManager.videoEnabled = false;
        // Ad ids come from the configurator under the "HOTSPOT" key; the layout ids that follow
        // choose how each ad network's ad is drawn in the list.
        AdConfigurator.setAdId(adManager, "HOTSPOT", activity);

        adManager.facebookLayoutId = R.layout.facebook_listview_2lines_ad;
        adManager.debugMode = true;
        adManager.admobNativeLayoutId = R.layout.admob_listview_ads;
        adManager.mopubNativeLayoutId = R.layout.mopub_listview_2lines_ad;

        // Inflated without a parent so it can be handed to the list directly as a row; the manager
        // draws into its ll_root child.
        adRowView = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_news_toast_ad, null);
        adManager.hostView = adRowView.findViewById(R.id.ll_ad_root);

        adManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo ad, UnifiedNativeAd currentNativeAd) {
                addAdView();
            }

            @Override
            public void onAdmobOtherLoaded(String adId, UnifiedNativeAd nad) {
                addAdView();
            }

            // Opening an ad needs no list change, so nothing happens here.
            @Override
            public void onAdmobOtherOpened(String adId) {

            }

            @Override
            public void onMpLoaded() {
                addAdView();
            }

            @Override
            public void onMpBannerLoaded() {
                addAdView();
            }
        });
        adManager.initAd();
    }

    /**
     * The contains check keeps a single ad entry even when several callbacks fire, but the list is
     * redrawn on each call.
     */
    private void addAdView() {
        if(!adViews.contains(adRowView)) {
            adViews.add(adRowView);
        }
        this.notifyDataSetChanged();
    }

    public void refreshAD() {
        if (adManager != null) {
            adManager.refreshAd();
        }
    }

    /**
     * Releases the ad manager; this does nothing if initAd never ran.
     */
    public void onDestory() {
        if (adManager != null) {
            adManager.finitAd();
        }
    }

    /**
     * VIP users get the ad host view hidden, and others get it shown. This has no effect before
     * initAd creates the manager.
     */
    public void setAdStatus(boolean isVip, boolean isFbEnable, boolean isAdmobEnable) {
        if (adManager != null) {
            adManager.setIsVip(isVip);
            if (isVip) {
                adManager.hostView.setVisibility(View.GONE);
            } else {
                adManager.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

}
