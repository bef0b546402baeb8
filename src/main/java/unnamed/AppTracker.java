package unnamed;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type App tracker.
 */
public class AppTracker {
    private static Application application;
    private static RequestQueue requestQueue;

    private static Boolean basePosting = null;

    /**
     * Inits the application's context.
     * <p>
     * If you want to init all the data(channel, first time launch, ...) in your app , implement ''InitListener'' gets called.
     *
     * @param application  the application
     * @param initListener the init listener
     */
// You can init your data(channel , first time launch, lauch number, ...) in initListener

    public static void init(Application application, InitListener initListener) {
        AppTracker.application = application;
        requestQueue = Volley.newRequestQueue(AppTracker.application.getApplicationContext());
        DataStore.getManager(AppTracker.application);
        if (getSdkVersion() == 0) {//first open SDK
            setSdkVersion(4);
            if (initListener != null) {
                initListener.needInitData();
            }
        }
    }

    /**
     * Gets volley's request queue.
     *
     * @return the request queue
     */
    private static RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(application.getApplicationContext());
        }
        return requestQueue;
    }

    /**
     * Call it when the application launch.
     * This will save two information if they are zero :
     * 1.First launch time.
     * 2.First install version.
     * And will increase the launch number.
     */

// call when application onCreate();

    public static void onAppLaunch() {
        if (getFirstLaunchTime() == 0) {//没数据才记录
            setFirstLaunchTime(System.currentTimeMillis());
        }

        if (getFirstInstallVersion() == 0) {
            setFirstInstallVersion(DeviceInfo.pkgVersion(application));
        }

        setLaunchNumber(getLaunchNumber() + 1);
    }

    /**
     * Call it in every ''app units''( such as ''MainActivity.java'' ,
     * my opinion is : ''MainActivity.java'' is the root unit of the whole app).
     * This will update the user's '''last using date'''.
     */
    public static void onUserActive() {
        if (DataStore.getManager(application).getInt("used_day_base", 0) != DayUtils.getTodayDayInYear()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    postBaseData();
                }
            }).start();
        }
    }

    private static synchronized void postBaseData() {
        if (!DataStore.getManager(application).getBoolean("is_base_posting_data", false)) {
            DataStore.getManager(application).put("is_base_posting_data", true);
            basePosting = true;
            DataStore.getManager(application).put("base_post_success", false);

            BaseReportRequest request = new BaseReportRequest(application, 1, ServerHost.url("https://analytics-server.example/app_api.php"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        if ("0".equals(response)) {
                            DataStore.getManager(application).put("used_day_base", DayUtils.getTodayDayInYear());
                            DataStore.getManager(application).put("base_post_success", true);
                        }
                        DataStore.getManager(application).put("is_base_posting_data", false);
                        basePosting = false;
                    } catch (Exception e) {
                        DataStore.getManager(application).put("is_base_posting_data", false);
                        basePosting = false;
                    }
                }
            }, new Response.ErrorListener() {

                @Override
                public void onErrorResponse(VolleyError error) {
                    DataStore.getManager(application).put("is_base_posting_data", false);
                    basePosting = false;
                }
            });

            getRequestQueue().add(request);
        }
    }

    /**
     * Call it when the app killed by system, and restart by this activity.
     */


    public static void onServiceRestart() {
        if (DataStore.getManager(application).contains("base_post_success") && !DataStore.getManager(application).getBoolean("base_post_success", false)) {
            if (basePosting == null) {
                DataStore.getManager(application).put("is_base_posting_data", false);
                basePosting = false;
            }
            onUserActive();
        }
    }

    /**
     * Call it when an install referrer broadcast is received.
     * If ''intent.getAction()'' equals ''com.android.vending.INSTALL_REFERRER'' the referrer is posted,
     * and if the channel changes and ''channelChangeListener'' is not null
     * then its ''onChannelChanged(ChannelInfo info);'' gets called.
     *
     * @param intent                the received intent
     * @param channelChangeListener the channel change listener or null
     */

    public static void postChannelData(Intent intent, final ChannelChangeListener channelChangeListener) {
        try {
            if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction()) && intent.hasExtra("referrer")) {
                final String referrer = URLDecoder.decode(intent.getStringExtra("referrer"), "UTF-8");
                DataStore.getManager(application).put("key_referrer", referrer);
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        postChannel(referrer, channelChangeListener, 0);
                    }
                }).start();
            }
        } catch (Exception e) {
        }

    }

    private static void postChannel(final String referrer, final ChannelChangeListener channelChangeListener, final int retry) {
        boolean isPosting = DataStore.getManager(application).getBoolean("key_is_posting_channel", false);
        if (retry > 0 || !isPosting) {
            DataStore.getManager(application).put("key_is_posting_channel", true);
            ChannelReportRequest request = new ChannelReportRequest(application, referrer, 1, ServerHost.url("https://analytics-server.example/app_api.php"), new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    try {
                        JSONObject object = new JSONObject(response);
                        if (object.getInt("code") == 0) {

                            ChannelInfo channelInfo = parseChannelInfo(object);

                            String oldChannel = getCh();
                            String oldSubChannel = getSubCh();

                            if (channelInfo.getChannel() != null && !channelInfo.getChannel().equals(oldChannel) || channelInfo.getSubCh() != null && !channelInfo.getSubCh().equals(oldSubChannel)) {
                                setChannel(channelInfo.getChannel());
                                setSubChannel(channelInfo.getSubCh());
                                if (channelChangeListener != null) {
                                    channelChangeListener.onChannelChanged(channelInfo);
                                }
                            }
                            DataStore.getManager(application).put("key_is_posting_channel", false);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        DataStore.getManager(application).put("key_is_posting_channel", false);
                    }

                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (retry < 3) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postChannel(referrer, channelChangeListener, retry + 1);
                            }
                        }, 5000L);
                    } else {
                        DataStore.getManager(application).put("key_is_posting_channel", false);
                    }
                }
            });
            getRequestQueue().add(request);
        }
    }

    private static ChannelInfo parseChannelInfo(JSONObject object) throws JSONException {
        JSONObject obj = object.getJSONObject("msg");
        String channel = obj.getString("ch");
        String subCh = obj.getString("sub_ch");
        ChannelInfo info = new ChannelInfo();
        info.setChannel(channel);
        info.setSubCh(subCh);
        return info;
    }

    /**
     * Sets the channel, sub channel, first launch time, first install version and launch number directly.
     * An empty channel or sub channel is stored as "empty".
     *
     * @param channel             the channel
     * @param subChannel          the sub channel
     * @param firstLaunchTime     the first launch time in ms . format: System.currentTimeMillis()
     * @param firstInstallVersion the first install version
     * @param launchNumber        the launch number
     */

    
    public static void setData(String channel, String subChannel, long firstLaunchTime, int firstInstallVersion, long launchNumber) {
        DataStore.getManager(application);
        setChannel(TextUtils.isEmpty(channel) ? "empty" : channel);
        setSubChannel((TextUtils.isEmpty(subChannel) ? "empty" : subChannel));
        setFirstLaunchTime(firstLaunchTime);
        setFirstInstallVersion(firstInstallVersion);
        setLaunchNumber(launchNumber);
    }

    private static void setChannel(String channel) {
        DataStore.getManager(application).put("key_channel", channel);
        AppTracker.channel = channel;
    }

    private static void setSubChannel(String subChannel) {
        DataStore.getManager(application).put("key_sub_channel", subChannel);
        AppTracker.subChannel = subChannel;
    }

    private static void setFirstLaunchTime(long firstLaunchTime) {
        DataStore.getManager(application).put("key_firstLaunch_time", firstLaunchTime);
        AppTracker.firstLaunchTime = firstLaunchTime;
    }

    private static void setFirstInstallVersion(int firstInstallVersion) {
        DataStore.getManager(application).put("key_first_install_version", firstInstallVersion);
        AppTracker.firstInstallVersion = firstInstallVersion;
    }

    private static void setLaunchNumber(long launchNumber) {
        DataStore.getManager(application).put("key_launch_number", launchNumber);
        AppTracker.launchNumber = launchNumber;
    }

    // the stored version is always 4, whatever is passed in
    private static void setSdkVersion(int sdkVersion) {
        DataStore.getManager(application).put("key_sdk_version", 4);
    }

    private static int getSdkVersion() {
        return DataStore.getManager(application).getInt("key_sdk_version", 0);
    }

    /**
     * Gets channel.
     *
     * @return the channel
     */

    public static String getCh() {
        if (TextUtils.isEmpty(channel) || "empty".equals(channel)) {
            channel = DeviceInfo.getChannel(application);
        }
        return channel;
    }

    /**
     * Gets sub channel.
     *
     * @return the sub channel
     */

    public static String getSubCh() {
        if (TextUtils.isEmpty(subChannel) || "empty".equals(subChannel)) {
            subChannel = DataStore.getManager(application).getString("key_sub_channel", "empty");
        }
        return subChannel;
    }

    /**
     * Gets first launch time.
     *
     * @return the first launch time
     */

    public static long getFirstLaunchTime() {
        if (firstLaunchTime == 0) {
            firstLaunchTime = DataStore.getManager(application).getLong("key_firstLaunch_time", 0);
        }
        return firstLaunchTime;
    }

    /**
     * Gets first install version.
     *
     * @return the first install version
     */

    public static int getFirstInstallVersion() {
        if (firstInstallVersion == 0) {
            firstInstallVersion = DataStore.getManager(application).getInt("key_first_install_version", 0);
        }
        return firstInstallVersion;
    }

    /**
     * Gets launch number.
     *
     * @return the launch number
     */

    public static long getLaunchNumber() {
        if (launchNumber == 0) {
            launchNumber = DataStore.getManager(application).getLong("key_launch_number", 0);
        }
        return launchNumber;
    }

    private static String channel;
    private static String subChannel;
    private static long firstLaunchTime;
    private static int firstInstallVersion;
    private static long launchNumber;


    /**
     * Reloads the channel and sub channel held in memory.
     */
    public static void tmpRefreshMemoryValueOfChannel() {
        channel = DeviceInfo.getChannel(application);
        subChannel = DataStore.getManager(application).getString("key_sub_channel", "empty");
    }

    /**
     * This callback is used to some initial logic.
     */

    public interface InitListener {
        /**
         * Need init data.
         */

        public void needInitData();
    }

    /**
     * This callback is used to do some '''channel change''' logic.
     */

    public interface ChannelChangeListener {
        /**
         * On channel changed.
         *
         * @param channelInfo the channel info
         */
        public void onChannelChanged(ChannelInfo channelInfo);
    }
}
