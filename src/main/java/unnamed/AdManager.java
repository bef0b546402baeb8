/*
 * Keeps per-locale lists of promoted apps fetched from a remote endpoint, hands them out for ad
 * slots keyed by position, and reports shows and clicks back. A fetch runs on a background thread
 * and, when the response has changed, rewrites two SharedPreferences files. One is a working store
 * whose show counts drop as ads are displayed; the other caches the server's raw arrays and
 * refills a slot that runs dry. getAd and getMultiAds filter the working list and may start a new
 * fetch when the data is over four hours old. Fetch results and errors reach an AdListener2
 * through a handler bound to the main looper.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings.Secure;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

public class AdManager {
	/**
	 * volatile so the double-checked locking in getInstance publishes a fully constructed object.
	 */
	private static volatile AdManager instance = null;
	/**
	 * The first Context passed to getInstance is kept for the life of the singleton; contexts
	 * passed in later calls are ignored.
	 */
	private Context context;
	/**
	 * Reassigned by several methods because the file name depends on getLocale(): for locale
	 * "en_US" the file is "en_USADMANAGER", so a locale change means a different store.
	 */
	private SharedPreferences prefs;

	private long firstTime;
	private String androidId = "", packageName = "";
	private int versionCode;
	private String localeOverride = "";
	/**
	 * Guards requestAdData so only one fetch thread runs at a time; the fetch thread clears it in
	 * its finally block whatever the outcome.
	 */
	private volatile boolean fetching = false;
	private MessageHandler handler;
	private int clientId;
	/**
	 * Sent as sub_ch in every request; a null value is replaced with "empty" at send time.
	 */
	private String subChannel = "empty";
	private String channel = "empty";
	/**
	 * Also chooses which signature format string is combined with the payload.
	 */
	private boolean useAltServer = false; // selects the backup host

	/**
	 * Reads package metadata, the version code and the device's ANDROID_ID. Any failure is
	 * swallowed, leaving clientId 0, versionCode 0 and empty strings; a manifest without a
	 * meta-data bundle also leaves clientId at 0.
	 */
	private AdManager(Context c) {
		context = c;
		prefs = context.getSharedPreferences(getLocale() + "ADMANAGER", 0);
		try {
			// 读取Meta-Data
			ApplicationInfo appInfo = c.getPackageManager().getApplicationInfo(c.getPackageName(), PackageManager.GET_META_DATA);
			versionCode = c.getPackageManager().getPackageInfo(c.getPackageName(), 0).versionCode;
			clientId = appInfo.metaData != null ? appInfo.metaData.getInt("FenteDexClientID") : 0;
			packageName = c.getPackageName();
			androidId = Secure.getString(c.getContentResolver(), Secure.ANDROID_ID);
		} catch (Exception ignored) {}
		// Bound to the main looper so listener callbacks run on the UI thread even though messages
		// are posted from worker threads.
		handler = new MessageHandler(c.getMainLooper());
	}

	/**
	 * Double-checked locking: the unsynchronized check avoids taking the lock once the instance
	 * exists, and the second check stops two racing threads from each constructing one.
	 */
	public static AdManager getInstance(Context c) {
		if (instance == null) {
			synchronized (AdManager.class) {
				if (instance == null) {
					instance = new AdManager(c);
				}
			}
		}
		return instance;
	}

	/**
	 * Fetches when forced, when no successful fetch is recorded for this locale (_Time is 0), or
	 * when the last one is over 4 h old: 4*3600*1000 = 14,400,000 ms. Example: a success at 10:00
	 * and now 14:30 gives 16,200,000 ms, so it refreshes. The 15-minute throttle in requestAdData
	 * can still skip the request.
	 */
	public void initAdData(boolean clear) {
		long now = System.currentTimeMillis();
		prefs = context.getSharedPreferences(getLocale() + "ADMANAGER", 0);
		long lastTime = prefs.getLong(getLocale() + "_Time", 0);
		if ((clear || (now - lastTime > 4 * 3600 * 1000)) || lastTime == 0) {
			refreshAdData();
		}
	}

	/**
	 * The empty position is sent as ad_position, so this fetch carries no slot hint.
	 */
	private void refreshAdData() {
		requestAdData("");
	}

	/**
	 * Starts at most one background fetch, and only if the network is up and the last attempt was
	 * over 15 minutes ago (15*60*1000 = 900,000 ms). Results are written to preferences and
	 * announced through the handler; nothing is returned to the caller.
	 */
	@SuppressWarnings("ResourceType")
	private void requestAdData(final String adPosition) {
		long now = System.currentTimeMillis();
		prefs = context.getSharedPreferences(getLocale() + "ADMANAGER", 0);
		long lastRequestTime = prefs.getLong(getLocale() + "_LastRequestTime", 0);
		if ((now - lastRequestTime > 15 * 60 * 1000) && isNetworkConnected()) {
			AdLog.d("AdManager", "Prepare fetch data from Server");
			if (!fetching) {
				fetching = true;
				// The attempt time is stored before the thread starts, so a request that fails
				// still blocks another try for 15 minutes.
				prefs.edit().putLong(getLocale() + "_LastRequestTime", System.currentTimeMillis()).commit();
			} else {
				return;
			}
			new Thread(new Runnable() {
				@Override
				public void run() {
					// A fresh client per request; its connection manager is shut down in finally.
					HttpClient httpClient = new DefaultHttpClient();
					try {
						AdLog.d("AdManager", "Do fetch data from Server");
						// Despite its name this is the plain request payload: its string form is
						// sent as "data" and also fed into the signature.
						JSONObject md5String = new JSONObject();
						md5String.put("action", "get_exchange_ad_list");
						md5String.put("android_id", androidId);
						md5String.put("pkg_name", packageName);
						md5String.put("client_id", clientId);
						md5String.put("api_level", VERSION.SDK_INT);
						md5String.put("model", getDeviceModel());
						md5String.put("ver", versionCode);
						md5String.put("language", getLocale());
						md5String.put("ad_position", adPosition);
						md5String.put("first_time", firstTime);
						md5String.put("ch", channel != null ? channel : "empty");
						md5String.put("sub_ch", subChannel != null ? subChannel : "empty");

						HttpPost httpPost = new HttpPost(ServerHost.url(useAltServer ? "https://www.backup-ads.example/app-load/ad_manager/api_v2.php" : "https://ads.example/api_v2.php"));
						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("data", md5String.toString()));
						// sig is Md5Encoder.MD5Encode over the payload text joined with a
						// host-specific format string; data and sig must be built from the same
						// text.
						nvps.add(new BasicNameValuePair("sig", Md5Encoder.MD5Encode(String.format(useAltServer ? "YOUR_ALT_SIGNATURE_SALT%1$s" : "%1$s_YOUR_SIGNATURE_SALT", md5String.toString()))));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpPost);
						// A non-200 status falls through silently: the listener is not called and
						// _Time is not updated, so later reads keep asking for a refresh.
						if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
							//请求成功，检查code
							String response = EntityUtils.toString(httpResponse.getEntity());
							if (!TextUtils.isEmpty(response)) {
								JSONObject jsonObject = new JSONObject(response);
								if (jsonObject != null) {
									// Only code 0 counts as success; any other code, or a missing
									// one (optInt default -1), is reported as a failure.
									if (jsonObject.optInt("code", -1) == 0) {//OK
										// optString turns the nested "data" object into its string
										// form, which is compared with the copy saved last time to
										// detect changes.
										final String data = jsonObject.optString("data", "");
										SharedPreferences cachePreferences = context.getSharedPreferences(getLocale() + "ADMANAGERCACHE", 0);
										String cacheData = cachePreferences.getString("data", "");
										AdLog.i("AdManager", "load data from server " + nvps);
										if (!cacheData.equals(data)) {
											AdLog.i("AdManager", "server data changed, refresh");
											//服务器数据有变动，进行数据更新
											JSONObject allData = jsonObject.getJSONObject("data");
											if (allData != null) {
												// Both stores are wiped before rebuilding. This
												// drops every position's decremented show counts,
												// the _LastRequestTime stamp and any position the
												// new data no longer lists.
												prefs.edit().clear().commit();
												cachePreferences.edit().clear().commit();
												// Each key of the data object is an ad position
												// whose value must be a JSON array. A non-array
												// value throws and ends the loop, leaving the stores
												// partly rebuilt and the "data" comparison value
												// unsaved.
												Iterator<String> keys = allData.keys();
												while (keys.hasNext()) {
													String key = keys.next();
													String keyData = allData.getJSONArray(key).toString();
													//Parse JSON
													List<AdItem> adList = parseAds(keyData, key);
													saveAds(key, adList);
													cachePreferences.edit().putString(key, keyData).commit();
												}
												// The full data string is saved last; it is the
												// comparison value for the next fetch.
												cachePreferences.edit().putString("data", data).commit();
												handler.obtainMessage(MessageHandler.GET_DATA_OK).sendToTarget();
												AdLog.i("AdManager", "server data changed, refresh finished");
											}
										} else {
											AdLog.i("AdManager", "data not changed");
										}

										// Recorded whether or not the data changed, so the 4-hour
										// clock restarts on every successful response.
										prefs.edit().putLong(getLocale() + "_Time", System.currentTimeMillis()).commit();
									} else {//Response Error
										handler.obtainMessage(MessageHandler.ERROR_DATA, "Server returns fail").sendToTarget();
									}
								} else {//Response Error
									handler.obtainMessage(MessageHandler.ERROR_DATA, "No data returned from server").sendToTarget();
								}
							} else {//Response Error
								handler.obtainMessage(MessageHandler.ERROR_DATA, "Server returns fail").sendToTarget();
							}
						}
					} catch (Exception e) {
						// Network, JSON and storage exceptions all reach the listener as
						// ERROR_DATA carrying the exception message.
						handler.obtainMessage(MessageHandler.ERROR_DATA, "Exception: " + e.getMessage()).sendToTarget();
					} finally {
						httpClient.getConnectionManager().shutdown();
						// Reset here so the next requestAdData call can start a fetch even after a
						// failure.
						fetching = false;
					}
				}
			}).start();
		}

	}

	/**
	 * Serializes a list into the working store under the position key. An empty position or a null
	 * list is ignored, null items are skipped, and a JSON error drops the write. The keys written
	 * here must match those read by loadAds and parseAds. lastShownTime is not written, so it does
	 * not survive a save and load.
	 */
	private void saveAds(String adPosition, List<AdItem> adList) {
		if (TextUtils.isEmpty(adPosition) || adList == null)
			return;
		try {
			JSONArray jsonArray = new JSONArray();
			for (AdItem ad : adList) {
				if (ad != null) {
					JSONObject object = new JSONObject();
					object.put("id", ad.id);
					object.put("packageName", ad.packageName);
					object.put("title", ad.title);
					object.put("description", ad.description);
					// Named positions pass the url through applySubChannel again; after the first
					// substitution the placeholder is gone, so repeating it changes nothing.
					// DEFAULT keeps the placeholder so that the real position can fill it when
					// DEFAULT serves as a fallback.
					if (!adPosition.equals("DEFAULT")) {
						object.put("url", this.applySubChannel(ad.url, adPosition));
					} else {
						object.put("url", ad.url);
					}
					object.put("logo", ad.logo);
					object.put("banner", ad.banner);
					object.put("showingCount", ad.showingCount);
					object.put("isLionProduct", ad.isOwnProduct);
					object.put("rating", ad.rating);
					object.put("reviewCount", ad.reviewCount);
					object.put("download", ad.download);
					object.put("category", ad.category);
					object.put("buttonText", ad.buttonText);
					object.put("isTop", ad.isTop);
					object.put("feature", ad.feature);
					jsonArray.put(object);
				}
			}
			// commit() writes synchronously before returning, so the next read sees this list.
			prefs.edit().putString(adPosition, jsonArray.toString()).commit();
		} catch (Exception ignored) {}
	}

	/**
	 * Reads the working list for a position, falling back to the DEFAULT entry when allowed. If
	 * the stored text is a valid but empty array, as saveAds leaves once every ad has been
	 * removed, it refills the working store from the cache and reads it back. A parse error keeps
	 * the items collected so far, and the result is never null.
	 */
	private List<AdItem> loadAds(String adPosition, boolean getDefaultIfMissing) {
		List<AdItem> adList = new ArrayList<AdItem>();
		try {
			prefs = context.getSharedPreferences(getLocale() + "ADMANAGER", 0);
			String jsonStringData = prefs.getString(adPosition, "");
			// Default
			if (TextUtils.isEmpty(jsonStringData) && getDefaultIfMissing) {
				jsonStringData = prefs.getString("DEFAULT", "");
				AdLog.d("AdManager", "无此ID，使用默认值");
			}

			JSONArray jsonArray = new JSONArray(jsonStringData);
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject jsonObject = jsonArray.getJSONObject(i);
				if (jsonObject != null) {
					AdItem ad = new AdItem();
					ad.id = jsonObject.optInt("id");
					ad.packageName = jsonObject.optString("packageName");
					ad.title = jsonObject.optString("title");
					ad.description = jsonObject.optString("description");
					// The url is filled in with the requested position even when the entry came
					// from DEFAULT, so a DEFAULT url with a placeholder gets this slot's name.
					ad.url = this.applySubChannel(jsonObject.optString("url"), adPosition);
					ad.logo = jsonObject.optString("logo");
					ad.banner = jsonObject.optString("banner");
					ad.showingCount = jsonObject.optInt("showingCount");
					ad.isOwnProduct = jsonObject.optBoolean("isLionProduct", false);
					ad.rating = jsonObject.optString("rating");
					ad.reviewCount = jsonObject.optInt("reviewCount");
					ad.download = jsonObject.optString("download");
					ad.category = jsonObject.optString("category");
					ad.buttonText = jsonObject.optString("buttonText");
					ad.isTop = jsonObject.optBoolean("isTop", false);
					ad.feature = jsonObject.optString("feature", "");
					adList.add(ad);
				}
			}
			// Refill from the server's raw array, using the position's own cache entry first and
			// DEFAULT if allowed. parseAds restores the original show counts, and the list is
			// saved under this position before being read again.
			if (adList.size() == 0) {
				SharedPreferences cachePreferences = context.getSharedPreferences(getLocale() + "ADMANAGERCACHE", 0);
				String cacheData = cachePreferences.getString(adPosition, "");
				if (TextUtils.isEmpty(cacheData) && getDefaultIfMissing) {
					cacheData = cachePreferences.getString("DEFAULT", "");
				}
				if (!TextUtils.isEmpty(cacheData)) {
					List<AdItem> fromCache = parseAds(cacheData, adPosition);
					saveAds(adPosition, fromCache);
					// load again
					jsonStringData = prefs.getString(adPosition, "");
					JSONArray jsonArray2 = new JSONArray(jsonStringData);
					for (int i = 0; i < jsonArray2.length(); i++) {
						JSONObject jsonObject2 = jsonArray2.getJSONObject(i);
						if (jsonObject2 != null) {
							AdItem ad = new AdItem();
							ad.id = jsonObject2.optInt("id");
							ad.packageName = jsonObject2.optString("packageName");
							ad.title = jsonObject2.optString("title");
							ad.description = jsonObject2.optString("description");
							ad.url = this.applySubChannel(jsonObject2.optString("url"), adPosition);
							ad.logo = jsonObject2.optString("logo");
							ad.banner = jsonObject2.optString("banner");
							ad.showingCount = jsonObject2.optInt("showingCount");
							ad.isOwnProduct = jsonObject2.optBoolean("isLionProduct", false);
							ad.rating = jsonObject2.optString("rating");
							ad.reviewCount = jsonObject2.optInt("reviewCount");
							ad.download = jsonObject2.optString("download");
							ad.category = jsonObject2.optString("category");
							ad.buttonText = jsonObject2.optString("buttonText");
							ad.isTop = jsonObject2.optBoolean("isTop", false);
							ad.feature = jsonObject2.optString("feature", "");
							adList.add(ad);
						}
					}
				}
			}
		} catch (Exception ignored) {}
		return adList;
	}

	/**
	 * Turns a JSON array string into AdItems without touching the stores. Empty text gives an
	 * empty list, and a parse error returns the items read before it. Missing numbers become 0 and
	 * missing booleans false, so an ad without showingCount is rejected by getAd.
	 */
	private List<AdItem> parseAds(String jsonData, String adPosition) {
		List<AdItem> adList = new ArrayList<AdItem>();
		try {
			if (!TextUtils.isEmpty(jsonData)) {
				JSONArray jsonArray = new JSONArray(jsonData);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					if (jsonObject != null) {
						AdItem ad = new AdItem();
						ad.id = jsonObject.optInt("id");
						ad.packageName = jsonObject.optString("packageName");
						ad.title = jsonObject.optString("title");
						ad.description = jsonObject.optString("description");
						if (adPosition.equals("DEFAULT")) {
							ad.url = jsonObject.optString("url", "");
						} else {
							ad.url = this.applySubChannel(jsonObject.optString("url"), adPosition);
						}
						ad.logo = jsonObject.optString("logo");
						ad.banner = jsonObject.optString("banner");
						ad.showingCount = jsonObject.optInt("showingCount");
						ad.isOwnProduct = jsonObject.optBoolean("isLionProduct", false);
						ad.rating = jsonObject.optString("rating");
						ad.reviewCount = jsonObject.optInt("reviewCount");
						ad.download = jsonObject.optString("download");
						ad.category = jsonObject.optString("category");
						ad.buttonText = jsonObject.optString("buttonText");
						ad.isTop = jsonObject.optBoolean("isTop", false);
						ad.feature = jsonObject.optString("feature", "");
						adList.add(ad);
					}
				}
			}
		} catch (Exception ignored) {}
		return adList;
	}

	/**
	 * Same as getAd(adPosition, true): a position with no data of its own uses DEFAULT.
	 */
	public AdItem getAd(String adPosition) {
		return getAd(adPosition, true);
	}

	/**
	 * Returns the first ad whose app is not installed and whose show count is not zero, or null.
	 * Ads rejected before the pick are removed and the trimmed list is saved. Example: [A
	 * installed, B count 0, C count 3, D] drops A and B, returns C and saves [C, D]. If nothing
	 * qualifies, it refills from the cache and tries once more.
	 */
	public AdItem getAd(String adPosition, boolean getDefaultIfMissing) {
		if (TextUtils.isEmpty(adPosition)) {
			AdLog.i("AdManager", "get ad, bad parameter");
			return null;
		}
		AdLog.d("AdManager", "read ad in getAd: " + adPosition);
		List<AdItem> adList = loadAds(adPosition, getDefaultIfMissing);

		for (AdItem adItem : adList) {
			AdLog.d("AdManager", "get Ad read: " + adItem.toString());

		}

		if (adList == null) {
			AdLog.i("AdManager", "get ad, not location ads");
			return null;
		}
		AdItem out = null;
		try {
			for (Iterator<AdItem> it = adList.iterator(); it.hasNext(); ) {
				AdItem ad = it.next();
				if (ad == null) {
					continue;
				}
				// An app already on the device is not offered again.
				if (isPackageInstalled(ad.packageName)) {
					it.remove();
					AdLog.i("AdManager", "offer installed and no need to launch, remove from list");
					continue;
				}
				// Only exactly zero counts as exhausted; a negative count still passes.
				if ((ad.showingCount == 0)) {
					AdLog.i("AdManager", "offer show count expired, remove from list");
					it.remove();
					continue;
				}
				out = ad;
				break;
			}
			// Second chance: rebuild the list from the cache entry or DEFAULT, save it with its
			// original counts, and rerun the same filter.
			if (out == null) {
				SharedPreferences cachePreferences = context.getSharedPreferences(getLocale() + "ADMANAGERCACHE", 0);
				String cacheData = cachePreferences.getString(adPosition, "");
				if (TextUtils.isEmpty(cacheData) && getDefaultIfMissing) {
					cacheData = cachePreferences.getString("DEFAULT", "");
					AdLog.d("AdManager", "无此ID，使用默认值");
				}
				if (!TextUtils.isEmpty(cacheData)) {
					List<AdItem> fromCache = parseAds(cacheData, adPosition);
					saveAds(adPosition, fromCache);
					// load again
					String jsonStringData = prefs.getString(adPosition, "");
					JSONArray jsonArray = new JSONArray(jsonStringData);
					adList = new ArrayList<AdItem>();
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						if (jsonObject != null) {
							AdItem ad = new AdItem();
							ad.id = jsonObject.optInt("id");
							ad.packageName = jsonObject.optString("packageName");
							ad.title = jsonObject.optString("title");
							ad.description = jsonObject.optString("description");
							ad.url = this.applySubChannel(jsonObject.optString("url"), adPosition);
							ad.logo = jsonObject.optString("logo");
							ad.banner = jsonObject.optString("banner");
							ad.showingCount = jsonObject.optInt("showingCount");
							ad.isOwnProduct = jsonObject.optBoolean("isLionProduct", false);
							ad.rating = jsonObject.optString("rating");
							ad.reviewCount = jsonObject.optInt("reviewCount");
							ad.download = jsonObject.optString("download");
							ad.category = jsonObject.optString("category");
							ad.buttonText = jsonObject.optString("buttonText");
							ad.isTop = jsonObject.optBoolean("isTop", false);
							ad.feature = jsonObject.optString("feature", "");
							adList.add(ad);
						}
					}
				}
				for (Iterator<AdItem> it2 = adList.iterator(); it2.hasNext(); ) {
					AdItem ad = it2.next();
					if (ad == null) {
						continue;
					}
					if (isPackageInstalled(ad.packageName)) {
						it2.remove();
						AdLog.i("AdManager", "offer installed and no need to launch, remove from list");
						continue;
					}
					if ((ad.showingCount == 0)) {
						AdLog.i("AdManager", "offer show count expired, remove from list");
						it2.remove();
						continue;
					}
					out = ad;
					break;
				}
			}
			// Persists the filtered list; when both passes found nothing, this stores an empty or
			// trimmed array for the position.
			saveAds(adPosition, adList);
		} catch (Exception e) {
			AdLog.i("AdManager", "get ad, not location ads, error " + e.getMessage());
		}
		long now = System.currentTimeMillis();
		long lastTime = prefs.getLong(getLocale() + "_Time", 0);
		// Refreshes only if a successful fetch was recorded before and it is over 4 h old; a
		// locale that has never fetched relies on initAdData instead.
		if (((now - lastTime > 4 * 3600 * 1000)) && lastTime > 0) {
			AdLog.d("AdManager", "刷新数据：getData");
			requestAdData(adPosition);
		}
		return out;
	}

	/**
	 * Same as the three-argument form with DEFAULT fallback enabled.
	 */
	public List<AdItem> getMultiAds(String adPosition, boolean removeInstalled) {
		return getMultiAds(adPosition, removeInstalled, true);
	}

	/**
	 * 
	 * @param adPosition 广告的内部ID
	 * @param removeInstalled 是否删除已安装的广告
	 * @param getDefaultIfMissing 缺失的时候，是否使用Default
	 * @return 广告列表
	 */
	public List<AdItem> getMultiAds(String adPosition, boolean removeInstalled, boolean getDefaultIfMissing) {
		// Orders ads as all isTop ads in stored order, then the first ad with a positive show
		// count, then the rest unchanged. Example: [A top, B count 0, C count 2, D count 1] gives
		// [A, C, B, D]. Installed apps are removed afterwards if asked; unlike getAd, exhausted
		// ads stay in the list. The working store is not rewritten here.
		List<AdItem> out = new ArrayList<AdItem>();
		try {
			List<AdItem> adList = loadAds(adPosition, getDefaultIfMissing);
			for (Iterator<AdItem> it = adList.iterator(); it.hasNext(); ) {
				AdItem ad = it.next();
				if (ad.isTop) {
					out.add(ad);
					it.remove();
				}
			}
			// The loop breaks after moving one ad, so only the first non-top ad with a positive
			// count is promoted.
			for (Iterator<AdItem> it = adList.iterator(); it.hasNext(); ) {
				AdItem ad = it.next();
				if (ad.showingCount > 0) {
					out.add(ad);
					it.remove();
					break;
				}
			}
			out.addAll(adList);

			if (removeInstalled) {
				for (Iterator<AdItem> it = out.iterator(); it.hasNext(); ) {
					AdItem ad = it.next();
					if (isPackageInstalled(ad.packageName)) {
						it.remove();
					}
				}
			}

		} catch (Exception ignored) {}
		// Same stale-data refresh rule as getAd.
		long now = System.currentTimeMillis();
		prefs = context.getSharedPreferences(getLocale() + "ADMANAGER", 0);
		long lastTime = prefs.getLong(getLocale() + "_Time", 0);
		if (((now - lastTime > 4 * 3600 * 1000)) && lastTime > 0) {
			AdLog.d("AdManager", "刷新数据：getData");
			requestAdData(adPosition);
		}
		return out;
	}

	/**
	 * Records one display of ad adId: stamps it, decrements its count, drops it when the count
	 * reaches 0, and saves the list. Example: a count of 1 becomes 0 and the ad is removed; once
	 * the list is empty, the next loadAds refills it from the cache. An id that is not present
	 * changes nothing, but the list is still rewritten.
	 */
	public void onAdShowBegin(String adPosition, int adId) {
		if (TextUtils.isEmpty(adPosition)) {
			AdLog.i("AdManager", "onAdShowBegin, bad parameter");
			return;
		}
		List<AdItem> adList = loadAds(adPosition, true);
		if (adList != null) {
			for (Iterator<AdItem> iterator = adList.iterator(); iterator.hasNext(); ) {
				AdItem ad = iterator.next();
				if (ad == null) {
					continue;
				}
				if (ad.id == adId) {
					ad.lastShownTime = System.currentTimeMillis();
					ad.showingCount--;
					if (ad.showingCount == 0) {
						iterator.remove();
					}
					AdLog.i("AdManager", "onAdShowBegin, packageName: " + ad.packageName + " showCount: " + ad.showingCount);
					break;
				}
			}
			saveAds(adPosition, adList);
		} else {
			AdLog.i("AdManager", "onAdShowBegin, no ad for location");
		}
	}

	/**
	 * Records a display of a whole list by decrementing only the first non-top ad with a positive
	 * count, then counting top and zero-count ads to decide whether the position must be rebuilt.
	 */
	public void onMultiAdsShowBegin(String adPosition) {
		if (TextUtils.isEmpty(adPosition)) {
			AdLog.i("AdManager", "onMultiAdsShowBegin, bad parameter");
			return;
		}
		List<AdItem> adList = loadAds(adPosition, true);
		if (adList.size() == 0) {
			AdLog.i("AdManager", "onMultiAdsShowBegin, no ad for location");
		} else {
			boolean isDecreased = false;
			long lastTime = System.currentTimeMillis();
			int topCount = 0, zeroCount = 0;
			for (Iterator<AdItem> iterator = adList.iterator(); iterator.hasNext(); ) {
				AdItem ad = iterator.next();
				if (ad == null) {
					continue;
				}
				ad.lastShownTime = lastTime;
				if (!isDecreased && ad.showingCount > 0 && !ad.isTop) {
					ad.showingCount--;
					isDecreased = true;
				}
				if (ad.showingCount == 0) {
					zeroCount++;
				}
				if (ad.isTop) {
					topCount++;
				}
			}
			// Example: [T top, X count 1, Y count 0] lowers X to 0, so zeroCount 2 plus topCount 1
			// equals the size 3, and the cache restores the original counts.
			if (zeroCount + topCount == adList.size()) {
				// only top or used-up ads are left: restore them from the cache
				restoreCachedAds(adPosition, true);
			} else {
				saveAds(adPosition, adList);
			}

		}
	}

	/**
	 * Reparses the cache entry for the position, or DEFAULT when allowed and the entry is empty,
	 * and overwrites the working list, restoring full show counts. With nothing cached, the
	 * listener gets ERROR_DATA "No Ads" and the working list is left as it was.
	 */
	private void restoreCachedAds(String adPosition, boolean canReplaceDefault) {
		SharedPreferences cachePreferences = context.getSharedPreferences(getLocale() + "ADMANAGERCACHE", 0);
		String cacheData = cachePreferences.getString(adPosition, "");
		if (TextUtils.isEmpty(cacheData) && canReplaceDefault) {
			prefs = context.getSharedPreferences(getLocale() + "ADMANAGER", 0);
			cacheData = cachePreferences.getString("DEFAULT", "");
		}
		if (TextUtils.isEmpty(cacheData)) {
			handler.obtainMessage(MessageHandler.ERROR_DATA, "No Ads").sendToTarget();
		} else {
			List<AdItem> ads = parseAds(cacheData, adPosition);
			saveAds(adPosition, ads);
		}
	}

	/**
	 * Reports a show at most once per second per AdItem object, comparing with and then setting
	 * that object's lastShownTime. Example: a lastShownTime of 0 gives a large gap, so it reports;
	 * a second call 500 ms later is ignored.
	 */
	public void onAdShowSuccess(String adPosition, AdItem ad) {
		if (TextUtils.isEmpty(adPosition) || ad == null) {
			AdLog.i("AdManager", "onAdShowSuccess, bad parameter");
			return;
		}
		long now = System.currentTimeMillis();
		if ((now - ad.lastShownTime) > 1000) {
			AdLog.i("AdManager", "onAdShowSuccess, send valid ad show " + ad.packageName + " id " + ad.id);
			ad.lastShownTime = now;
			reportAdShown(adPosition, ad);
		}
	}

	/**
	 * Sends one report for the position with the ids of ads not stamped within the last second,
	 * comma-separated: ids 4, 7 and 9 give "4,7,9". The trailing comma is trimmed, and an empty
	 * string is sent if no id qualifies. The outer loop exits after its first pass, so the report
	 * goes out once.
	 */
	public void onMultiAdsShowSuccess(String adPosition) {
		if (TextUtils.isEmpty(adPosition)) {
			AdLog.i("AdManager", "onMultiAdsShowSuccess, bad parameter");
			return;
		}
		List<AdItem> adList = loadAds(adPosition, true);
		if (adList != null && adList.size() != 0) {
			for (AdItem temp : adList) {
				String idString = "";
				long now = System.currentTimeMillis();
				StringBuffer sb = new StringBuffer();
				for (AdItem ad : adList) {
					long lastTime = ad.lastShownTime;
					if ((now - lastTime) > 1000) {
						sb.append(ad.id + ",");
					}
				}
				idString = sb.toString();
				if (idString.endsWith(",")) {
					idString = idString.substring(0, idString.length() - 1);
				}
				AdLog.i("AdManager", "onMultiAdsShowSuccess, send valid ad show " + adPosition);
				reportMultiAdsShown(adPosition, idString);
				break;
			}
		}
	}

	/**
	 * Fire-and-forget show report on a new thread. A non-200 reply is neither retried nor
	 * surfaced, while exceptions reach the listener as ERROR_DATA.
	 */
	private void reportAdShown(final String adPosition, final AdItem ad) {
		if (!TextUtils.isEmpty(adPosition) && ad != null) {
			//发送数据
			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpClient httpClient = new DefaultHttpClient();
					try {
						JSONObject md5String = new JSONObject();
						md5String.put("action", "exchange_ad_shown");
						md5String.put("android_id", androidId);
						md5String.put("pkg_name", packageName);
						md5String.put("client_id", clientId);
						md5String.put("ad_position", adPosition);
						md5String.put("api_level", VERSION.SDK_INT);
						md5String.put("model", getDeviceModel());
						md5String.put("ver", versionCode);
						// A single numeric id here, whereas reportMultiAdsShown sends the same
						// action with a comma-separated string.
						md5String.put("ad_id", ad.id);
						md5String.put("first_time", firstTime);
						md5String.put("ch", channel != null ? channel : "empty");
						md5String.put("sub_ch", subChannel != null ? subChannel : "empty");

						HttpPost httpPost = new HttpPost(ServerHost.url(useAltServer ? "https://www.backup-ads.example/app-load/ad_manager/api_v2.php" : "https://ads.example/api_v2.php"));

						List<NameValuePair> nvps = new ArrayList<NameValuePair>();
						nvps.add(new BasicNameValuePair("data", md5String.toString()));
						nvps.add(new BasicNameValuePair("sig", Md5Encoder.MD5Encode(String.format(useAltServer ? "YOUR_ALT_SIGNATURE_SALT%1$s" : "%1$s_YOUR_SIGNATURE_SALT", md5String.toString()))));
						httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
						HttpResponse httpResponse = httpClient.execute(httpPost);
						if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
							AdLog.i("AdManager", "onValidAd, sent ad success show : " + ad.packageName);
						}
					} catch (Exception e) {
						handler.obtainMessage(MessageHandler.ERROR_DATA, "Exception: " + e.getMessage()).sendToTarget();
					} finally {
						httpClient.getConnectionManager().shutdown();
					}
				}
			}).start();
		} else {
			AdLog.i("AdManager", "onValidAd, bad parameter");
		}
	}

	/**
	 * Same request as reportAdShown, but ad_id carries the id list string; an empty list is still
	 * sent.
	 */
	private void reportMultiAdsShown(final String adPosition, final String adIds) {
		if (TextUtils.isEmpty(adPosition)) {
			AdLog.i("AdManager", "onValidMultiAds, bad parameter");
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					JSONObject md5String = new JSONObject();
					md5String.put("action", "exchange_ad_shown");
					md5String.put("android_id", androidId);
					md5String.put("pkg_name", packageName);
					md5String.put("client_id", clientId);
					md5String.put("ad_position", adPosition);
					md5String.put("api_level", VERSION.SDK_INT);
					md5String.put("model", getDeviceModel());
					md5String.put("ver", versionCode);
					md5String.put("ad_id", adIds);
					md5String.put("first_time", firstTime);
					md5String.put("ch", channel != null ? channel : "empty");
					md5String.put("sub_ch", subChannel != null ? subChannel : "empty");

					HttpPost httpPost = new HttpPost(ServerHost.url(useAltServer ? "https://www.backup-ads.example/app-load/ad_manager/api_v2.php" : "https://ads.example/api_v2.php"));

					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("data", md5String.toString()));
					nvps.add(new BasicNameValuePair("sig", Md5Encoder.MD5Encode(String.format(useAltServer ? "YOUR_ALT_SIGNATURE_SALT%1$s" : "%1$s_YOUR_SIGNATURE_SALT", md5String.toString()))));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
						AdLog.i("AdManager", "onValidMultiAds, sent ad success show : " + adPosition);
					}
				} catch (Exception e) {
					handler.obtainMessage(MessageHandler.ERROR_DATA, "Exception: " + e.getMessage()).sendToTarget();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Click report, built and signed like the other requests; the caller learns nothing about the
	 * result unless an exception reaches the listener.
	 */
	public void onClickAd(final String adPosition, final AdItem ad) {
		if (TextUtils.isEmpty(adPosition) || ad == null) {
			AdLog.i("AdManager", "onClickAd, bad parameter");
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpClient httpClient = new DefaultHttpClient();
				try {
					JSONObject data = new JSONObject();
					data.put("action", "exchange_ad_clicked");
					data.put("android_id", androidId);
					data.put("pkg_name", packageName);
					data.put("client_id", clientId);
					data.put("ad_position", adPosition);
					data.put("api_level", VERSION.SDK_INT);
					data.put("model", getDeviceModel());
					data.put("ver", versionCode);
					data.put("ad_id", ad.id);
					data.put("first_time", firstTime);
					data.put("ch", channel != null ? channel : "empty");
					data.put("sub_ch", subChannel != null ? subChannel : "empty");

					HttpPost httpPost = new HttpPost(ServerHost.url(useAltServer ? "https://www.backup-ads.example/app-load/ad_manager/api_v2.php" : "https://ads.example/api_v2.php"));

					List<NameValuePair> nvps = new ArrayList<NameValuePair>();
					nvps.add(new BasicNameValuePair("data", data.toString()));
					nvps.add(new BasicNameValuePair("sig", Md5Encoder.MD5Encode(String.format(useAltServer ? "YOUR_ALT_SIGNATURE_SALT%1$s" : "%1$s_YOUR_SIGNATURE_SALT", data.toString()))));
					httpPost.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse httpResponse = httpClient.execute(httpPost);
					if (httpResponse != null && httpResponse.getStatusLine().getStatusCode() == 200) {
						AdLog.i("AdManager", "onClickAd, sent success : " + ad.packageName);
					}
				} catch (Exception e) {
					handler.obtainMessage(MessageHandler.ERROR_DATA, "Exception: " + e.getMessage()).sendToTarget();
				} finally {
					httpClient.getConnectionManager().shutdown();
				}
			}
		}).start();
	}

	/**
	 * Replaces any earlier listener; MessageHandler delivers callbacks on the main thread.
	 */
	public void setListener(AdListener2 listener) {
		handler.setListener2(listener);
	}

	/**
	 * getPackageInfo throws when the package is absent; the exception is swallowed, so absence,
	 * and any other failure, count as not installed.
	 */
	private boolean isPackageInstalled(String packageName) {
		PackageInfo mInfo = null;
		try {
			mInfo = context.getPackageManager().getPackageInfo(packageName, 0);
		} catch (Exception e) {}

		return mInfo != null;
	}

	/**
	 * The locale string, such as "en_US", namespaces both preference files and the time keys, so
	 * each device language keeps its own ads and fetch timers.
	 */
	private String getLocale() {
		return TextUtils.isEmpty(localeOverride) ? context.getResources().getConfiguration().locale.toString() : localeOverride;
	}

	public boolean isDataOK(String adPosition) {
		return isDataOK(adPosition, true);
	}

	/**
	 * True when loadAds finds any item, including through DEFAULT and a cache refill, so the call
	 * can write the working store as a side effect.
	 */
	public boolean isDataOK(String adPosition, boolean getDefaultIfMissing) {
		List<AdItem> adList = this.loadAds(adPosition, getDefaultIfMissing);
		if (adList == null || adList.size() <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * what selects the callback; for ERROR_DATA, obj carries the error text.
	 */
	static class MessageHandler extends Handler {
		private AdListener2 listener;
		public static final int GET_DATA_OK=1;
		public static final int ERROR_DATA=2;

		public MessageHandler(Looper mainLooper) {
			super(mainLooper);
		}

		void setListener2(AdListener2 listener) {
			this.listener = listener;
		}

		@Override
		public void handleMessage(Message msg) {
			String errorMessage;
			switch (msg.what) {
				case GET_DATA_OK:
					if (listener != null) {
						listener.onAdLoaded();
					}
					break;
				case ERROR_DATA:
					// The cast relies on every ERROR_DATA sender passing a String as obj.
					errorMessage = (String) msg.obj;
					if (listener != null) {
						listener.onAdError(errorMessage);
					}
					break;

			}
		}
	}

	/**
	 * Replaces every "{sub_ch}" in the url with the position: a url ending "ch={sub_ch}" for
	 * position "HOME" ends "ch=HOME". Callers pass optString results, which are never null.
	 */
	private String applySubChannel(String url, String adPosition) {
		return url.replace("{sub_ch}", adPosition);
	}

	/**
	 * Builds a display name from Build fields. If the model already contains the manufacturer,
	 * ignoring case, only the model's first letter is capitalized: "acme X1" with "acme" gives
	 * "Acme X1". Otherwise the manufacturer is uppercased and prefixed: "Model 7" with "maker"
	 * gives "MAKER Model 7". If either field is empty, the result is "unknown".
	 */
	private String getDeviceModel() {
		String model = Build.MODEL;
		String manufacturer = Build.MANUFACTURER;
		if (model.length() > 0 && manufacturer.length() > 0) {
			if (model.toLowerCase().contains(manufacturer.toLowerCase())) {
				model = model.substring(0, 1).toUpperCase() + model.substring(1);
			} else {
				manufacturer = manufacturer.substring(0, 1).toUpperCase() + manufacturer.substring(1);
				manufacturer = manufacturer.toUpperCase();
				model = manufacturer + " " + model;
			}
		} else {
			model = "unknown";
		}
		return model;
	}

	/**
	 * False when there is no context, no active network or any exception; otherwise the active
	 * network's connected state.
	 */
	public boolean isNetworkConnected() {
		try {
			if (context != null) {
				ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if (networkInfo != null) {
					return networkInfo.isConnected();
				}
			}
		} catch (Exception e) {}
		return false;
	}

}
