/*
 * Application subclass that stores itself in a static field and serves as the app-wide holder of
 * settings, package-name lists and a server-provided size value. onCreate must run before
 * getInstance returns a non-null value; it also starts the analytics, data-layer and Facebook SDK
 * setup. Package names come from an ItemDao, either on demand or when the update broadcast
 * arrives. loadAdClose fetches a size on a background thread and writes it into a volatile field
 * that getAdCloseSize reads from any thread.
 */
package com.ralvitec.powerwifi;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.util.LongSparseArray;

import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.ralvitec.powerwifi.data.AppInitializer;
import com.ralvitec.powerwifi.data.DaoFactory;
import com.ralvitec.powerwifi.data.ItemDao;
import com.ralvitec.powerwifi.utils.AppInfo;
import com.ralvitec.powerwifi.utils.AppUtils;
import com.ralvitec.powerwifi.utils.DeviceInfo;
import com.ralvitec.powerwifi.utils.UrlConfig;
import com.ralvitec.powerwifi.utils.WifiNative;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ApplicationEx extends Application
{
	/**
	 * Assigned only in onCreate, so getInstance returns null before the framework creates the
	 * Application.
	 */
	private static ApplicationEx instance;
	WifiNative wifiNative = WifiNative.GetInstance();

	private boolean initialized = true;
	private boolean adEggLoading = false;
	private boolean adEggRequested = false;
	private boolean pending = false;
	private List adEggListCache = null;
	private long adEggListCacheTime = 0;
	private List adEggListBackup = null;
	private long adEggListBackupTime = 0;
	private List adEggList = null;
	private long adEggListTime = 0;
	private List installedPkgNames = null;
	private String testHttpUrl;
	/**
	 * On the update action this reloads installedPkgNames from the DAO; other actions are ignored.
	 */
	private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.fentedex.powerwifi.update".equals(action)) {
				loadPkgNames();
			}
		}
	};
	private e savePkgNameList = new e();
	/**
	 * Written by the loadAdClose worker thread and read by other threads, hence volatile; stays 28
	 * until a response with status code 0 arrives.
	 */
	volatile int adCloseSize = 28;

	public static ApplicationEx getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		instance = this;
		initialized = false;
		FlurryAgent.setLogEnabled(false);
		// init Flurry
		FlurryAgent.init(this,"YOUR_FLURRY_API_KEY");
		// Logging enabled.
		FlurryAgent.setLogEvents(true);

		AppInitializer.init(this);
		FacebookSdk.sdkInitialize(getApplicationContext());

	}


	public SharedPreferences getGlobalSettingPreference() {
		return this.getSharedPreferences("com.fentedex.powerclean_preferences",
				Context.MODE_PRIVATE);
	}

	public List getAdEggList() {
		return adEggList;
	}

	public long getAdEggListTime() {
		return adEggListTime;
	}



	/**
	 * If the DAO call throws, installedPkgNames keeps its previous value and the exception is only
	 * printed.
	 */
	final void loadPkgNames() {
		ItemDao dao = (ItemDao) DaoFactory.getInstance().createItemDao(
				5);
		try {
			installedPkgNames = dao.findAllItemPkgName();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public e getSavePkgNameList() {
		return savePkgNameList;
	}

	/**
	 * The key is the current time in whole seconds, so two calls within the same second pass the
	 * same key to put.
	 */
	public void addSavePkgNameList(List lookupSystemPkg) {
		long ctime = System.currentTimeMillis() / 1000;
		savePkgNameList.put(ctime, lookupSystemPkg);

	}

	/**
	 * API 9 and above open the system details screen with a package: URI. Older releases target
	 * the settings activity directly, and the extra key is "pkg" on API 8. Returns true only when
	 * the context is non-null, is not a finishing Activity, and startActivity did not throw.
	 */
	public static boolean showInstalledAppDetails(Context context, String packageName, int sdkVersion) {
		Intent intent = new Intent();

		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (Build.VERSION.SDK_INT >= 9) {
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.setData(Uri.fromParts("package", packageName, null));
		} else {
			final String appPkgName = (Build.VERSION.SDK_INT == 8 ? "pkg"
					: "com.android.settings.ApplicationPkgName");

			intent.setAction(Intent.ACTION_VIEW);
			intent.setClassName("com.android.settings",
					"com.android.settings.InstalledAppDetails");
			intent.putExtra(appPkgName, packageName);
		}

		boolean result = false;
		// Only an Activity can be finishing; other contexts start the intent as a new task
		if (context != null && !(context instanceof Activity && ((Activity)context).isFinishing())) {
			try {
				context.startActivity(intent);
				result = true;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return result;
	}



	/**
	 * A missing install time defaults to now, so this stays false until the key is stored. For
	 * example, a stored time 90 minutes ago gives 5,400,000 ms, which exceeds 3,600,000, so it
	 * returns true.
	 */
	public boolean showTrafficLastOneHour() {
		SharedPreferences preferences = getSharedPreferences(
				"com.fentedex.powerclean_preferences", Context.MODE_PRIVATE);
		long installTime = preferences.getLong("inStall_time",
				System.currentTimeMillis());
		if (System.currentTimeMillis() - installTime > 60 * 60 * 1000) {
			return true;
		}
		return false;
	}


	public int getAdCloseSize() {
		return adCloseSize;
	}

	/**
	 * Posts device and app fields as a JSON string with an MD5 signature on a new thread and
	 * returns at once. Only IOException and JSONException are caught and printed; on any failure
	 * adCloseSize keeps its current value.
	 */
	public void loadAdClose(final Context context) {
		new Thread(){
			public void run() {
				try {
					JSONObject object = new JSONObject();

					object.put("action", "icon_size");

					object.put(
							"android_id",
							android.provider.Settings.Secure.getString(
									context.getContentResolver(),
									android.provider.Settings.Secure.ANDROID_ID));
					object.put("ch", AppInfo.getChannel(context));

					object.put("pkg_name", context.getPackageName());
					object.put("ver", AppInfo.pkgVersion(context));

					object.put("os_ver", DeviceInfo.getOSVersion());
					object.put("api_level", Build.VERSION.SDK_INT);


					// The signature is computed over the exact string sent as the data field with
					// a fixed suffix appended, so both form fields derive from one serialization.
					String dataString = object.toString();
					String sourStr = dataString;
					sourStr += "YOUR_SIGNING_SALT";
					String miwen = AppUtils
							.MD5Encode(sourStr);

					HttpClient locHttpClient = new DefaultHttpClient();
					try {
					HttpPost post = new HttpPost(
							"http://portal.example/view/portal/api.php");
					List pairs = new ArrayList();
					pairs.add(new BasicNameValuePair(
							"data", dataString));
					pairs.add(new BasicNameValuePair(
							"v", miwen));

					HttpEntity entity = new UrlEncodedFormEntity(pairs,HTTP.UTF_8);
					post.setEntity(entity);
					HttpResponse response = locHttpClient.execute(post);


					// The size is read only for HTTP 200 with status.code equal to 0; any other
					// response leaves adCloseSize unchanged.
					if (response.getStatusLine()
							.getStatusCode() == 200) {
						String responseData = EntityUtils
								.toString(response.getEntity());
						JSONObject resultObject = new JSONObject(responseData);
						JSONObject status = resultObject
								.getJSONObject("status");
						int code = status.getInt("code");
						if (code == 0) {
							JSONObject dataobject = resultObject
									.getJSONObject("data");
							adCloseSize = dataobject.getInt("size");
						}
					}
					} finally {
						// Runs whether or not execute or parsing succeeds, so the client's
						// connections are released on every path.
						locHttpClient.getConnectionManager().shutdown();
					}
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e){
					e.printStackTrace();
				}
			}
		}.start();
	}


	/**
	 * Lazily picks one of the first four entries of UrlConfig.testUrls at random and keeps it for
	 * later calls. Passing null to setTestHttpUrl makes the next call pick again.
	 */
	public String getTestHttpUrl() {
		if(testHttpUrl == null){
			Random random = new Random();
			testHttpUrl = (String) UrlConfig.testUrls.get(random.nextInt(4));
		}
		return testHttpUrl;
	}

	public void setTestHttpUrl(String testHttpUrl) {
		this.testHttpUrl = testHttpUrl;
	}

	private String testHttpCountry = "USA";

	public void setTestHttpCountry(String testHttpCountry) {
		this.testHttpCountry = testHttpCountry;
	}

}
