/*
 * Shows the mobile data plan screen: a ring with the remaining plan, today and month usage, a
 * daily budget, days until renewal, and a banner that asks for usage access and phone-state
 * permission. Usage figures are read on a worker thread at most once per five minutes and posted
 * through EventBus. They are turned into a DataPlanBean by DataPlanCalculator and passed to the
 * handler, which draws them through showDataPlan and its update helpers. simNormal is read once
 * when the view is built and gates most paths; without a normal SIM the screen shows the SIM
 * exception layout. Permissions are requested in a chain, phone state first and then usage access,
 * and onResume reads the outcome.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.Manifest;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.activity.MainActivity;
import com.fentedex.netmaster.beans.DataPlanBean;
import com.fentedex.netmaster.domain.TrafficRankInfo;
import com.fentedex.netmaster.eventbus.message.EventForcedUpdateTraffic;
import com.fentedex.netmaster.eventbus.message.EventOnHomeClick;
import com.fentedex.netmaster.eventbus.message.EventRefreshTodayWeekMonthData;
import com.fentedex.netmaster.eventbus.message.EventRefreshToolbarWarningState;
import com.fentedex.netmaster.eventbus.message.EventTodayWeekMonthFolw;
import com.fentedex.netmaster.eventbus.message.EventUpdateDataPlanActivity;
import com.fentedex.netmaster.service.PowerAccessibilityService;
import com.fentedex.netmaster.view.FontIconView;
import com.fentedex.netmaster.view.RedTipTextView;
import com.fentedex.netmaster.view.SmartProgressBar;

import java.util.ArrayList;

/**
 * Serves as the PermissionToast callback through dismiss(), and as the click listener for the
 * seven views bound in bindClickListeners.
 */
public class DataPlanFragment extends Fragment implements PermissionToast.PermissionToastCallback, View.OnClickListener {

    /**
     * Message codes for handler. Only MSG_UPDATE_PLAN carries data, a DataPlanBean in obj;
     * MSG_UPDATE_FLOW leads to showSimException and MSG_ACCESS_FAILED ends the usage access flow.
     */
    private static final int MSG_ACCESS_FAILED = 2;
    private static final int MSG_UPDATE_FLOW = 1;
    private static final int MSG_UPDATE_PLAN = 0;

    private View dayMonthLayout;
    private View editPlanLayout;
    private View overusedView;
    private RedTipTextView todayRedPoint;
    private TextView todayOverusedText;

    private View usageAccessLayout;
    private TextView usageAccessTitle;
    private TextView usageAccessDes;
    private TextView usageAccessAction;
    private View noPlanLayout, planSetLayout;
    private View noPlanView;
    private RelativeLayout progressLayout;
    /**
     * progressSize is the side of the square progress area in pixels, from computeSizes;
     * progressInnerSize is 40dp smaller and is used while the usage access banner is visible.
     */
    private int progressSize, progressInnerSize;
    private FontIconView overusedEditIcon;
    private PermissionToast permissionToast;
    /**
     * accessGranted is written in finishUsageAccessFlow and read by dismiss() to pick its toast.
     * autoAuthorizing marks an attempt that went through the accessibility service, so result
     * logging uses the automatic event names.
     */
    private boolean accessGranted, autoAuthorizing;
    private TextView successIcon;
    private AuthorToastWindow loadingDialog;
    private LoadingDialog trafficLoadingDialog;
    /**
     * Layout params of forecastLayout, fetched in animateForecastLayout and changed by its
     * evaluator on every frame.
     */
    ViewGroup.LayoutParams planLayoutParams;
    /**
     * Set once in initContent; nearly every method checks it before touching plan views.
     */
    private boolean simNormal;
    private SharedPreferences prefs;

    private SettingsManager settings;
    private View rootView;
    private View adTitleView;
    private SmartProgressBar progressBar;
    private TextView usedText;
    private TextView usedUnitText;
    private TextView totalText;
    private View simExceptionView;
    private TextView setPlanText;
    private LinearLayout forecastLayout;
    private TextView dailyFlowText;
    private TextView renewsDayText;
    private TextView dayUsedText;
    private TextView dayUsedUnitText;
    private TextView monthUsedText;
    private TextView monthUsedUnitText;
    private View todayUsedLayout;
    private View monthUsedLayout;

    private View editPlanView;

    /**
     * 0 means a plan is set and the forecast row is shown; 1 means no plan and the row is hidden.
     * updateForecastState and updateSetPlanState switch it, and the animator evaluator reads it to
     * choose growing or shrinking.
     */
    private int forecastState = 1;

    /**
     * Target height of the forecast row in pixels. It stays 0 until updateForecastState sets 60dp,
     * and while it is 0 animateForecastLayout uses the measured height instead.
     */
    private int forecastHeight = 0;
    private boolean flowLoaded = true;
    private ArrayList<TrafficRankInfo> rankInfos = new ArrayList();
    private ArrayList<TrafficRankInfo> rankInfoCache = new ArrayList();
    /**
     * Mirrors whether the red dot on the today item is visible; a click on that item clears the
     * dot and its stored flag only while this is true.
     */
    boolean redTipShown = false;
    /**
     * refreshPending is set by EventRefreshTodayWeekMonthData and by onReadPhoneGranted, and is
     * consumed by the next onResume. initialLoad makes the first onResume fetch as well.
     */
    private boolean refreshPending = false;
    private boolean initialLoad = true;
    /**
     * Becomes true once onUsageAccessResult shows the failure banner; from then on
     * startUsageAccessGrant takes the manual path.
     */
    private boolean accessFailedShown = false;

