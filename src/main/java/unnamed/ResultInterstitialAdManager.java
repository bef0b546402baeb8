/*
 * Decides whether the result-page interstitial is loaded and at which screen moment it may show,
 * then drives the load and the show. requestInterstitialAds posts to a background handler thread,
 * which rerolls the server settings in refreshConfig. When the roll enables ads, a load request
 * hops to the main handler to create the loader and load, and a non-load request only creates the
 * loader on the work thread. showInterstitialAds shows only at the rolled position, using
 * InterstitialAdSelector when the advance switch is on or the InterstitialAdLoader2 otherwise.
 * showPosition, showSucceed and loadEnabled are static and shared by both threads.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.ApplicationEx;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

public class ResultInterstitialAdManager {

    private static volatile ResultInterstitialAdManager instance;
    private Context context;
    /**
     * Uses the Looper of the thread that creates the singleton, so loads run on that thread.
     */
    private Handler mainHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj carries the where label set by the work thread.
            String where = (String)msg.obj;
            loadAfterInit(where);
            super.handleMessage(msg);
        }
    };
    private Handler workHandler;
    private InterstitialAdLoader2 resultAd; //插屏接口
    private InterstitialAdsListener listener;
    private static int showPosition = 0; //0: onPause, 1: onStart
    /**
     * Set by an opened callback; refreshConfig clears it on each request.
     */
    private static boolean showSucceed = false;
    /**
     * True only after refreshConfig's roll picks a show position.
     */
    private static boolean loadEnabled = false;

    private ResultInterstitialAdManager(Context context) {
        this.context = context;
        initWorkThread();
    }

    /**
     * Double-checked locking on a volatile field. Only the first caller's context is kept for the
     * singleton's lifetime, and later contexts are ignored.
     */
    public static ResultInterstitialAdManager getInstance(Context context) {
        if (instance == null) {
            synchronized (ResultInterstitialAdManager.class) {
                if (instance == null)
                    instance = new ResultInterstitialAdManager(context);
            }
        }
        return instance;
    }

    private void initWorkThread() {
        TimestampHandlerThread handlerThread = new TimestampHandlerThread("NativeInterstitialAdsHandler"){
            @Override
            public boolean handleMessage(Message msg) {
                // Every message rerolls the config first. When the roll disables ads, neither the
                // load nor the init happens.
                if (refreshConfig()){
                    boolean load = (boolean)msg.obj;
                    if(load) {
                        String where = msg.getData().getString("where");
                        // Pending load messages are dropped so only the latest where label is
                        // loaded.
                        mainHandler.removeMessages(0);
                        Message loadMsg = new Message();
                        loadMsg.what = 0;
                        loadMsg.obj = where;
                        mainHandler.sendMessage(loadMsg);
                    }
                    else
                        initResultAd();
                }
                return super.handleMessage(msg);
            }
        };
        handlerThread.start();
        // The thread object is the Handler.Callback, so its handleMessage runs on the work thread.
        workHandler = new Handler(handlerThread.getLooper(), handlerThread);
    }

    public static boolean isInterstitialAdsShowSucceed() {
        return showSucceed;
    }
    public static boolean isLoadInterstitialAds(){
        return loadEnabled;
    }

    private static void setShowPosition(int position) {
        // The compensation switch is on by default. When it is off, the position stays, and a
        // missed onPause is final.
        if (SettingsManager.getSettingInstance(ApplicationEx.getInstance()).getInt(
                "server_save_result_interstitial_ads_compensation_show_switch", 1) == 1) {
            showPosition = position;
        }
    }

    public void requestInterstitialAds(boolean load, String where) {
        if (workHandler != null) {
            Message msg = workHandler.obtainMessage();
            msg.what = 0;
            msg.obj = load;
            msg.getData().putString("where",where);
            // Pending requests are removed before sending, so rapid calls collapse to the last one
            // and reroll once.
            workHandler.removeMessages(0);
            workHandler.sendMessage(msg);
        }
    }

    /**
     * Runs on the main thread. initResultAd is synchronized because the work thread may call it at
     * the same time.
     */
    private void loadAfterInit(String where) {
        initResultAd();
        loadInterstitialAds(where);
    }

    private synchronized void initResultAd() {
        // Built once per singleton. Its listener forwards AdMob loads to the registered
        // InterstitialAdsListener and records opens in showSucceed.
        if(resultAd == null) {
            resultAd  = new InterstitialAdLoader2();
            resultAd.context = context;
            //设置id
            AdConfigurator.setAdId(context, resultAd, "RESULT_INTERSTITIAL");
            //设置监听
            resultAd.setCallback(new InterstitialAdLoader2.InterstitialAdListener() {
                @Override
                public void onAdmobLoaded() {
                    super.onAdmobLoaded();
                    // Each AdMob event is logged to Flurry under its own event name.
                    FlurryAgent.logEvent("结果页插屏-onAdmobLoaded");
                    if(listener != null)
                        listener.interstitialAdsLoaded();
                }

                @Override
                public void onAdmobOpened() {
                    super.onAdmobOpened();
                    FlurryAgent.logEvent("结果页插屏-onAdmobOpened");
                    showSucceed = true;
                }

                @Override
                public void onAdmobClosed() {
                    super.onAdmobClosed();
                    FlurryAgent.logEvent("结果页插屏-onAdmobClosed");
                }

                @Override
                public void onAdmobClicked() {
                    super.onAdmobClicked();
                    FlurryAgent.logEvent("结果页插屏-onAdmobClicked");
                }

                @Override
                public void onAdmobFailed(int errorCode) {
                    super.onAdmobFailed(errorCode);
                    FlurryAgent.logEvent("结果页插屏-onAdmobFailed");
                }
            });
            //初始化
            resultAd.initAd();
        }
    }

    /**
     * Acts only after a roll has enabled loading. With the advance switch on, loading goes through
     * InterstitialAdSelector; otherwise the loader present loads, and the load event is logged with
     * where.
     */
    public void loadInterstitialAds(String where) {
        if(loadEnabled) {
            if(ServerConfig.enableAdvanceResultInterAds(context))
                InterstitialAdSelector.getInstance(context).loadOnNormalLoad(context);
            else if(resultAd != null) {
                Map<String,String> flurryParam = new HashMap<>();
                flurryParam.put("where", where);
                FlurryAgent.logEvent("结果页插屏-loadAd",flurryParam);
                resultAd.loadAd();
            }
        }
    }

    /**
     * Shows only when position equals showPosition. A show sets showPosition to -1 so it cannot
     * repeat before the next roll. A miss while showPosition is 0 calls setShowPosition(1), so a failed onPause attempt
     * can be retried at onStart.
     */
    public boolean showInterstitialAds(int position){
        boolean result = false;
        boolean invalidShowPosition = false;
        if(showPosition == position) {
            if (ServerConfig.enableAdvanceResultInterAds(context)) {
                // This path counts as shown when tryShow returns a holder; showSucceed is set
                // later, only when the ad opens.
                if (InterstitialAdSelector.getInstance(context).tryShow(new BaseInterstitialAd.BaseAdCallback() {
                    @Override
                    public void onAdmobOpened() {
                        showSucceed = true;
                    }
                }) != null) {
                    result = true;
                    invalidShowPosition = true;
                }
            } else {
                // This path needs the InterstitialAdLoader2 to be created and loaded.
                if (resultAd != null && resultAd.isAdLoaded()) {
                    invalidShowPosition =true;
                    result = true;
                    resultAd.showAd();
                }
            }
        }
        if(invalidShowPosition) {
            showPosition = -1;
            return result;
        }

        // Any miss while showPosition is 0 moves it to 1, including a call for position 1. For
        // example, if the roll picked 0 and onPause finds no ad, onStart may still show. This
        // happens only if the compensation switch allows it.
        if (showPosition == 0)
            setShowPosition(1);
        return result;
    }

    /**
     * Resets all shared state, then enables loading only if every gate passes: the server switch
     * (default off) is on, the new-user guide is not showing, the first-day rule allows it, and
     * either the old-user switch is on or this is a new install.
     */
    private boolean refreshConfig() {
        showSucceed = false;
        loadEnabled = false;
        showPosition = -1; //显示位置

        //从配置文件中确定是否进行插屏广告请求
        SettingsManager settings = SettingsManager.getSettingInstance(ApplicationEx.getInstance());

        //默认无效
        boolean serverSwitch = settings.getInt("server_save_result_interstitial_ads_switch",
                0) == 1;

        boolean mOldSwitch = settings.getInt("server_save_result_interstitial_ads_old_switch",
                1) == 1;

        // Compares the install time with a stored value, which defaults to the current time when
        // absent.
        boolean mNewInstall = DateUtils.getInStallTime(settings)
                == settings.getLong("install_time_interstitial_ads",
                System.currentTimeMillis());

        boolean mInterstitialAdsFirstDaySwitch = ServerConfig.isInterstitialAdsFirstDaySwitch(context);

        boolean result = serverSwitch
                && !ApplicationEx.getInstance().isShowNewGuide()
                && (mInterstitialAdsFirstDaySwitch || !DateUtils.isInStallDay())
                && (mOldSwitch || mNewInstall);

        if(result) {
            // Two rolls decide the position. The start ratio (default 100) picks onPause; failing
            // that, the end ratio picks onStart. For example, ratios 30 and 50 give 30% onPause,
            // 70% × 50% = 35% onStart and 35% no ad.
            if (randomHit(settings.getInt("server_save_result_interstitial_ads_show_start_ratio", 100))) {
                showPosition = 0; loadEnabled = true;
            }
            else if (randomHit(settings.getInt("server_save_result_interstitial_ads_show_end_ratio", 100))) {
                showPosition = 1;
                loadEnabled = true;
            } else loadEnabled = false;
        }

        return loadEnabled;
    }

    /**
     * Reads the interleaf switch, which is on by default.
     */
    public static boolean showResultAdInInterleaf() {
        return SettingsManager.getSettingInstance(ApplicationEx.getInstance())
                .getInt("server_show_result_ad_in_interleaf", 1) == 1;
    }

    private boolean randomHit(int random) {
        // nextInt(100) + 1 ranges from 1 to 100, so a ratio of 100 always hits, 0 never hits and
        // 30 hits 30 times in 100.
        return new Random().nextInt(100) + 1 <= random;
    }

    /**
     * 加载完成监听
     */
    public void addNativeInterstitialAdsListener(InterstitialAdsListener listener) {
        // Only one listener is kept, and a new one replaces the previous.
        this.listener = listener;
    }

    public interface InterstitialAdsListener {
        void interstitialAdsLoaded();
    }

}
