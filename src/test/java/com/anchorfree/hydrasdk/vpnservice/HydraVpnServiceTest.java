package com.anchorfree.hydrasdk.vpnservice;

import static org.junit.Assert.assertEquals;

import com.anchorfree.hydrasdk.exceptions.HydraException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class HydraVpnServiceTest {

    @Test
    public void engineHeadersBecomeStatesTrafficAndErrors() throws Exception {
        HydraVpnService service = Robolectric.buildService(HydraVpnService.class).create().get();
        final List<String> heard = new CopyOnWriteArrayList<>();
        service.setVpnListener(new VpnStateListener() {
            @Override
            public void vpnStateChanged(VPNState state) {
                heard.add(state.name());
            }

            @Override
            public void vpnError(HydraException e) {
                heard.add(e.getCode() + " " + e.getMessage());
            }
        });
        service.setTrafficListener(new TrafficListener() {
            @Override
            public void onTrafficUpdate(long rx, long tx) {
                heard.add(rx + "/" + tx);
            }
        });

        service.onHdr("S:CONNECTED", "");
        // The engine's own IDLE is not passed on; only a stop reports it.
        service.onHdr("S:IDLE", "");
        // "rx,tx" is handed on as (tx, rx); a bad counter is dropped.
        service.onHdr("B:100,200", "");
        service.onHdr("B:100,x", "");
        service.onHdr("PTM:1", "");
        // An error reports the first number of its code and stops the tunnel.
        service.onHdr("E:12", "timeout");
        for (long end = System.currentTimeMillis() + 5000; heard.size() < 4 && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
        }
        assertEquals("[CONNECTED, 200/100, 12 E:12 :: timeout, IDLE]", heard.toString());
    }
}
