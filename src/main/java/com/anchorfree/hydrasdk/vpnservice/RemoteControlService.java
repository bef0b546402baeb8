/*
 * A Service that exposes the VpnController singleton to other processes through an
 * IRemoteControlService stub. Start, stop and query calls are forwarded to the controller, and
 * their results go back through the caller's remote callback objects. The service registers itself
 * as the controller's state, traffic and message listener in onCreate and removes itself in
 * onDestroy. In between, it fans each event out to the clients held in three RemoteCallbackLists.
 * New state and traffic listeners are sent the current value as soon as they register.
 */
package com.anchorfree.hydrasdk.vpnservice;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.anchorfree.hydrasdk.CompletionCallback;
import com.anchorfree.hydrasdk.exceptions.HydraError;
import com.anchorfree.hydrasdk.exceptions.HydraException;
import com.anchorfree.hydrasdk.utils.Logger;

import java.util.List;

public class RemoteControlService extends Service implements com.anchorfree.hydrasdk.callbacks.ServiceCallbacks, TrafficListener, VpnStateListener {

	private final Logger logger = Logger.create(RemoteControlService.class);

	/**
	 * Finds this process's name by matching its own pid among the running processes; it returns
	 * null when the list is null or no entry matches.
	 */
	public static String getProcessName(Context context) {
		int pid = android.os.Process.myPid();
		ActivityManager activityManager = (ActivityManager) context.getSystemService(
				Context.ACTIVITY_SERVICE);

		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses =
				activityManager.getRunningAppProcesses();
		if (runningAppProcesses != null) {
			for (ActivityManager.RunningAppProcessInfo procInfo : runningAppProcesses) {
				if (procInfo.pid == pid) {
					return procInfo.processName;
				}
			}
		}
		return null;
	}

	private VpnController vpnController;

	private final RemoteCallbackList<TrafficCallback> trafficCallbacks = new RemoteCallbackList<>();
	private final RemoteCallbackList<VpnStateCallback> stateCallbacks = new RemoteCallbackList<>();
	private final RemoteCallbackList<MessageCallback> messageCallbacks = new RemoteCallbackList<>();

