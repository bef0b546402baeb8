/*
 * Coordinates VIP state. login signs in anonymously through HydraSdk and stores the user id that
 * order-server calls send; checkVipInfo and restore submit a purchase through
 * OrderServer.addOrder; verifyUserInfoFromPeriod asks the server for the user's status when it has
 * never answered or a VIP's daily check is due, and onVerifyResult posts a sticky EventNoAd with
 * the outcome. Static helpers keep purchase-in-progress data in the app's global preferences.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.anchorfree.hydrasdk.HydraSdk;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.api.AuthMethod;
import com.anchorfree.hydrasdk.api.response.User;
import com.anchorfree.hydrasdk.callbacks.ApiCallback;
import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.afvpn.event.EventNoAd;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VipManager {
    private static VipManager instance = null;

    private VipManager() {
    }

    /**
     * Returns one shared instance, created on the first call without any lock.
     */
    public static VipManager newInstance() {
        if (instance == null) {
            instance = new VipManager();
        }
        return instance;
    }

    public void checkVipInfo(final Context context, String orderId, String productId, String token, final VipCallback callback) {
        long userId = ServerConfig.getUserId(context);
        // With no stored user id nothing is sent and the callback never runs, so login has to have
        // stored an id first.
        if (userId != 0) {
            // Starts with the primary type, so addOrder may resend once as the fallback type when
            // no reply arrives.
            OrderServer.addOrder(context, OrderServer.primaryType, orderId, productId, token, new OrderServer.OrderCallback() {
                @Override
                public void onSuccess(VipStatus vipStatus) {
                    callback.onSuccess(vipStatus);
                }

                @Override
                public void onFailed() {
                    callback.onFailed();
                }
            });
        }
    }

    /**
     * Signs in to the VPN service as a free user and keeps its id, under which the order server
     * knows the user. VIP status still comes only from the order server.
     */
    public void login(final LoginCallback callback) {
        HydraSdk.login(AuthMethod.anonymous(), new ApiCallback<User>() {
            @Override
            public void success(User user) {
                // The id is stored before the callback runs, so the callback can start
                // order-server calls right away.
                ServerConfig.setUserId(ApplicationEx.getInstance(), user.getId());
                callback.onSuccess(user);
            }

            @Override
            public void failure(HydraException hydraException) {
                callback.onFailed(hydraException);
            }
        });
    }

    public interface LoginCallback {
        void onSuccess(User user);

        void onFailed(HydraException hydraException);
    }

    public interface VipCallback {
        void onFailed();

        void onSuccess(VipStatus vipStatus);
    }

    /**
     * Asks the client for subscriptions with getPurchases(3, package, "subs", null) and submits
     * only the first entry of the returned purchase data list.
     */
    public void restore(Context context, com.a.a.a.a_2 client, OrderServer.OrderCallback callback) {
        boolean success = false;
        if (client != null) {
            try {
                Bundle bundle = client.getPurchases(3, context.getPackageName(), "subs", null);
                if (bundle.getInt("RESPONSE_CODE") == 0) {
                    bundle.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                    ArrayList<String> purchaseDataList = bundle.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                    bundle.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
                    bundle.getString("INAPP_CONTINUATION_TOKEN");

                    if (purchaseDataList != null && purchaseDataList.size() > 0) {
                        try {
                            // Each entry is a JSON object whose orderId, productId and
                            // purchaseToken are sent; a missing key throws and leaves success
                            // false.
                            JSONObject object = new JSONObject(purchaseDataList.get(0));
                            String orderId = object.getString("orderId");
                            String productId = object.getString("productId");
                            String token = object.getString("purchaseToken");
                            // From here on the result comes from addOrder's callback; this method
                            // no longer reports anything itself.
                            success = true;
                            OrderServer.addOrder(context, OrderServer.primaryType, orderId, productId, token, callback);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        // A null client, nonzero RESPONSE_CODE, empty purchase list, bad JSON or a RemoteException
        // ends in one onFailed here.
        if (!success) callback.onFailed();
    }

    /**
     * Set when a verification starts and cleared only in onVerifyResult.
     */
    boolean isVerifying = false;

    public void verifyUserInfoFromPeriod(Context context, boolean immediate) {
        if (!isVerifying) {
            boolean isGetUserInfoFromServer = ServerConfig.getIsGetUserInfoFromServer(context);
            boolean isVip = VipUtils.getIsVip(context);
            // Cases: not yet answered by the server verifies now; answered and VIP verifies once
            // 86400000 ms (24 hours) have passed since the last check, e.g. not at 23 hours but at
            // 25; answered and free does not verify here.
            if (!isGetUserInfoFromServer || isVip) {
                long lastCheckTime = ServerConfig.getLastVerifyUserinfoTime(context);
                if (!isGetUserInfoFromServer || !isVip || System.currentTimeMillis() - lastCheckTime >= 86400000) {
                    if (!isVerifying) {
                        isVerifying = true;
                        long userId = ServerConfig.getUserId(context);
                        if (userId != 0) {
                            fetchUserInfo(context);
                        }
                    }
                }
            }
        }
    }


    private void fetchUserInfo(Context context) {
        OrderServer.checkOrVerifyUserInfo(context, new OrderServer.UserInfoCallback() {
            @Override
            public void onSuccess(VipStatus vipStatus) {
                ServerConfig.setIsFirstConnectLionServerComplete(context, true);
                onVerifyResult(context, true, vipStatus);
            }

            @Override
            public void onFailed() {
                onVerifyResult(context, false, null);
            }
        });
    }

    private void onVerifyResult(Context context, boolean success, VipStatus vipStatus) {
        // Cleared on both success and failure, which lets the next periodic call verify again.
        isVerifying = false;
        if (success && vipStatus != null) {
            // Status 1 gives EventNoAd(true) and 0 gives EventNoAd(false); a failure posts
            // nothing.
            boolean isVip = vipStatus.getStatus() == 1;
            EventNoAd eventNoAd = new EventNoAd(isVip);
            StickyEvent.postRemoteAndLoal(eventNoAd, false);
        }
    }

    /**
     * apply updates the preferences in memory at once and writes to disk in the background.
     */
    public static void setIsBuyingFromGP(ApplicationEx app, boolean isBuying) {
        if (app != null) {
            app.getGlobalSettingPreference().edit().putBoolean("key_is_buying_from_gp", isBuying).apply();
        }
    }

    public static boolean isBuyingFromGP(ApplicationEx app) {
        return app != null && app.getGlobalSettingPreference().getBoolean("key_is_buying_from_gp", false);
    }

    /**
     * Each getter reads the key its setter writes: setOrderId/getOrderId use key_order_product_id,
     * setOrderToken/getOrderToken key_order_id, setOrderProductId/getOrderProductId
     * key_order_token; a null app makes setters do nothing and getters return "".
     */
    public static void setOrderId(ApplicationEx app, String id) {
        if (app != null) {
            app.getGlobalSettingPreference().edit().putString("key_order_product_id", id).apply();
        }
    }

    public static String getOrderId(ApplicationEx app) {
        return app == null ? "" : app.getGlobalSettingPreference().getString("key_order_product_id", "");
    }

    public static void setOrderToken(ApplicationEx app, String token) {
        if (app != null) {
            app.getGlobalSettingPreference().edit().putString("key_order_id", token).apply();
        }
    }

    public static String getOrderToken(ApplicationEx app) {
        return app == null ? "" : app.getGlobalSettingPreference().getString("key_order_id", "");
    }

    public static void setOrderProductId(ApplicationEx app, String token) {
        if (app != null) {
            app.getGlobalSettingPreference().edit().putString("key_order_token", token).apply();
        }
    }

    public static String getOrderProductId(ApplicationEx app) {
        return app == null ? "" : app.getGlobalSettingPreference().getString("key_order_token", "");
    }
}
