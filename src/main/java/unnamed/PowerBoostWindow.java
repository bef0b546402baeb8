/*
 * Runs a full-screen overlay that steps through a list of apps one at a time. For each app it
 * opens the system details screen and animates the app's icon, and a stop signal or a 3-second
 * timeout marks the app done. It then shows an optional wireless-item ticker and opens a result
 * screen. init() must run before doBoost(): it adds the overlay and registers stopReceiver with
 * PowerAccessibilityService. Control then cycles through animateNextApp, boostNextApp and
 * forceStopApp, and either stopReceiver or PendingStopCheck triggers playCompletionAnimation,
 * which starts the next app or ends the run. The caller's apps list is consumed from its head,
 * boostedValue, releasedMemory and currentApp are the running state these steps share, and
 * finish() records counters, navigates and tears the overlay down.
 */
package unnamed;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentedex.netmaster.R;
import com.fentedex.netmaster.beans.BatterySaverAppBean;
import com.fentedex.netmaster.eventbus.message.EventBoostApps;
import com.fentedex.netmaster.eventbus.message.EventBoostMapAddPackage;
import com.fentedex.netmaster.eventbus.message.EventClearRealTimeProtectHistTory;
import com.fentedex.netmaster.service.PowerAccessibilityService;
import com.fentedex.netmaster.view.ExpandGridView;
import com.fentedex.netmaster.view.SpeedBoostCleanRote;
import com.fentedex.netmaster.view.WifiWaveView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;

public class PowerBoostWindow {

    /**
     * Wave view used only in the wireless stage; bindViews gives it a 60 dp circle radius and
     * finish() stops it.
     */
    private WifiWaveView waveView;
    private Activity activity = null;
    private WindowManager windowManager = null;
    private View rootView = null;
    /**
     * When true, the llOptimized row is hidden at bind time, and boost type 0 without an ad goes
     * to the save-result screen instead of the speed-boost result.
     */
    private boolean hideOptimized = false;
    private ExpandGridView gridView = null;
    private View gridLayout = null;
    private View optimizingLayout = null;
    private TextView improveTextView = null;
    private TextView optimizingText = null;
    private TextView percentText = null;
    private TextView contentText = null;
    private ImageView appIcon = null;
    /**
     * Given to the adapter and consumed from its head by boostNextApp, so its size is the number
     * of apps still pending.
     */
    private List<BatterySaverAppBean> apps = null;
    private BatterySaverAppAdapter adapter = null;
    private int sourceType = 0;
    private int mode = 0;
    private double ratio = 0;
    private boolean itemDone = false;
    private boolean isStopped = false;
    /**
     * Y of the app icon, re-read on every global layout pass; animateNextApp places each new icon
     * relative to it.
     */
    public float iconY;
    /**
     * Captured at construction because the apps list shrinks during the run; passed to every
     * result screen.
     */
    private int totalAppCount = 0;
    /**
     * Sum of established plus listening TCP counts over all apps at construction; for example,
     * apps with (2, 1) and (0, 3) give 6.
     */
    private int tcpConnectionCount = 0;
    /**
     * 0 boost, 1 CPU, 2 real time
     */
    private int boostType = 0;
    /**
     * Grows by item.traffic only for boostType 1, so it stays 0 for type 2 even though both pass
     * it to their result screens.
     */
    private long releasedMemory = 0;

    /**
     * 转圈结束，app停止后需要额外增加的动画效果的数值
     */
    private int extraBoost;

    /**
     * 正在运行的app
     */
    private BatterySaverAppBean currentApp = null;
    /**
     * Snapshot of every package name taken before the list is consumed; finish() posts it in
     * EventBoostApps.
     */
    private List<String> packageNames = new ArrayList<String>();
    private NativeAdLoader adLoader;

    /**
     * Boost type 0 takes the ad-based result route only when this is true and adLoader is non-null
     * with an ad loaded.
     */
    private boolean useAd;

    /**
     * apps must be non-null because size() and the loop dereference it; the reference itself is
     * stored, so later removals change the caller's list.
     */
    public PowerBoostWindow(Activity activity, List<BatterySaverAppBean> apps, int sourceType, int mode, double ratio, boolean hideOptimized, int extraBoost, NativeAdLoader adLoader, boolean useAd) {
        this.activity = activity;
        this.apps = apps;
        this.sourceType = sourceType;
        this.mode = mode;
        this.ratio = ratio;
        this.totalAppCount = apps.size();
        this.hideOptimized = hideOptimized;
        this.extraBoost = extraBoost;
        this.adLoader = adLoader;
        this.useAd = useAd;
        for (BatterySaverAppBean item : apps) {
            packageNames.add(item.packageName);
            tcpConnectionCount += (item.getTcpEstablishedCount() + item.getTcpListenCount());
        }
    }

