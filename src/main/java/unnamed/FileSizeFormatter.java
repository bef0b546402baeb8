package unnamed;

import android.content.Context;
import android.net.TrafficStats;
import android.util.SparseArray;

import com.fentedex.netmaster.ApplicationEx;
import com.fentedex.netmaster.R;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.Locale;
import java.util.Set;

/**
 * Byte counts: formats sizes for display, and reads per-app traffic.
 * <p>
 * Sizes use 1024 as the step and B, KB, MB, GB as units. A unit is left for the next one once the
 * value passes 900, so 900 bytes stay "900 B" and 901 bytes become "0.88 KB". Digits: under 1, two
 * decimals; under 10, two decimals (one when shorter); under 100, two decimals (none when
 * shorter); from 100 on, none. Bytes are always whole. Zero and negative sizes count as 0 B.
 * <p>
 * Per-app traffic comes from the kernel's per-uid table when it can be read, split by interface
 * into mobile and Wi-Fi and by counter set into background (0) and foreground (1). Without it,
 * TrafficStats gives one total per uid, which is counted as Wi-Fi foreground.
 */
public class FileSizeFormatter {

    private static final String UID_STATS_FILE = "/proc/net/xt_qtaguid/stats";
    private static final long KB = 1024L;
    private static final long GB = KB * KB * KB;

    private final Context context;
    private final SparseArray<UidTrafficInfo> uidTraffic = new SparseArray<UidTrafficInfo>();
    private boolean rawStats;

    public FileSizeFormatter(Context context) {
        this.context = context;
    }

    /**
     * Traffic of one uid since boot, in bytes, by network, direction and counter set.
     */
    public static class UidTrafficInfo {
        public long mobiBackgroundTx;
        public long mobiBackgroundRx;
        public long mobiForegroundTx;
        public long mobiForegroundRx;
        public long wifiBackgroundTx;
        public long wifiBackgroundRx;
        public long wifiForegroundTx;
        public long wifiForegroundRx;

        public long getTotalMobile() {
            return mobiBackgroundTx + mobiBackgroundRx + mobiForegroundTx + mobiForegroundRx;
        }

        public long getTotalWifi() {
            return wifiBackgroundTx + wifiBackgroundRx + wifiForegroundTx + wifiForegroundRx;
        }

        public long getTotalBackground() {
            return mobiBackgroundTx + mobiBackgroundRx + wifiBackgroundTx + wifiBackgroundRx;
        }
    }

    /**
     * Reads the per-uid table again. The mobile interfaces are those WifiRemoteService last saved,
     * plus any named like a modem.
     */
    public void reload() throws IOException {
        synchronized (uidTraffic) {
            uidTraffic.clear();
            rawStats = canReadUidStats();
            if (!rawStats) {
                return;
            }
            Set<String> mobileIfaces = context == null ? Collections.<String>emptySet() : context
                    .getSharedPreferences("remote_service_config", 0)
                    .getStringSet("traffic_utils_mobile_ifaces", Collections.<String>emptySet());
            try (BufferedReader reader = new BufferedReader(new FileReader(UID_STATS_FILE))) {
                String line = reader.readLine(); // header
                while ((line = reader.readLine()) != null) {
                    String[] cols = line.trim().split("\\s+");
                    // idx iface acct_tag_hex uid_tag_int cnt_set rx_bytes rx_packets tx_bytes ...
                    if (cols.length < 8 || !"0x0".equals(cols[2])) {
                        continue;
                    }
                    int uid = Integer.parseInt(cols[3]);
                    boolean foreground = "1".equals(cols[4]);
                    long rx = Long.parseLong(cols[5]);
                    long tx = Long.parseLong(cols[7]);
                    UidTrafficInfo info = uidTraffic.get(uid);
                    if (info == null) {
                        info = new UidTrafficInfo();
                        uidTraffic.put(uid, info);
                    }
                    if (mobileIfaces.contains(cols[1]) || TrafficUtils.isMobileIface(cols[1])) {
                        if (foreground) {
                            info.mobiForegroundRx += rx;
                            info.mobiForegroundTx += tx;
                        } else {
                            info.mobiBackgroundRx += rx;
                            info.mobiBackgroundTx += tx;
                        }
                    } else if (!"lo".equals(cols[1])) {
                        if (foreground) {
                            info.wifiForegroundRx += rx;
                            info.wifiForegroundTx += tx;
                        } else {
                            info.wifiBackgroundRx += rx;
                            info.wifiBackgroundTx += tx;
                        }
                    }
                }
            } catch (NumberFormatException e) {
                throw new IOException(e);
            }
        }
    }

    /**
     * Traffic of the uid as of the last reload; never null.
     */
    public UidTrafficInfo getUidGroupedTrafficInfo(int uid) {
        synchronized (uidTraffic) {
            if (rawStats) {
                UidTrafficInfo info = uidTraffic.get(uid);
                return info != null ? info : new UidTrafficInfo();
            }
        }
        UidTrafficInfo info = new UidTrafficInfo();
        info.wifiForegroundRx = Math.max(TrafficStats.getUidRxBytes(uid), 0);
        info.wifiForegroundTx = Math.max(TrafficStats.getUidTxBytes(uid), 0);
        return info;
    }

    private static boolean canReadUidStats() {
        return new File(UID_STATS_FILE).canRead();
    }

    /**
     * True when the device counts mobile traffic at all.
     */
    public static boolean isSupport() {
        return TrafficStats.getMobileRxBytes() != TrafficStats.UNSUPPORTED;
    }

