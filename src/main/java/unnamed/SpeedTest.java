/*
 * Runs a download speed test against a URL, times DNS lookups, and fetches the list of speed-test
 * servers from a portal API. httpGetSpeedTest starts a download thread that reads and discards the
 * response body until the timeout. A second thread samples the device-wide received-byte count
 * from TrafficStats about once a second, drives the pointer animation, and adds a weighted byte
 * total to static fields. When the download ends, the animation thread is stopped and joined, and
 * the callback receives the weight sum and the byte total. The static totals are reset on each
 * call, so tests that overlap share them.
 */
package unnamed;

import okhttp3.Response;
import okhttp3.Request;
import okhttp3.OkHttpClient;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import com.fentedex.netmaster.ApplicationEx;
import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class SpeedTest {
    private static long startTime = System.currentTimeMillis();

    /**
     * Returns the download thread already started, so the caller can interrupt it and end the read
     * loop at its next check. timeout is in milliseconds and is compared with the elapsed download
     * time.
     */
    public static Thread httpGetSpeedTest(String url, final SpeedTestCallback speedTestCallback, final int timeout, final String country) throws IOException {
        totalBytes = 0;
        roundCount = 0;
        dataReceived = 0;
        // Each round takes the bytes received during the previous round as per, shapes that value
        // for display, animates toward it, and then samples again.
        final Thread pointerAnimationThread = new Thread() {
            @Override
            public void run() {
                try {
                    long downloadPeak = 0;
                    long rxBytesCurrent = 0;
                    int round = 1;
                    long rxBytesPrevious = 0;
                    long downloadPrevious = 0;
                    while (!isInterrupted()) {
                        // Both counters start at 0, so round 1 has per 0. Round 2 is the first to
                        // see a real measurement.
                        long per = rxBytesCurrent - rxBytesPrevious;

                        // A new peak is shown as measured. A lower positive value is replaced:
                        // even rounds show the peak raised by 2% per round number, odd rounds
                        // below half the peak show 70% of the peak, and other odd rounds show the
                        // peak lowered by 2% per round. For a peak of 1,000,000: round 4 gives
                        // 1,080,000, round 5 with 400,000 gives 700,000, and round 5 with 600,000
                        // gives 900,000.
                        if (per >= downloadPeak) {
                            downloadPeak = per;
                        } else {
                            if (per > 0) {
                                if (round % 2 == 0) {
                                    per = (long) (downloadPeak + downloadPeak * 0.02 * round);
                                } else if (per < downloadPeak / 2) {
                                    per = (long) (downloadPeak - downloadPeak * 0.3);
                                } else {
                                    per = (long) (downloadPeak - downloadPeak * 0.02 * round);
                                }

                            }

                        }
                        // Round r adds r×per, and the matching divisor 1+2+…+roundCount is
                        // computed by the download thread. For example, rounds with per 0, 500 and
                        // 600 give a total of 0+1000+1800=2800 and a weight sum of 6.
                        totalBytes += round * per;
                        roundCount = round;
                        // The change is split into 50 steps by integer division. Going from 0 to
                        // 1000 steps by 20, so the last frame shows 980 and the next round starts
                        // from 1000.
                        long distance = (per - downloadPrevious) / 50;
                        // The baseline is taken before roughly one second of sleeps and the
                        // current count after them, so the next per covers that window.
                        rxBytesPrevious = TrafficStats.getTotalRxBytes();

                        // An interrupt makes sleep throw, and the catch ends the thread. The
                        // totals for the round in progress were already added before the sleeps
                        // began.
                        for (int i = 0; i < 50; i++) {
                            Thread.sleep(20);
                            speedTestCallback.pointerAnimation(downloadPrevious + distance * i);
                        }

                        rxBytesCurrent = TrafficStats.getTotalRxBytes();
                        speedTestCallback.currentSpeed(per);
                        round++;
                        downloadPrevious = per;

                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        };

        final Thread httpGetThread = new Thread() {
            @Override
            public void run() {
                Response response = null;
                try {
                    final OkHttpClient.Builder client = new OkHttpClient.Builder();

                    // The connect timeout is 5 s and the read timeout 6 s. A stall longer than 6 s
                    // during the read throws into the catch below.
                    long readConnectTimeout = 5;
                    client.connectTimeout(readConnectTimeout, TimeUnit.SECONDS);
                    client.readTimeout(6 * 1000, TimeUnit.MILLISECONDS);

                    Request request = new Request.Builder()
                            .url(url)
                            .header("User-Agent", "Mozilla/5.0 (Windows NT 6.3; WOW64; rv:44.0) Gecko/20100101 Firefox/44.0")
                            .build();

                    response = client.build().newCall(request).execute();

                    // A non-2xx response is reported through handleConnectException. With a null
                    // callback nothing is reported.
                    if (response.isSuccessful()) {


                        // With a null callback the body is not read, and the finally block closes
                        // it.
                        if (speedTestCallback != null) {

                            //测速连接成功，开始进行动画绘制的线程
                            pointerAnimationThread.start();
                            InputStream input = response.body().byteStream();

                            byte[] buf = new byte[1024 * 4];
                            long startTime = System.currentTimeMillis();
                            long currentTime = System.currentTimeMillis();
                            long duration = currentTime - startTime;
                            // duration is updated after each read, so the check uses the time as
                            // of the previous read. The loop ends at end of stream, on interrupt,
                            // or after the timeout. Setting dataReceived records that at least one
                            // read succeeded, which the catch branch needs.
                            while (!isInterrupted() && (input.read(buf)) != -1 && duration < timeout) {
                                currentTime = System.currentTimeMillis();
                                duration = currentTime - startTime;
                                dataReceived = 1;

                            }


                            response.body().close();

                            // Stops the animation so the totals no longer change.
                            pointerAnimationThread.interrupt();
                            // join waits for the animation thread to finish, so its last update to
                            // the totals is in place before they are read below.
                            pointerAnimationThread.join();

                            // This equals roundCount(roundCount+1)/2, for example 10 for 4 rounds,
                            // and it is passed as the time argument.
                            int iFinally = 0;
                            for (int i = 1; i < roundCount + 1; i++) {
                                iFinally += i;
                            }
                            speedTestCallback.testResult(iFinally, totalBytes, new SpeedTestResult(timeout, url, country));
                        }


                    } else if (speedTestCallback != null) {
                        speedTestCallback.handleConnectException(new SpeedTestResult(timeout, url, country));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // An exception after data arrived and after more than two rounds still reports
                    // a partial result. Anything earlier, such as a read timeout in round 2, is
                    // reported as a connect failure.
                    if (dataReceived == 1 && roundCount > 2) {
                        int iFinally = 0;
                        for (int i = 1; i < roundCount + 1; i++) {
                            iFinally += i;
                        }
                        speedTestCallback.testResult(iFinally, totalBytes, new SpeedTestResult(timeout, url, country));
                        dataReceived = 0;
                    } else {
                        speedTestCallback.handleConnectException(new SpeedTestResult(timeout, url, country));
                    }
                } finally {
                    // The animation thread is interrupted on every path, so it does not keep
                    // running after the download ends.
                    pointerAnimationThread.interrupt();
                    if (response != null && response.body() != null) {
                        response.body().close();
                    }
                }
            }
        };
        httpGetThread.start();
        return httpGetThread;
    }

    public interface SpeedTestCallback {
        void testResult(long time, long bytes, SpeedTestResult result);//结果的回调

        void handleConnectException(SpeedTestResult result);//连接异常的回调

        void pointerAnimation(long currentNumber);//指针动画刷新绘制的回调

        void currentSpeed(long currentSpeed);//当前速度的回调
    }

    public static class SpeedTestResult implements Serializable {
        public boolean timeout = false;//判断是否超时
        public String url;
        public String country;

        public SpeedTestResult(int timeout, String url, String country) {
            // Only an exact 3000 sets the flag, so 5000 gives false.
            if (timeout == 3000) {
                this.timeout = true;
            }
            this.url = url;
            this.country = country;
        }

        public SpeedTestResult(boolean timeout, String url, String country) {
            this.timeout = timeout;
            this.url = url;
            this.country = country;
        }
    }

    /**
     * The two test threads share these fields. Only the animation thread updates totalBytes and
     * roundCount, and volatile lets the download thread see its writes.
     */
    private static volatile long totalBytes = 0;
    private static volatile int roundCount = 0;
    private static volatile int dataReceived = 0;//判断是否收到了数据

    /**
     * Times a blocking InetAddress.getByName with the wall clock. An answer from the DNS cache can
     * come back in 0 ms. It throws UnknownHostException when the host does not resolve, and it
     * returns the first address found.
     */
    public static DnsLookupResult dnsLookUp(String host) throws UnknownHostException {
        long testLong = System.currentTimeMillis();
        String ip = InetAddress.getByName(host).getHostAddress();
        long time = System.currentTimeMillis() - testLong;
        DnsLookupResult result = new DnsLookupResult();
        result.latencyMs = time;
        result.host = host;
        result.ip = ip;
        return result;
    }

    public static class DnsLookupResult {
        public long latencyMs;
        public String host;
        public String ip;
    }

    //获取测速服务器及对应的国家
    public static boolean getSwitchFromServer(final Context context, double lat, double lng) {

        // The request carries the JSON payload in "data" and an MD5 of the payload plus a fixed
        // suffix in "v". The boolean only says whether the request was sent, and the results
        // arrive later in the callback. It returns false if the basic params cannot be added or
        // anything throws while building.
        Map<String, String> params = new HashMap<String, String>();
        JSONObject json = new JSONObject();
        HttpClient httpClient = new HttpClient(context);
        try {
            json.put("action", "geo_speed_test_address");
            json.put("lng", lng);
            json.put("lat", lat);
            if (ApiParamUtils.makeBasicParam4Json(context, json)) {
                params.put("data", json.toString());
                params.put("v", AppRunningUtils.MD5Encode(json.toString() + "_SIGN_SALT_PLACEHOLDER"));
                httpClient.ajax("https://portal.example/view/portal/api.php", params, JSONObject.class, new AjaxCallback<JSONObject>() {
                    @Override
                    public void callback(String url, JSONObject jsonObject, AjaxStatus httpResponse) {
                        try {
                            // Unless status.code is 0, the preferences are left untouched.
                            if (jsonObject != null && jsonObject.getJSONObject("status").getInt("code") == 0) {
                                String speedtesturl = "";
                                String country = "";
                                final SharedPreferences preference = ApplicationEx.getInstance().getGlobalSettingPreference();
                                JSONObject data = jsonObject.getJSONObject("data");
                                String serverList = data.get("serverList").toString();
                                JSONArray serverListArray = new JSONArray(serverList);
                                // The server list becomes comma-joined strings. An empty list
                                // gives "," for both values, and one entry gives its url and "X,"
                                // for country X. Two entries give "url1,url2" and "c1,c2". With
                                // three or more entries, neither branch runs and both values stay
                                // empty.
                                if (serverListArray.length() == 0) {
                                    speedtesturl = ",";
                                    country = ",";
                                }
                                if (serverListArray.length() == 1) {
                                    JSONArray serverListArray0 = new JSONArray(serverList);
                                    JSONObject serverList0 = (JSONObject) serverListArray0.get(0);
                                    Object server0 = serverList0.get("server");
                                    speedtesturl = server0.toString();
                                    country = serverList0.getString("country") + ",";
                                } else if (serverListArray.length() == 2) {
                                    JSONArray serverListArray1 = new JSONArray(serverList);
                                    JSONObject serverList1 = (JSONObject) serverListArray1.get(0);
                                    Object server1 = serverList1.get("server");
                                    String server1Str = server1.toString();
                                    String serverList1Country = serverList1.getString("country");

                                    JSONObject serverList2 = (JSONObject) serverListArray1.get(1);
                                    Object server2 = serverList2.get("server");
                                    String server2Str = server2.toString();
                                    String serverList2Country = serverList2.getString("country");
                                    speedtesturl = server1Str + "," + server2Str;
                                    country = serverList1Country + "," + serverList2Country;
                                }
                                // A missing "domain" key throws into the catch before any
                                // preference write, so nothing from this response is saved.
                                JSONArray domainJsonArray = data.getJSONArray("domain");
                                Set<String> domainUrlSet = new HashSet<>();
                                for (int i = 0; i < domainJsonArray.length(); i++) {
                                    domainUrlSet.add(domainJsonArray.getString(i));
                                }
                                // Each value is written by its own apply call.
                                preference.edit().putString("speedtesturl", speedtesturl).apply();
                                preference.edit().putString("country", country).apply();
                                preference.edit().putStringSet("checkdomainurls", domainUrlSet).apply();

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            } else {
                return false;
            }

            return true;
        } catch (Exception e) {
            return false;
        }
    }


}