    /**
     * wifi优化项目
     */
    private List<KeyValuePair> wirelessOptimizeItems = new ArrayList<>();

    /**
     * A null argument is ignored, so the list is never null; message 1 of the handler later
     * consumes it from its head.
     */
    public void setWirelessOptimizeList(List<KeyValuePair> wirelessOptimizeItems) {
        if (wirelessOptimizeItems != null) {
            this.wirelessOptimizeItems = wirelessOptimizeItems;
        }
    }

    /**
     * Read by boostNextApp and finish() each time they run, so a change affects only items
     * processed after the call.
     */
    public void setType(int type) {
        boostType = type;
    }

    public void init() {
        windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);

        LayoutInflater inflater = activity.getLayoutInflater();
        // Inflated with no parent because the view becomes the root of its own window rather than
        // part of the activity layout.
        rootView = (View) inflater.inflate(R.layout.power_boost_window, null);
        initAdapter();
        bindViews();
        // Full-screen translucent window that never takes focus, so key input still goes to the
        // windows beneath; the window type comes from AppUtils.getWindowType().
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT,
                AppUtils.getWindowType(),
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        // The view is added only while the activity is not finishing, and any addView exception is
        // swallowed, which leaves rootView detached.
        try {
            if (activity != null && !activity.isFinishing()) {
                windowManager.addView(rootView, params);
            }
        } catch (Exception e) {

        }
        // Lets the accessibility service invoke stopReceiver, which treats the current app as
        // stopped; finish() removes the same callback.
        PowerAccessibilityService.addCallback(activity, stopReceiver);
        // The icon's position is known only after layout, so iconY stays 0 until the first layout
        // pass has run.
        rootView.findViewById(R.id.app_icon).getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                iconY = rootView.findViewById(R.id.app_icon).getY();
            }
        });
    }


    private void initAdapter() {
        adapter = new BatterySaverAppAdapter(activity, apps);
    }

    private void bindViews() {
        gridView = (ExpandGridView) rootView.findViewById(R.id.grid_view);
        gridLayout = rootView.findViewById(R.id.grid_layout);
        improveTextView = (TextView) rootView.findViewById(R.id.improve_textview);
        optimizingLayout = rootView.findViewById(R.id.optimizing_layout);
        optimizingText = (TextView) rootView.findViewById(R.id.optimizing_text);
        contentText = (TextView) rootView.findViewById(R.id.content_text);
        percentText = (TextView) rootView.findViewById(R.id.text_hour_activity_main);
        // Starts at 0%; boostNextApp and showWirelessResult later overwrite it from boostedValue.
        percentText.setText(String.format("%d%%", 0));
        appIcon = (ImageView) rootView.findViewById(R.id.app_icon);

        // With no apps, the grid is hidden and the adapter is never attached here.
        if (apps != null && apps.size() > 0) {
            gridLayout.setVisibility(View.VISIBLE);
            gridView.setAdapter(adapter);
            contentText.setText(Html.fromHtml(activity.getString(R.string.optimize_content_2, String.valueOf(apps.size()))));
        } else {
            gridLayout.setVisibility(View.GONE);
        }

        waveView = (WifiWaveView) rootView.findViewById(R.id.wifiWaveView);
        waveView.setCircleRadius(DensityUtil.dp2Px(60));

        if (hideOptimized) {
            rootView.findViewById(R.id.llOptimized).setVisibility(View.GONE);
        }
    }

    /**
     * Re-attaches the adapter and rewrites the count text with apps.size(), which after
     * boostNextApp's removal is the number of apps still pending.
     */
    private void refreshGrid() {
        if (apps != null) {
            gridView.setAdapter(adapter);
            contentText.setText(Html.fromHtml(activity.getString(R.string.optimize_content_2, String.valueOf(apps.size()))));
        }
    }

    /**
     * Running total shown as the percentage: the per-app boost percent for type 0, usagePercent
     * for type 1, nothing per app for type 2, plus extraBoost once when the wireless stage starts.
     */
    private long boostedValue;

    /**
     * Takes one of three paths: the app loop when apps exist, the wireless ticker when only
     * wireless items exist, or an immediate finish after clearing the service's cando flag.
     */
    public synchronized void doBoost() {
        PowerAccessibilityService.setCando(activity, true);
        if (apps != null && apps.size() > 0) {

            List<String> list = new ArrayList<>();
            for (BatterySaverAppBean item : apps) {
                list.add(item.packageName);
            }
            // Started once for the whole app loop; showWirelessResult hides and stops it.
            SpeedBoostCleanRote rote = (SpeedBoostCleanRote) rootView.findViewById(R.id.power_boost_clean_rote);
            rote.start();
            // Starts the chain of animations; each animation's end listener schedules the next
            // step, so doBoost returns at once.
            animateNextApp(appIcon);

        } else if (wirelessOptimizeItems.size() > 0) {
            showWirelessResult();
        } else {
            PowerAccessibilityService.setCando(activity, false);
            finish();
        }
    }

    /**
     * apps must be non-empty since remove(0) throws otherwise; animateNextApp checks the size
     * before calling.
     */
    private void boostNextApp() {
        itemDone = false;
        isStopped = false;
        BatterySaverAppBean item = apps.remove(0);
        // PendingStopCheck compares its package against this to tell whether the stop has already
        // been handled.
        currentApp = item;
        optimizingLayout.setVisibility(View.VISIBLE);
        switch (boostType) {
            case 0:
                boostedValue += AppRunningUtils.getBoostPercent(item.traffic);
                break;
            case 1:
                boostedValue += item.usagePercent;
                releasedMemory += item.traffic;
                improveTextView.setText(R.string.release_cpu);
                break;
            case 2:
                rootView.findViewById(R.id.llOptimized).setVisibility(View.GONE);
                break;
        }

        optimizingText.setText(item.name);
        percentText.setText(String.format("%d%%", boostedValue));
        adapter.notifyDataSetChanged();
        // The grid is hidden once the last app has been taken.
        if (apps.size() == 0) {
            gridLayout.setVisibility(View.GONE);
        }
        optimizingText.setText(item.name);
        refreshGrid();
        String pn = item.packageName;

        // Opens the app's details screen and then arms a 3000 ms timeout, so the item completes
        // even if no stop is ever reported.
        forceStopApp(activity, pn);
        PendingStopCheck psc = new PendingStopCheck(item.packageName);
        handler.postDelayed(psc, 3000);
    }

    /**
     * 超时后若该app仍在处理中，则按已停止处理
     */
    class PendingStopCheck implements Runnable {
        String packageName = null;

        public PendingStopCheck(String pn) {
            packageName = pn;
        }

        @Override
        public void run() {
            // stopReceiver clears currentApp, so a timeout for an app that was already handled
            // does nothing; otherwise the receiver is called directly with null arguments, which
            // it never reads.
            if (currentApp != null && packageName.equals(currentApp.packageName)) {
                stopReceiver.onReceive(null, null);
            }
        }

    }

    /**
     * Two 500 ms phases chained by listeners: the greyed icon scales back to 1x, then rises 33 dp
     * while fading out, and only the second phase decides what follows.
     */
    private void playCompletionAnimation() {
        ColorMatrix cm = new ColorMatrix();
        // Saturation 0 turns the icon grey; the int setAlpha below sets image alpha on a 0–255
        // scale, so 128 is about half.
        cm.setSaturation(0);
        ColorMatrixColorFilter filter = new ColorMatrixColorFilter(cm);
        appIcon.setColorFilter(filter);
        appIcon.setAlpha(128);
        ObjectAnimator animationX = ObjectAnimator.ofFloat(appIcon, "scaleX", 1);
        ObjectAnimator animationY = ObjectAnimator.ofFloat(appIcon, "scaleY", 1);
        final AnimatorSet setDown = new AnimatorSet();
        setDown.setDuration(500).setInterpolator(new AccelerateInterpolator());
        setDown.playTogether(animationX, animationY);
        // Example: with originY at 400 px and 33 dp converting to 99 px, the icon ends at Y 301
        // px.
        float originY = appIcon.getY();
        float disappearOffset = originY - DensityUtil.dp2Px(33);
        ObjectAnimator animationY2 = ObjectAnimator.ofFloat(appIcon, "Y", originY, disappearOffset);
        ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(appIcon, "alpha", 1, 0);
        final AnimatorSet setUp = new AnimatorSet();
        setUp.setDuration(500).setInterpolator(new AccelerateInterpolator());
        setUp.playTogether(animationY2, animatorAlpha);
        setUp.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Three outcomes follow: with apps left the loop continues; otherwise the settings
                // screen started with request code 1024 is closed and either the wireless ticker
                // or finish() follows.
                if (boostType != 2) {
                    rootView.findViewById(R.id.llOptimized).setVisibility(View.VISIBLE);
                }
                if (apps.size() > 0) {
                    animateNextApp(appIcon);
                } else if (wirelessOptimizeItems.size() > 0) {
                    showWirelessResult();
                    activity.finishActivity(1024);
                } else {
                    activity.finishActivity(1024);
                    activity.overridePendingTransition(0, 0);
                    PowerAccessibilityService.setCando(activity, false);
                    finish();
                }
            }

        });
        // setUp is started from setDown's end so the two phases run in sequence rather than
        // together.
        setDown.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setUp.start();
            }
        });
        setDown.start();
    }

    /**
     * With no apps left it only removes the overlay; otherwise it shows the head app's icon and
     * plays a 500 ms rise, a 2x scale-up and a fade-in before boostNextApp takes that app.
     */
    private synchronized void animateNextApp(View view) {
        if (apps.size() == 0) {

            removeWindow();

        } else {
            BatterySaverAppBean item = apps.get(0);
            // Both alpha kinds are reset: setAlpha(1.0f) is the view alpha and setAlpha(255) the
            // image alpha, which playCompletionAnimation dimmed to 128 and greyed with a filter.
            appIcon.clearColorFilter();
            AppIconLoader.setImage(item.packageName, activity.getPackageManager(), appIcon);
            appIcon.setAlpha(1.0f);
            appIcon.setAlpha(255);
            // Starts 66 dp (two 33 dp steps) below iconY; the animators below then move
            // translationY to -33 dp and scale both axes to 2.
            appIcon.setY(iconY + DensityUtil.dp2Px(33) * 2);
            ObjectAnimator animationY = ObjectAnimator.ofFloat(view, "translationY", -DensityUtil.dp2Px(33));
            ObjectAnimator animationX = ObjectAnimator.ofFloat(view, "scaleX", 2);
            ObjectAnimator animationY2 = ObjectAnimator.ofFloat(view, "scaleY", 2);
            ObjectAnimator animatorAlpha = ObjectAnimator.ofFloat(appIcon, "alpha", 0, 1);
            AnimatorSet setUp = new AnimatorSet();
            setUp.setDuration(500).setInterpolator(new AccelerateInterpolator());
            setUp.playTogether(animationY, animationX, animationY2, animatorAlpha);
            setUp.addListener(new AnimatorListenerAdapter() {

                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    // Checked again when the animation ends; with apps still pending, the icon is
                    // reloaded and boostNextApp removes and processes the head item.
                    if (apps.size() > 0) {
                        BatterySaverAppBean item = apps.get(0);
                        appIcon.clearColorFilter();
                        AppIconLoader.setImage(item.packageName, activity.getPackageManager(), appIcon);
                        appIcon.setAlpha(1.0f);

                        boostNextApp();
                    } else {
                        removeWindow();
                    }
                }
            });
            setUp.start();
        }
    }

    /**
     * Posts the package in EventBoostMapAddPackage and opens its settings details screen with
     * request code 1024, which playCompletionAnimation later passes to finishActivity to close it.
     */
    public void forceStopApp(Activity context, String pkgName) {
        PowerAccessibilityService.setCando(activity, true);
        StickyEvent.postRemote(new EventBoostMapAddPackage(pkgName), false);
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION);
        int apiLevel = Build.VERSION.SDK_INT;
        if (apiLevel >= 9) {// 2.3（ApiLevel 9）以上，使用SDK提供的接口
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", pkgName, null);
            intent.setData(uri);
        } else {// 2.3以下，使用非公开的接口（查看InstalledAppDetails源码）
            String appPkgName = apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName";
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            intent.putExtra(appPkgName, pkgName);
        }
        // A launch failure is only logged; the 3000 ms PendingStopCheck still completes the item.
        try {
            context.startActivityForResult(intent, 1024);
            context.overridePendingTransition(0, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Built with the no-argument Handler constructor, so it is bound to the Looper of the thread
     * that constructs this object; PendingStopCheck and finish() post through it too.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    // Each message shows and removes the head item and schedules the next one 1000
                    // ms later, so 3 items end on the fourth message, about 3 seconds in.
                    if (wirelessOptimizeItems.size() > 0) {
                        optimizingText.setText(wirelessOptimizeItems.get(0).value);
                        wirelessOptimizeItems.remove(0);
                        handler.sendEmptyMessageDelayed(1, 1000);
                    } else {
                        optimizingText.clearAnimation();
                        PowerAccessibilityService.setCando(activity, false);
                        finish();
                    }
                    break;
            }


            super.handleMessage(msg);
        }
    };

    /**
     * Invoked by the accessibility service or by PendingStopCheck; clearing currentApp makes a
     * timeout that fires after a stop report do nothing.
     */
    private BroadcastReceiver stopReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PowerAccessibilityService.setCando(activity, false);
            isStopped = true;
            currentApp = null;
            playCompletionAnimation();
        }
    };

    /**
     * Exceptions from removeView, such as when the view is not attached, are logged and ignored;
     * both animateNextApp and finish() can reach this.
     */
    private void removeWindow() {
        try {
            windowManager.removeView(rootView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Counters, events and the result launch run on a pooled background thread. Window removal and
     * activity finish are posted back through the handler.
     */
    public void finish() {
        if (waveView != null) {
            waveView.stop();
        }
        Executors.newCachedThreadPool().execute(new Runnable() {

            @Override
            public void run() {
                StickyEvent.postRemote(new EventBoostApps(packageNames), false);
                PowerAccessibilityService.removeCallback(activity, stopReceiver);
                // Read-modify-write of three counters: total clean times and today's boost times
                // each go up by one, and the last boost time is set to now.
                int appCleansTime = RatePreferences.getCleanTimes(activity);
                RatePreferences.setCleanTimes(activity, appCleansTime + 1);

                int todayBoostTimes = RatePreferences.getTodayBoostTimes(activity);
                RatePreferences.setTodayBoostTimes(activity, todayBoostTimes + 1);
                RatePreferences.setLastBoostTime(activity, System.currentTimeMillis());
                AppUtils.countBoostFrequency(activity);
                AppUtils.saveBoostTime(activity, true);

                // Type 0 has three result routes (ad guide, save result, speed-boost result),
                // while types 1 and 2 pass boostedValue truncated to int.
                switch (boostType) {
                    case 0:
                        if (adLoader != null && adLoader.isAdLoaded() && useAd) {
                            GuideNavigator.boostToResult(activity, adLoader, boostedValue, totalAppCount, tcpConnectionCount, hideOptimized);
                        } else {
                            if (hideOptimized) {
                                FamilyNavigator.toSaveResult(activity, true, 7, 3, false, false, -1, -1, -1, fromToolbar, -1, boostedValue, null, totalAppCount, tcpConnectionCount, false);
                            } else {
                                FamilyNavigator.toSaveResultSpeedBoost(activity, true, 3, boostedValue, fromToolbar, totalAppCount, tcpConnectionCount);
                            }
                        }
                        break;
                    case 1:
                        FamilyNavigator.toSaveResult(activity, 10, totalAppCount, (int) boostedValue, releasedMemory);
                        break;
                    case 2:
                        FamilyNavigator.toSaveResult(activity, 12, totalAppCount, (int) boostedValue, releasedMemory);
                        // Only type 2 clears RealTimeProtectManager.boostAppMap and posts the
                        // history-clear event.
                        RealTimeProtectManager.boostAppMap.clear();
                        StickyEvent.postRemote(new EventClearRealTimeProtectHistTory(), false);
                        break;
                }

                // Posting through the handler runs the removal on the main thread 500 ms later,
                // after the result screen was requested.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            removeWindow();
                            activity.finish();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, 500);
            }
        });

    }

    /**
     * Forwarded only to the two non-ad type 0 result screens in finish().
     */
    private boolean fromToolbar = false;

    public void setbFromToolbar(boolean set) {
        fromToolbar = set;
    }

    /**
     * Swaps the app view for the wireless view and starts the wave after 500 ms. It adds
     * extraBoost once (for example, 12 plus 5 shows "17%") and sends message 1 to begin the
     * ticker.
     */
    private void showWirelessResult() {

        SpeedBoostCleanRote rote = (SpeedBoostCleanRote) rootView.findViewById(R.id.power_boost_clean_rote);
        rootView.findViewById(R.id.app_icon).setVisibility(View.GONE);
        contentText.setVisibility(View.GONE);
        optimizingLayout.setVisibility(View.VISIBLE);
        rote.setVisibility(View.GONE);
        rote.stop();
        waveView.setAlpha(1);
        waveView.postDelayed(new Runnable() {
            @Override
            public void run() {
                waveView.start();
            }
        }, 500);
        boostedValue += (long) extraBoost;
        percentText.setText(String.format("%d%%", boostedValue));
        handler.sendEmptyMessage(1);
    }

}
