/*
 * Adapts DayReport objects into a ListView of daily and weekly mobile data usage cards, with one
 * optional extra row at position 1. The extra row is a firewall prompt, a data-plan prompt or a
 * loaded native ad. getCount decides whether that row is counted and records it in headerShown.
 * getView then shifts later positions back into dataList. ReportViewHolder binds each card: the
 * top apps with asynchronously loaded icons, the total coloured against a per-day share of the
 * plan, and firewall switches that edit the shared firewallList and post an update event. The ad
 * path has an order: initAd sets up the manager, and its load callbacks call addAdView, which
 * makes the ad header type available. refreshAD needs initAd to have run first.
 */
package unnamed;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.DataUsageReportActivity;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.eventbus.message.EventFirewallUpdataData;
import com.fentedex.netmaster.view.CircleProgress;
import com.fentedex.netmaster.view.FontIconView;
import com.fentedex.netmaster.view.HistogramView;

import java.util.ArrayList;
import java.util.List;

/**
 * Row order is dataList[0] at position 0, the extra row at position 1, then the remaining reports.
 * With three reports and a header, getCount gives 4, and positions 2 and 3 map to dataList[1] and
 * dataList[2].
 */
public class TrafficReportAdapter extends BaseAdapter {

    private DataUsageReportActivity activity;
    private List<DayReport> dataList;
    private List<String> firewallList;
    /**
     * Monthly plan total in bytes, or -1 when not set. The value -1 selects the data-plan header
     * in getHeaderType, stops refreshAD and makes applyUsageColor fall back to a fixed 100 MiB
     * threshold.
     */
    private long totalDataFlow = 0;
    private final VpnManager configManager;
    /**
     * Ad containers that have finished loading. addAdView appends adContainer only when it is not
     * already present, and createHeaderView only ever shows element 0.
     */
    private final List<ViewGroup> adViews = new ArrayList<>();
    private ViewGroup adContainer;
    /**
     * Layout without firewall controls by default. The constructor swaps in the firewall variant
     * when the VPN is enabled at construction time, and later changes do not switch it.
     */
    private int itemLayoutRes = R.layout.item_traffic_report_no_fairewall;
    private NativeAdManager adManager;
    /**
     * Set by getCount when the extra row is counted and cleared by notifyDataSetChanged. getView
     * relies on it to map positions past the header back into dataList.
     */
    private boolean headerShown;
    /**
     * Bound to the looper of the thread that constructs the adapter. Icon callbacks post through
     * it so ImageView updates run on that thread.
     */
    private Handler mainHandler = new Handler();
    final LayoutInflater inflater;

    public TrafficReportAdapter(DataUsageReportActivity context, List<DayReport> datas, List<String> firewallList, long totalDataFlow) {
        headerShown = false;
        this.activity = context;
        this.dataList = datas;
        this.firewallList = firewallList;
        this.totalDataFlow = totalDataFlow;
        configManager = VpnManager.getInstance(activity);
        // The layout choice is made once here. bindRankItem and bindFirewallSwitch still check
        // isEnableNMVPN before touching the firewall views.
        if (activity.isEnableNMVPN()){
            itemLayoutRes = R.layout.item_traffic_report;
        }
        inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
    }

    /**
     * Only stores the new total. The header type and the usage colours change on the next rebind,
     * so callers need notifyDataSetChanged for the list to show it.
     */
    public void setToatalDataFlow(long totalDataFlow){
        this.totalDataFlow = totalDataFlow;
    }

    /**
     * The extra row is counted only when some header type applies and there is at least one
     * report, so an empty report list gives 0 rows and no header.
     */
    @Override
    public int getCount() {
        int size;
        if (getHeaderType() != 0 && dataList.size() > 0) {
            size = dataList.size() + 1;
            headerShown = true;
        }else{
            size = dataList.size();
        }
        return size;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 4;
    }

