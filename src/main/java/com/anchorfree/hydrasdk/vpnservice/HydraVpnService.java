/*
 * A VpnService that builds the tunnel interface from a VpnConfig, puts its file descriptor into a
 * config string and hands it to AFHydra.NativeA. Events from AFHydra come back through onHdr and
 * become state, error and traffic callbacks on the listeners set through the two setters; each
 * callback is skipped while its listener is null. startVpn and stopVpn queue their work on one
 * static single-thread executor, so starts and stops run one at a time in submission order.
 * onCreate must run before any start, stop or protect call, because it creates the networkManager
 * and networkTypeObserver those paths use. In-process clients reach the instance through
 * LocalBinder.getService.
 */
package com.anchorfree.hydrasdk.vpnservice;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Network;
import android.net.VpnService;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;

import com.anchorfree.hdr.AFHydra;
import com.anchorfree.hdr.HydraConnInfo;
import com.anchorfree.hdr.HydraHeaderListener;
import com.anchorfree.hydrasdk.CompletionCallback;
import com.anchorfree.hydrasdk.exceptions.HydraError;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.network.NetworkTypeObserver;
import com.anchorfree.hydrasdk.network.NetworkTypeResolver;
import com.anchorfree.hydrasdk.utils.AsyncJob;
import com.anchorfree.hydrasdk.utils.CollectionUtils;
import com.anchorfree.hydrasdk.utils.Logger;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HydraVpnService extends VpnService implements HydraHeaderListener {

    /**
     * Static, so it is shared by every instance of the service; a stopVpn queued right after
     * startVpn waits until startHydra has returned.
     */
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    private final Logger log = Logger.create(HydraVpnService.class);
    /**
     * Non-null only between a successful establish() and the next stopVpn; stopVpn uses it to
     * decide whether NativeB and close() are needed.
     */
    private ParcelFileDescriptor vpnInterface;
    private VpnStateListener vpnListener;
    private TrafficListener trafficListener;
    private final IBinder binder = new LocalBinder();
    /**
     * Used by parseErrorCode to find the first run of digits in an error code.
     */
    private Pattern digitPattern = Pattern.compile("\\d+");
    /**
     * Set true only after NativeA returns and cleared by stopVpn; isHydraStarted reports it.
     */
    private boolean started;
    private String hydraConfig;

    public void setVpnListener(VpnStateListener vpnListener) {
        this.vpnListener = vpnListener;
    }

    public void setTrafficListener(TrafficListener trafficListener) {
        this.trafficListener = trafficListener;
    }

    private com.anchorfree.hydrasdk.vpnservice.connectivity.NetworkProtector networkProtector;
    private com.anchorfree.hydrasdk.vpnservice.connectivity.NetworkManager networkManager;
    private NetworkTypeObserver networkTypeObserver;

    @Override
    public void onCreate() {
        // Started here and released in onDestroy; protect asks it for the current Network on every
        // socket.
        networkManager = com.anchorfree.hydrasdk.vpnservice.connectivity.NetworkManagerFactory.create(getApplicationContext());
        networkManager.start();
        networkProtector = new com.anchorfree.hydrasdk.vpnservice.connectivity.NetworkProtector();
        log.verbose("On create");
        networkTypeObserver = new NetworkTypeObserver();
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        // Only the network manager is released here; the tunnel itself is torn down by stopVpn,
        // which onRevoke and reportError queue.
        networkManager.release();
        super.onDestroy();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        log.verbose("On unbind " + intent);
        return super.onUnbind(intent);
    }

    /**
     * Returns at once; the result reaches callback through the AsyncJob once startHydra has run on
     * the executor thread.
     */
    public void startVpn(final String config, final VpnConfig vpnConfig, final CompletionCallback callback) {
        log.verbose("startVpn triggered, starting Hydra");
        executor.execute(new AsyncJob(callback) {
            @Override
            public void doJob() throws Exception {
                startHydra(config, vpnConfig);
            }
        });
    }

    public void stopVpn(final CompletionCallback callback) {
        log.verbose("stopVpn triggered, stopping Hydra");
        executor.execute(new AsyncJob(callback) {
            @Override
            public void doJob() throws Exception {
                // The observer is stopped even when no tunnel was established.
                networkTypeObserver.stop(HydraVpnService.this);
                // A repeated stop skips NativeB and close() but still clears started and reports
                // IDLE.
                if (vpnInterface != null) {
                    log.debug("executor.execute: AFHydra.NativeB");
                    // NativeB is called while the descriptor is still open; it is closed only
                    // afterwards.
                    AFHydra.NativeB();
                    vpnInterface.close();
                    vpnInterface = null;
                }
                started = false;

                if (vpnListener != null) {
                    // handleVpnState drops IDLE, so this is the only place in this class that
                    // sends IDLE to the listener.
                    vpnListener.vpnStateChanged(VPNState.IDLE);
                }
            }
        });
    }

    public boolean isHydraStarted() {
        return started;
    }

    /**
     * Gives back the native list, or an empty immutable list when AFHydra returns null.
     */
    public List<HydraConnInfo> getHydraInfo(int pid) {
        List<HydraConnInfo> info = AFHydra.NativeCI(pid);

        log.info("NativeCI [" + pid + "] :: " + info);

        if (info != null) {
            return info;
        }
        return Collections.emptyList();
    }


    private void startHydra(final String config, VpnConfig vpnConfig) {
        Builder builder = new Builder();
        builder.setMtu(1500);

        builder.addDnsServer(vpnConfig.getDns1());
        builder.addDnsServer(vpnConfig.getDns2());

        List<Route> routes = vpnConfig.getRoutes();
        for (Route route : routes) {
            builder.addRoute(route.getRoute(), route.getMask());
        }

        log.debug("Routes added: " + routes);

        // Fixed tunnel address with a prefix length of 30.
        builder.addAddress("10.254.0.1", 30);
        // No PendingIntent is set, so the system VPN dialog offers no configure action for this
        // app.
        builder.setConfigureIntent(null);

        // Per-app rules must be added before establish(), since the Builder applies its settings
        // when establish() is called.
        configureApps(vpnConfig, builder);

        // establish() returns null when the app has not been prepared for VPN use.
        vpnInterface = builder.establish();
        // On this path no exception is thrown: the failure reaches vpnListener only, as error -4,
        // and startHydra returns normally.
        if (vpnInterface == null) {
            if (vpnListener != null) {
                vpnListener.vpnError(HydraException.vpn(-4, "VPN permissions were not granted. Try to reboot device"));
            }
            return;
        }
        String conf = replaceFileDescriptor(config, vpnInterface.getFd());
        final String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath();
        log.debug("Start vpn in thread " + Thread.currentThread().getId());

        hydraConfig = conf;
        log.debug("startHydra: AFHydra.NativeA");

        // The current network type is passed to NativeNW before NativeA starts.
        AFHydra.NativeNW(new NetworkTypeResolver(getApplicationContext()).getNetworkType(null));
        AFHydra.NativeA(this, conf, true, false, false, cacheDir);
        // started is set and the network observer starts only after NativeA has returned.
        started = true;
        networkTypeObserver.start(this);
    }

    // Puts the tunnel's file descriptor in place of the %FD% placeholder of the config
    private String replaceFileDescriptor(String config, int fd) {
        // For fd 42, "tun=%FD%" becomes "tun=42"; every occurrence is replaced, and a config
        // without the placeholder comes back unchanged.
        return config.replaceAll("%FD%", String.valueOf(fd));
    }

    private void configureApps(VpnConfig vpnConfig, Builder builder) {
        // Per-app filtering runs only on API 21 and up; on older versions no app rule is set.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            List<String> allowedApps = vpnConfig.getAllowedApps();
            // A non-empty allowed list wins, and the disallowed list is then ignored.
            if (CollectionUtils.notEmpty(allowedApps)) {

                for (String appName : allowedApps) {
                    try {
                        builder.addAllowedApplication(appName);
                    } catch (PackageManager.NameNotFoundException e) {
                        log.debug("Error on add allowed app " + e.getMessage());
                    }
                }

            } else {
                List<String> disallowedApps = vpnConfig.getDisallowedApps();
                if (CollectionUtils.notEmpty(disallowedApps)) {

                    for (String appName : disallowedApps) {
                        try {
                            builder.addDisallowedApplication(appName);
                        } catch (Exception e) {
                            log.debug("Error on add disallowed app " + e.getMessage());
                        }
                    }

                }

            }
        }
    }


    @Override
    public void onRevoke() {
        log.verbose("On revoke");
        // The stop is only queued on the executor, so super.onRevoke() runs before the tunnel is
        // actually closed.
        stopVpn(CompletionCallback.EMPTY);
        super.onRevoke();
    }

    // Header events come as "<type>:<payload>"; unknown types are ignored
    @Override
    public void onHdr(String code, String message) {
        log.debug("Header event: " + code + " <" + message + ">");
        // For code "E:12", firstPart is "E" and secondPart is "12".
        String[] hdr = code.split(":");
        String firstPart = hdr[0];
        String secondPart = hdr[1];
        switch (firstPart) {
            case "S":
                handleVpnState(secondPart, message);
                break;
            case "E":
                // The whole code is passed, so parseErrorCode reads the first digits of it: "E:12"
                // gives 12. A null message becomes an empty body.
                reportErrorCode(code, (message == null ? "" : message));
                break;
            case "PTM":
                handlePtm(secondPart);
                break;
            case "B":
                // The payload holds two comma-separated byte counts, received count first.
                handleTrafficUpdate(secondPart);
                break;
        }

    }

    private void handleTrafficUpdate(String message) {
        if (trafficListener != null) {
            try {
                // For "1200,340", rx is 1200 and tx is 340, and the listener is called with tx
                // first. A malformed payload is logged and dropped.
                String[] traffic = message.split(",");
                long rx = Long.parseLong(traffic[0]);
                long tx = Long.parseLong(traffic[1]);
                trafficListener.onTrafficUpdate(tx, rx);
            } catch (Exception e) {
                log.error(e);
            }
        }
    }

    private void handlePtm(String ptm) {
        log.debug("Ptm:  <" + ptm + ">");
    }

    private void handleVpnState(String state, String message) {
        // IDLE is filtered out here because stopVpn reports IDLE itself once the tunnel is down.
        VPNState radialState = VPNState.parse(state, message);

        if (vpnListener != null && isActive(radialState)) {
            vpnListener.vpnStateChanged(radialState);
        }
    }

    private boolean isActive(VPNState state) {
        return VPNState.IDLE != state;
    }

    private void reportErrorCode(String code, String s) {
        int errorCode = parseErrorCode(code);
        reportError(code, s, errorCode);
    }

    private void reportError(String message, String body, int errorCode) {
        // Message "E:7" with body "timeout" gives "E:7 :: timeout"; with an empty body it gives
        // just "E:7".
        String errorMessage = message + (body.length() > 0 ? " :: " + body : "");
        if (vpnListener != null) {
            vpnListener.vpnError(HydraError.vpn(errorCode, errorMessage));
        }
        // Every reported error also queues a stop, so a listener sees the error and then IDLE.
        stopVpn(CompletionCallback.EMPTY);
    }

    private int parseErrorCode(String error) {
        // Stays 0 when the code has no digits or when the digits overflow an int, e.g.
        // "E:99999999999".
        int errorCode = 0;
        Matcher matcher = digitPattern.matcher(error);
        if (matcher.find()) {
            String errCode = matcher.group(0);
            try {
                errorCode = Integer.parseInt(errCode);
            } catch (Exception ignored) {
            }
        }

        return errorCode;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    class LocalBinder extends Binder {

        // A transaction with the last call code is reported as a revoked permission
        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            // Error -5 then goes through reportError, which also queues stopVpn; every other code
            // returns false without calling super.
            if (code == LAST_CALL_TRANSACTION) {
                reportError("Permission revoked", "", -5);
                return true;
            }
            return false;
        }

        /**
         * A plain Binder, so this works only for clients bound from the same process.
         */
        HydraVpnService getService() {
            return HydraVpnService.this;
        }
    }


    /**
     * Each socket is protected through the platform's VpnService.protect when type is 0 or the API
     * level is below 21; otherwise NetworkProtector protects it on the current Network, and it
     * fails when that Network is null. The array is changed in place: every socket that could not
     * be protected becomes -1, so the caller can see which ones failed.
     */
    public void protect(int type, int[] nativeSockets) {
        if (nativeSockets != null) {
            for (int i = 0; i < nativeSockets.length; i++) {
                // The Network is read again for each socket, so a network change partway through
                // the loop applies to the sockets that follow.
                Network network = networkManager.getNetwork();
                boolean result;
                if (type == 0 || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    result = protect(nativeSockets[i]);
                    log.debug("Protected with default way " + result);
                } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && network != null) {
                    result = networkProtector.protect(nativeSockets[i], type, network);
                    log.debug("Protected with network " + result);
                } else {
                    result = false;
                    log.debug("Protected with network " + result);
                }

                if (!result) {
                    nativeSockets[i] = -1;
                }
            }
        }
    }
}
