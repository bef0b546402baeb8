/*
 * Decides whether to show a once-a-day guide dialog and, if so, which one: a speed boost offer, an
 * unsafe Wi-Fi warning, a real-time protection offer, a Wi-Fi safe scan offer or a permission
 * repair prompt. Callers set the mode through the static setters, then call showAppFunctionDialog
 * with a scene. checkGuideState gates the scene, decideGuideType picks a function in priority
 * order through callbacks, and the chosen code goes back through ReturnTypeCallback. Every dialog
 * is held in the shared dialog field, stores the show time that enforces the daily limit, logs
 * analytics events and may attach an exit ad. Quitting the app is handed to the QuitListener.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.dao.WifiConfigurationBeanDao;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * Process-wide singleton. Its static flags and instance fields persist across calls, so each guide
 * decision depends on the mode that earlier callers set.
 */
public class AppFunctionGuideManager {
    /**
     * Set from outside before a scene 1 call. While it is true, the next allowed scene 1 call
     * offers the Wi-Fi safe scan dialog in quit mode and then clears the flag.
     */
    private static boolean showNewbieGuideFirewall = false;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private static volatile AppFunctionGuideManager instance;
    /**
     * Captured only by the first getInstance call and kept afterwards. The exit ad and its
     * settings read this activity.
     */
    private Activity activity;

    /**
     * Native exit ad built by showExitAd; it is replaced each time a dialog gets a native ad.
     */
    private NativeAdManager exitAd;
    /**
     * Filled by loadBoostData and read when the speed boost action is tapped, to pass per-app
     * connection counts.
     */
    private List<BatterySaverAppBean> boostApps;

    /**
     * Receives quit requests from the quit buttons of all three dialog kinds; while it is null,
     * those buttons do not quit.
     */
    private QuitListener guideListener;
    /**
     * Set once the second Wi-Fi safe scan offer has been shown. While it is true, every
     * showAppFunctionDialog call that passes the early checks reports the scene's fallback code.
     * Only resetGuideWayAndIgnoreFunctionMode clears it.
     */
    private boolean wifiSafeScanShown = false;
    /**
     * When true, showAppFunctionDialog reports -2 at once and shows nothing.
     */
    private boolean ignored = false;

    /**
     * Returns the dialog built last by any of the three show methods, or null before the first
     * one.
     */
    public AppAlertDialog getmDialog() {
        return dialog;
    }

    /**
     * Shared by all dialog builders. Click and key handlers read this field rather than a captured
     * local, so they act on the most recently built dialog.
     */
    private AppAlertDialog dialog;

    /**
     * Set by callers and consumed by scene 0, which resets it to false when it lets a guide
     * through.
     */
    private static boolean returnFromSaveResult = false;
    public static boolean isReturnFormSaveResult() {
        return returnFromSaveResult;
    }

    public static void setIsReturnFormSaveResult(boolean returnFromSaveResult) {
        AppFunctionGuideManager.returnFromSaveResult = returnFromSaveResult;
    }

    public static void setIsShowNewbieGuideFirewallDialog(boolean show) {
        showNewbieGuideFirewall = show;
    }

    // when quit by double click
    private static boolean quitOnDoubleClick = true;

    /**
     * <p>Function types that the guide should skip.</p>
     * <br>0: speed boost</br>
     * <br>2: wifi check</br>
     * <br>4: real time protect</br>
     */
    public static HashSet<Integer> ignoredFunctions = new HashSet<>();

    /**
     * Receives the outcome code: 0, 2 or 4 for a function guide, 3 for the permission repair
     * prompt, 5 for the Wi-Fi safe scan, -1 when the scene found nothing to show, and -2 when the
     * guide was blocked or failed.
     */
    public interface ReturnTypeCallback {
        void returnType(int type);
    }

    /**
     * Reports whether the boost data showed anything to speed up; see loadBoostData.
     */
    public interface NeedBoostCallback {
        void needBoost(boolean needBoost);
    }

    private AppFunctionGuideManager(Activity activity) {
        this.activity = activity;
    }

