/*
 * Logs Flurry analytics events. Each ByService method opens a session with the given context, logs
 * one event and ends the session, so the caller needs no open session. A null context returns
 * without logging.
 */
package unnamed;

import android.content.Context;
import android.text.TextUtils;

import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

public class FlurryHelper {

    /**
     * 根据参数数目写入数据，如果参数=0，不写入任何数据
     */
    public static void flurryParams(String key, String keys, String... values) {
        if (values.length != 0) {
            Map<String, String> params = new HashMap<>();
            for (String v : values)
                params.put(keys, v);
            FlurryAgent.logEvent(key, params);
        }
    }

    public static void flurryParamsByService(Context context, String event, String key, String value) {
        if(context == null) {
            return;
        }
        FlurryAgent.onStartSession(context);
        // A null or empty value logs nothing, but the session is still opened and closed.
        if(!TextUtils.isEmpty(value)) {
            Map<String, String> map = new HashMap<>();
            map.put(key, value);
            FlurryAgent.logEvent(event, map);
        }
        FlurryAgent.onEndSession(context);
    }

    public static void flurryEventByService(Context context, String event) {
        if(context == null) {
            return;
        }
        FlurryAgent.onStartSession(context);
        FlurryAgent.logEvent(event);
        FlurryAgent.onEndSession(context);
    }

    public static void flurryParamsByService(Context context, String event, Map<String, String> params) {
        if(context == null) {
            return;
        }
        FlurryAgent.onStartSession(context);
        FlurryAgent.logEvent(event, params);
        FlurryAgent.onEndSession(context);
    }
}