    /**
     * True when per-app traffic can be split by network. The answer is also saved as
     * "Traffic_Support" (1 or 0), which TrafficMonitorTask reads for the rest of the day.
     */
    public static boolean isSupportTrafficStats(Context context) {
        boolean support = canReadUidStats();
        if (context != null) {
            SettingsManager.getSettingInstance(context).setInt("Traffic_Support", support ? 1 : 0);
        }
        return support;
    }

    /**
     * Bytes received by the uid since boot: from the per-uid table when manual is set and the
     * table can be read, otherwise from TrafficStats. Never negative.
     */
    public static long getRxBytesManual(int uid, boolean manual) {
        if (manual && canReadUidStats()) {
            return sumUidColumn(uid, 5);
        }
        return Math.max(TrafficStats.getUidRxBytes(uid), 0);
    }

    public static long getTxBytesManual(int uid, boolean manual) {
        if (manual && canReadUidStats()) {
            return sumUidColumn(uid, 7);
        }
        return Math.max(TrafficStats.getUidTxBytes(uid), 0);
    }

    private static long sumUidColumn(int uid, int column) {
        long total = 0;
        String uidText = String.valueOf(uid);
        try (BufferedReader reader = new BufferedReader(new FileReader(UID_STATS_FILE))) {
            String line = reader.readLine();
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length > 7 && "0x0".equals(cols[2]) && uidText.equals(cols[3]) && !"lo".equals(cols[1])) {
                    total += Long.parseLong(cols[column]);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return total;
    }

    public static String formatFileSize(Context context, long size) {
        return formatFileSize(context, size, true);
    }

    /**
     * "1.23 MB", or "1.23" without the unit; see getFileSizeUnit for the unit alone.
     */
    public static String formatFileSize(Context context, long size, boolean withUnit) {
        String[] parts = formatFileSizeValueSuffix(context, size, false);
        if (parts == null) {
            return "";
        }
        return withUnit ? resources(context).getString(R.string.fileSizeSuffix, parts[0], parts[1]) : parts[0];
    }

    /**
     * As formatFileSize, with zeroText for a size of 0 or less.
     */
    public static String formatFileSize(Context context, long size, String zeroText) {
        return size <= 0 ? zeroText : formatFileSize(context, size);
    }

    /**
     * Value and unit with no space between, such as "512B" or "1.5KB", so callers can split the
     * unit off the end; zeroText for a size of 0 or less.
     */
    public static String formatFileSize(Context context, long size, boolean shorter, String zeroText) {
        if (size <= 0) {
            return zeroText;
        }
        String[] parts = formatFileSizeValueSuffix(context, size, shorter);
        return parts == null ? zeroText : parts[0] + parts[1];
    }

    public static String getFileSizeUnit(Context context, long size) {
        String[] parts = formatFileSizeValueSuffix(context, size, false);
        return parts == null ? "" : parts[1];
    }

    /**
     * {value, unit}; null without a context.
     */
    public static String[] formatFileSizeValueSuffix(Context context, long size, boolean shorter) {
        Context ctx = context != null ? context : ApplicationEx.getInstance();
        if (ctx == null) {
            return null;
        }
        int[] units = {R.string.byteShort, R.string.kilobyteShort, R.string.megabyteShort, R.string.gigabyteShort};
        float result = Math.max(size, 0);
        int unit = 0;
        while (result > 900 && unit < units.length - 1) {
            result = result / KB;
            unit++;
        }
        String format;
        if (unit == 0) {
            format = "%.0f";
        } else if (result < 1) {
            format = "%.2f";
        } else if (result < 10) {
            format = shorter ? "%.1f" : "%.2f";
        } else if (result < 100) {
            format = shorter ? "%.0f" : "%.2f";
        } else {
            format = "%.0f";
        }
        return new String[]{String.format(LayoutUtils.getLocale(ctx), format, result), ctx.getString(units[unit])};
    }

    /**
     * {value, unit} for the data plan inputs: below 1 GB in whole megabytes, from 1 GB in gigabytes
     * with up to two decimals and no trailing zeros. For example, 500 MB gives {"500", "MB"} and
     * 1.5 GB gives {"1.5", "GB"}.
     */
    public static String[] formatFileSizeInteger(Context context, long size) {
        return formatPlanSize(context, size, "0");
    }

    /**
     * "1.5 GB" or "512 MB": a plan size in megabytes below 1 GB and gigabytes from there, with up to
     * two decimals and no trailing zeros.
     */
    public static String formatFileSizeDataPlan(Context context, long size) {
        String[] parts = formatFileSizeDataPlanValueSuffix(context, size);
        return parts == null ? "" : resources(context).getString(R.string.fileSizeSuffix, parts[0], parts[1]);
    }

    /**
     * {value, unit} as formatFileSizeDataPlan; null without a context.
     */
    public static String[] formatFileSizeDataPlanValueSuffix(Context context, long size) {
        return formatPlanSize(context, size, "0.##");
    }

    private static String[] formatPlanSize(Context context, long size, String megabytePattern) {
        Context ctx = context != null ? context : ApplicationEx.getInstance();
        if (ctx == null) {
            return null;
        }
        Locale locale = LayoutUtils.getLocale(ctx);
        size = Math.max(size, 0);
        boolean gigabytes = size >= GB;
        DecimalFormat format = new DecimalFormat(gigabytes ? "0.##" : megabytePattern, DecimalFormatSymbols.getInstance(locale));
        format.setRoundingMode(RoundingMode.HALF_UP);
        double value = gigabytes ? size / (double) GB : size / (double) (KB * KB);
        return new String[]{format.format(value), ctx.getString(gigabytes ? R.string.gigabyteShort : R.string.megabyteShort)};
    }

    private static android.content.res.Resources resources(Context context) {
        return (context != null ? context : ApplicationEx.getInstance()).getResources();
    }
}
