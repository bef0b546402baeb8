/*
 * Fills a screen-lock function area with one of six cards, chosen by ScreenLockHelper, and keeps
 * NetworkSpeedService running only while a card that shows live readings is up. The owning screen
 * sets rootView, calls initFunctionModule to find the container, then refreshFunctionModule. That
 * flow stores the chosen type in the static currentFunctionType. This type gates every later
 * update call and decides what onResume and onStop do. Each builder keeps the widgets it creates
 * in fields so that updataNetworkSpeed, updateCpu, updateWifiSignals and updateNetworkState can
 * write outside readings into the card on screen. Card clicks open an activity and report a code
 * through FunctionViewCallback.
 */
package unnamed;

import de.greenrobot.event.EventBus;
import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.TypeEvaluator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.domain.NetControlInfo;
import com.fentedex.netmaster.eventbus.message.EventConnectionTypeChanged;
import com.fentedex.netmaster.service.NetworkSpeedService;
import com.fentedex.netmaster.view.ColorChangeTextView;
import com.fentedex.netmaster.view.FontIconView;
import com.fentedex.netmaster.view.ProcessInfoCircleProgressBar;
import com.fentedex.netmaster.view.WifiView;

import java.util.List;

public class ScreenLockFunctionManager {

    /**
     * Volatile so the double-checked getInstance never hands out a half-built object to another
     * thread.
     */
    private static volatile ScreenLockFunctionManager instance;

    private Context context;

    /**
     * Only reached once per process, so this context is used for all later inflating, resources
     * and startActivity calls.
     */
    private ScreenLockFunctionManager(Context context) {
        this.context = context;
    }

    /**
     * The context argument matters only on the first call; contexts passed later are ignored
     * because the instance already exists.
     */
    public static ScreenLockFunctionManager getInstance(Context context) {
        if (instance == null)
            synchronized (ScreenLockFunctionManager.class) {
                // Second check inside the lock: two threads that both saw null must not each
                // create an instance.
                if (instance == null)
                    instance = new ScreenLockFunctionManager(context);
            }
        return instance;
    }

    /**
     * Set by the owning screen before initFunctionModule; releaseFunctionView compares against it
     * by identity.
     */
    public View rootView;

    /**
     * Holds only the card currently shown, and is passed as parent to inflate so card layout
     * params fit it (the Wi-Fi card is inflated without it).
     */
    private FrameLayout functionContainer;

    /**
     * Static, so the last chosen card type outlives any one screen; startSpeedService,
     * stopSpeedService and the update methods all switch on it.
     */
    private static int currentFunctionType;

    /**
     * Stops a second refresh from starting while one is pending; it is cleared only inside
     * onRefresh, so it stays set until the helper calls back.
     */
    boolean refreshing = false;

    private boolean active = true;

    /**
     * Has an effect only for types 2, 3 and 5; for any other type startSpeedService returns before
     * touching the service.
     */
    public void onResume() {
        startSpeedService();
    }

    /**
     * Stops the service only if the current type is 2, 3 or 5 and the service is running.
     */
    public void onStop() {
        stopSpeedService();
    }

    /**
     * Implemented by the screen that hosts the cards; at most one is held, and the last
     * registration replaces the previous one.
     */
    public interface FunctionViewCallback {
        /**
         * Receives 0, 1, 2, 4 or 5 for whole-card clicks, and 31 or 32 for the CPU or speed half
         * of the combined card.
         */
        void clickAtion(int position);

        /**
         * Called from updateWifiSignals when the Wi-Fi card is up but the sticky connection event
         * reports another network type.
         */
        void hideFunctionView();

        /**
         * Called after a non-null card has been placed in the container, with the type now in
         * currentFunctionType.
         */
        void loadedFunction(int currentFunctionType);
    }

    private FunctionViewCallback viewCallback;

    public void addFunctionViewActionCallBack(FunctionViewCallback viewCallback) {
        this.viewCallback = viewCallback;
    }

    /**
     * Lets go of a destroyed screen's root view and its callback, unless a newer screen has set
     * its own already.
     */
    public void releaseFunctionView(View view) {
        if (rootView == view) {
            rootView = null;
            viewCallback = null;
        }
    }

    /**
     * Must run after rootView is set and before refreshFunctionModule; without it
     * functionContainer stays null and onRefresh fails when it adds the card.
     */
    public void initFunctionModule() {
        if (rootView != null) {
            functionContainer = (FrameLayout) rootView.findViewById(R.id.layout_function);
        }
    }