    /**
     * Double-checked locking. The unsynchronized read avoids the lock once the instance exists,
     * and the second check inside the lock stops two threads from both constructing it. The
     * activity argument is ignored once an instance exists.
     */
    public static AppFunctionGuideManager getInstance(Activity activity) {
        if (instance == null) {
            synchronized (AppFunctionGuideManager.class) {
                if (instance == null)
                    instance = new AppFunctionGuideManager(activity);
            }
        }
        return instance;
    }

    public static boolean isDoubleClickQuitShow() {
        return quitOnDoubleClick;
    }

    public void setIgnore(boolean ignore) {
        ignored = ignore;
    }

    public void setOnAppFunctionGuideDialogListener(QuitListener guideListener) {
        this.guideListener = guideListener;
    }

    /**
     * Sets the quit mode (false means ignore mode) and adds one function type to skip. Repeated
     * calls add more types to the set, because only reset clears it.
     */
    public static void setGuideWayAndIgnoreFunctionMode(boolean quitOnDoubleClick, int ignoredFunction) {
        AppFunctionGuideManager.quitOnDoubleClick = quitOnDoubleClick;
        ignoredFunctions.add(ignoredFunction);
    }

    /**
     * Restores double-click quit mode and clears the per-session flags that gate which dialog
     * appears. The newbie firewall flag and the ignored flag keep their values.
     */
    public void resetGuideWayAndIgnoreFunctionMode() {
        quitOnDoubleClick = true;
        ignoredFunctions.clear();
        wifiSafeScanShown = false;
        returnFromSaveResult = false;
    }