    /**
     * Only position 1 can be the extra row. Every other position, and position 1 when
     * getHeaderType returns 0, is report type 0. The four types from getViewTypeCount are 0 plus
     * header types 1 to 3.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 1) {
            return getHeaderType();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View container, ViewGroup parent) {
        int itemType = getItemViewType(position);

        // Header rows ignore the convertView. Types 1 and 2 get a new view on each call, and type
        // 3 gets the one shared ad container.
        if (itemType != 0) {
            return createHeaderView(itemType);
        }else{
            // A recycled row carries its ReportViewHolder as its tag, so child lookups happen once
            // per inflated row.
            if(container == null){
                container = inflater.inflate(itemLayoutRes, parent, false);
                container.setTag(new ReportViewHolder(container));
            }
            ReportViewHolder holder = (ReportViewHolder) container.getTag();
            int realPosition = position;
            // Position 0 is always dataList[0]. When the header is counted, position 2 reads index
            // 1, position 3 reads index 2, and so on.
            if (headerShown && position != 0) {
                realPosition = position - 1;
            }
            holder.fillView(dataList.get(realPosition));
            return container;
        }
    }

    /**
     * Writes the 1-based rank into each label in order, formatted by AppRunningUtils.formatNumber,
     * so the slots read 1, 2 and 3.
     */
    private void setRankNumbers(TextView[] numberTvs) {
        for (int i = 0; i < numberTvs.length; i++) {
            numberTvs[i].setText(AppRunningUtils.formatNumber(activity, i + 1f));
        }
    }

