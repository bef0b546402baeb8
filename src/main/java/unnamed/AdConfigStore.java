package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

/**
 * Ad source order per placement, as the ad priority server sends it. The app's start passes the
 * install time, channel and first server sync time; getAdPriorityData asks the server at most once
 * per four hours and keeps the last answer, which PriorityListProvider reads.
 */
public class AdConfigStore {

    private static final long REQUEST_INTERVAL = 4 * 60 * 60 * 1000;

    private static AdConfigStore instance;

    private final Context context;
    private final SharedPreferences prefs;
    private boolean fetching = false;

    public static synchronized AdConfigStore getInstance(Context context) {
        if (instance == null) {
            instance = new AdConfigStore(context.getApplicationContext());
        }
        return instance;
    }

    private AdConfigStore(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("com.fentedex.netmaster.adpriority", Context.MODE_PRIVATE);
    }

    public void setFirstLaunch(long time) {
        prefs.edit().putLong("first_launch", time).apply();
    }

    public void setChannel(String channel) {
        prefs.edit().putString("ch", channel).apply();
    }

    public void setSubChannel(String subChannel) {
        prefs.edit().putString("sub_ch", subChannel).apply();
    }

    public void setFirstSynServerConfigTime(long time) {
        prefs.edit().putLong("first_syn_time", time).apply();
    }

    /**
     * Requests the priority lists unless a request is running or the last answer is younger than
     * four hours. Only a zero status code replaces the stored lists.
     */
    public synchronized void getAdPriorityData() {
        if (fetching || Math.abs(System.currentTimeMillis() - prefs.getLong("request_time", 0)) < REQUEST_INTERVAL) {
            return;
        }
        fetching = true;
        try {
            JSONObject object = new JSONObject();
            object.put("pkg_name", context.getPackageName());
            object.put("ver", ApiParamUtils.pkgVersion(context));
            object.put("ch", prefs.getString("ch", ""));
            object.put("sub_ch", prefs.getString("sub_ch", ""));
            object.put("first_launch", prefs.getLong("first_launch", 0));
            object.put("first_syn_time", prefs.getLong("first_syn_time", 0));
            Map<String, String> params = new HashMap<>();
            params.put("data", object.toString());
            new HttpClient(context).ajax("https://aps.example/priority.php", params, JSONObject.class,
                    new AjaxCallback<JSONObject>() {
                        @Override
                        public void callback(String url, JSONObject result, AjaxStatus response) {
                            try {
                                if (result != null && result.getJSONObject("status").getInt("code") == 0) {
                                    prefs.edit().putString("data", result.getJSONObject("data").toString())
                                            .putLong("request_time", System.currentTimeMillis()).apply();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fetching = false;
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
            fetching = false;
        }
    }

    /**
     * The stored order for the placement, or null when the server sent none for it, so that the
     * caller uses its built-in order.
     */
    public List<String> getPriorityList(String placement) {
        String data = prefs.getString("data", null);
        if (TextUtils.isEmpty(data)) {
            return null;
        }
        try {
            JSONArray array = new JSONObject(data).optJSONArray(placement);
            if (array == null) {
                return null;
            }
            List<String> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }
}
