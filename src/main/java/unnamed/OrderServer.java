/*
 * Talks to the order server. Each request builds a JSON body with an action, user fields and the
 * shared device fields from addCommonParams, encrypts it with CryptoUtil into a single "data"
 * entry and sends it through HttpClient with an async JSON callback. The user-info check and order
 * submission read the same reply — status.code 0, then data.status 0 for a free user or 1 for VIP
 * — and write the VIP flag, expiry and bought product into ServerConfig alongside telling the
 * caller through onSuccess or onFailed.
 */
package unnamed;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

public class OrderServer {


    /**
     * Request types for addOrder: a type 1 call may be resent once as type 2 when no reply object
     * arrives; the type itself is not put into the request.
     */
    public static int primaryType = 1, fallbackType = 2;

    /**
     * A stored user id of 0 is still sent, as "0"; VipManager's fetchUserInfo path reaches this
     * only with a nonzero id.
     */
    public static void checkOrVerifyUserInfo(Context context, UserInfoCallback callback) {
        String aid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        long userId = ServerConfig.getUserId(context);

        requestUserInfo(context, aid, String.valueOf(userId), "", callback);

    }

    private static void requestUserInfo(Context context, String aid, String userId, String googleId, UserInfoCallback callback) {
        // A null callback returns before any request is built, since results are reported only
        // through it.
        if (callback == null) {
            return;
        }

        Map<String, Object> headers = new HashMap<>();
        HttpClient imageLoader = new HttpClient(context);

        JSONObject object = new JSONObject();
        try {
            object.put("action", "user_info");
            object.put("carry_id", "example_vendor");
            object.put("user_id", userId);
            object.put("google_id", googleId);

            // If the shared fields cannot be added, nothing is sent and onFailed runs at once on
            // the calling thread.
            boolean succeed = addCommonParams(context, object);
            if (succeed) {
                headers.put("data", CryptoUtil.encrypt(object.toString()));
                imageLoader.ajax("https://vpn.example/entry.php", headers, JSONObject.class, new AjaxCallback<JSONObject>() {

                    @Override
                    public void callback(String s, JSONObject jsonObject, AjaxStatus httpResponse2) {
                        // A null reply object ends in onFailed without touching any stored state.
                        if (jsonObject != null) {
                            // The check time is stored for any non-null reply, even one that then
                            // fails, and VipManager compares it with 24 hours before a recheck.
                            ServerConfig.setLastVerifyUserinfoTime(context, System.currentTimeMillis());
                            try {
                                JSONObject status = jsonObject.getJSONObject("status");
                                // Anything but code 0 reports onFailed; within code 0, data.status
                                // selects the case: 0 free, 1 VIP, other values onFailed.
                                if (status.getInt("code") == 0) {
                                    // Set as soon as the server answers with code 0, even when
                                    // data.status then matches neither case.
                                    ServerConfig.setIsGetUserInfoFromServer(context, true);
                                    JSONObject user = jsonObject.getJSONObject("data");
                                    int userStatus = user.getInt("status");
                                    // Free user: VIP flag, expiry and bought product are cleared
                                    // before the caller is told.
                                    if (userStatus == 0) {
                                        VipStatus vipStatus = new VipStatus();
                                        vipStatus.setStatus(0);
                                        vipStatus.setExpireTime(0);
                                        ServerConfig.setIsVpnVip(context, false);
                                        ServerConfig.setVpnExpireTime(context, 0);
                                        ServerConfig.setBoughtProduct(context, "");
                                        callback.onSuccess(vipStatus);
                                        // Stored only after onSuccess returns, so the callback
                                        // still sees the previous traffic limit.
                                        ServerConfig.setLimitedData(context, user.getLong("traffic_limit"));
                                    } else if (userStatus == 1) {
                                        VipStatus vipStatus = new VipStatus();
                                        vipStatus.setStatus(1);
                                        // Example: data {"status":1, "expire_date_ms":E,
                                        // "product_id":P} stores VIP true, expiry E and product P,
                                        // and reports the same three values.
                                        vipStatus.setExpireTime(user.getLong("expire_date_ms"));
                                        vipStatus.setProductId(user.getString("product_id"));
                                        ServerConfig.setIsVpnVip(context, true);
                                        ServerConfig.setVpnExpireTime(context, vipStatus.getExpireTime());
                                        ServerConfig.setBoughtProduct(context, vipStatus.getProductId());
                                        callback.onSuccess(vipStatus);

                                    } else {
                                        callback.onFailed();
                                    }
                                } else {
                                    callback.onFailed();
                                }
                            } catch (JSONException e) {
                                // A missing key or wrong value type in the reply lands here and
                                // reports onFailed.
                                e.printStackTrace();
                                callback.onFailed();
                            }
                        } else {
                            callback.onFailed();
                        }
                    }
                });
            } else {
                callback.onFailed();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailed();
        }
    }

    /**
     * Submits a purchase for the stored user id and applies the reply like requestUserInfo, except
     * that the VIP product id comes from the argument and neither the check time nor the
     * server-answered flag is written.
     */
    public static void addOrder(Context context, int type, String orderId, String productId, String token, OrderCallback callback) {
        long userId = ServerConfig.getUserId(context);

        if (userId == 0) {
            callback.onFailed();
        }
        Map<String, Object> headers = new HashMap<>();
        HttpClient imageLoader = new HttpClient(context);

        JSONObject object = new JSONObject();
        try {
            object.put("action", "add_order");
            object.put("order_id", orderId);
            object.put("product_id", productId);
            object.put("user_id", userId);
            object.put("aid", userId);
            object.put("token", token);
            object.put("google_id", "");
            boolean succeed = addCommonParams(context, object);
            if (succeed) {
                headers.put("data", CryptoUtil.encrypt(object.toString()));
                imageLoader.ajax("https://vpn.example/entry.php", headers, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String s, JSONObject jsonObject, AjaxStatus httpResponse2) {
                        if (jsonObject != null) {
                            try {
                                JSONObject status = jsonObject.getJSONObject("status");
                                if (status.getInt("code") == 0) {
                                    JSONObject user = jsonObject.getJSONObject("data");
                                    int userStatus = user.getInt("status");
                                    if (userStatus == 0) {
                                        VipStatus vipStatus = new VipStatus();
                                        vipStatus.setStatus(0);
                                        vipStatus.setExpireTime(0);
                                        ServerConfig.setIsVpnVip(context, false);
                                        ServerConfig.setVpnExpireTime(context, 0);
                                        ServerConfig.setBoughtProduct(context, "");
                                        callback.onSuccess(vipStatus);

                                        ServerConfig.setLimitedData(context, user.getLong("traffic_limit"));
                                    } else if (userStatus == 1) {
                                        VipStatus vipStatus = new VipStatus();
                                        vipStatus.setStatus(1);
                                        vipStatus.setExpireTime(user.getLong("expire_date_ms"));
                                        // Takes the submitted productId rather than a reply field,
                                        // so the stored bought product is what the caller sent.
                                        vipStatus.setProductId(productId);

                                        ServerConfig.setIsVpnVip(context, true);
                                        ServerConfig.setVpnExpireTime(context, vipStatus.getExpireTime());
                                        ServerConfig.setBoughtProduct(context, vipStatus.getProductId());

                                        callback.onSuccess(vipStatus);

                                    } else {
                                        callback.onFailed();
                                    }
                                } else {
                                    callback.onFailed();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Example: a type 1 call gets no reply object and resends the
                            // identical request as type 2; if that also returns null, 2 is not
                            // below fallbackType and the caller gets onFailed. The retry reuses
                            // the same callback, so the caller hears only the final result.
                            if (type < fallbackType) {
                                addOrder(context, 2, orderId, productId, token, callback);
                            } else {
                                callback.onFailed();
                            }
                        }
                    }
                });
            } else {
                callback.onFailed();
            }

        } catch (JSONException e) {
            e.printStackTrace();
            callback.onFailed();
        }
    }


    /**
     * Adds the device fields shared by every request and returns false instead of throwing, so
     * each caller turns any error into onFailed.
     */
    private static boolean addCommonParams(Context context, JSONObject object) {
        try {
            object.put("system", "android");
            // The device's default time zone id, such as Europe/Berlin.
            object.put("timezone", TimeZone.getDefault().getID());
            String aid = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // put replaces an existing key, so this Android id wins over any "aid" set earlier,
            // such as the user id addOrder puts.
            object.put("aid", aid);

            object.put("pkg_name", context.getPackageName());
            object.put("ver", ApiParamUtils.pkgVersion(context));
            object.put("os_ver", DeviceInfoUtil.getOSVersion());
            object.put("cid", 9);
            object.put("model_code", Build.MODEL);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public interface OrderCallback {
        void onFailed();

        void onSuccess(VipStatus vipStatus);
    }

    public interface UserInfoCallback {
        void onFailed();

        void onSuccess(VipStatus vipStatus);
    }
}