    /**
     * Asks the helper for a type, builds the card, swaps it into the container and then starts or
     * stops the speed service to match.
     */
    public void refreshFunctionModule() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        ScreenLockHelper.getInstance(context).getScreenLockFunction(new RefreshListener() {
            @Override
            public void onRefresh(int functionType) {
                // Cleared first so a later refresh can run even when no card gets built for this
                // type.
                refreshing=false;
                // Kept so the else branch can stop a service that the previous card needed.
                int previousType = currentFunctionType;
                currentFunctionType = functionType;
                // Null when the builder finds no data (types 0, 1, 4) or the type is outside 0 to
                // 5; currentFunctionType has already moved to the new type even then.
                View functionView = getScreenLockFuntionView(currentFunctionType);
                if (functionView != null) {
                    functionContainer.removeAllViews();
                    functionContainer.addView(functionView);
                    functionContainer.setVisibility(View.VISIBLE);
                    // network speed, cpu + network speed and wifi signals need the speed service
                    if (currentFunctionType == 2
                            || currentFunctionType == 3
                            || currentFunctionType == 5) {
                        // The sticky event holds the last connection change, so the network name
                        // can be shown at once without waiting for a new broadcast.
                        EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
                        if (event != null) {
                            String state = NetworkUtils.setNetworkState(ApplicationEx.getInstance().getApplicationContext(), event.networkType, event.description);
                            updateNetworkState(state);
                        }
                        // Sets the service's refresh flags for this type; if the service already
                        // runs for another live card, only the flags change.
                        startSpeedService();
                    } else {
                        // stopSpeedService switches on currentFunctionType, so the old type is put
                        // back for that call. Example: going from 2 to 0 restores 2, which stops
                        // the service, and then sets 0.
                        currentFunctionType = previousType;
                        stopSpeedService();
                        currentFunctionType = functionType;
                    }
                    if (viewCallback != null) {
                        viewCallback.loadedFunction(currentFunctionType);
                    }
                }
            }
        });
    }

    /**
     * Maps type 0 to 5 onto its builder; any other type or a null context gives null.
     */
    public View getScreenLockFuntionView(int type) {
        View view = null;
        if (context != null) {

            switch (type) {
                case 0:
                    view = buildNetworkBoostView();
                    break;
                case 1:
                    view = buildDataUsageView();
                    break;
                case 2:
                    view = buildNetworkSpeedView();
                    break;
                case 3:
                    view = buildCpuAndNetworkView();
                    break;
                case 4:
                    view = buildFirewallView();
                    break;
                case 5:
                    view = buildWifiSignalsView();
                    break;
                default:
                    break;
            }
        }
        return view;
    }

    /**
     * Lists running apps; returns null when there are none, so refreshFunctionModule leaves the
     * container unchanged.
     */
    private View buildNetworkBoostView() {
        View view = null;
        if (context != null) {
            List<BatterySaverAppBean> runningApp = ScreenLockHelper.getInstance(context).getRunningAppData();
            if (runningApp != null && runningApp.size() > 0) {
                // Inflated against the container without attaching; refreshFunctionModule does the
                // adding.
                view = LayoutInflater.from(context).inflate(R.layout.layout_screen_lock_function_view, functionContainer, false);
                TextView titleTv = (TextView) view.findViewById(R.id.tv_title_des);
                titleTv.setText(Html.fromHtml(context.getString(R.string.screen_lock_network_boost_des, runningApp.size())));
                ListView listView = (ListView) view.findViewById(R.id.list_view);
                BatterySaverAdapter adapter = new BatterySaverAdapter(context, runningApp);
                listView.setAdapter(adapter);
                // Opens the speed boost screen with auto clean set, from a new task since the
                // context may not be an activity.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context != null) {
                            Intent intent = FamilyNavigator.getSpeedBoostIntent(context, null, true);
                            intent.putExtra("smart_lock_funtion_type_name", "screen_lock_network_boost");
                            intent.putExtra("key_is_keyguard_launch_delay", true);
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.putExtra("speed_boost_auto_clean", true);
                            context.startActivity(intent);
                            if (viewCallback != null) {
                                // The card is made unclickable only when a callback is registered
                                // to take over after the click.
                                v.setClickable(false);
                                viewCallback.clickAtion(0);
                            }
                        }
                    }
                });

            }
        }
        return view;
    }

    /**
     * Reuses the running-app card layout, hides its line and spacer views and relabels it for data
     * usage; returns null when there is no usage data.
     */
    private View buildDataUsageView() {
        if (context == null) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(R.layout.layout_screen_lock_function_view, functionContainer, false);
        ListView listView = (ListView) view.findViewById(R.id.list_view);
        Button btn = (Button) view.findViewById(R.id.btn_action);
        btn.setText(context.getString(R.string.data_usage_report_more));
        List<BatterySaverAppBean> runningApp = ScreenLockHelper.getInstance(context).getDataUsage(context);
        if (runningApp != null && runningApp.size() > 0) {
            BatterySaverAdapter adapter = new BatterySaverAdapter(context, runningApp);
            listView.setAdapter(adapter);
            TextView titleTv = (TextView) view.findViewById(R.id.tv_title);
            titleTv.setText(R.string.main_text_data_usage);
            View lineView = view.findViewById(R.id.font_view);
            lineView.setVisibility(View.GONE);
            View spaceView = view.findViewById(R.id.view_stance);
            spaceView.setVisibility(View.GONE);
            TextView des = (TextView) view.findViewById(R.id.tv_title_des);
            des.setText(R.string.screen_lock_data_usage_des);
            // Opens data usage with CLEAR_TOP so an existing instance of that screen is reused
            // rather than stacked.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FamilyNavigator.getDataUsageIntent(context, false);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("enter_screen_lock", true);
                    intent.putExtra("smart_lock_funtion_type_name", "screen_lock_data_usage");
                    context.startActivity(intent);
                    if (viewCallback != null) {
                        viewCallback.clickAtion(1);
                    }
                }
            });
            return view;
        }
        return null;
    }

    /**
     * These speed widgets are shared by the type 2 and type 3 cards; the card built last owns
     * them, and later speed updates go to it.
     */
    private TextView networkSpeedText;
    private TextView networkSpeedUnitText;
    private TextView networkUploadSpeedText;
    private TextView networkUploadUnitText;
    private TextView networkNameText;
    private TextView wifiSignalsText;
    private FontIconView stateIcon;
    private TextView stateText;
    private Button actionButton;
    /**
     * Created by startSpeedService, or lazily by stopSpeedService, so both use an intent for the
     * same service class.
     */
    private Intent serviceIntent;
    private int displayMode = 1;
    private String emptyValue = "0";

    /**
     * Binds the download, upload, network name and protection widgets, then paints the protection
     * state from the current setting.
     */
    private View buildNetworkSpeedView() {

        View view = LayoutInflater.from(context).inflate(R.layout.layout_screen_lock_function_network_speed_protect, functionContainer, false);
        networkSpeedText = (TextView) view.findViewById(R.id.network_speed_num);
        networkSpeedUnitText = (TextView) view.findViewById(R.id.network_speed_company);
        networkUploadSpeedText = (TextView) view.findViewById(R.id.network_upload_speed_num);
        networkUploadUnitText = (TextView) view.findViewById(R.id.network_upload_speed_company);
        networkNameText = (TextView) view.findViewById(R.id.network_name);

        stateIcon = (FontIconView) view.findViewById(R.id.icon_state);
        stateText = (TextView) view.findViewById(R.id.state_text);
        actionButton = (Button) view.findViewById(R.id.btn_action);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = FamilyNavigator.getNetworkSpeedIntent(context, false);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("enter_screen_lock", true);
                i.putExtra("speed_boost_auto_clean", true);
                i.putExtra("smart_lock_funtion_type_name", "screen_lock_network_speed_protection_name");
                context.startActivity(i);
                if (viewCallback != null) {
                    viewCallback.clickAtion(2);
                }
            }
        });
        // Must come after the widget lookups above; updateProtectState does nothing while
        // stateText or actionButton is null.
        updateProtectState(AppUtils.isNetworkProtectEnabled(context));
        return view;
    }

    /**
     * Called from outside with download and upload readings; ignored unless a speed-showing card
     * (type 2 or 3) is up and its widgets are bound.
     */
    public void updataNetworkSpeed(long downT, long uploadT) {
        if ((currentFunctionType == 2 || currentFunctionType == 3) && networkSpeedText != null && networkSpeedUnitText != null && networkUploadSpeedText != null
                && networkUploadUnitText != null
                ) {
            updateSpeedText(downT, networkSpeedText, networkSpeedUnitText);
            updateSpeedText(uploadT, networkUploadSpeedText, networkUploadUnitText);
        }

    }

    /**
     * Splits the formatted size into a number and a unit and appends "/s" to the unit.
     */
    private void updateSpeedText(long speed, TextView speedText, TextView unitText) {
        String formatedSpeed;

        // Zero and negative readings skip the formatter and show a fixed 0 B/s.
        if (speed <= 0) {

            speedText.setText("0");
            unitText.setText("B/s");
        } else if (speed <= 900) {

            TextView speedValueText = speedText;
            TextView unitView = unitText;

            // For readings up to 900, the last single character of the formatted text is taken as
            // the unit.
            formatedSpeed = FileSizeFormatter.formatFileSize(context, speed, true, emptyValue);
            speedValueText.setText(formatedSpeed.substring(0, formatedSpeed.length() - 1));
            unitView.setText(formatedSpeed.substring(formatedSpeed.length() - 1, formatedSpeed.length()) + "/s");

        } else {

            TextView speedValueText = speedText;
            TextView unitView = unitText;

            // Above 900, the last two characters are taken as the unit; for example a formatted
            // "1.2KB" would show "1.2" and "KB/s".
            formatedSpeed = FileSizeFormatter.formatFileSize(context, speed, true, emptyValue);
            speedValueText.setText(formatedSpeed.substring(0, formatedSpeed.length() - 2));
            unitView.setText(formatedSpeed.substring(formatedSpeed.length() - 2, formatedSpeed.length()) + "/s");

        }

    }

    /**
     * Writes to whichever card last bound networkNameText; does nothing before any speed card is
     * built.
     */
    public void updateNetworkState(String state) {
        if (networkNameText != null) {
            networkNameText.setText(state);
        }
    }

    /**
     * Green icon for protected and yellow icon and text for unprotected; the button text switches
     * between opening details and turning protection on.
     */
    private void updateProtectState(boolean mode) {
        if (context != null && stateText != null && actionButton != null) {
            if (mode) {
                stateText.setText(R.string.tools_bar_protecting);
                actionButton.setText(R.string.data_usage_report_detail);
                stateIcon.setTextColor(context.getResources().getColor(R.color.color_green));
                stateText.setTextColor(context.getResources().getColor(R.color.color_screen_lcock_function_text_des));
            } else {
                stateText.setText(R.string.tools_bar_notprotected);
                actionButton.setText(R.string.open_protect);
                stateIcon.setTextColor(context.getResources().getColor(R.color.color_yellow));
                stateText.setTextColor(context.getResources().getColor(R.color.color_yellow));
            }
        }
    }

    /**
     * Only types 2, 3 and 5 use the service, so other types never stop it.
     */
    private void stopSpeedService() {

        switch (currentFunctionType) {
            case 2:
            case 3:
            case 5:
                // Stops the service only if it is running, checked by its class name.
                if (context != null
                        && AppUtils.isServiceRuning(context,
                        "com.fentedex.netmaster.service.NetworkSpeedService")) {
                    if (serviceIntent == null) {
                        serviceIntent = new Intent(context,
                                NetworkSpeedService.class);
                    }
                    if (serviceIntent != null) {
                        context.stopService(serviceIntent);
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * First sets the service's static refresh flags for the type: type 2 refreshes speed only,
     * type 3 speed and CPU, type 5 Wi-Fi signal only.
     */
    private void startSpeedService() {
        switch (currentFunctionType) {
            case 3:
                NetworkSpeedService.setIsRefreshNetworkSpeed(true);
                NetworkSpeedService.setIsRefreshCPU(true);
                NetworkSpeedService.setIsRefreshWifiSignals(false);
                break;
            case 5:
                NetworkSpeedService.setIsRefreshCPU(false);
                NetworkSpeedService.setIsRefreshNetworkSpeed(false);
                NetworkSpeedService.setIsRefreshWifiSignals(true);
                break;
            case 2:
                NetworkSpeedService.setIsRefreshNetworkSpeed(true);
                NetworkSpeedService.setIsRefreshCPU(false);
                NetworkSpeedService.setIsRefreshWifiSignals(false);
                break;
            // Any other type returns here, so the service is neither started nor its flags
            // changed.
            default:
                return;
        }
        if (context != null) {
            // Starts the service only if it is not already running; an exception from startService
            // is ignored, leaving it unstarted.
            if (!AppUtils.isServiceRuning(context, "com.fentedex.netmaster.service.NetworkSpeedService")) {
                try {
                    serviceIntent = new Intent(context,
                            NetworkSpeedService.class);
                    context.startService(serviceIntent);
                } catch (Exception e) {

                }
            }
        }
    }

    /**
     * CPU widgets of the combined card; updateCpu writes into them only while type 3 is current.
     */
    private ProcessInfoCircleProgressBar cpuProgressBar;
    private ColorChangeTextView cpuText;
    /**
     * Start point of the CPU animation; it is set to the target when an animation ends, or to the
     * shown value when one is cancelled.
     */
    private int lastCpuValue;

    /**
     * Combined card: binds CPU widgets and the same speed fields as the type 2 card, and gives
     * each half its own click target and code.
     */
    private View buildCpuAndNetworkView() {
        View view = null;
        view = LayoutInflater.from(context).inflate(R.layout.layout_screen_lock_function_cpu_and_network_speed, functionContainer, false);

        if (view != null) {
            cpuProgressBar = (ProcessInfoCircleProgressBar) view.findViewById(R.id.cpu_progress_bar);
            cpuText = (ColorChangeTextView) view.findViewById(R.id.cpu_text);
            // Overwrites the speed fields, so speed updates now go to this card's widgets.
            networkSpeedText = (TextView) view.findViewById(R.id.network_speed_num);
            networkSpeedUnitText = (TextView) view.findViewById(R.id.network_speed_company);
            networkUploadSpeedText = (TextView) view.findViewById(R.id.network_upload_speed_num);
            networkUploadUnitText = (TextView) view.findViewById(R.id.network_upload_speed_company);
            networkNameText = (TextView) view.findViewById(R.id.network_name);
            view.findViewById(R.id.layout_cpu).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FamilyNavigator.getProcessInfoIntent(context, false);
                    intent.putExtra("enter_screen_lock", true);
                    intent.putExtra("smart_lock_funtion_type_name",
                            "screen_lock_function_cpu_and_network_speed_name");
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                    if (viewCallback != null) {
                        // cpu part of the combined view
                        viewCallback.clickAtion(31);
                    }
                }
            });
            view.findViewById(R.id.layout_network_speed).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = FamilyNavigator.getNetworkSpeedIntent(context, false);
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.putExtra("enter_screen_lock", true);
                    i.putExtra("smart_lock_funtion_type_name",
                            "screen_lock_function_cpu_and_network_speed_name");
                    context.startActivity(i);
                    if (viewCallback != null) {
                        // network speed part of the combined view
                        viewCallback.clickAtion(32);
                    }
                }
            });
            // Starts the gauge at 0 so the first updateCpu call animates up from empty.
            cpuText.setNumberText(0);
            cpuProgressBar.setProgess(0.0F);

        }
        return view;
    }

    /**
     * Kept as a field, but only used here to hold the adapter.
     */
    private GridView firewallGridView;

    /**
     * Shows the firewall entries in a grid, with their count in the title; returns null when there
     * are none.
     */
    private View buildFirewallView() {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_screen_lock_function_firewall, functionContainer, false);
        firewallGridView = (GridView) view.findViewById(R.id.grid_view);
        List<NetControlInfo> firewallData = ScreenLockHelper.getInstance(context).getFirewallData(context);

        if (firewallData != null && firewallData.size() > 0) {
            TextView titleTv = (TextView) view.findViewById(R.id.screen_lock_firewall_title);
            // The count is put into an HTML string resource and rendered with Html.fromHtml.
            titleTv.setText(Html.fromHtml(context.getString(R.string.screen_lock_firewall_title, firewallData.size())));
            NetControlAdapter adapter = new NetControlAdapter(context, firewallData);
            firewallGridView.setAdapter(adapter);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = FamilyNavigator.getFirewallIntent(context, 0, false, false);
                    intent.putExtra("enter_screen_lock", true);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.putExtra("smart_lock_funtion_type_name",
                            "screen_lock_function_firewall_name");
                    context.startActivity(intent);
                    if (viewCallback != null) {
                        viewCallback.clickAtion(4);
                    }

                }
            });
            return view;
        }
        return null;
    }

    /**
     * Bound by buildWifiSignalsView; updateWifiSignals draws the signal level on it.
     */
    private WifiView wifiView;

    private View buildWifiSignalsView() {
        // Inflated with a null parent, so the root's layout params from the XML are not applied
        // against the container.
        View view = LayoutInflater.from(context).inflate(R.layout.layout_screen_lock_function_wifi_signals, null, false);
        wifiView = (WifiView) view.findViewById(R.id.wifiView);
        wifiSignalsText = (TextView) view.findViewById(R.id.tv_wifi_signals);
        wifiView.setFillColor(context.getResources().getColor(R.color.screen_lock_wifi_signal));
        wifiView.setBackColor(context.getResources().getColor(R.color.screen_lock_wifi_signal_bg));
        // setState(0) shows the lowest level until the first updateWifiSignals call.
        wifiView.setNUMBER(4);
        wifiView.setState(0);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = FamilyNavigator.getCheckAllIntent(context, 0, 3, false, null, false);
                intent.putExtra("enter_screen_lock", true);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("smart_lock_funtion_type_name",
                        "screen_lock_function_wifi_signals_name");
                intent.putExtra("key_is_keyguard_launch_delay",true);
                context.startActivity(intent);
                if (viewCallback != null) {
                    viewCallback.clickAtion(5);
                }
            }
        });
        return view;
    }

    /**
     * Called from outside with a signal value and an RSSI; ignored unless the Wi-Fi card (type 5)
     * is up and bound.
     */
    public void updateWifiSignals(int signals, int rssi) {
        if (currentFunctionType == 5 && wifiSignalsText != null && wifiView != null) {
            // Without a sticky connection event there is no network type to check, so nothing is
            // shown or hidden.
            EventConnectionTypeChanged event = EventBus.getDefault().getStickyEvent(EventConnectionTypeChanged.class);
            if (event == null) {
                return;
            }
            // Only this network type value gets the signal drawn; any other asks the host to hide
            // the card.
            if (event.networkType == 4096) {
                wifiSignalsText.setText(context.getString(R.string.wifi_signals, signals));
                // calculateSignalLevel with 5 levels maps the RSSI to a level from 0 to 4.
                wifiView.setState(WifiManager.calculateSignalLevel(rssi, 5));
            } else {
                if (viewCallback != null) {
                    viewCallback.hideFunctionView();
                }
            }
        }
    }

    private Handler handler = new Handler();

    /**
     * The running or last CPU animation, kept so a new reading can cancel it.
     */
    private ValueAnimator cpuAnimator;
    /**
     * CPU value most recently drawn by the evaluator, as a float.
     */
    private float shownCpuValue;

    /**
     * Animates the CPU text and ring from the last value to the new reading over 3 seconds; only
     * while the combined card is up.
     */
    public void updateCpu(final int cpu) {
        if (currentFunctionType == 3 && cpuText != null && cpuProgressBar != null) {
            if (cpuAnimator != null) {
                cpuAnimator.cancel();
                // Order matters: cancel fires onAnimationEnd, which sets lastCpuValue to the old
                // target, so this line must run afterwards to resume from what is on screen.
                // Example: animating 20 to 80 and showing 50, a new reading of 30 then animates 50
                // to 30.
                lastCpuValue = (int) shownCpuValue;
            }
            ValueAnimator va = new ValueAnimator();
            cpuAnimator = va;
            va.setDuration(3000);
            // The object values are placeholders; the evaluator ignores start and end values and
            // works from lastCpuValue and cpu.
            va.setObjectValues("");
            va.setEvaluator(new TypeEvaluator() {
                @Override
                public Object evaluate(float fraction, Object startValue, Object endValue) {

                    // Linear interpolation done by hand; the views are updated here as a side
                    // effect, and the return value is unused. Example: lastCpuValue 50, cpu 30,
                    // fraction 0.5 gives 40.
                    float value = fraction * (cpu - lastCpuValue) + lastCpuValue;
                    shownCpuValue = value;
                    cpuText.setNumberText((int) value);
                    cpuProgressBar.setProgess(value);
                    return null;
                }
            });
            va.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // lastCpuValue only moves to the target once an animation ends. A call made
                    // while an animation is still running cancels it and starts from the value
                    // last shown.
                    lastCpuValue = cpu;
                }
            });
            // The evaluator runs on each frame, so this is what drives the text and ring updates.
            va.start();



        }
    }

    /**
     * Called once by ScreenLockHelper with the chosen card type; onRefresh is the only place
     * refreshing is cleared.
     */
    public interface RefreshListener {
        void onRefresh(int type);
    }
}
