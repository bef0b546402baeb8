/*
 * Builds the signed form body for the referrer report that AppTracker.postChannel queues,
 * including on each of its retries. getParams packs identifiers, the current channel pair, the
 * referrer given at construction and advertising-id fields into JSON, then sends it as "data" with
 * a "sig" digest of the same text. The server's reply is parsed by AppTracker, which may replace
 * the stored channel.
 */
package unnamed;

import com.android.volley.AuthFailureError;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.Response;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The type Channel report request.
 */
public class ChannelReportRequest extends StringRequest {

	private Context context;
	/**
	 * The decoded referrer handed over by postChannelData; it is sent as is, unlike the base
	 * report, which reads it back from DataStore.
	 */
	private String referrer;

	/**
	 * Instantiates a new Channel report request.
	 *
	 * @param context       the context
	 * @param referrer      the referrer
	 * @param method        the method
	 * @param url           the url
	 * @param listener      the listener
	 * @param errorListener the error listener
	 */
	public ChannelReportRequest(Context context, String referrer, int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(method, url, listener, errorListener);
		this.context = context;
		this.referrer = referrer;
	}

	/**
	 * Called by Volley on its network thread, where the blocking advertising-id call is allowed.
	 */
	@Override
	protected Map<String, String> getParams() throws AuthFailureError {

		Map<String, String> params = new HashMap<String, String>();
		JSONObject object = new JSONObject();
		try {
			object.put("aid", (DeviceInfo.getAndroidID(context.getApplicationContext())));
			object.put("ch", (AppTracker.getCh()));//register_channel
			object.put("sub_ch", (AppTracker.getSubCh()));//register_sub_channel
			object.put("referrer", (referrer));
			// Limit-ad-tracking and any lookup failure both give an empty gaid with ad_tracking
			// false.
			try {
				AdvertisingIdClient.Info advertisingIdInfo = AdvertisingIdClient.getAdvertisingIdInfo(context.getApplicationContext());
				boolean limitTracking = advertisingIdInfo.isLimitAdTrackingEnabled();
				object.put("gaid", (limitTracking ? "" : advertisingIdInfo.getId()));
				object.put("ad_tracking", !limitTracking);
			} catch(Exception e){
				object.put("gaid", (""));
				object.put("ad_tracking", (false));
			}

			object.put("type", ("aid_sig_ch"));
			object.put("cid", (DeviceInfo.getClientId(context.getApplicationContext())));
			object.put("ver", (DeviceInfo.pkgVersion(context)));// app_version
			object.put("model", (DeviceInfo.getDeviceModel()));// phone_type
			object.put("osver", (DeviceInfo.getOSVersion()));// android_version

			// "nolog" is "1" while no first launch time is stored, meaning onAppLaunch has not yet
			// recorded one in this store.
			if(AppTracker.getFirstLaunchTime()==0){//没记录first_launch_time
				object.put("nolog", ("1"));
			}else{
				object.put("nolog", ("0"));
			}
			// Both values are constant for every channel report, unlike the computed new_user flag
			// of the base report.
			object.put("return_ch", (1));

			object.put("new_user", (1));

			params.put("data", object.toString());
			// The digest is taken over the same string as "data", so the JSON must be final before
			// this line.
			params.put("sig", Md5Encoder.MD5Encode("<SIGNATURE_SALT>" + object.toString()));


		} catch (Exception e) {
		}


		// If anything above throws, the exception is swallowed and whatever was put so far,
		// possibly nothing, is returned.
		return params;
	}

}
