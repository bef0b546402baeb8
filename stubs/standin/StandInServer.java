// Stand-in for the app's servers, which can't be had: one small HTTP server on 127.0.0.1 that
// answers what the app's code parses. start() sets the system property "netmaster.server" that
// unnamed.ServerHost reads, so a request for https://<host>/<path> arrives here as /<host>/<path>.
// It serves: the app configuration (config.example, encrypted with CryptoUtil2 as the app
// decrypts it), the speed-test server list (portal.example) and the speed-test download (a few MB
// from memory, paced like a real link), cross-promotion ads (ads.example), install and channel
// reports (analytics-server.example), notification and feedback reports (notification.example,
// parameter.example), VPN accounts (vpn.example: always a free, unpaid user), news (news.example),
// weather (weather.example) and ad priorities (aps.example: admob for the placements that have no
// built-in order). speedtest.example, the app's fallback download, is the same download.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

import unnamed.CryptoUtil2;

public final class StandInServer {
    public static final String PROPERTY = "netmaster.server";
    private static final byte[] DOWNLOAD = new byte[4 * 1024 * 1024];
    private static final long HOUR = 3600 * 1000L;

    private static HttpServer server;
    private static String base;
    private static final AtomicLong sent = new AtomicLong();

    private StandInServer() {
    }