    /**
     * Fills one ranked slot of a daily card with the name, the formatted traffic and an icon
     * chosen by osType. Type 0 starts an asynchronous icon load by package name and shows the
     * firewall controls when the VPN is enabled. Types 1, 2 and 3 draw a font glyph in a fixed
     * colour and hide those controls. Any exception is printed and swallowed, leaving the slot
     * partly bound.
     */
    private void bindRankItem(ImageView iconIv, TextView nameTv, TextView flowTv,
                              ImageView firewallSwitchIv, TextView firewallStateTv,
                              TrafficRankInfo info, AppIconLoader.IconLoadListener iconLoadListener) {
        try {
            nameTv.setText(info.label);
            flowTv.setText((FileSizeFormatter.formatFileSize(activity, info.flowTraffic)));
            PackageManager pManager = activity.getPackageManager();
            // Icons and name colours are applied only when a PackageManager is returned. The name
            // and traffic text are already set by this point.
            if (pManager != null) {
                if (info.osType == 0) {
                    AppIconLoader.setImage(info.getPname(), pManager, iconIv, iconLoadListener);
                    nameTv.setTextColor(activity.getResources().getColor(R.color.result_pc_download_title_color));
                    if (activity.isEnableNMVPN()) {
                        firewallSwitchIv.setVisibility(View.VISIBLE);
                        firewallStateTv.setVisibility(View.VISIBLE);
                    }
                } else if (info.osType == 1) {
                    iconIv.setImageBitmap(FontIconView.toBitmap(activity,
                            "squatters", activity.getResources().getString(R.string.icon_squatters_android_machine), 36,
                            activity.getResources().getColor(R.color.data_usage_flow_sys)));
                    nameTv.setTextColor(activity.getResources().getColor(R.color.data_usage_flow_sys));
                    if (activity.isEnableNMVPN()) {
                        firewallSwitchIv.setVisibility(View.GONE);
                        firewallStateTv.setVisibility(View.GONE);
                    }
                } else if (info.osType == 2) {
                    iconIv.setImageBitmap(FontIconView.toBitmap(activity,
                            "icomoon", activity.getResources().getString(R.string.icon_uninstall_app), 36,
                            activity.getResources().getColor(R.color.data_usage_app_info_content)));
                    nameTv.setTextColor(activity.getResources().getColor(R.color.data_usage_app_info_content));
                    if (activity.isEnableNMVPN()) {
                        firewallSwitchIv.setVisibility(View.GONE);
                        firewallStateTv.setVisibility(View.GONE);
                    }
                } else if (info.osType == 3) {
                    iconIv.setImageBitmap(FontIconView.toBitmap(activity,
                            "icomoon", activity.getResources().getString(R.string.icon_protable_hotspot), 34,
                            activity.getResources().getColor(R.color.data_usage_flow_sys)));
                    nameTv.setTextColor(activity.getResources().getColor(R.color.data_usage_flow_sys));
                    if (activity.isEnableNMVPN()) {
                        firewallSwitchIv.setVisibility(View.GONE);
                        firewallStateTv.setVisibility(View.GONE);
                    }
                }
            }

            // Called for every osType. It only changes the switch when the VPN is enabled, and for
            // non-app entries those controls were hidden above.
            bindFirewallSwitch(info, firewallSwitchIv, firewallStateTv);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the day's usage with totalDataFlow divided by DateUtils.getDayOfMonth(), or with
     * 104857600 bytes when no plan is set. For example, a 3221225472-byte plan with a divisor of
     * 30 gives 107374182. A day of 120000000 bytes then gets the overtop colour and a day of
     * 90000000 gets the normal one. A value equal to the threshold counts as normal.
     */
    private int applyUsageColor(TextView flowTv, long flow) {
        long dailyAvgFlow = 100 * 1024 * 1024L;
        if (totalDataFlow != -1) {
            dailyAvgFlow = totalDataFlow / DateUtils.getDayOfMonth();
        }
        final int colorRes;
        if (flow > dailyAvgFlow) {
            colorRes = R.color.data_usage_flow_overtop;
            flowTv.setTextColor(activity.getResources().getColor(R.color.data_usage_flow_overtop));
        } else {
            colorRes = R.color.data_usage_flow_normal;
            flowTv.setTextColor(activity.getResources().getColor(R.color.data_usage_flow_normal));
        }
        return colorRes;
    }

    /**
     * Puts a card in its no-data state by hiding the detail link, the divider view, the week
     * layout and the three daily slots. For a weekly report the day layout is made visible
     * instead, so the total fields filled later in fillView can show the week's total.
     */
    private void setNoDataVisible(ReportViewHolder holder, boolean isWeek) {
        holder.noAppDataText.setVisibility(View.VISIBLE);
        holder.checkDetailLayout.setVisibility(View.GONE);
        holder.linesView.setVisibility(View.GONE);
        holder.weekDataLayout.setVisibility(View.GONE);
        if(isWeek){
            holder.dayDataLayout.setVisibility(View.VISIBLE);
        }
        holder.itemOne.setVisibility(View.GONE);
        holder.itemTwo.setVisibility(View.GONE);
        holder.itemThree.setVisibility(View.GONE);
    }

    /**
     * Reverses the shared parts of setNoDataVisible and shows only the given slots. Callers hide
     * the other slots themselves, because a recycled card may still show them from its last
     * report.
     */
    private void showItemViews(ReportViewHolder holder, View... views) {
        holder.noAppDataText.setVisibility(View.GONE);
        holder.checkDetailLayout.setVisibility(View.VISIBLE);
        holder.linesView.setVisibility(View.VISIBLE);
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.VISIBLE);
        }
    }

    private void hideViews(View... views) {
        for (int i = 0; i < views.length; i++) {
            views[i].setVisibility(View.GONE);
        }
    }