    /**
     * Entry point. The callback often fires asynchronously, because boost data loads through a
     * callback. Example: scene 1 in double-click mode, no newbie flag, no boost needed, current
     * Wi-Fi unsafe and type 2 not ignored. checkGuideState returns {1,-2}, decideGuideType reports
     * 2, the Wi-Fi check dialog is shown, and the callback receives 2.
     */
    public void showAppFunctionDialog(final Context context,
                                      int scene,
                                      final ReturnTypeCallback callback,
                                      InterstitialAdManager admobManager) {
        // Without a callback the result cannot be reported, so nothing is shown.
        if (callback == null) {
            return;
        }

        // The daily limit is checked first. A guide, scan or repair dialog shown earlier today
        // blocks all of them, because every dialog calls saveShowTime.
        if (!isNotShownToday() || context == null || ignored) {
            callback.returnType(-2);
            return;
        }

        // validGuide[0] is 1 when the scene allows a guide now; validGuide[1] is the code reported
        // when it does not.
        int[] validGuide = checkGuideState(scene);
        if (validGuide[0] != 0 && !wifiSafeScanShown) {
            //meet newbie guide scene
            if (showNewbieGuideFirewall) {
                // Only a scene 1 call may consume the newbie flag. Other scenes leave the flag set
                // and return here.
                if (scene != 1) {
                    return;
                }
                showNewbieGuideFirewall = false;
                // true shows the scan dialog in quit mode, where both of its buttons quit the app.
                // If the dialog is not shown because the connect window is already on, the flow
                // falls through to decideGuideType.
                if (showWifiSafeScanDialog(context, true, admobManager)) {
                    // This stored time starts the 24-hour wait that isWifiSafeScanDue checks
                    // before the second offer in scene 2.
                    ServerConfig.setNewBieGuideWifiSafeScanShowTime(context);
                    callback.returnType(5);
                    return;
                }
            } else {
                // Scene 2 never reaches decideGuideType: it either shows the second Wi-Fi safe
                // scan offer or reports -1.
                if (scene == 2) {
                    // The second offer needs 24 hours since the newbie offer and no earlier second
                    // offer. showWifiSafeScanDialog marks the offer shown before it builds the
                    // dialog.
                    if (isWifiSafeScanDue(context) && !ServerConfig.isShowWifiSafeScanDialog(context)) {
                        if (showWifiSafeScanDialog(context, false, admobManager)) {
                            wifiSafeScanShown = true;
                            callback.returnType(5);
                            return;
                        }
                    }
                    callback.returnType(-1);
                    return;
                }
            }

            decideGuideType(context, new ReturnTypeCallback() {
                @Override
                public void returnType(final int resultType) {
                    // -1 means no function guide applies. In double-click quit mode the permission
                    // repair prompt is tried, guarded by a stored flag that is set once the prompt
                    // is shown; otherwise -2 is reported.
                    if (resultType == -1) {
                        if (quitOnDoubleClick) {
                            if (!ServerConfig.isShowPermissionGuideDialog(context)) {
                                if (showAuthorRepairDialog(context, admobManager)) {
                                    ServerConfig.setShowPermissionGuideDialog(context,true);
                                    callback.returnType(3);
                                    return;
                                }
                            }
                            callback.returnType(-2);
                        }
                    } else {
                        String title = null;
                        int titleColor = 0;
                        String content = null;
                        int image = 0;
                        String action = null;
                        int cancelViewVisibility = View.VISIBLE;
                        String quit;
                        int quitVisibility;
                        int layoutId = R.layout.dialog_app_function_guide;
                        // Double-click quit mode shows a quit button and hides the plain close
                        // view. Ignore mode hides the quit button, gives it the ignore label and
                        // shows the close view instead.
                        if (quitOnDoubleClick) {
                            quitVisibility=View.VISIBLE;
                            quit=context.getString(R.string.quit);
                            cancelViewVisibility= View.GONE;
                        }else{
                            quitVisibility=View.GONE;
                            quit=context.getString(R.string.ignore);
                        }

                        // Each type fills the same fields of one shared layout; type 4 also swaps
                        // in its own layout. Any other type leaves title, content, action and
                        // image at null or 0.
                        switch (resultType) {
                            case 0:
                                // The same percent is formatted into both the title and the
                                // content strings.
                                int boostPercent = BoostDataManager.getInstance().getBoostPercent();
                                title = context.getString(R.string.app_function_guide_network_speed_title, boostPercent);
                                titleColor = R.color.color_app_function_guide_title;
                                content = context.getString(R.string.app_function_guide_network_speed_content, boostPercent);
                                image = R.drawable.guide_network_speed;
                                action = context.getString(R.string.app_function_guide_network_speed_action);
                                break;
                            case 2:
                                title = context.getString(R.string.app_function_guide_wifi_check_title);
                                titleColor = R.color.wifi_text_red_color;
                                content = context.getString(R.string.app_function_guide_wifi_check_content);
                                image = R.drawable.guide_wifi_check;
                                action = context.getString(R.string.app_function_guide_wifi_check_action);
                                break;
                            case 4:
                                layoutId = R.layout.dialog_app_function_real_time_protect_guide;
                                title = context.getString(R.string.app_function_guide_real_time_protect_title);
                                titleColor = R.color.white;
                                // A notice string is appended to the real-time protection
                                // description.
                                content = context.getString(R.string.app_function_guide_real_time_protect_des) + context.getString(R.string.may_contain_ad_default);
                                image = R.drawable.guide_firewall;
                                action = context.getString(R.string.app_function_guide_firewall_action);
                                break;
                            default:
                                break;
                        }
                        // Any exception while building or showing the dialog reports -2 instead of
                        // the type. Steps after the failing one are skipped, so a failure before
                        // saveShowTime does not use up the daily limit.
                        try {
                            // Non-cancelable, with width capped at 339 dp and 24 dp side margins.
                            // tv_cancel and blank_view share quitVisibility, so hiding the quit
                            // button also hides the blank spacer.
                            dialog = new AppAlertDialog.Builder(context)
                                    .setContentView(layoutId)
                                    .setOnCancelable(false)
                                    .setText(R.id.tv_title, title)
                                    .setTextColor(R.id.tv_title,titleColor)
                                    .setText(R.id.tv_content, content)
                                    .setText(R.id.tv_action, action)
                                    .setText(R.id.tv_cancel,quit)
                                    .setImage(R.id.iv_image, image)
                                    .setVisibility(R.id.tv_cancel,quitVisibility)
                                    .setVisibility(R.id.blank_view,quitVisibility)
                                    .setVisibility(R.id.cancel_view,cancelViewVisibility)
                                    .addAnimation(R.style.app_guide_dialog_style)
                                    .setMaxWidth(DensityUtil.dp2Px(339))
                                    .setMarginLeftAndRight(DensityUtil.dp2Px(24), DensityUtil.dp2Px(24))
                                    .setOnclickListener(R.id.tv_cancel, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            if (guideListener != null) {
                                                // Records pending action 101, then hands control to
                                                // the quit listener; this handler does not dismiss
                                                // the dialog.
                                                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 101);
                                                guideListener.quittApp();
                                            }
                                        }
                                    })
                                    .setOnclickListener(R.id.cancel_view, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            // cancel_view only dismisses the dialog, and it is
                                            // visible only in ignore mode.
                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    })
                                    .setOnclickListener(R.id.tv_action, new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            // Acts on the type captured when the dialog was built,
                                            // not on the current state.
                                            switch (resultType) {
                                                case 0:
                                                    Intent i;
                                                    // Each app's alert carries its established plus
                                                    // listening TCP count; for example, 3 established
                                                    // and 2 listening give 5. A package that appears
                                                    // twice keeps its last entry. Without boost data,
                                                    // the boost screen receives null.
                                                    if (boostApps != null && boostApps.size() > 0) {
                                                        HashMap<String, AppTrafficAlert> packageAlertMap = new HashMap<>();
                                                        for (int j = 0; j < boostApps.size(); j++) {
                                                            BatterySaverAppBean bean = boostApps.get(j);
                                                            AppTrafficAlert alert = new AppTrafficAlert();
                                                            alert.tcpCount = (bean.getTcpEstablishedCount() + bean.getTcpListenCount());
                                                            packageAlertMap.put(bean.packageName, alert);
                                                        }
                                                        i = FamilyNavigator.getSpeedBoostIntent(context, true, packageAlertMap);
                                                    } else {
                                                        i = FamilyNavigator.getSpeedBoostIntent(context, true, null);
                                                    }
                                                    context.startActivity(i);
                                                    break;
                                                case 2:
                                                    FamilyNavigator.toCheckAll(context, 1, 2);
                                                    break;
                                                case 4:
                                                    // Type 4 turns protection on directly from the
                                                    // dialog, through the application context rather
                                                    // than the dialog's context.
                                                    Context mContext = ApplicationEx.getInstance().getApplicationContext();
                                                    ServerConfig.setRealTimeProtectState(mContext, true);
                                                    ToastUtils.showToast(mContext, R.string.save_result_ad_firewall_open_success);
                                                    break;
                                                default:
                                                    break;
                                            }

                                            // The click is logged after navigation and before the
                                            // dialog is dismissed.
                                            logClickEvent(resultType);

                                            if (dialog != null) {
                                                dialog.dismiss();
                                            }
                                        }
                                    })
                                    .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                        @Override
                                        public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                            // Back is consumed, so the non-cancelable dialog stays
                                            // open and its root view shakes instead. Other keys
                                            // pass through.
                                            if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_shake);
                                                if (dialog != null && anim != null) {
                                                    dialog.getView(R.id.root).startAnimation(anim);
                                                }
                                                return true;
                                            }
                                            return false;
                                        }
                                    })
                                    .create();
                            // The dialog must be assigned and shown before handleExitAd, which
                            // looks up the ad container inside it.
                            dialog.show();

                            handleExitAd(admobManager);

                            // Pending action 99 is recorded for each shown guide; the repair
                            // prompt records it too.
                            NewUserRecorder.pendAction(ApplicationEx.getInstance(), 99);
                            saveShowTime();

                            // Storing the shown state makes isRealTimeProtectGuideNeeded return
                            // false later, because it requires that this guide was never shown.
                            if (resultType == 4) {
                                Context mContext = ApplicationEx.getInstance().getApplicationContext();
                                ServerConfig.setGuideRealTimeProtectShowState(mContext, true);
                                ServerConfig.setGuideRealTimeProtectShowTime(mContext, System.currentTimeMillis());
                            }

                            logShowEvent(resultType);

                        } catch (Exception e) {
                            callback.returnType(-2);
                            return;
                        }

                        // Reached only when the dialog was shown, so the caller learns which type
                        // is on screen.
                        callback.returnType(resultType);
                    }
                }
            });

        } else {
            // The scene did not allow a guide, or the second scan offer already appeared this
            // session. Reports the scene's fallback code: -2 for scene 1, -1 otherwise.
            callback.returnType(validGuide[1]);
            return;
        }
    }

    /**
     * Shown only when ServerConfig enables function repair and AppUtils reports that authorization
     * is needed; returns whether the prompt appeared. The close view dismisses and quits the app,
     * and the action opens the repair screen.
     */
    private boolean showAuthorRepairDialog(final Context context, InterstitialAdManager admobManager) {
        if (ServerConfig.enableFunctionRepair(context)) {
            boolean needAuthor = AppUtils.needAuthor(context);
            if (!needAuthor) {
                return false;
            }

            try {
                dialog = new AppAlertDialog.Builder(context)
                        .setContentView(R.layout.dialog_app_function_permission_guide)
                        .setMaxWidth(DensityUtil.dp2Px(339))
                        .setMarginLeftAndRight(DensityUtil.dp2Px(12), DensityUtil.dp2Px(12))
                        .setOnCancelable(false)
                        .addAnimation(R.style.app_guide_dialog_style)
                        .setOnclickListener(R.id.cancel_view, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                if (dialog != null) {
                                    dialog.dismiss();
                                }
                                if (guideListener != null) {
                                    guideListener.quittApp();
                                }
                            }
                        })
                        .setOnclickListener(R.id.tv_action, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                FamilyNavigator.toAuthorRepairActivity(context);

                                if (dialog != null) {
                                    dialog.dismiss();
                                }

                                logClickEvent(3);
                            }
                        })
                        .setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                                if (keyCode == KeyEvent.KEYCODE_BACK) {
                                    Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_shake);
                                    if (dialog != null && anim != null) {
                                        dialog.getView(R.id.root).startAnimation(anim);
                                    }
                                    return true;
                                }
                                return false;
                            }
                        }).create();
                dialog.show();
                handleExitAd(admobManager);
                // Same bookkeeping as the function guides: pending action, daily show time and a
                // show event under type 3.
                NewUserRecorder.pendAction(ApplicationEx.getInstance(), 99);
                saveShowTime();
                logShowEvent(3);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }

        return false;
    }

    /**
     * Returns false without showing anything when the Wi-Fi connect window is already enabled,
     * since enabling it is what the action does. isQuitOnCancel selects newbie mode, where both
     * buttons quit the app, over second-offer mode, where both only dismiss.
     */
    private boolean showWifiSafeScanDialog(final Context context, final boolean isQuitOnCancel, InterstitialAdManager admobManager) {
        if (ServerConfig.isShowWifiConnectWindow(context, false)) {
            return false;
        }

        // In second-offer mode the shown flag is stored before the dialog is built. In newbie mode
        // it is stored only when the action is tapped.
        if(!isQuitOnCancel){
            ServerConfig.setShowWifiSafeScanDialog(context,true);
        }

        dialog = new AppAlertDialog.Builder(context)
                .setContentView(R.layout.dialog_wifi_safe_scan)
                .setMarginLeftAndRight(DensityUtil.dp2Px(12), DensityUtil.dp2Px(12))
                .setOnCancelable(false)
                .setOnclickListener(R.id.cancel_view, new View.OnClickListener() {
                    // In newbie mode the close view quits without dismissing; otherwise it only
                    // dismisses.
                    public void onClick(View view) {
                        if (isQuitOnCancel) {
                            if (guideListener != null) {
                                guideListener.quittApp();
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .setOnclickListener(R.id.btn_action, new View.OnClickListener() {
                    public void onClick(View v) {
                        // Enabling the connect window makes later calls to this method and to
                        // isMeetWifiSafeScanSecondShowReady return false.
                        ServerConfig.setShowWifiConnectWindow(context, true);
                        ServerConfig.setDataDailyReportWindowSwitch(context, true);
                        ToastUtils.showToast(context, R.string.setting_smartlock_open_success);

                        logClickEvent(5);

                        if (isQuitOnCancel) {
                            ServerConfig.setShowWifiSafeScanDialog(context, true);
                            if (guideListener != null) {
                                guideListener.quittApp();
                            }
                        } else {
                            if (dialog != null) {
                                dialog.dismiss();
                            }
                        }
                    }
                })
                .setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            Animation anim = AnimationUtils.loadAnimation(context, R.anim.dialog_shake);
                            if (dialog != null && anim != null) {
                                dialog.getView(R.id.root).startAnimation(anim);
                            }
                            return true;
                        }
                        return false;
                    }
                }).create();
        dialog.show();
        // Uses the same daily show time as the guides, so after a scan dialog no other dialog
        // appears through showAppFunctionDialog that day.
        saveShowTime();
        logShowEvent(5);

        // Runs after show, so the ad layout lookup finds this dialog's view.
        handleExitAd(admobManager);

        return true;
    }

    // returns {allowed (1) or not (0), type to report when not allowed}
    private int[] checkGuideState(int scene) {
        // Scene 0 is allowed only in ignore mode, right after a save result and with at least one
        // ignored type. Scene 1 is allowed only in double-click mode and otherwise reports -2.
        // Scene 2 is always allowed. Other scenes are never allowed and report -1.
        int validGuide = 0;
        int validGuideType = -1;
        switch (scene) {
            case 0:
                // The return flag is consumed here, so a second scene 0 call right after this one
                // reports -1.
                if (!isDoubleClickQuitShow()&& isReturnFormSaveResult() && ignoredFunctions.size()>0) {
                    setIsReturnFormSaveResult(false);
                    validGuide = 1;
                }
                break;
            case 1:
                validGuide = isDoubleClickQuitShow() ? 1 : 0;
                validGuideType = -2;
                break;
            case 2:
                validGuide = 1;
                break;
            default:
                break;
        }
        return new int[]{validGuide, validGuideType};
    }

    /**
     * Priority order: speed boost (needs boost data and a network), then unsafe current Wi-Fi,
     * then real-time protection. Each is skipped when its type is in ignoredFunctions. Reports -1
     * when none applies or a check throws. With type 0 ignored, no boost data is loaded and the
     * result is reported synchronously.
     */
    private void decideGuideType(final Context context, final ReturnTypeCallback callback) {
        if (!ignoredFunctions.contains(0)) {
            loadBoostData(context, new NeedBoostCallback() {
                @Override
                public void needBoost(boolean needBoost) {
                    try {
                        // A needed boost without a network falls through to the Wi-Fi and
                        // protection checks.
                        if (needBoost && NetworkUtils.isNetworkAvailable(context)) {
                            callback.returnType(0);
                            return;
                        } else {
                            if (!ignoredFunctions.contains(2)
                                    && isCurrentWifiUnsafe()) {
                                callback.returnType(2);
                                return;
                            }

                            if (!ignoredFunctions.contains(4)) {
                                if (isRealTimeProtectGuideNeeded()) {
                                    callback.returnType(4);
                                    return;
                                }
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                    callback.returnType(-1);
                }
            });

        } else {
            try {
                if (!ignoredFunctions.contains(2)
                        && isCurrentWifiUnsafe()) {
                    callback.returnType(2);
                    return;
                }
                if (!ignoredFunctions.contains(4)) {
                    if (isRealTimeProtectGuideNeeded()) {
                        callback.returnType(4);
                        return;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            callback.returnType(-1);
        }
    }

    /**
     * Checks only when the stored net type is 4096. It then looks up the stored record for the
     * current SSID and treats a safe test result of 0 as unsafe. An empty lookup throws on get(0)
     * and, like any failure, yields false.
     */
    private boolean isCurrentWifiUnsafe() {
        try {
            int currentNetType = ApplicationEx.getInstance().getGlobalSettingPreference().getInt("nm_current_nettype", 0);
            if (currentNetType == 4096) {
                ApplicationEx app = ApplicationEx.getInstance();
                WifiManager wifiManager = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo == null) {
                    return false;
                }
                // The raw SSID is passed through WifiHelper.convertValidString, and that converted
                // form is what must match the stored Ssid.
                String ssid = WifiHelper.convertValidString(wifiInfo.getSSID());

                WifiConfigQuery query = new WifiConfigQuery();
                query.add(WifiConfigurationBeanDao.Properties.Ssid.eq(ssid));
                query.build();
                List<WifiRecord> mWifiRecord = WifiConfigDao.queryWifiConfigurationBean(ApplicationEx.getInstance(), query);
                // When several records share the SSID, only the first one returned is consulted.
                WifiRecord now = mWifiRecord.get(0);

                if (now.getSafeTestResult() == 0) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * A null list reports false and leaves boostApps unchanged. Otherwise the list is kept for the
     * action handler, and a positive state means a boost is needed.
     */
    private void loadBoostData(final Context context, final NeedBoostCallback callback) {
        BoostDataManager.getInstance().getBoostData(new BoostDataManager.BoostCallback() {
            @Override
            public void onUpdate(List<BatterySaverAppBean> list, int state) {
                if (list != null) {
                    boostApps = list;
                    callback.needBoost(state > 0);
                } else {
                    callback.needBoost(false);
                }
            }
        });
    }

    /**
     * Needs the guide never shown, protection not yet on, and DateUtils.diffDays since the stored
     * speed boost time above 3. A difference of 4 returns true; 3 returns false. Any failure reads
     * as not needed.
     */
    private boolean isRealTimeProtectGuideNeeded() {
        try {
            Context mContext = ApplicationEx.getInstance().getApplicationContext();
            boolean shownbefore = ServerConfig.isShowGuideRealTimeProtect(mContext);
            boolean openedbefore = RealTimeProtection.isOpenRealTimeProtect(mContext);
            if (!shownbefore && !openedbefore) {
                long lastShowTime = ServerConfig.getSpeedBoostRealTimeProtectShowTime(mContext);
                long diff = DateUtils.diffDays(lastShowTime, System.currentTimeMillis());
                if (diff > 3) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * True unless DateUtils.isSameToady places the stored last show time on today.
     */
    private boolean isNotShownToday() {
        return !DateUtils.isSameToady(getLastShowTime());
    }

    /**
     * Reads the shared show time; a missing setting or a failure gives 0.
     */
    private long getLastShowTime(){
        long time = 0;
        try {
            SettingsManager catchWrapper = SettingsManager.getSettingInstance(ApplicationEx.getInstance().getApplicationContext());
            if (catchWrapper != null) {
                time = catchWrapper.getLong("app_function_guide_show_time", 0L);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return time;
    }

    /**
     * Written by every shown dialog; this single timestamp limits all guides to one a day. If
     * settings are unavailable, nothing is stored.
     */
    private void saveShowTime() {
        SettingsManager catchWrapper = SettingsManager.getSettingInstance(ApplicationEx.getInstance().getApplicationContext());
        if (catchWrapper != null) {
            catchWrapper.setLong("app_function_guide_show_time", System.currentTimeMillis());
        }
    }

    /**
     * A null context counts as not due. Otherwise the offer is due once
     * DateUtils.isMeetTimeHourInterval judges 24 hours met since the newbie scan time stored in
     * showAppFunctionDialog.
     */
    private boolean isWifiSafeScanDue(final Context context) {
        if (context != null) {
            long lastShowTime = ServerConfig.getNewBieGuideWifiSafeScanShowTime(context);
            return DateUtils.isMeetTimeHourInterval(lastShowTime, 24L);
        }

        return false;
    }

    /**
     * Combines the session flag, daily limit, 24-hour wait, stored shown flag and connect window
     * check used on the scene 2 path, so a caller can learn in advance whether the second offer
     * could appear. It does not check ignored or the newbie flag.
     */
    public boolean isMeetWifiSafeScanSecondShowReady(Context context){
        return !wifiSafeScanShown && isNotShownToday() && isWifiSafeScanDue(context) && !ServerConfig.isShowWifiSafeScanDialog(context) && !ServerConfig.isShowWifiConnectWindow(context, false);
    }

    /**
     * Maps a result type to its show event name; types other than 0, 2, 3, 4 and 5 log nothing.
     */
    private void logShowEvent(int resultType) {
        String showName = null;
        switch (resultType) {
            case 0:
                showName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_Network speed\u663e\u793a";
                break;
            case 2:
                showName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_WIFI CHECK\u663e\u793a";
                break;
            case 3:
                showName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_New guide permission\u663e\u793a";
                break;
            case 4:
                showName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_Real time protect\u663e\u793a";
                break;
            case 5:
                showName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_WIFI_SAFE_SCAN\u663e\u793a";
                break;
            default:
                break;
        }

        if (showName != null) {
            FlurryAgent.logEvent(showName);
        }
    }

    /**
     * Same mapping as logShowEvent with the click event names; it is called only from action
     * button handlers.
     */
    private void logClickEvent(int resultType) {
        String clickName = null;
        switch (resultType) {
            case 0:
                clickName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_Network speed\u70b9\u51fb";
                break;
            case 2:
                clickName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_Wifi check\u70b9\u51fb";
                break;
            case 3:
                clickName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_New guide permission\u70b9\u51fb";
                break;
            case 4:
                clickName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_Real time protect\u70b9\u51fb";
                break;
            case 5:
                clickName = "Dialog\u529f\u80fd\u5e26\u91cf\u6a21\u5757_WIFI_SAFE_SCAN\u70b9\u51fb";
                break;
            default:
                break;
        }

        if (clickName != null) {
            FlurryAgent.logEvent(clickName);
        }
    }


    /**
     * Implemented by the host screen; the quit buttons of the guide, repair and newbie scan
     * dialogs invoke it.
     */
    public interface QuitListener {
        void quittApp();
    }

    /**
     * Builds a fresh native ad for the EXIT placement on the singleton's activity, with the given
     * container as host view, then applies VIP visibility. The callback overrides nothing.
     */
    private void showExitAd(View exitlayout) {
        exitAd = new NativeAdManager();
        exitAd.context = activity;
        exitAd.videoEnabled = false;
        AdConfigurator.setAdId(exitAd, "EXIT", activity);
        exitAd.facebookLayoutId = R.layout.facebook_dialog_list_ad;
        exitAd.debugMode = true;
        exitAd.admobNativeLayoutId = R.layout.admob_dialog_ad;
        exitAd.mopubNativeLayoutId = R.layout.mopub_dialog_ads;
        exitAd.hostView = exitlayout;
        exitAd.setCallback(new NativeAdManager.AdCallback() {
        });

        exitAd.initAd();
        updateExitAdVisibility(VipUtils.getIsVip(activity), false);
    }

    /**
     * VIP users get the ad's host view hidden; all others get it shown.
     */
    private void updateExitAdVisibility(boolean isVip, boolean needRefresh) {
        if (exitAd != null) {
            exitAd.setIsVip(isVip);

            if (isVip) {
                exitAd.hostView.setVisibility(View.GONE);
            } else {
                exitAd.hostView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * No exit ad is loaded until the install age passes the getPredayEnableExitAds interval. After
     * that, an interstitial loads when a manager was passed, this is not the first exit,
     * nextExitInterOrNative is true and the install age also passes getExitInterLimit. Otherwise a
     * native ad goes into the dialog's ad_layout, if it has one.
     */
    private void handleExitAd(InterstitialAdManager admobManager) {
        long canOldUserUse = ServerConfig.getPredayEnableExitAds(activity);
        boolean firstexit = isFirstExit();
        if (DateUtils.isMeetTimeHourInterval(DateUtils.getInStallTime(), canOldUserUse)) {
            long time = ServerConfig.getExitInterLimit(activity);
            boolean shouldInterAd = admobManager != null && !firstexit && ServerConfig.nextExitInterOrNative(activity)
                    && DateUtils.isMeetTimeHourInterval(DateUtils.getInStallTime(), time);
            if (shouldInterAd) {
                admobManager.startLoad();
            } else {
                // Reads the shared dialog field, so this must run after the dialog is assigned.
                View exitlayout = dialog.findViewById(R.id.ad_layout);
                if (exitlayout != null) {
                    showExitAd(exitlayout);
                    exitAd.refreshAd();
                }
            }


        }

        // The first-exit flag is cleared on the first call whether or not an ad was attempted, so
        // the first exit never gets an interstitial.
        if (firstexit) markExitHandled();

    }

    /**
     * A missing application instance or a missing setting counts as the first exit.
     */
    private boolean isFirstExit(){
        ApplicationEx exApp = ApplicationEx.getInstance();
        return exApp != null ? exApp.getGlobalSettingPreference().getBoolean("is_first_deal_exit", true) : true;
    }

    private void markExitHandled(){
        ApplicationEx exApp = ApplicationEx.getInstance();
        if (exApp != null) {
            exApp.getGlobalSettingPreference().edit().putBoolean("is_first_deal_exit", false).apply();
        }
    }

}