    /**
     * Starts the server once, on the port that system property "netmaster.server.port" names or
     * a free one, points the app at it, and returns its base address ("http://127.0.0.1:port").
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            int port = Integer.getInteger(PROPERTY + ".port", 0);
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", StandInServer::handle);
            server.start();
            base = "http://127.0.0.1:" + server.getAddress().getPort();
            System.setProperty(PROPERTY, base);
        }
        return base;
    }

    /**
     * The bytes the server has sent so far: on loopback, what the device received from it, which
     * the host counts as its received traffic.
     */
    public static long sentBytes() {
        return sent.get();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
            System.clearProperty(PROPERTY);
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        int slash = path.indexOf('/', 1);
        String host = slash < 0 ? path.substring(1) : path.substring(1, slash);
        Map<String, String> form = readForm(exchange);
        Object answer;
        try {
            answer = answer(host, slash < 0 ? "" : path.substring(slash), form);
        } catch (JSONException e) {
            answer = null;
        }
        if (answer == null) {
            send(exchange, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } else if (answer instanceof byte[]) {
            sendPaced(exchange, (byte[]) answer);
        } else {
            String type = answer instanceof JSONObject ? "application/json" : "text/plain";
            send(exchange, 200, type, answer.toString().getBytes(StandardCharsets.UTF_8));
        }
    }

    private static Object answer(String host, String path, Map<String, String> form) throws JSONException {
        JSONObject data = new JSONObject(form.containsKey("data") && form.get("data").startsWith("{")
                ? form.get("data") : "{}");
        switch (host) {
            case "speedtest":
            case "speedtest.example":
                return DOWNLOAD;
            case "config.example":
                return "/return.php".equals(path) ? status(0).put("data", CryptoUtil2.encrypt(config().toString()))
                        : "/privacy.html".equals(path) ? "<html><body>Privacy policy</body></html>" : null;
            case "portal.example":
                return "geo_speed_test_address".equals(data.optString("action")) ? speedServers() : status(0);
            case "notification.example":
            case "parameter.example":
                return status(0);
            case "ads.example":
            case "www.backup-ads.example":
                return exchangeAds(data);
            case "analytics-server.example":
                return "aid_sig_ch".equals(data.optString("type")) ? channel(data) : "0";
            case "vpn.example":
                // Billing is a stand-in that answers unpaid, so every account is a free one.
                return status(0).put("data", new JSONObject().put("status", 0).put("traffic_limit", 500L << 20));
            case "news.example":
                return news();
            case "weather.example":
                return weather(form.get("city"), form.get("country"));
            case "aps.example":
                // The two placements whose built-in order is empty get the network whose
                // placeholder ads the stand-ins deliver; the others keep their built-in order.
                return status(0).put("data", new JSONObject().put("DAILY_REPORT_DETAIL", new JSONArray().put("admob"))
                        .put("LOCK_SCREEN", new JSONArray().put("admob")));
            default:
                return null;
        }
    }

    private static JSONObject status(int code) throws JSONException {
        JSONObject status = new JSONObject().put("code", code).put("millisecond", System.currentTimeMillis());
        return new JSONObject().put("status", status);
    }

    private static JSONObject speedServers() throws JSONException {
        // Two entries, as the app keeps a second server for its retry.
        JSONObject server = new JSONObject().put("server", base + "/speedtest/download").put("country", "Local");
        JSONArray servers = new JSONArray().put(server).put(server);
        JSONObject data = new JSONObject().put("serverList", servers)
                .put("domain", new JSONArray().put("localhost"));
        return status(0).put("data", data);
    }

    /**
     * One placeholder promotion for the ad position asked for, or for every position (DEFAULT)
     * when none is named; shown and clicked reports are acknowledged.
     */
    private static JSONObject exchangeAds(JSONObject request) throws JSONException {
        JSONObject answer = new JSONObject().put("code", 0);
        if ("get_exchange_ad_list".equals(request.optString("action"))) {
            JSONObject ad = new JSONObject().put("id", 1).put("packageName", "com.example.placeholder")
                    .put("title", "Placeholder app").put("description", "A promoted app would be shown here.")
                    .put("url", "https://play.google.com/store/apps/details?id=com.example.placeholder")
                    .put("buttonText", "Open").put("rating", "4.0").put("category", "Tools").put("showingCount", 3);
            String position = request.optString("ad_position");
            answer.put("data", new JSONObject().put(position.isEmpty() ? "DEFAULT" : position, new JSONArray().put(ad)));
        }
        return answer;
    }

    /**
     * The channel that an install referrer such as "channel=a&sub_ch=b" names, else the one the
     * app reported.
     */
    private static JSONObject channel(JSONObject request) throws JSONException {
        Map<String, String> referrer = parseForm(request.optString("referrer"));
        JSONObject msg = new JSONObject()
                .put("ch", referrer.containsKey("channel") ? referrer.get("channel") : request.optString("ch"))
                .put("sub_ch", referrer.containsKey("sub_ch") ? referrer.get("sub_ch") : request.optString("sub_ch"));
        return new JSONObject().put("code", 0).put("msg", msg);
    }

    private static JSONObject news() throws JSONException {
        JSONArray articles = new JSONArray();
        long now = System.currentTimeMillis();
        for (int i = 1; i <= 5; i++) {
            articles.put(new JSONObject().put("id", "article-" + i).put("title", "Placeholder article " + i)
                    .put("summary", "News would be shown here.").put("image", "").put("source", "Stand-in news")
                    .put("published", now - i * HOUR));
        }
        return status(0).put("data", articles);
    }

    /**
     * A mild, clear forecast for the place asked for ("Local" when none is given), hour by hour and
     * day by day from now.
     */
    private static JSONObject weather(String city, String country) throws JSONException {
        long now = System.currentTimeMillis() / HOUR * HOUR;
        JSONArray hours = new JSONArray();
        for (int i = 0; i < 24; i++) {
            hours.put(new JSONObject().put("time", now + i * HOUR).put("temperature", 20).put("condition", "clear"));
        }
        JSONArray days = new JSONArray();
        for (int i = 0; i < 10; i++) {
            days.put(new JSONObject().put("time", now + i * 24 * HOUR).put("maxTemperature", 24)
                    .put("minTemperature", 14).put("condition", "clear"));
        }
        JSONObject address = new JSONObject().put("city", city == null || city.isEmpty() ? "Local" : city)
                .put("country", country == null ? "" : country);
        return status(0).put("data", new JSONObject().put("address", address)
                .put("forecast24Hours", hours).put("forecast10Days", days));
    }

    /**
     * Every section and key that the app's configuration reader requires, with the values the app
     * itself falls back to where it has one.
     */
    private static JSONObject config() throws JSONException {
        JSONObject popup = values("popup_window_lock_min_interval", 60, "all_popup_window_show_interval", 1800,
                "same_category_popup_window_show_interval", 3600, "network_speed_popup_window_switch", 1,
                "network_speed_popup_window_show_times", 2, "network_speed_popup_window_show_interval", 5 * 3600,
                "signal_popup_window_switch", 1, "signal_popup_window_show_times", 2,
                "signal_popup_window_show_interval", 5 * 3600, "wifi_check_popup_window_switch", 1,
                "wifi_check_popup_window_show_times", 2, "wifi_check_activity_switch", 1,
                "wifi_check_activity_show_times", 2, "popup_window_time_show", "7##23",
                "network_speed_popup_window_max_show_interval", 10 * 3600,
                "signal_popup_window_max_show_interval", 10 * 3600,
                "popup_window_screen_on_function_show_max_delay_time", 500,
                "popup_window_network_speed_protect_switch", 1,
                "popup_window_network_speed_protect_show_interval", 2 * 3600,
                "popup_window_network_speed_protect_show_times", 5,
                "popup_window_show_times_add_smart_lock_show_times_switch", 0, "pop_window_first_day_pop_up", 1,
                "enable_popup_window_in_whatsnew", 0, "popup_window_fb_cut_day", 30, "show_wifi_connect_window", 1,
                "show_data_daily_window", 1, "show_wifi_connect_window_limit_hour", 0,
                "show_data_daily_window_limit_hour", 0);
        JSONObject result = values("show_new_result_page", 0, "enable_back_block", 0);
        JSONObject ads = values("save_result_interstitial_ads_switch", 0, "show_result_ad_in_interleaf", 1,
                "save_result_interstitial_ads_old_switch", 1, "save_result_interstitial_ads_show_start_ratio", 100,
                "save_result_interstitial_ads_show_end_ratio", 100,
                "save_result_interstitial_ads_compensation_show_switch", 1, "ads_new_user_time_interval", 72,
                "save_result_new_ads_switch", 1, "home_page_new_ads_switch", 1, "interstitial_ads_first_day_switch", 1,
                "enable_splash_test_ad_manager", 0, "enable_splash_shunt", 0, "preday_enable_exit_ads", 24,
                "show_vpn_connect_ads", 1, "vpn_connect_ads_delay", 0, "show_vpn_disconnect_interstitial_ads", 0,
                "show_vpn_disconnect_native_ads", 0, "vpn_disconnect_ads_delay", 0, "vpn_disconnect_native_ads_type", 0,
                "blank_mopub_refresh_count", 0, "blank_mopub_refresh_delay", 0, "blank_mopub_refresh_gap", 0,
                "blank_mopub_refresh_abdicate", new JSONObject(), "enable_lock_mopub", 0,
                "lock_mopub_admob_wait_time", 2000, "lock_mopub_skip_times", 2, "enable_lock_mopub_admob_wait", 0,
                "default_mopub_banner", "", "lock_random_adid", new JSONObject(), "random_adid", new JSONObject(),
                "enable_result_cachead", 0, "enable_result_cachead_show_at_first", 0,
                "config_set_low", new JSONObject(), "inter_config_low", new JSONObject(), "config_mp", new JSONObject(),
                "homesus_wait_time", 4500, "homesus_backable", 1, "homesus_from_count", 1, "homesus_max_count", 5,
                "homesus_show_gap", 30, "homesus_mutex_splash", 0, "homesus_mutex_home", 0, "homesus_preload", 0);
        JSONObject lock = values("flow", 500, "prevent_times", 1, "flow_none", 50, "switchscreenoff", 1,
                "protectkill", 1, "lock_app_data_size", 800, "smartlock_show_gap", 2 * 3600, "smartlock_times_day", 5,
                "smartlock_time_show", "7##21", "smartlock_show_gap_4x", 90 * 60, "smartlock_times_day_4x", 8,
                "firewall_show_gap", 2 * 3600, "firewall_times_day", 5, "firewall_time_show", "7##21",
                "smartlock_ads_switch", 1, "smart_lock_first_day_show", 1);
        JSONObject splash = values("splash_ads_switch", 1, "reused_ads_switch", 0, "reused_ads_times", 0,
                "rotate_animation_open", 1, "from_toolbar_splash_show", 1, "splash_distance_time", 1.0,
                "enable_function_repair", 1, "splash_no_ads_limit", 0, "splash_max_load_time", 4500,
                "splash_show_min_time", 3000, "splash_show_skip_time", 4000, "splash_normal_showtime", 1500,
                "preday_enable_splash_manual_close", 24, "splash_manual_close_maxtime", 0,
                "splash_close_delay_show", 0, "splash_use_80_style", 1, "splash_request_max_daily", 99);
        return values("popup_window_controller", popup, "save_result_controller", result, "ads_controller", ads,
                "splash_controller", splash, "lock_controller", lock, "config_set_abr", new JSONObject(), "lk_tt_switch", 1);
    }

    private static JSONObject values(Object... keysAndValues) throws JSONException {
        JSONObject object = new JSONObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            object.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return object;
    }

    private static Map<String, String> readForm(HttpExchange exchange) throws IOException {
        Map<String, String> form = parseForm(exchange.getRequestURI().getRawQuery());
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = exchange.getRequestBody()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, n);
            }
        }
        form.putAll(parseForm(body.toString("UTF-8")));
        return form;
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text != null && !text.isEmpty()) {
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                form.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    /**
     * The speed-test download goes out in 64 KB pieces 40 ms apart (about 1.6 MB/s, 4 MB in 2.6 s),
     * as over a real link: the app's speed test samples the traffic once a second while it reads.
     */
    private static void sendPaced(HttpExchange exchange, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            for (int off = 0; off < body.length; off += 64 * 1024) {
                out.write(body, off, Math.min(64 * 1024, body.length - off));
                out.flush();
                sent.addAndGet(Math.min(64 * 1024, body.length - off));
                Thread.sleep(40);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
        sent.addAndGet(body.length);
    }
}
