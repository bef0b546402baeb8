package unnamed;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Vendor of a network device from the first three bytes of its MAC address, read from the
 * asset oui_vendors.txt (lines "vendor name TAB prefix prefix ...", '#' starts a comment).
 */
public class MacVendorLookup {

    private static MacVendorLookup instance;

    private final Context context;
    private final Map<String, String> vendors = new HashMap<String, String>();
    private boolean loaded;

    private MacVendorLookup(Context context) {
        this.context = context;
    }

    public static synchronized MacVendorLookup getInstance(Context context) {
        if (instance == null) {
            instance = new MacVendorLookup(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Loads the table once; later calls return at once.
     */
    public synchronized void initDatabsee() {
        if (loaded) {
            return;
        }
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("oui_vendors.txt"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int tab = line.indexOf('\t');
                if (line.startsWith("#") || tab <= 0) {
                    continue;
                }
                String name = line.substring(0, tab);
                for (String prefix : line.substring(tab + 1).trim().split(" ")) {
                    vendors.put(prefix, name);
                }
            }
            loaded = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * The vendor's name, or null when the prefix is not in the table (randomised addresses never
     * are).
     */
    public String queryName(String mac) {
        if (TextUtils.isEmpty(mac)) {
            return null;
        }
        String hex = mac.replaceAll("[^0-9A-Fa-f]", "").toUpperCase(Locale.US);
        if (hex.length() < 6) {
            return null;
        }
        initDatabsee();
        synchronized (this) {
            return vendors.get(hex.substring(0, 6));
        }
    }
}
