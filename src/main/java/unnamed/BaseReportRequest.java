/*
 * Builds the signed form body for the daily base report that AppTracker.postBaseData queues on
 * Volley. When Volley asks for the parameters, getParams gathers device identifiers, the channel
 * pair from AppTracker, the stored referrer, advertising-id fields and a new-user flag into one
 * JSON object. It sends that object as "data" next to a "sig" digest of the same text. It reads
 * the shared DataStore and writes "key_from" once.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The type Base report request.
 */
public class BaseReportRequest extends StringRequest {

	/**
	 * Used for every DataStore and DeviceInfo lookup; AppTracker passes its Application here.
	 */
	private Context context;

	/**
	 * Instantiates a new Base report request.
	 *
	 * @param context       the context
	 * @param method        the method
	 * @param url           the url
	 * @param listener      the listener
	 * @param errorListener the error listener
	 */
	public BaseReportRequest(Context context, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.context = context;
	}


	/**
	 * Volley calls this on its network thread while encoding the body, so the blocking
	 * advertising-id lookup below runs off the main thread.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		Map<String, String> params = new HashMap<String, String>();

		JSONObject object = new JSONObject();
		try {
			object.put("aid", DeviceInfo.getAndroidID(context));
			String ch = AppTracker.getCh();
			object.put("ch", ch);//register_channel
			object.put("sub_ch", AppTracker.getSubCh());//register_sub_channel
			// "from" is fixed on the first report: if nothing is stored, the current channel is
			// saved, or "empty" when the channel is empty. Later reports reuse it even after the
			// channel changes, e.g. a first channel "abc" keeps "from" at "abc".
			String from = DataStore.getManager(context).getString("key_from", "");
			if (TextUtils.isEmpty(from)) {
				from = TextUtils.isEmpty(ch) ? "empty" : ch;
				DataStore.getManager(context).put("key_from", from);
			}
			object.put("from",from);
			// Present only after postChannelData has stored a referrer; an empty string means the
			// field is left out.
			String referrer = DataStore.getManager(context).getString("key_referrer", "");
			if(!"".equals(referrer)){
				object.put("referrer", referrer);
			}
			// When limit-ad-tracking is on, the id is sent empty and ad_tracking is false; any
			// lookup failure sends the same pair.
			try {
				AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
				boolean limitTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
				object.put("gaid", (limitTracking ? "" : advertisingIdInfo.getId()));
				object.put("ad_tracking", !limitTracking);
			} catch(Exception e){
				object.put("gaid", (""));
				object.put("ad_tracking", (false));
			}

			object.put("type", ("aid_sig_base"));
			object.put("cid", (DeviceInfo.getClientId(context.getApplicationContext())));
			object.put("ver", (DeviceInfo.pkgVersion(context)));// app_version
			object.put("model", (DeviceInfo.getDeviceModel()));// phone_type
			object.put("cpu", (DeviceInfo.getCpuName()));
			object.put("osver", (DeviceInfo.getOSVersion()));// android_version
			object.put("imei", (""));// imei
			addNewUserFlag(object);

			// The digest covers the exact string sent as "data", so the object must not change
			// between these two puts.
			params.put("data", object.toString());
			params.put("sig", Md5Encoder.MD5Encode("<SIGNATURE_SALT>" + object.toString()));

		} catch (Exception e) {
			// A failure before the puts leaves the map empty, and the request is still sent.
			e.printStackTrace();
		}


		return params;
	}

	/**
	 * Sends 1 only when a first launch time is recorded and DayUtils.isSendToday accepts it; with
	 * no recorded time the flag stays 0.
	 */
	private void addNewUserFlag(JSONObject object) throws JSONException {
		if (AppTracker.getFirstLaunchTime() == 0) {//没记录first_launch_time,无法判断是不是新用户
			object.put("new_user", (0));
		} else if (DayUtils.isSendToday(AppTracker.getFirstLaunchTime())) {
			object.put("new_user", (1));
		} else {
			object.put("new_user", (0));
		}
	}



}
