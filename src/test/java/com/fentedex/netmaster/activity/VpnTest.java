package com.fentedex.netmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.anchorfree.hydrasdk.vpnservice.DataCallback;
import com.anchorfree.hydrasdk.vpnservice.ExceptionContainer;
import com.anchorfree.hydrasdk.vpnservice.IRemoteControlService;
import com.anchorfree.hydrasdk.vpnservice.RemoteControlService;
import com.anchorfree.hydrasdk.vpnservice.StopCallback;
import com.anchorfree.hydrasdk.vpnservice.VPNState;
import com.anchorfree.hydrasdk.vpnservice.VpnStateCallback;
import com.fentedex.netmaster.R;
import com.fentedex.netmaster.afvpn.VpnTrafficHelper;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.StandInServer;
import unnamed.ServerConfig;
import unnamed.VipUtils;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @Test
    public void connectAndDisconnectLeaveAFreeUserLockedOutOfPremium() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        IRemoteControlService vpn = (IRemoteControlService) Robolectric.buildService(RemoteControlService.class)
                .create().get().onBind(new Intent());
        final List<VPNState> states = new ArrayList<>();
        vpn.listenVpnState(new VpnStateCallback() {
            private final Binder binder = new Binder();

            @Override
            public void vpnStateChanged(VPNState state) {
                states.add(state);
            }

            @Override
            public void vpnError(ExceptionContainer error) {
            }

            @Override
            public IBinder asBinder() {
                return binder;
            }
        });
        vpn.start(new Bundle(), new DataCallback() {
            @Override
            public void onDataReceive(Bundle data) {
            }

            @Override
            public void error(ExceptionContainer error) {
            }
        });
        assertEquals(VPNState.CONNECTED, vpn.getState());

        // The result page of the connection: a free user sees the traffic left and the paid card.
        SaveResultVpnActivity result = Robolectric.buildActivity(SaveResultVpnActivity.class).setup().get();
        assertEquals(app.getString(R.string.vpn_result_des, VpnTrafficHelper.getRemoved50MRemainTraffic(app)),
                ((TextView) result.findViewById(R.id.tv_header_content)).getText().toString());
        LinearLayout cards = result.findViewById(R.id.ll_vpn_result_content);
        cards.getChildAt(0).findViewById(R.id.card_root).performClick();

        vpn.stop(new StopCallback() {
            @Override
            public void complete() {
            }

            @Override
            public void error(ExceptionContainer error) {
            }
        });
        assertEquals(VPNState.IDLE, vpn.getState());
        assertEquals(VPNState.CONNECTED, states.get(states.size() - 2));
        assertEquals(VPNState.IDLE, states.get(states.size() - 1));

        // The paid card opens the Premium page; buying signs in, asks the order server and the
        // store, which stays unpaid.
        Intent premium = shadowOf(app).getNextStartedActivity();
        assertEquals(VpnVipActivity.class.getName(), premium.getComponent().getClassName());
        VpnVipActivity vip = Robolectric.buildActivity(VpnVipActivity.class, premium).setup().get();
        vip.findViewById(R.id.action_get_vpn_vip).performClick();
        for (long end = System.currentTimeMillis() + 10000;
             ShadowToast.getLatestToast() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.vpn_vip_get_failed), ShadowToast.getTextOfLatestToast());
        assertFalse(ServerConfig.getUserId(app) == 0);
        assertFalse(VipUtils.getIsVip(app));
        assertEquals(View.GONE, vip.findViewById(R.id.layout_vip_detail).getVisibility());
        assertEquals(View.VISIBLE, vip.findViewById(R.id.layout_vpn_vip_menu).getVisibility());
    }
}