    /**
     * Week-card counterpart of bindRankItem that sets only the icon and the formatted traffic.
     * osType 0 loads the app icon asynchronously and types 1 and 2 draw font glyphs. Exceptions
     * are printed and swallowed.
     */
    private void bindIconOnly(ImageView imageView, TextView textView, TrafficRankInfo info, AppIconLoader.IconLoadListener iconLoadListener) {
        try {
            textView.setText((FileSizeFormatter.formatFileSize(activity, info.flowTraffic)));
            PackageManager pManager = activity.getPackageManager();
            if (pManager != null) {
                if (info.osType == 0) {
                    AppIconLoader.setImage(info.getPname(), pManager, imageView, iconLoadListener);
                } else if (info.osType == 1) {
                    imageView.setImageBitmap(FontIconView.toBitmap(activity, "squatters",
                            activity.getResources().getString(R.string.icon_squatters_android_machine), 36,
                            activity.getResources().getColor(R.color.data_usage_flow_sys)));
                } else if (info.osType == 2) {
                    imageView.setImageBitmap(FontIconView.toBitmap(activity, "icomoon",
                            activity.getResources().getString(R.string.icon_uninstall_app), 36,
                            activity.getResources().getColor(R.color.data_usage_app_info_content)));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the extra row by priority. It returns 1 for the firewall prompt when the VPN is
     * supported but off, and 2 for the plan prompt when the SIM is normal and totalDataFlow is -1.
     * It returns 3 once an ad view exists, else 0. A firewall prompt therefore takes the slot even
     * when an ad has loaded.
     */
    private int getHeaderType() {

        if (activity.isSupportNMVPN() && !activity.isEnableNMVPN()) {
            return 1;
        } else if (activity.isSimNormal() && totalDataFlow == -1) {
            return 2;
        } else if (adViews != null && adViews.size() > 0) {
            return 3;
        }
        return 0;
    }

    /**
     * Types 1 and 2 inflate a new layout without a parent and attach a listener that navigates and
     * logs an analytics event. Any other value returns adViews.get(0), so it is only reached with
     * type 3 after addAdView has run.
     */
    private View createHeaderView(int headerType) {

        View container;
        if (headerType == 1) {
            container = inflater.inflate(R.layout.item_traffic_report_firewall, null, false);
            if (activity != null) {
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FamilyNavigator.toMain(activity, 1);
                        FlurryAgent.logEvent("流量报表--防火墙主页");
                    }
                });
            }
        } else if (headerType == 2) {
            container = inflater.inflate(R.layout.item_traffic_report_data_plan, null, false);

            if (activity != null) {
                container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        FamilyNavigator.toDataPlanSetting(activity, 1);
                        FlurryAgent.logEvent("流量报表--进入套餐设置");
                    }
                });
            }
        } else {
            container = adViews.get(0);
        }
        return container;
    }

    /**
     * Caches the child views of one report card and binds a DayReport to them. A daily report
     * fills the ranked slots itemOne to itemThree, with names, traffic, rank numbers and firewall
     * switches. A weekly report fills the icon-only slots appOne to appThree and the histogram.
     * The holder is reused as rows recycle, so each bind resets the visibility of every slot it
     * uses.
     */
    class ReportViewHolder {

        View rootView;
        TextView dateText;
        TextView totalFlowText;
        TextView todayPromptText;
        TextView noAppDataText;
        TextView unitText;
        LinearLayout checkDetailLayout;
        LinearLayout dayDataLayout;
        LinearLayout weekDataLayout;
        View powerBoostButton;
        View linesView;
        CircleProgress circleProgress;
        HistogramView histogramView;
        TextView weekTotalFlowText;
        TextView weekUnitText;
        View appOne;
        ImageView weekIconOne;
        TextView weekFlowOneText;
        View appTwo;
        ImageView weekIconTwo;
        TextView weekFlowTwoText;
        View appThree;
        ImageView weekIconThree;
        TextView weekFlowThreeText;

        View itemOne;
        ImageView iconOne;
        TextView nameOne;
        TextView flowSizeOne;
        TextView numberOne;
        ImageView firewallSwitchOne;
        TextView firewallStateOne;
        View itemTwo;
        ImageView iconTwo;
        TextView nameTwo;
        TextView flowSizeTwo;
        TextView numberTwo;
        ImageView firewallSwitchTwo;
        TextView firewallStateTwo;
        View itemThree;
        ImageView iconThree;
        TextView nameThree;
        TextView flowSizeThree;
        TextView numberThree;
        ImageView firewallSwitchThree;
        TextView firewallStateThree;

        /**
         * Each callback keeps its slot index and target view so it can drop icons that arrive
         * after the holder was rebound to another report.
         */
        IconLoadCallback iconCallbackOne;
        IconLoadCallback iconCallbackTwo;
        IconLoadCallback iconCallbackThree;
        AppIconLoader.IconLoadListener weekIconCallbackOne;
        AppIconLoader.IconLoadListener weekIconCallbackTwo;
        AppIconLoader.IconLoadListener weekIconCallbackThree;

        /**
         * Ranked entries of the report currently bound. Each fillView replaces it, and the icon
         * callbacks and the card click listener read it when they run.
         */
        List<TrafficRankInfo> rankList;

        /**
         * The three daily slots share inner ids, so their children are looked up inside each slot
         * view rather than from the root.
         */
        ReportViewHolder(View convertView) {
            rootView = convertView;
            dateText = (TextView) convertView.findViewById(R.id.tv_date);
            checkDetailLayout = (LinearLayout) convertView.findViewById(R.id.ll_check_detail);
            linesView = convertView.findViewById(R.id.lines);
            dayDataLayout = (LinearLayout) convertView.findViewById(R.id.day_data);
            weekDataLayout = (LinearLayout) convertView.findViewById(R.id.week_data);
            todayPromptText = (TextView) convertView.findViewById(R.id.tv_today_prompt);
            powerBoostButton = convertView.findViewById(R.id.btn_power_boost);
            totalFlowText = (TextView) convertView.findViewById(R.id.tv_total_flow);
            noAppDataText = (TextView) convertView.findViewById(R.id.tv_no_app_data);
            unitText = (TextView) convertView.findViewById(R.id.tv_unit);

            itemOne = convertView.findViewById(R.id.item_one);
            iconOne = (ImageView) itemOne.findViewById(R.id.iv_icon);
            nameOne = (TextView) itemOne.findViewById(R.id.tv_name);
            flowSizeOne = (TextView) itemOne.findViewById(R.id.tv_flow_size);
            numberOne = (TextView) itemOne.findViewById(R.id.tv_number);
            firewallSwitchOne = (ImageView) itemOne.findViewById(R.id.iv_firewall_switch);
            firewallStateOne = (TextView) itemOne.findViewById(R.id.tv_firewall_state);

            itemTwo = convertView.findViewById(R.id.item_two);
            iconTwo = (ImageView) itemTwo.findViewById(R.id.iv_icon);
            nameTwo = (TextView) itemTwo.findViewById(R.id.tv_name);
            flowSizeTwo = (TextView) itemTwo.findViewById(R.id.tv_flow_size);
            numberTwo = (TextView) itemTwo.findViewById(R.id.tv_number);
            firewallSwitchTwo = (ImageView) itemTwo.findViewById(R.id.iv_firewall_switch);
            firewallStateTwo = (TextView) itemTwo.findViewById(R.id.tv_firewall_state);

            itemThree = convertView.findViewById(R.id.item_three);
            iconThree = (ImageView) itemThree.findViewById(R.id.iv_icon);
            nameThree = (TextView) itemThree.findViewById(R.id.tv_name);
            flowSizeThree = (TextView) itemThree.findViewById(R.id.tv_flow_size);
            numberThree = (TextView) itemThree.findViewById(R.id.tv_number);
            firewallSwitchThree = (ImageView) itemThree.findViewById(R.id.iv_firewall_switch);
            firewallStateThree = (TextView) itemThree.findViewById(R.id.tv_firewall_state);
            weekTotalFlowText = (TextView) convertView.findViewById(R.id.tv_week_total_flow);
            weekUnitText = (TextView) convertView.findViewById(R.id.tv_week_unit);
            circleProgress = (CircleProgress) convertView.findViewById(R.id.circle_pb);
            histogramView = (HistogramView) convertView.findViewById(R.id.histongam_view);

            appOne = convertView.findViewById(R.id.app_one);
            weekIconOne = (ImageView) convertView.findViewById(R.id.iv_icon_one);
            weekFlowOneText = (TextView) convertView.findViewById(R.id.tv_flow_one);
            appTwo = convertView.findViewById(R.id.app_two);
            weekIconTwo = (ImageView) convertView.findViewById(R.id.iv_icon_two);
            weekFlowTwoText = (TextView) convertView.findViewById(R.id.tv_flow_two);
            appThree = convertView.findViewById(R.id.app_three);
            weekIconThree = (ImageView) convertView.findViewById(R.id.iv_icon_three);
            weekFlowThreeText = (TextView) convertView.findViewById(R.id.tv_flow_three);

            // Daily and weekly callbacks with the same index check the same rankList entry. A card
            // is bound either as daily or as weekly, never both at once.
            iconCallbackOne = new IconLoadCallback(0, iconOne);
            iconCallbackTwo = new IconLoadCallback(1, iconTwo);
            iconCallbackThree = new IconLoadCallback(2, iconThree);
            weekIconCallbackOne = new IconLoadCallback(0, weekIconOne);
            weekIconCallbackTwo = new IconLoadCallback(1, weekIconTwo);
            weekIconCallbackThree = new IconLoadCallback(2, weekIconThree);
        }

        /**
         * Sets visibility first, then the totals and date, then click handling. At most the first
         * three entries are shown, and an empty list switches the card to its no-data state.
         */
        public void fillView(final DayReport day) {
            rankList = day.getList();
            if (day.isWeekdata()) {
                dayDataLayout.setVisibility(View.GONE);
                weekDataLayout.setVisibility(View.VISIBLE);
                if (rankList.size() == 0) {//显示无数据
                    todayPromptText.setText(activity.getResources().getString(R.string.data_usage_week_data));
                    setNoDataVisible(this, true);
                } else if (rankList.size() == 1) {//显示一个应用数据
                    showItemViews(this, appOne);
                    hideViews(appTwo, appThree);
                    bindIconOnly(weekIconOne, weekFlowOneText, rankList.get(0), weekIconCallbackOne);
                } else if (rankList.size() == 2) {//显示两个应用数据
                    showItemViews(this, appOne, appTwo);
                    hideViews(appThree);
                    bindIconOnly(weekIconOne, weekFlowOneText, rankList.get(0), weekIconCallbackOne);
                    bindIconOnly(weekIconTwo, weekFlowTwoText, rankList.get(1), weekIconCallbackTwo);
                } else {//显示三个应用数据
                    showItemViews(this, appOne, appTwo, appThree);
                    bindIconOnly(weekIconOne, weekFlowOneText, rankList.get(0), weekIconCallbackOne);
                    bindIconOnly(weekIconTwo, weekFlowTwoText, rankList.get(1), weekIconCallbackTwo);
                    bindIconOnly(weekIconThree, weekFlowThreeText, rankList.get(2), weekIconCallbackThree);
                }
            } else {
                todayPromptText.setText(activity.getResources().getString(R.string.data_usage_report));
                dayDataLayout.setVisibility(View.VISIBLE);
                weekDataLayout.setVisibility(View.GONE);
                if (rankList.size() == 0) {//显示无数据
                    setNoDataVisible(this, false);
                } else if (rankList.size() == 1) {//显示一个应用数据
                    showItemViews(this, itemOne);
                    hideViews(itemTwo, itemThree);
                    bindRankItem(iconOne, nameOne, flowSizeOne, firewallSwitchOne, firewallStateOne, rankList.get(0), iconCallbackOne);
                    setRankNumbers(new TextView[]{numberOne});
                } else if (rankList.size() == 2) {//显示两个应用数据
                    showItemViews(this, itemOne, itemTwo);
                    hideViews(itemThree);
                    bindRankItem(iconOne, nameOne, flowSizeOne, firewallSwitchOne, firewallStateOne, rankList.get(0), iconCallbackOne);
                    bindRankItem(iconTwo, nameTwo, flowSizeTwo, firewallSwitchTwo, firewallStateTwo, rankList.get(1), iconCallbackTwo);
                    setRankNumbers(new TextView[]{numberOne, numberTwo});
                } else {//显示三个应用数据
                    showItemViews(this, itemOne, itemTwo, itemThree);
                    bindRankItem(iconOne, nameOne, flowSizeOne, firewallSwitchOne, firewallStateOne, rankList.get(0), iconCallbackOne);
                    bindRankItem(iconTwo, nameTwo, flowSizeTwo, firewallSwitchTwo, firewallStateTwo, rankList.get(1), iconCallbackTwo);
                    bindRankItem(iconThree, nameThree, flowSizeThree, firewallSwitchThree, firewallStateThree, rankList.get(2), iconCallbackThree);
                    setRankNumbers(new TextView[]{numberOne, numberTwo, numberThree});
                }
            }

            // Weekly cards feed the histogram and the week total. The day total fields are filled
            // only for an empty list, the case where setNoDataVisible left the day layout visible.
            if (day.isWeekdata()) {
                histogramView.setTrafficData(day.getWeekDataList(), day.getWeekDate());
                weekTotalFlowText.setText(FileSizeFormatter.formatFileSize(activity, day.getTotalMoblie(), false));
                weekUnitText.setText(FileSizeFormatter.getFileSizeUnit(activity, day.getTotalMoblie()));
                if (rankList.size() == 0) {
                    totalFlowText.setText(FileSizeFormatter.formatFileSize(activity, day.getTotalMoblie(), false));
                    unitText.setText(FileSizeFormatter.getFileSizeUnit(activity, day.getTotalMoblie()));
                }

            } else {
                // The colour is set on each bind because the recycled TextView keeps whatever
                // colour its last report gave it.
                applyUsageColor(totalFlowText, day.getTotalMoblie());
                dateText.setText(day.getDate());
                totalFlowText.setText(FileSizeFormatter.formatFileSize(activity, day.getTotalMoblie(), false));
                unitText.setText(FileSizeFormatter.getFileSizeUnit(activity, day.getTotalMoblie()));
            }
            dateText.setText(day.getDate());
            // The listener is replaced on each bind. It hands the holder's current rankList and
            // the shared firewallList to the detail screen.
            rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FamilyNavigator.toDataUsageReportDetail(activity, rankList, firewallList, day.getDate(), 0);
                    FlurryAgent.logEvent("流量报表--进入日报详情页");
                }
            });
            // Comes after setOnClickListener, which makes a view clickable. Days with no mobile
            // traffic are made unclickable again so they do not open the detail screen.
            if (day.getTotalMoblie() > 0) {
                rootView.setClickable(true);
            } else {
                rootView.setClickable(false);
            }
        }

        /**
         * Applies a delivered icon only if this slot still holds an entry with the same package
         * name. A load started for an earlier report on this recycled holder is dropped.
         */
        class IconLoadCallback implements AppIconLoader.IconLoadListener {

            final int position;
            final ImageView iconView;

            IconLoadCallback(int position, ImageView iconView) {
                this.position = position;
                this.iconView = iconView;
            }

            /**
             * The update goes through mainHandler, so the ImageView is changed on the handler's
             * thread whichever thread the loader calls back on.
             */
            @Override
            public void onIconLoaded(String pname, final Bitmap iconBmp) {
                if (rankList != null && rankList.size() > position && pname != null && pname.equals(rankList.get(position).getPname())) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            iconView.setImageBitmap(iconBmp);
                        }
                    });
                }
            }
        }
    }

    /**
     * A package in firewallList counts as restricted, with the switch on. A tap flips its
     * membership in the list object passed to the constructor, which is shared by reference with
     * the caller. It then shows a toast, updates the switch and posts EventFirewallUpdataData.
     * Finally it rebinds every row so other cards with the same package show the new state.
     * Nothing is bound when the VPN is disabled.
     */
    private void bindFirewallSwitch(final TrafficRankInfo info, final ImageView firewallSwitchIv,
                                    final TextView firewallStateTv) {
        if (activity.isEnableNMVPN()) {
            final String pname = info.getPname();
            if (firewallList.contains(pname)) {
                firewallStateTv.setText(activity.getString(R.string.firewall_restricted));
                firewallSwitchIv.setBackgroundResource(R.drawable.switch_on);
            } else {
                firewallStateTv.setText(activity.getString(R.string.firewall_unrestricted));
                firewallSwitchIv.setBackgroundResource(R.drawable.switch_off);
            }


            firewallSwitchIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Stays 1 when the package is added, meaning restricted. It becomes 2 only
                    // when the package is taken off the list.
                    int newState = 1;
                    if (firewallList.contains(pname)) {
                        firewallList.remove(pname);
                        ToastUtils.showToast(activity, activity.getString(R.string.firewall_item_allow, info.label));
                        firewallStateTv.setText(activity.getString(R.string.firewall_unrestricted));
                        firewallSwitchIv.setBackgroundResource(R.drawable.switch_off);
                        newState = 2;
                    } else {
                        firewallList.add(pname);
                        ToastUtils.showToast(activity, activity.getString(R.string.firewall_item_ban, info.label));
                        firewallStateTv.setText(activity.getString(R.string.firewall_restricted));
                        firewallSwitchIv.setBackgroundResource(R.drawable.switch_on);
                    }
                    StickyEvent.postRemote(new EventFirewallUpdataData(2, pname, newState, false), false);
                    notifyDataSetChanged();
                }
            });

        }
    }

    /**
     * Clears headerShown after notifying so the next getCount decides again whether the extra row
     * is counted. If no header type applies any more, positions stop being shifted.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        headerShown = false;
    }

    // ads
    public void initAd() {
        // Configures the native ad manager with the DAILY_REPORT ad id key, video off, debug mode
        // on and per-network card layouts. Every load callback calls addAdView, which lets
        // getHeaderType return 3. onAdmobOtherOpened does nothing.
        adManager = new NativeAdManager();
        adManager.context = activity;
        adManager.videoEnabled = false;
        AdConfigurator.setAdId(adManager, "DAILY_REPORT", activity);
        adManager.facebookLayoutId = R.layout.facebook_card_native_ad;

        adManager.debugMode = true;

        adManager.admobNativeLayoutId = R.layout.admob_card_native_ad;

        adManager.mopubNativeLayoutId = R.layout.mopub_card_native_ad;
        // A new container is inflated on each call, and its ll_ad_root child becomes the host view
        // the manager fills.
        adContainer = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.layout_news_toast_ad, null);
        View adRoot = adContainer.findViewById(R.id.ll_ad_root);
        adManager.hostView = adRoot;
        adManager.setCallback(new NativeAdManager.AdCallback() {
            @Override
            public void onAdmobLoaded(AdKeyInfo adKeyInfo, UnifiedNativeAd adObj) {
                addAdView();
            }

            @Override
            public void onAdmobOtherLoaded(String adUnit, UnifiedNativeAd adObj) {
                addAdView();
            }

            @Override
            public void onAdmobOtherOpened(String adUnit) {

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
     * Releases the ad manager. Does nothing if initAd never ran.
     */
    public void onDestory() {
        if (adManager != null) {
            adManager.finitAd();
        }
    }

    /**
     * The contains check stops repeated load callbacks from adding the same container twice.
     * Notifying lets getCount and getItemViewType pick up header type 3.
     */
    private void addAdView() {
        if (!adViews.contains(adContainer)) {
            adViews.add(adContainer);
        }
        notifyDataSetChanged();
    }

    /**
     * Refreshes only when neither prompt would take the extra row: the VPN is enabled or
     * unsupported, and the SIM is normal with a plan total set. adManager is used here without a
     * null check, so initAd must have run.
     */
    public void refreshAD() {
        if (activity != null && (activity.isEnableNMVPN() || !activity.isSupportNMVPN())) {
            if(activity.isSimNormal() && totalDataFlow != -1) {
                adManager.refreshAd();
            }
        }

    }

    /**
     * Passes isVip to the ad manager, hides the ad host view for VIPs and shows it otherwise.
     * Nothing happens before initAd.
     */
    public void setAdStatus(boolean isVip, boolean autoExpress, boolean sharedShown) {
        if (adManager != null) {
            adManager.setIsVip(isVip);
        } else {
            return;
        }
        if (isVip) {
            adManager.hostView.setVisibility(View.GONE);
        } else {
            adManager.hostView.setVisibility(View.VISIBLE);
        }
    }
}