	@Override
	public void onCreate() {
		super.onCreate();
		logger.debug("Process name " + getProcessName(getApplicationContext()));
		// The same static controller instance is used for every call this service forwards.
		vpnController = VpnController.instance;
		vpnController.addVpnListener(this);
		vpnController.addTrafficListener(this);
		vpnController.addMessageListener(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The listeners are removed in the reverse order of their registration in onCreate.
		vpnController.removeMessageListener(this);
		vpnController.removeTrafficListener(this);
		vpnController.removeVpnListener(this);

	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	/**
	 * Synchronized because vpnStateChanged and vpnError broadcast on the same stateCallbacks list,
	 * and each beginBroadcast must be closed by finishBroadcast before the next one starts.
	 */
	@Override
	public synchronized void vpnStateChanged(VPNState state) {

		final int count = stateCallbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			VpnStateCallback callback = stateCallbacks.getBroadcastItem(i);
			try {
				callback.vpnStateChanged(state);
			} catch (RemoteException e) {
				logger.error(e);
			}
		}
		stateCallbacks.finishBroadcast();
	}

	@Override
	public synchronized void vpnError(HydraException e) {

		final int count = stateCallbacks.beginBroadcast();
		for (int i = 0; i < count; ++i) {
			VpnStateCallback callback = stateCallbacks.getBroadcastItem(i);
			try {
				// The exception is wrapped in ExceptionContainer before it is sent to each client.
				callback.vpnError(new ExceptionContainer(e));
			} catch (RemoteException e1) {
				logger.error(e1);
			}
		}

		stateCallbacks.finishBroadcast();
	}

	@Override
	public synchronized void onTrafficUpdate(long rx, long tx) {
		int count = trafficCallbacks.beginBroadcast();

		for (int i = 0; i < count; ++i) {
			TrafficCallback callback = trafficCallbacks.getBroadcastItem(i);
			try {
				callback.onTrafficUpdate(rx, tx);
			} catch (RemoteException e) {
				logger.error(e);
			}
		}
		trafficCallbacks.finishBroadcast();
	}

	@Override
	public void onServerMessage(String message) {
		int count = messageCallbacks.beginBroadcast();

		for (int i = 0; i < count; ++i) {
			MessageCallback callback = messageCallbacks.getBroadcastItem(i);
			try {
				callback.onServerMessage(message);
			} catch (RemoteException e) {
				logger.error(e);
			}
		}
		messageCallbacks.finishBroadcast();
	}

	private IRemoteControlService.VpnServiceStub binder = new IRemoteControlService.VpnServiceStub() {
		@Override
		public void start(Bundle args, final DataCallback callback) throws RemoteException {
			// The caller's Bundle is passed to the controller unchanged; the success Bundle goes
			// to onDataReceive, and a failure goes to error wrapped in ExceptionContainer.
			vpnController.startVPN(args, new com.anchorfree.hydrasdk.ResultCallback<Bundle>() {
				@Override
				public void success(Bundle bundle) {
					try {
						callback.onDataReceive(bundle);
					} catch (RemoteException e) {
						logger.error(e);
					}
				}

				@Override
				public void failure(com.anchorfree.hydrasdk.exceptions.HydraError error) {
					try {
						callback.error(new ExceptionContainer(error));
					} catch (RemoteException e) {
						logger.error(e);
					}
				}
			});
		}

		@Override
		public void stop(final StopCallback stopCallback) throws RemoteException {
			// Completion and errors are relayed the same way; a RemoteException from the client is
			// logged and not passed back to the controller.
			vpnController.stopVPN(new CompletionCallback() {
				@Override
				public void complete() {
					try {
						stopCallback.complete();
					} catch (RemoteException e) {
						logger.error(e);
					}
				}

				@Override
				public void error(HydraError hydraError) {
					try {
						stopCallback.error(new ExceptionContainer(hydraError));
					} catch (RemoteException e) {
						logger.error(e);
					}
				}
			});
		}

		@Override
		public void invalidateCache(Bundle args) throws RemoteException {
			vpnController.invalidateCache(args);
		}

		@Override
		public void listenVpnState(VpnStateCallback callback) throws RemoteException {
			if (callback != null) {
				// Registration happens before the current state is sent, so the callback stays
				// registered even if that first call throws.
				stateCallbacks.register(callback);
				callback.vpnStateChanged(vpnController.getState());
			}
		}

		@Override
		public void listenTraffic(TrafficCallback callback) throws RemoteException {
			if (callback != null) {
				trafficCallbacks.register(callback);
				// Replays current totals to the new listener, passed as (rx, tx).
				final TrafficStats trafficStats = vpnController.getTrafficStats();
				callback.onTrafficUpdate(trafficStats.getBytesRx(), trafficStats.getBytesTx());
			}
		}

		@Override
		public void listenMessages(MessageCallback callback) {
			if (callback != null) {
				// Message listeners get no replay and receive only messages sent after they
				// register.
				messageCallbacks.register(callback);
			}
		}

		@Override
		public void removeVpnStateListener(VpnStateCallback callback) throws RemoteException {
			if (callback != null) {
				// A null callback is ignored by every register and remove method.
				stateCallbacks.unregister(callback);
			}
		}

		@Override
		public void removeTrafficListener(TrafficCallback callback) throws RemoteException {
			if (callback != null) {
				trafficCallbacks.unregister(callback);
			}
		}

		@Override
		public void removeMessageListener(MessageCallback callback) throws RemoteException {
			if (callback != null) {
				messageCallbacks.unregister(callback);
			}
		}

		@Override
		public VPNState getState() throws RemoteException {
			return vpnController.getState();
		}

		@Override
		public long getStartVpnTimestamp() throws RemoteException {
			return vpnController.getStartVpnTimestamp();
		}

		@Override
		public TrafficStats getTrafficStats() throws RemoteException {
			return vpnController.getTrafficStats();
		}

		@Override
		public List<HydraConnectionInfo> getHydraInfo(int pid) throws RemoteException {
			return vpnController.getHydraInfo(pid);
		}

		@Override
		public void getTrackingData(final DataCallback callback) throws RemoteException {
			// Controller errors are wrapped in ExceptionContainer before they are sent to
			// callback.error, as in start.
			vpnController.getTrackingData(new TrackingCallback() {
				@Override
				public void onError(com.anchorfree.hydrasdk.exceptions.HydraError error) {
					try {
						callback.error(new ExceptionContainer(error));
					} catch (RemoteException e) {
						logger.error(e);
					}
				}
			});
		}
	};
}
