/*
 * Null-tolerant reads from org.json objects. Each method returns the caller's default (null for
 * objects and arrays) when the object is null, the name is absent, or the value cannot be read as
 * the wanted type, swallowing the JSONException.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {

    public static int getInt(JSONObject object, String name, int defaultValue) {
        if(object != null) {
            try {
                // Numbers and numeric strings are coerced, so 42.9 or "42" gives 42, while a
                // string such as "abc" leaves the default.
                defaultValue = object.getInt(name);
            } catch (JSONException e) {
            }
        }
        return defaultValue;
    }

    public static long getLong(JSONObject jsonObject, String name, long defaultValue) {
        if(jsonObject != null) {
            try {
                defaultValue = jsonObject.getLong(name);
            } catch (JSONException e) {
            }
        }
        return defaultValue;
    }

    public static String getString(JSONObject jsonObject, String name, String defaultValue) {
        if(jsonObject != null) {
            try {
                defaultValue = jsonObject.getString(name);
            } catch (JSONException e) {
            }
        }
        return defaultValue;
    }

    /**
     * There is no default parameter here, so callers must handle a null result.
     */
    public static JSONObject getJSONObject(JSONObject jsonObject, String name) {
        if(jsonObject != null) {
            try {
                return jsonObject.getJSONObject(name);
            } catch (JSONException e) {
            }
        }
        return null;
    }

    public static JSONArray getJSONArray(JSONObject jsonObject, String name) {
        if(jsonObject != null) {
            try {
                return jsonObject.getJSONArray(name);
            } catch (JSONException e) {
            }
        }
        return null;
    }
}
