package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/**
 * TCP connections per app, from the kernel tables /proc/net/tcp and /proc/net/tcp6. Counts hold
 * what the last reload read.
 */
public class TcpConnectionManager {

    /**
     * Connection states as the kernel numbers them.
     */
    public static final int TCP_ESTABLISHED = 0x01;
    public static final int TCP_LISTEN = 0x0A;
    public static final int STATE_ESTABLISHED = TCP_ESTABLISHED;
    public static final int STATE_LISTEN = TCP_LISTEN;

    private static final String[] TABLES = {"/proc/net/tcp", "/proc/net/tcp6"};

    private static TcpConnectionManager instance;

    private final PackageManager packageManager;
    /**
     * uid to a sparse array of state to count.
     */
    private final SparseArray<SparseArray<Integer>> counts = new SparseArray<SparseArray<Integer>>();

    private TcpConnectionManager(Context context) {
        packageManager = context.getPackageManager();
    }

    public static synchronized TcpConnectionManager getInstance(Context context) {
        if (instance == null) {
            instance = new TcpConnectionManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * Reads the connection tables again. Rows: sl local rem st queues timers retrnsmt uid ...
     */
    public synchronized void reloadActiveTcpConnections() {
        counts.clear();
        for (String table : TABLES) {
            File file = new File(table);
            if (!file.canRead()) {
                continue;
            }
            try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
                String line = reader.readLine(); // header
                while ((line = reader.readLine()) != null) {
                    String[] cols = line.trim().split("\\s+");
                    if (cols.length < 8) {
                        continue;
                    }
                    try {
                        int state = Integer.parseInt(cols[3], 16);
                        int uid = Integer.parseInt(cols[7]);
                        SparseArray<Integer> byState = counts.get(uid);
                        if (byState == null) {
                            byState = new SparseArray<Integer>();
                            counts.put(uid, byState);
                        }
                        byState.put(state, byState.get(state, 0) + 1);
                    } catch (NumberFormatException ignored) {
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Connections of the app in the given state; 0 for an unknown package.
     */
    public synchronized int getTcpConnections(String packageName, int state) {
        try {
            int uid = packageManager.getApplicationInfo(packageName, 0).uid;
            SparseArray<Integer> byState = counts.get(uid);
            return byState == null ? 0 : byState.get(state, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