    /**
     * Created without a Looper argument, so it runs on the thread that constructs the fragment.
     * Work that starts in EventBus onEvent callbacks on other threads reaches the views through
     * it.
     */
    private Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {

                case MSG_UPDATE_PLAN:
                    DataPlanBean datePlanBean = (DataPlanBean) msg.obj;
                    DataPlanFragment.this.showDataPlan(datePlanBean);
                    break;
                case MSG_UPDATE_FLOW:
                    DataPlanFragment.this.showSimException();
                    break;
                case MSG_ACCESS_FAILED:
                    DataPlanFragment.this.finishUsageAccessFlow();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Set when a grant attempt starts, so the next onUsageAccessResult logs success or failure
     * once and then clears it.
     */
    protected boolean accessResultPending = false;
    /**
     * Registered with PowerAccessibilityService during an automatic grant. Any broadcast ends the
     * flow the same way as the MSG_ACCESS_FAILED timeout.
     */
    private BroadcastReceiver accessibilityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context paramContext, Intent paramIntent) {
            DataPlanFragment.this.finishUsageAccessFlow();
        }
    };

    /**
     * Closes the traffic loading dialog. It is posted when flow data or a plan update arrives, and
     * also 10 seconds after the dialog is shown as an upper bound.
     */
    private Runnable dismissRunnable = new Runnable() {
        public void run() {
            if (DataPlanFragment.this.trafficLoadingDialog != null)
                DataPlanFragment.this.trafficLoadingDialog.dismiss();
        }
    };

    @Override
    public void onCreate(Bundle paramBundle) {
        super.onCreate(paramBundle);
        prefs = getActivity().getSharedPreferences("com.powerwifi_pref", 8);
        settings = SettingsManager.getSettingInstance(getActivity());
        // Must run after both prefs and settings are assigned, because it reads both.
        migrateLegacyPrefs();
    }

    /**
     * Copies plan values from the old preferences file into SettingsManager, but only when
     * settings has no total (-1) and the file has one. Example: file total 5000 and settings -1
     * copies all three keys; later calls then see 5000 in settings and skip. use_data_flow is
     * copied even when it is -1, and last_total_data_flow defaults to 0.
     */
    private void migrateLegacyPrefs() {
        long flow = prefs.getLong("total_data_flow", -1);
        long fromsettings = settings != null ? settings.getLong("total_data_flow", -1) : -1;
        if (fromsettings == -1 && flow != -1) {

            long usedDataFlow = prefs.getLong("use_data_flow", -1);
            long lastTotalDataFlow = prefs.getLong("last_total_data_flow", 0);

            if (settings != null) {
                settings.setLong("total_data_flow", flow);
                settings.setLong("use_data_flow", usedDataFlow);
                settings.setLong("last_total_data_flow", lastTotalDataFlow);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater paramLayoutInflater, ViewGroup paramViewGroup, Bundle bundle) {

        // rootView outlives onDestroyView, so a recreated view reuses the same tree and skips
        // inflating, init and listener binding; the fields found by initViews stay valid.
        if (rootView == null) {

            // Inflated with a null parent, so no layout params come from the container; the
            // fragment manager attaches the returned view.
            rootView = paramLayoutInflater.inflate(R.layout.fragment_data_plan, null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                rootView.setPadding(0, DensityUtil.dp2Px(26), 0, 0);
            }

            // Order matters: initContent and bindClickListeners use the fields that initViews
            // fills and would fail on nulls without it.
            initViews();

            initContent();

            bindClickListeners();
        }

        // Guarded because onDestroyView unregisters while rootView survives, so this can run again
        // for the same fragment, and EventBus rejects registering a subscriber twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        return rootView;
    }

    /**
     * Only fills fields; does nothing when rootView is null. noPlanView is cast to RelativeLayout
     * but stored as a View.
     */
    private void initViews() {
        if (rootView != null) {
            adTitleView = rootView.findViewById(R.id.data_plan_ad_title);
            progressBar = (SmartProgressBar) rootView.findViewById(R.id.data_plan_pb);
            usedText = (TextView) rootView.findViewById(R.id.tv_data_plan_used);
            usedUnitText = (TextView) rootView.findViewById(R.id.tv_data_plan_used_unit);
            totalText = (TextView) rootView.findViewById(R.id.tv_total_data_plan);
            setPlanText = (TextView) rootView.findViewById(R.id.tv_set_data_plan);
            editPlanView = rootView.findViewById(R.id.edit_data_plan);
            forecastLayout = (LinearLayout) rootView.findViewById(R.id.ll_paln_forecast);
            simExceptionView = rootView.findViewById(R.id.tv_sim_exception);
            dailyFlowText = (TextView) rootView.findViewById(R.id.tv_day_flow_daily);
            renewsDayText = (TextView) rootView.findViewById(R.id.tv_renews_day);
            dayMonthLayout = rootView.findViewById(R.id.ll_day_month);
            todayUsedLayout = rootView.findViewById(R.id.ll_toady_used);
            monthUsedLayout = rootView.findViewById(R.id.ll_month_used);
            dayUsedText = (TextView) rootView.findViewById(R.id.tv_day_used_flow);
            dayUsedUnitText = (TextView) rootView.findViewById(R.id.tv_day_used_flow_unit);
            monthUsedText = (TextView) rootView.findViewById(R.id.tv_month_used_flow);
            monthUsedUnitText = (TextView) rootView.findViewById(R.id.tv_month_used_flow_unit);
            editPlanLayout = rootView.findViewById(R.id.rl_edit_data_plan);
            overusedView = rootView.findViewById(R.id.tv_data_plan_overused);

            todayRedPoint = (RedTipTextView) rootView.findViewById(R.id.tv_today_flow_red_point);
            todayOverusedText = (TextView) rootView.findViewById(R.id.tv_today_overused);
            progressLayout = (RelativeLayout) rootView.findViewById(R.id.layout_progress);
            overusedEditIcon = (FontIconView) rootView.findViewById(R.id.edit_data_plan_overused);
            usageAccessLayout = rootView.findViewById(R.id.layout_usage_access);
            usageAccessTitle = (TextView) rootView.findViewById(R.id.usage_access_title);
            usageAccessDes = (TextView) rootView.findViewById(R.id.usage_access_des);
            usageAccessAction = (TextView) rootView.findViewById(R.id.usage_access_action);
            successIcon = (TextView) rootView.findViewById(R.id.usage_access_success_icon);
            noPlanLayout = rootView.findViewById(R.id.layout_data_plan_no_set);
            planSetLayout = rootView.findViewById(R.id.layout_data_plan_set);
            noPlanView = (RelativeLayout) rootView.findViewById(R.id.rl_data_plan_no_set_view);
        }
    }

    private void initContent() {

        // Not read again while this root view exists, so a later change in SIM state is not picked
        // up by this view tree.
        simNormal = NetworkUtils.isSimNormal(getActivity());

        // With an abnormal SIM nothing is sized or filled here; onStart shows the exception layout
        // instead.
        if (simNormal) {
            // Must precede setProgressLayoutSize and updateUsageAccessView, which both use
            // progressSize and progressInnerSize.
            computeSizes();
            setProgressLayoutSize(progressSize);
            updateForecastState();
            updateUsageAccessView();

            overusedView.setVisibility(View.GONE);
            // Placeholder text at 14sp with the unit views hidden until the first data arrives;
            // updateTodayMonthFlow later shows the units and switches to 18sp.
            dayUsedText.setText(getString(R.string.data_plan_check_in));
            dayUsedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            monthUsedText.setText(getString(R.string.data_plan_check_in));
            monthUsedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            dayUsedUnitText.setVisibility(View.GONE);
            monthUsedUnitText.setVisibility(View.GONE);
            RefreshTimeUtil.initRefreshTime(prefs);
        }
    }

    private void bindClickListeners() {

        setPlanText.setOnClickListener(this);
        todayUsedLayout.setOnClickListener(this);
        monthUsedLayout.setOnClickListener(this);
        editPlanLayout.setOnClickListener(this);
        usedText.setOnClickListener(this);
        totalText.setOnClickListener(this);
        usageAccessLayout.setOnClickListener(this);

    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start without a normal SIM, so the event is logged each time.
        if (!simNormal) {
            showSimException();
            FlurryAgent.logEvent("流量套餐-SIM卡异常");
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (getActivity() != null) {
            // Rechecked on each resume so the banner reflects a return from a permission or
            // settings screen; hasRequiredPermissions needs both usage access and phone state.
            onUsageAccessResult(hasRequiredPermissions());
            // Both flags are cleared before the request, so one pending refresh leads to one
            // fetch. The five-minute throttle in getTodayMonthMobileFlow still applies to it.
            if (refreshPending || initialLoad) {
                refreshPending = false;
                initialLoad = false;

                this.requestFlowData();
            }
        }

        // Closes the authorization window opened by ToastEvent type 5 whenever the fragment
        // resumes.
        if (loadingDialog != null)
            loadingDialog.dismiss();

    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        if (getActivity() != null) {
            // Switches off the automatic grant and drops the receiver, so no later broadcast
            // reaches finishUsageAccessFlow on this fragment.
            PowerAccessibilityService.setCando(getActivity(), false);
            PowerAccessibilityService.removeCallback(getActivity(), accessibilityReceiver);
        }
    }

    @Override
    public void onDestroyView() {

        // Paired with the registration in onCreateView, so events only reach the fragment while it
        // has a view.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }

        synchronized (rankInfos) {
            if (rankInfos != null)
                rankInfos.clear();
        }
        super.onDestroyView();

    }

    @Override
    public void onClick(View view) {
        // Plan settings open from the edit layout, the total text, and the set-plan text with a
        // normal SIM. Data usage opens from the month item, the used text, and the set-plan text
        // without a SIM. The today item opens the daily report, and the banner starts the
        // permission chain.
        switch (view.getId()) {

            case R.id.layout_usage_access:
                requestReadPhoneState();
                break;

            case R.id.rl_edit_data_plan:
                // Opens settings only with a normal SIM, while the total text case opens it
                // without that check.
                if (simNormal) {
                    FamilyNavigator.toDataPlanSetting(getActivity(), 0);
                    FlurryAgent.logEvent("流量套餐-修改套餐");
                }
                break;

            case R.id.ll_month_used:
                FamilyNavigator.toDataUsage(getActivity());
                FlurryAgent.logEvent("流量套餐-流量排行榜");
                break;

            case R.id.ll_toady_used:
                FamilyNavigator.toDataUsageReport(getActivity());
                // Saving false under data_plan_read_point_show makes shouldShowRedPoint keep the
                // dot hidden for the rest of the same day.
                if (settings != null && redTipShown) {
                    redTipShown = false;
                    todayRedPoint.setShowRedTip(false);
                    settings.setBoolean("data_plan_read_point_show", false);
                }

                FlurryAgent.logEvent("流量套餐-日报");
                break;

            case R.id.tv_data_plan_used:
                FamilyNavigator.toDataUsage(getActivity());
                FlurryAgent.logEvent("流量套餐-已使用套餐进入流量排行榜");
                break;

            case R.id.tv_total_data_plan:

                FamilyNavigator.toDataPlanSetting(getActivity(), 0);
                FlurryAgent.logEvent("流量套餐-总套餐进入设置套餐");
                break;

            case R.id.tv_set_data_plan:
                if (simNormal) {
                    FamilyNavigator.toDataPlanSetting(getActivity(), 0);
                    FlurryAgent.logEvent("流量套餐-设置套餐");
                } else {
                    FamilyNavigator.toDataUsage(getActivity());
                    FlurryAgent.logEvent("流量套餐-SIM卡异常进入流量排行旁");
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 0 refreshes the plan. Code 4436 is the one startUsageAccessGrant passes to
        // getAuthority; when both permissions are now held, it forces a traffic update and shows
        // the loading dialog.
        switch (requestCode) {

            case 0:
                refreshData();
                break;
            case 4436:
                if (hasRequiredPermissions()) {
                    StickyEvent.postRemoteAndLoal(new EventForcedUpdateTraffic(), false);
                    showTrafficLoading();
                }
                break;
            default:
                break;
        }

    }


    private void refreshData() {

        // Runs before requestFlowData, so the throttle check in getTodayMonthMobileFlow reads the
        // time initRefreshTime leaves.
        RefreshTimeUtil.initRefreshTime(prefs);

        requestFlowData();

    }

    private void updateForecastState() {

        // Reset to 60dp on each call, so animateForecastLayout does not fall back to the measured
        // height after this runs.
        forecastHeight = DensityUtil.dp2Px(60);
        long totalPlan = settings.getLong("total_data_flow", -1);
        // Only -1 means no plan. Any other stored total, 0 included, gives state 0; for example 0
        // shows the forecast row with a formatted zero total.
        forecastState = totalPlan == -1 ? 1 : 0;
        switch (forecastState) {
            case 0:
                if (getActivity() != null)
                    if (!getActivity().isFinishing()) {
                        forecastLayout.setVisibility(View.VISIBLE);
                        totalText.setText(getActivity().getResources().getString(R.string.data_plan_total, FileSizeFormatter.formatFileSizeDataPlan(getActivity(), totalPlan)));
                    }
                break;
            case 1:
                showNoPlanView();
                break;
            default:
                break;
        }

    }

    /**
     * Relabels the set-plan text; in this state a click on it opens data usage. It also hides the
     * day/month row, the overused mark and the banner, and shows the no-plan layout. It returns
     * early when the activity is gone or finishing.
     */
    private void showSimException() {
        if (getActivity() == null)
            return;

        if (getActivity().isFinishing())
            return;

        setPlanText.setText(getResources().getString(R.string.data_plan_check_wifi_data));
        simExceptionView.setVisibility(View.VISIBLE);
        dayMonthLayout.setVisibility(View.GONE);
        overusedView.setVisibility(View.GONE);
        usageAccessLayout.setVisibility(View.GONE);
        showNoPlanView();
    }

    private void showNoPlanView() {
        forecastLayout.setVisibility(View.GONE);
        noPlanLayout.setVisibility(View.VISIBLE);
        planSetLayout.setVisibility(View.GONE);
    }

    private void showPlanView() {
        noPlanLayout.setVisibility(View.GONE);
        planSetLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Starts a new thread on each call. Without a normal SIM it shows the exception layout instead
     * of fetching.
     */
    private void requestFlowData() {
        if (getActivity() == null)
            return;

        if (getActivity().isFinishing())
            return;

        if (simNormal) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    getTodayMonthMobileFlow();
                }
            }).start();
        } else
            showSimException();
    }


    /**
     * Runs on the worker thread started by requestFlowData. Example of the throttle: last refresh
     * at 1,000,000 ms and now 1,200,000 gives 200,000, not over 300,000, so nothing happens; at
     * 1,300,001 it fetches. The time is stored before the fetch, so calls within the next five
     * minutes skip.
     */
    protected void getTodayMonthMobileFlow() {

        if (getActivity() == null)
            return;

        if (getActivity().isFinishing())
            return;
        if (prefs == null)
            return;

        long currentTime = System.currentTimeMillis();

        // refresh at most every five minutes
        if (currentTime - RefreshTimeUtil.getLastRefreshTime(prefs) > 300000L) {
            RefreshTimeUtil.setCurrentRefreshTime(prefs);
            // Pair.first is cast to Long[] and its three elements, followed by the Integer in
            // second, are passed in that order to the event constructor.
            Pair logValueGroup = TrafficDataManager.getInstance(getActivity()).getTodayWeekMonthMobileFlowValue(getActivity());

            // Posted from the worker thread; EventBus delivers plain onEvent methods on the
            // posting thread, so the handler below also runs there.
            EventBus.getDefault().post(new EventTodayWeekMonthFolw(((Long[]) logValueGroup.first)[0],
                    ((Long[]) logValueGroup.first)[1], ((Long[]) logValueGroup.first)[2], (Integer) logValueGroup.second));
        }
    }

    /**
     * Runs on the poster's thread, so view work goes through postDataPlan and handler. The bean is
     * built from flowType, todayFlow and monthFlow. Without a normal SIM or a live activity, the
     * exception layout is requested instead. Dismissal of the loading dialog is posted in both
     * cases.
     */
    public void onEvent(EventTodayWeekMonthFolw event) {

        if (simNormal && getActivity() != null && !getActivity().isFinishing()) {
            DataPlanBean dataPlanBean = DataPlanCalculator.updateDataPlanData(getActivity(), event.flowType, event.todayFlow, event.monthFlow);
            postDataPlan(dataPlanBean);
        } else {
            if (handler != null)
                handler.sendEmptyMessage(MSG_UPDATE_FLOW);
        }

        if (handler != null) {
            handler.post(dismissRunnable);
        }
    }

    /**
     * Only marks the data as stale; the fetch happens at the next onResume.
     */
    public void onEvent(EventRefreshTodayWeekMonthData event) {
        refreshPending = true;
    }

    /**
     * Passes the event's bean to postDataPlan unchanged and closes the loading dialog in the same
     * way as the flow event.
     */
    public void onEvent(EventUpdateDataPlanActivity event) {
        postDataPlan(event.getDataPlan());
        if (handler != null) {
            handler.post(dismissRunnable);
        }

    }

    /**
     * Delivered on the main thread. The window is created on first use and reused; only toast type
     * 5 is handled.
     */
    public void onEventMainThread(ToastEvent event) {
        if (event.getToastType() == 5) {
            if (loadingDialog == null) {
                loadingDialog = new AuthorToastWindow(this.getActivity());
                loadingDialog.setNMtitle(R.string.app_name);
            }
            loadingDialog.show();
        }
    }


    public void onEventMainThread(EventOnHomeClick event) {


        if (loadingDialog != null)
            loadingDialog.dismiss();
    }


    /**
     * A successfully saved plan redraws at once instead of waiting for the next resume.
     */
    public void onEventMainThread(DataPlanResult dataPlanResult) {

        if (dataPlanResult.isSetDataPlanSuccess()) {
            refreshData();
        }
    }


    /**
     * Does nothing without a live activity or a normal SIM. The message makes showDataPlan run on
     * the handler's thread, and DataPlanHolder carries the same bean to other EventBus
     * subscribers.
     */
    private void postDataPlan(DataPlanBean obj) {

        if (getActivity() == null)
            return;
        if (getActivity().isFinishing())
            return;

        if (simNormal) {
            Message msg = handler.obtainMessage();
            msg.obj = obj;
            msg.what = MSG_UPDATE_PLAN;
            msg.sendToTarget();
            EventBus.getDefault().post(new DataPlanHolder(obj));
        }
    }

    /**
     * Returns isSetDataPlan, or false for a null bean or a gone activity. The ring's maximum is
     * the total and its progress is the amount used, while the large text shows the remaining
     * amount. The three helpers run whether or not a plan is set.
     */
    private boolean showDataPlan(DataPlanBean bean) {

        boolean setDataPlan = false;

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (bean != null) {
                setDataPlan = bean.isSetDataPlan();
                long totalflow = bean.getTotalDataPlan();
                long usedflow = bean.getUsedDataPlan();
                long freeflow = bean.getRemainDataPlan();
                long daysflow = bean.getDayFlow();
                long monthflow = bean.getMonthFlow();
                long dailyflow = bean.getDaily();
                int dayrenews = bean.getRemainingDay();

                if (setDataPlan) {
                    progressBar.setMaxProgress(totalflow);
                    progressBar.setCurrentProgress(usedflow);
                    String[] sizeParts = FileSizeFormatter.formatFileSizeDataPlanValueSuffix(getActivity(), freeflow);

                    // When the formatter returns null, the text falls back to zero formatted with
                    // %.0f and the short byte unit.
                    if (sizeParts == null) {
                        sizeParts = new String[]{AppRunningUtils.formatNumber(getActivity(), "%.0f", 0.0f),
                                getString(R.string.byteShort)};
                    }
                    usedText.setText(sizeParts[0]);
                    usedUnitText.setText(sizeParts[1]);

                    showPlanView();
                } else {
                    showNoPlanView();
                }

                updateSetPlanState(setDataPlan, totalflow, usedflow);
                updateRenewsAndRedPoint(daysflow, dailyflow, dayrenews, setDataPlan);
                updateTodayMonthFlow(daysflow, monthflow);
            }
        }

        return setDataPlan;
    }

    /**
     * Negative values are clamped to 0. The overused state needs a positive total with used at or
     * above it. Example: total 1024 and used 1024 shows the overused mark and hides the edit view;
     * used 1000 does not; a total of 0 never counts as overused.
     */
    private void updateSetPlanState(boolean setDataPlan, long totalDataPlan, long usedDataPlan) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (setDataPlan) {
                if (totalDataPlan < 0) {
                    totalDataPlan = 0;
                }

                if (usedDataPlan < 0) {
                    usedDataPlan = 0;
                }

                if ((totalDataPlan <= 0) || (usedDataPlan < totalDataPlan)) {
                    overusedView.setVisibility(View.GONE);
                    overusedEditIcon.setVisibility(View.GONE);
                    editPlanView.setVisibility(View.VISIBLE);
                } else {
                    overusedView.setVisibility(View.VISIBLE);
                    overusedEditIcon.setVisibility(View.VISIBLE);
                    editPlanView.setVisibility(View.GONE);
                }

                totalText.setText(getActivity().getResources().getString(R.string.data_plan_total,
                        FileSizeFormatter.formatFileSizeDataPlan(getActivity(), totalDataPlan)));
                setPlanText.setVisibility(View.INVISIBLE);
                totalText.setVisibility(View.VISIBLE);

                // Animates only when the state changes. forecastState is set before
                // animateForecastLayout because the evaluator reads it on each frame.
                if (forecastState != 0) {
                    forecastLayout.setVisibility(View.VISIBLE);
                    forecastState = 0;

                    animateForecastLayout();
                }

                editPlanLayout.setClickable(true);

                // The toolbar warning refresh is posted only when a plan is set.
                postToolbarWarningRefresh();
            } else {
                setPlanText.setVisibility(View.VISIBLE);
                if (forecastState != 1) {
                    // INVISIBLE keeps the row's space while the animation shrinks its height to
                    // zero.
                    forecastLayout.setVisibility(View.INVISIBLE);
                    forecastState = 1;

                    animateForecastLayout();
                }
            }
        }
    }

    /**
     * The daily budget is clamped at zero. With a plan set and today above budget, for example a
     * 100 MB budget and 120 MB used today, the over-budget text shows. The red dot also needs
     * shouldShowRedPoint, and each time the dot shows, the time is stored.
     */
    private void updateRenewsAndRedPoint(long dayFlow, long dailyFlow, int dayRenews, boolean setDataPlan) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (dailyFlow < 0) {
                dailyFlow = 0;
            }

            dailyFlowText.setText(FileSizeFormatter.formatFileSize(getActivity(), dailyFlow));
            renewsDayText.setText(getActivity().getResources().getString(R.string.data_plan_renews_day, AppRunningUtils.formatNumber(getActivity(), dayRenews)));

            if (dayFlow > dailyFlow && setDataPlan) {


                if (shouldShowRedPoint()) {
                    redTipShown = true;
                    todayRedPoint.setShowRedTip(true);
                    settings.setLong("data_plan_read_point_show_time", System.currentTimeMillis());
                }
                todayOverusedText.setVisibility(View.VISIBLE);
            } else {
                redTipShown = false;
                todayRedPoint.setShowRedTip(false);
                todayOverusedText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Replaces the placeholders from initContent: the number without its unit, the unit in its own
     * view, and an 18sp size.
     */
    private void updateTodayMonthFlow(long dayFlow, long monthFlow) {
        if (getActivity() != null && !getActivity().isFinishing()) {
            dayUsedUnitText.setVisibility(View.VISIBLE);
            monthUsedUnitText.setVisibility(View.VISIBLE);

            dayUsedText.setText(FileSizeFormatter.formatFileSize(getActivity(), dayFlow, false));
            dayUsedUnitText.setText(FileSizeFormatter.getFileSizeUnit(getActivity(), dayFlow));

            monthUsedText.setText(FileSizeFormatter.formatFileSize(getActivity(), monthFlow, false));
            monthUsedUnitText.setText(FileSizeFormatter.getFileSizeUnit(getActivity(), monthFlow));

            dayUsedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            monthUsedText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        }
    }

    /**
     * The stored time defaults to now, so with nothing stored it counts as today and the stored
     * flag is used (default true). On a new day the flag is reset to true and saved. Example: the
     * dot was cleared earlier today, so the flag is false and it stays hidden until a later day.
     */
    private boolean shouldShowRedPoint() {
        if (settings == null) {
            return false;
        }

        long currentTime = System.currentTimeMillis();
        long lastShowTime = settings.getLong("data_plan_read_point_show_time", currentTime);
        boolean defaultShow = settings.getBoolean("data_plan_read_point_show", true);
        boolean isNeedShowRedTip;
        boolean isSameToday = DateUtils.isSameToady(lastShowTime);

        if (isSameToday) {
            isNeedShowRedTip = defaultShow;
        } else {
            isNeedShowRedTip = true;
            settings.setBoolean("data_plan_read_point_show", isNeedShowRedTip);
        }

        return isNeedShowRedTip;
    }

    /**
     * Uses a single dummy object value, so the evaluator acts as a per-frame callback that resizes
     * the row for 500 ms and returns null. Example with forecastHeight 180 at fraction 0.25:
     * height 45 in state 0 (growing), 135 in state 1 (shrinking).
     */
    private void animateForecastLayout() {

        planLayoutParams = forecastLayout.getLayoutParams();
        // A zero height falls back to the row's current measured height.
        forecastHeight = forecastHeight == 0 ? forecastLayout.getHeight() : forecastHeight;

        ValueAnimator animator = new ValueAnimator();
        animator.setDuration(500);
        animator.setObjectValues(new Object());
        animator.setEvaluator(new TypeEvaluator() {

            @Override
            public Object evaluate(float fraction, Object arg1, Object arg2) {

                switch (forecastState) {
                    case 0:
                        planLayoutParams.height = (int) (forecastHeight * fraction);
                        break;
                    case 1:
                        planLayoutParams.height = (int) (forecastHeight * (1 - fraction));
                        break;
                    default:
                        break;

                }
                forecastLayout.setLayoutParams(planLayoutParams);
                return null;
            }
        });
        animator.start();
    }

    /**
     * Without a live activity the sizes fall back to 240dp and 40dp less. Otherwise the side is
     * 720/1920 of the full screen height in integer math: 1920 px gives 720 and 1280 gives 921600
     * / 1920 = 480.
     */
    private void computeSizes() {

        if (getActivity() == null || getActivity().isFinishing()) {
            progressSize = DensityUtil.dp2Px(240);
            progressInnerSize = progressSize - DensityUtil.dp2Px(40);
            return;
        }

        DisplayMetrics displayMetrics = new DisplayMetrics();

        // getRealMetrics, on API 17 and newer, reports the full display height including system
        // decorations; older versions use getMetrics.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            getActivity().getWindowManager().getDefaultDisplay().getRealMetrics(displayMetrics);
        } else {
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        }

        int screenHeight = displayMetrics.heightPixels;
        progressSize = 720 * screenHeight / 1920;
        progressInnerSize = progressSize - DensityUtil.dp2Px(40);
    }

    /**
     * Does nothing without a normal SIM. Both areas stay square, and the no-plan view is 10dp
     * smaller. Example: size 720 with dp2Px(10) of 30 gives 690 by 690.
     */
    private void setProgressLayoutSize(int size) {
        if (!simNormal)
            return;
        ViewGroup.LayoutParams progressLp = progressLayout.getLayoutParams();
        progressLp.height = size;
        progressLp.width = size;
        progressLayout.setLayoutParams(progressLp);

        int noPlanInset = DensityUtil.dp2Px(10);

        ViewGroup.LayoutParams progressNoSetLp = noPlanView.getLayoutParams();
        progressNoSetLp.height = size - noPlanInset;
        progressNoSetLp.width = size - noPlanInset;
        noPlanView.setLayoutParams(progressNoSetLp);
    }


    /**
     * Posts a sticky event with refreshDataPlan set, with false as the second argument as given.
     */
    private void postToolbarWarningRefresh() {
        EventRefreshToolbarWarningState event = new EventRefreshToolbarWarningState();
        event.refreshDataPlan = true;
        StickyEvent.postRemoteAndLoal(event, false);
    }

    /**
     * The banner shows only when usage access is missing and the SIM is normal, and the ring
     * shrinks to the inner size while it shows. Only usage access is checked here, while
     * onResume's check also needs phone state.
     */
    private void updateUsageAccessView() {
        if (getActivity() == null || getActivity().isFinishing()) {
            usageAccessLayout.setVisibility(View.GONE);
            setProgressLayoutSize(progressSize);
            return;
        }

        boolean hasPermission = PermissionUtils.isUsageStatsPermissionGranted(getActivity());
        if (!hasPermission && simNormal) {
            usageAccessLayout.setVisibility(View.VISIBLE);
            setProgressLayoutSize(progressInnerSize);
        } else {
            usageAccessLayout.setVisibility(View.GONE);
            setProgressLayoutSize(progressSize);
        }
    }

    /**
     * Ignored without a live activity or a normal SIM. When granted, success styling applies only
     * if the banner is already visible, so a hidden banner stays hidden. Otherwise the failure
     * banner shows, accessFailedShown is set, and an impression is logged when the data plan tab
     * is current.
     */
    private void onUsageAccessResult(boolean isGranted) {
        if (getActivity() == null || getActivity().isFinishing() || !simNormal)
            return;

        if (isGranted) {
            if (usageAccessLayout.getVisibility() == View.VISIBLE) {
                if (accessResultPending) {
                    accessResultPending = false;

                    if (autoAuthorizing)
                        FlurryAgent.logEvent("流量套餐-UsageAccess授权成功-自动");
                    else
                        FlurryAgent.logEvent("流量套餐-UsageAccess授权成功");
                }
                showAccessSuccess();
            }
        } else {
            if (accessResultPending) {
                accessResultPending = false;

                if (autoAuthorizing)
                    FlurryAgent.logEvent("流量套餐-UsageAccess授权失败-自动");
                else
                    FlurryAgent.logEvent("流量套餐-UsageAccess授权失败");
            }
            showAccessFailure();

            if (isOnDataPlanTab()) {
                FlurryAgent.logEvent("流量套餐-UsageAccess授权展示");
            }
            accessFailedShown = true;
            usageAccessAction.setText(R.string.data_plan_usage_access_action);
        }

    }


    /**
     * Ends an automatic grant: turns off the service, removes the receiver, finishes the activity
     * started with 4436, closes the permission toast, and records accessGranted for dismiss(). It
     * is reached by a receiver broadcast or by MSG_ACCESS_FAILED three seconds after the start.
     */
    private void finishUsageAccessFlow() {
        if (getActivity() != null) {
            PowerAccessibilityService.setCando(getActivity(), false);
            PowerAccessibilityService.removeCallback(getActivity(), accessibilityReceiver);
            getActivity().finishActivity(4436);
            if (permissionToast != null) {
                permissionToast.dismiss();
            }
            accessGranted = PermissionUtils.isUsageStatsPermissionGranted(getActivity()) && simNormal;
            return;
        }

        usageAccessLayout.setVisibility(View.GONE);
        setProgressLayoutSize(progressSize);
    }


    @Override
    public void dismiss() {

        if (getActivity() != null && !getActivity().isFinishing()) {
            if (accessGranted) {
                ToastUtils.showToast(getActivity(), R.string.data_plan_usage_access_success, Toast.LENGTH_LONG);
            } else {
                ToastUtils.showToast(getActivity(), R.string.data_plan_usage_access_action_auto_failed_toast, Toast.LENGTH_LONG);
            }
        }
    }

    /**
     * Hides the action text and makes the banner non-clickable, so onClick can no longer start the
     * permission chain from it.
     */
    private void showAccessSuccess() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        usageAccessTitle.setText(R.string.data_plan_usage_access_success);
        usageAccessDes.setText(R.string.data_plan_usage_access_des_success);
        usageAccessTitle.setTextColor(getResources().getColor(R.color.color_green));
        usageAccessDes.setTextColor(getResources().getColor(R.color.color_usage_access_des));
        usageAccessAction.setVisibility(View.GONE);
        usageAccessLayout.setClickable(false);
        successIcon.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the banner clickable and visible again, and shrinks the ring to the inner size to make
     * room for it.
     */
    private void showAccessFailure() {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        usageAccessLayout.setClickable(true);
        usageAccessLayout.setVisibility(View.VISIBLE);
        usageAccessAction.setVisibility(View.VISIBLE);

        usageAccessTitle.setText(R.string.data_plan_usage_access_title);
        usageAccessDes.setText(R.string.data_plan_usage_access_des);
        usageAccessTitle.setTextColor(getResources().getColor(R.color.color_usage_access_title));
        usageAccessDes.setTextColor(getResources().getColor(R.color.color_usage_access_des));
        successIcon.setVisibility(View.GONE);
        setProgressLayoutSize(progressInnerSize);

    }

    /**
     * The dialog is created once, shown only when not already showing, and dismissRunnable is
     * scheduled 10 seconds later as a fallback.
     */
    private void showTrafficLoading() {
        if (getActivity() != null && !getActivity().isFinishing()) {
            if (trafficLoadingDialog == null) {
                trafficLoadingDialog = new LoadingDialog(getActivity());
                trafficLoadingDialog.setLoadingText(R.string.update_traffic_des);
            }
        }


        if (!trafficLoadingDialog.isShowing()) {
            trafficLoadingDialog.show();
            if (handler != null) {
                handler.postDelayed(dismissRunnable, 10000);
            }
        }
    }

    /**
     * Casts the host to MainActivity and compares currentTab with 3.
     */
    private boolean isOnDataPlanTab() {

        if (getActivity() == null || getActivity().isFinishing()) {
            return false;
        }

        return ((MainActivity) getActivity()).currentTab == 3;
    }


    /**
     * Both must hold; phone state is checked against the application context.
     */
    private boolean hasRequiredPermissions() {
        boolean hasUsageStatPermission = PermissionUtils.isUsageStatsPermissionGranted(getActivity());
        boolean hasPhoneStatePermission = PermissionRequester.isGrantedPermissions(ApplicationEx.getInstance().getApplicationContext(),
                new String[]{Manifest.permission.READ_PHONE_STATE});

        return hasUsageStatPermission && hasPhoneStatePermission;
    }

    /*1. 申请read phone state权限*/
    private void requestReadPhoneState() {

        // permissionGranted leads to onReadPhoneGranted, and alreadyGranted does nothing. The
        // usage access step starts only from complete().
        PermissionHintRequester.with(getActivity())
                .permission(Manifest.permission.READ_PHONE_STATE)
                .addPerMissionCallBack(new PermissionHintRequester.PermissionFlowCallback() {
                    @Override
                    public void permissionGranted(PermissionResult permissionResult) {
                        // read phone state permission granted
                        onReadPhoneGranted();
                    }

                    @Override
                    public void alreadyGranted(String permission) {

                    }

                    @Override
                    public void complete() {

                        startUsageAccessGrant();
                    }
                }).request();
    }

    /*2. 请求usage access授权*/
    private void startUsageAccessGrant() {

        // Returns early when usage access is already granted, and in that case accessResultPending
        // stays unset.
        boolean usageGranted = PermissionUtils.isUsageStatsPermissionGranted(getActivity());

        if (usageGranted)
            return;

        // The automatic path needs the accessibility service enabled and no failure banner shown
        // yet by this fragment.
        boolean useAccessbility = PowerAccessibilityService.isEnabled(getActivity()) && !accessFailedShown;
        if (useAccessbility) {

            /*记录usage access授权行为*/
            NewUserRecorder.pendAction(ApplicationEx.getInstance(), 73);

            FlurryAgent.logEvent("流量套餐-点击UsageAccess授权-自动");
            autoAuthorizing = true;
            // The callback and the enabled flag are set up before the settings screen opens.
            // MSG_ACCESS_FAILED after 3000 ms ends the flow whether or not a broadcast arrived.
            permissionToast = new PermissionToast(getActivity()).addPermissionToastCallBack(this).show();
            PowerAccessibilityService.addCallback(getActivity(), accessibilityReceiver);
            PowerAccessibilityService.setCando(getActivity(), true);
            PermissionUtils.showUsageAccessSettings(getActivity());
            handler.sendEmptyMessageDelayed(MSG_ACCESS_FAILED, 3000);
        } else {
            // Manual path: MainActivity.getAuthority gets 5 and request code 4436, whose result
            // onActivityResult handles.
            FlurryAgent.logEvent("流量套餐-点击UsageAccess授权");
            ((MainActivity) getActivity()).getAuthority(getActivity(), 5, 4436);
        }

        // Set on both paths, so the next onUsageAccessResult, run at onResume, logs the outcome
        // once.
        accessResultPending = true;
    }

    /*read phone state permission granted*/
    private void onReadPhoneGranted() {

        // Acts only when both permissions are held: it forces a traffic update, shows the loading
        // dialog and marks a refresh for the next onResume.
        if (hasRequiredPermissions()) {
            StickyEvent.postRemoteAndLoal(new EventForcedUpdateTraffic(), false);
            showTrafficLoading();
            refreshPending = true;
        }
    }

}
