/*
 * Shows the devices found on the current Wi-Fi network, or a signal-strength or airplane-mode
 * panel when there is no Wi-Fi connection. onCreate binds the views and fills the vendor database
 * on a background thread. When that finishes, handler message 5 registers the activity on the
 * EventBus as a sticky subscriber. From then on, connection-type, signal-strength and scan-update
 * events drive the screen. Scan updates are merged into deviceList under its lock, given vendor
 * names, moved so known devices come first, and passed to a five-thread executor for name
 * resolution. Timer ticks and background events reach the views only through the shared handler,
 * keyed by message codes 0 to 5.
 */
package com.ralvitec.powerwifi.activity;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import de.greenrobot.event.EventBus;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.l;
import com.flurry.android.FlurryAgent;
import com.fentedex.netmaster.R;
import com.ralvitec.powerwifi.db.DeviceDatabase;
import com.ralvitec.powerwifi.eventbus.message.EventConnectionTypeChanged;
import com.ralvitec.powerwifi.eventbus.message.EventDeviceRefresh;
import com.ralvitec.powerwifi.eventbus.message.EventMessage;
import com.ralvitec.powerwifi.eventbus.message.EventMobilSignalStrengthsChanged;
import com.ralvitec.powerwifi.eventbus.message.EventOpenWifi;
import com.ralvitec.powerwifi.eventbus.message.EventScanWifiDeviceUpdate;
import com.ralvitec.powerwifi.eventbus.message.EventScanWifiDeviceUpdate.DeviceInfo;
import com.ralvitec.powerwifi.utils.AppUtils;
import com.ralvitec.powerwifi.utils.SignalUtils;
import com.ralvitec.powerwifi.utils.StatusBarUtils;
import com.ralvitec.powerwifi.utils.UrlConfig;
import com.ralvitec.powerwifi.view.BatteryProgressBar;
import com.ralvitec.powerwifi.view.FontIconView;
import com.ralvitec.powerwifi.view.RefreshListener;
import com.ralvitec.powerwifi.view.SignalView;
import com.ralvitec.powerwifi.view.XListView;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DevicesActivity extends BaseActivity implements View.OnClickListener {
	XListView listView;
	private RelativeLayout returnLayout;
	View loadingLayout;
	
	BatteryProgressBar progressBar;
	TextView promptInfo;
	private LinearLayout promptLayout;
	private LinearLayout notConnectedLayout;
	private LinearLayout devicesInfoLayout;
  	private TextView optimizeText;
  	private RelativeLayout openWifiButton;
  	SignalView signalView;
  	private View flightView;
  	
 	DeviceDatabase deviceDatabase;
	EventScanWifiDeviceUpdate.DeviceInfo currentDevice;
	private Timer scanTimer;
	
	DeviceListAdapter adapter;
	/**
	 * MACs read from the device database, used only as a set: key and value are the same string.
	 * Filled by loadKnownMacs and checked by sortByKnown and reorderDevices.
	 */
	Map<String, String> knownMacs = new HashMap<String, String>();
	/**
	 * True when the next accepted scan update should reload knownMacs and reorder the list. Set by
	 * onRefresh and by the Wi-Fi connection case, and cleared after one reorder.
	 */
	boolean pendingScan = true;
	private boolean initialState = true;
    boolean scanning = false;
    /**
     * Once a state -1 update arrives, all further scan updates are ignored until onRefresh sets
     * this back to false.
     */
    boolean scanFinished = false;
    /**
     * Makes the "fewer devices than listed" clear happen at most once per scan. It is reset when
     * the scan reports state -1.
     */
    private  boolean listCleared = false;
	ArrayList<EventScanWifiDeviceUpdate.DeviceInfo> deviceList = new ArrayList<EventScanWifiDeviceUpdate.DeviceInfo>();
	
	/**
	 * Runs DeviceResolveTask jobs, at most five at once. onDestroy calls shutdownNow, which
	 * interrupts running jobs and drops queued ones.
	 */
	private ExecutorService executor = Executors.newFixedThreadPool(5);
	
	/**
	 * Steps of the state-0 progress animation. Handler case 0 hides the bar once this passes 15,
	 * matching the maximum set in bindViews.
	 */
	int progressCount = 0;
	
	/**
	 * Draws the string resource as a glyph from the "squatters" font, sized by
	 * R.dimen.device_icon_size and tinted with colorId, then sets the resulting bitmap on the
	 * image view.
	 */
	final void setDeviceIcon(Context context, ImageView iv, int resId, int colorId) {
		iv.setImageBitmap(FontIconView.toBitmap(context, "squatters", context.getString(resId), (int)context.getResources().getDimension(R.dimen.device_icon_size), context.getResources().getColor(colorId)));	
	}
	
	/**
	 * Adds every MAC from the database query's first column to knownMacs without clearing it
	 * first, so repeated calls only add entries. The cursor is closed in finally even if reading
	 * throws.
	 */
	private void loadKnownMacs() {
		Cursor c = deviceDatabase.queryMac();
		if (c != null) {
			try {
				while(c.moveToNext()) {
					knownMacs.put(c.getString(0), c.getString(0) );
				}
			}
			finally {
				c.close();
			}
		}
	}
  
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_devices);
        StatusBarUtils.translucentStatusBar(this);
        
        // The database must exist before setListeners and the scan events, because loadKnownMacs
        // reads from it.
        deviceDatabase = new DeviceDatabase(getApplicationContext());
        bindViews();
        setListeners();
        
        // The activity is passed twice: once as the context and once as the owner whose state the
        // adapter uses.
        adapter = new DeviceListAdapter(this, this);
        
        listView.setAdapter(adapter);
        
        // initialise the vendor database in the background; events are registered once it is ready
        new Thread() {
        	public void run() {
        		MacVendorDatabase.getInstance(getApplicationContext()).initDatabsee();
        		handler.sendEmptyMessage(5);
        	};
        }.start();
        
    }

    private void bindViews() {
    	listView = (XListView) findViewById(R.id.list_view);
    	returnLayout = (RelativeLayout) findViewById(R.id.imgReturn);
    	loadingLayout = (View) findViewById(R.id.loading_layout);
     	promptInfo = (TextView) findViewById(R.id.device_prompt_info);
     	promptLayout = (LinearLayout) findViewById(R.id.ll_device_prompt_info);
     	progressBar = (BatteryProgressBar) findViewById(R.id.device_progress);
     	// 15 is the full scale that handler cases 0 and 1 measure progress against.
     	progressBar.setMaxProgress(15.0f);
        notConnectedLayout = (LinearLayout) findViewById(R.id.ll_not_connection_wifi);
        devicesInfoLayout = (LinearLayout) findViewById(R.id.ll_wifi_devices_info);
        optimizeText = (TextView) findViewById(R.id.optimize_text);
        openWifiButton = (RelativeLayout) findViewById(R.id.open_wifi_button);
        
        signalView = (SignalView) findViewById(R.id.signalView);
        signalView.setFillColor(getResources().getColor(R.color.main_page_wifi_blue_color1));
        signalView.setBackColor(getResources().getColor(R.color.main_page_wifi_blue_color2));
        // Three bars, matching the level count passed to SignalUtils.getSignalLevel in handler
        // case 3.
        signalView.setNUMBER(3);
        signalView.setState(0);
        flightView = (View) findViewById(R.id.flightView);	
    }

    private void setListeners() {
    	returnLayout.setOnClickListener(this);
    	openWifiButton.setOnClickListener(this);
    	 listView.setXListViewListener(new RefreshListener() {
    		 
				@Override
				public void onRefresh() {
					// A refresh during a scan only starts a new scan if none is running. Resetting
					// scanFinished lets the next scan updates through onEventMainThread again.
					if (!scanning) {
						progressBar.setVisibility(View.VISIBLE);
						
						pendingScan = true;
						scanFinished = false;
						
						EventMessage.postRemote(new EventDeviceRefresh(), false);
					} else if (progressBar.getVisibility() == View.GONE) {
						listView.stopRefresh();
						Toast.makeText(DevicesActivity.this, getResources().getString(R.string.device_toast_scanning), Toast.LENGTH_SHORT).show();
					}
				}
			});
    }
    
    @Override
	protected void onResume() {
    	super.onResume();
    	
    	showAdIfEligible();
    	
    	FlurryAgent.logEvent("\u8e6d\u7f51\u68c0\u6d4b\u9875\u9762");
	}
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgReturn:
			onBackPressed();
			break;
		case R.id.open_wifi_button:
			// Reads the airplane-mode flag, with 0 if it is absent. When the flag is on, the
			// button opens system settings instead of the Wi-Fi page. Any exception from starting
			// that screen is swallowed.
			if(Settings.System.getInt(getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0)!= 0)
			{
				Intent intent;
				try {
					intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
					startActivityForResult(intent, 0);
				} catch (Exception e) {
				}
			}
			else {
				// CLEAR_TOP brings an existing MainActivity forward on tab index 1. EventOpenWifi
				// is then posted for whoever subscribes to it.
				Intent intent = new Intent(this, MainActivity.class);
				intent.putExtra("fragment_index", 1);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				EventBus.getDefault().post(new EventOpenWifi());
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// When the screen was opened from the tools bar, returning goes to MainActivity on tab 0
		// before this activity finishes.
		if (getIntent().getBooleanExtra("enter_tools_bar", false)) {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("fragment_index", 0);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		finish();

		super.onBackPressed();
	}

	@Override
	protected void onDestroy() {
		// Registration happens late, in handler case 5, so it may not have happened yet. The check
		// avoids unregistering a subscriber that was never registered.
		if (EventBus.getDefault().isRegistered(this)) {
			EventBus.getDefault().unregister(this);
		}
		
		executor.shutdownNow();
		
		stopScanTimer();
		
		super.onDestroy();
	}
	
	private String resolveHostName(String ip) throws UnknownHostException {
		InetAddress addr = InetAddress.getByName(ip);
		String host = addr.getHostName();
		if (ip.equals(host)) {
			host = null;
		}
		
		return host;
	}
	
	/**
	 * Sends the fixed request to UDP port 137 of ip and waits 300 ms for one reply. If no reply
	 * comes, receive throws a SocketTimeoutException, which is an IOException. The socket is
	 * closed either way.
	 */
	private String[] queryNetbiosNames(String ip) throws IOException {
		DatagramSocket socket = new DatagramSocket();
		
		byte[] data = new byte[] { 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0, 0, 32, 67, 75, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65,
				65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 65, 0, 0, 33, 0, 1 };
		
		// Room for the header, TTL, data length, name count and up to 255 entries of 18 bytes.
		byte[] receivePacket = new byte[data.length + 4 + 2 + 1 + 255 * 18];
		try {
			socket.setSoTimeout(300);
			
			InetAddress inetAddress = InetAddress.getByName(ip);
			DatagramPacket packet = new DatagramPacket(data, data.length, inetAddress, 137);
			socket.send(packet);
			packet = new DatagramPacket(receivePacket, receivePacket.length);
			
			socket.receive(packet);
		} finally {
			socket.close();
		}
		
		ByteArrayInputStream buf = new ByteArrayInputStream(receivePacket);
		// The reply is read from the start of the buffer, skipping as many bytes as the request
		// had plus 6 more. The next byte is the name count, so at most 255 names can be read.
		buf.skip(data.length);
		buf.skip(4);
		buf.skip(2);
		int num_names = buf.read();
		
		String[] names = new String[num_names];
		for (int i = 0; i < num_names; i++) {
			// Each entry is 18 bytes. Only the first 16 are taken as the name and trimmed of
			// padding. The remaining two bytes are read only to move the stream on to the next
			// entry.
			byte[] name = new byte[18];
			buf.read(name);
			
			String charset = "UTF-8";
			Locale locale = Locale.getDefault();
			if (locale.getLanguage().equalsIgnoreCase("zh")) {
				// Chinese locales decode the names as GBK or Big5
				if (locale.getCountry().equalsIgnoreCase("CN")) {
					charset = "GBK";
				} else {
					charset = "Big5";
				}
			}
			names[i] = new String(name, 0, 16, charset).trim();
		}
		
		return names;
	}

	private void startScanTimer() {
		// A timer that is still running is cancelled first, so only one ever runs.
		stopScanTimer();
		scanTimer = new Timer();
		scanTimer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				handler.sendEmptyMessage(3);
			}
		}, 1000, 5000);
	}
	
	private void stopScanTimer() {
		if (scanTimer != null) {
			scanTimer.cancel();
			scanTimer = null;
		}
	}
	
	/**
	 * EventBus delivers this on a background thread, so the strength is passed to the handler as
	 * arg1 of a what 3 message instead of touching the view here.
	 */
	public void onEventAsync(EventMobilSignalStrengthsChanged event) {
		Message m = new Message();
		m.what = 3;
		m.arg1 = event.signalStrength;
		handler.sendMessage(m);
	}

    public void onEventMainThread(EventConnectionTypeChanged event) {
    	switch (event.connectionType) {
    	case 4096: // show the device list
    		stopScanTimer();
    		devicesInfoLayout.setVisibility(View.VISIBLE);
    		notConnectedLayout.setVisibility(View.GONE);
    		flightView.setVisibility(View.GONE);
    		
    		signalView.setVisibility(View.GONE);
    		
    		// Makes the next accepted scan update reload known MACs and reorder the list for the
    		// new network.
    		pendingScan = true;
    		
    		break;
    	case 8193: // show the signal strength
    	case 8194:
    	case 8196:
    		// Without Wi-Fi, the device list is dropped and currentDevice is reset. The next Wi-Fi
    		// scan then adds a fresh gateway row.
    		startScanTimer();
    		devicesInfoLayout.setVisibility(View.GONE);
    		notConnectedLayout.setVisibility(View.VISIBLE);
    		flightView.setVisibility(View.GONE);
    		signalView.setVisibility(View.VISIBLE);
    		
			deviceList.clear();
			if (currentDevice != null) {
				currentDevice = null; // we've deleted the existing current device.
			}
			adapter.notifyDataSetChanged();
    		break; 
    	case 268435457: // show the flight view
    	case 268435458:
    		stopScanTimer();
    		devicesInfoLayout.setVisibility(View.GONE);
    		notConnectedLayout.setVisibility(View.VISIBLE);
    		flightView.setVisibility(View.VISIBLE);
    		signalView.setVisibility(View.GONE);
    		
    	    deviceList.clear();
			if (currentDevice != null) {
				currentDevice = null; // we've deleted the existing current device.
			}
			adapter.notifyDataSetChanged();
			
			break;
    	default:
    		break;
    	}
    }
    
    public void onEventMainThread(EventScanWifiDeviceUpdate event) {
    	if (scanFinished) {
    		return;
    	}
    	
    	// Everything that changes deviceList here runs under its lock, including the loops that
    	// add devices and submit resolve tasks.
    	synchronized(deviceList) {
    		scanning = true;
    		
    		// if there are less updates than we have currently, it means that there are less devices, 
    		// so we need to delete the previous device list else they won't appear properly
    		if (event.devices.size() < deviceList.size() && !listCleared) {
    			listCleared = true;
    			
    			// clear the list
    			currentDevice = null; // in case we had one, delete it
				deviceList.clear();
				adapter.notifyDataSetChanged();
    		}
    		
			// gatewayIp is an int in the byte order that intToIp expects. The gateway row has type
			// 7, which reorderDevices always moves to the front.
			if (event.gatewayIp != 0 && currentDevice == null) {
				currentDevice = new DeviceInfo();
				currentDevice.ip = intToIp(event.gatewayIp);
				currentDevice.type = 7;
				deviceList.add(currentDevice);
				adapter.notifyDataSetChanged();
			}
			
			// Update the scanning animation if we get a new update
			if (event.state == 0 && loadingLayout.getVisibility() == View.GONE) {
				handler.sendEmptyMessage(0);
			} else if (event.state == 1 && loadingLayout.getVisibility() == View.GONE && progressBar.getVisibility() == View.VISIBLE) {
				handler.sendEmptyMessage(1);
			} else if (event.state == -1) {
				listCleared = false;
				scanning = false;
				scanFinished = true;
			}
    		
			// The ternary reads initialState before mapScanState sets it to false. On the first
			// update, states 0, 1 and 2 compare equal and do nothing, while -1 or any other state
			// triggers. On every later update, any nonzero state triggers. For example, a first
			// update with state 1 does nothing, and a second one with state 1 reloads and
			// reorders, if pendingScan is still true.
			if (event.state != (initialState ? mapScanState(event.state) : 0) && pendingScan) {
				loadKnownMacs();
			    pendingScan = false;

			    reorderDevices();
			}
    		
    		// scan finished with only one device listed: add the rest, known devices first
    		if (event.state == -1 && deviceList.size() == 1) {
    			List<String> macs = sortByKnown(event.devices);
    			
	    		for (String mac : macs) {
	    			EventScanWifiDeviceUpdate.DeviceInfo device = (EventScanWifiDeviceUpdate.DeviceInfo) event.devices.get(mac);
    				if (!deviceList.contains(device)) {
    	    			
    	    			if (device.mac != null) {
	    	    			// Vendor names are looked up synchronously on the main thread. This
	    	    			// needs the vendor database from onCreate, which is ready because
	    	    			// events are only registered after it loads.
	    	    			String name = MacVendorDatabase.getInstance(getApplicationContext()).queryName(device.mac);
	    	    			device.vendor = name;
    	    			}
	    	    			
    	    			deviceList.add(device);
    	        		adapter.notifyDataSetChanged();
    	        		
	    	        	// pass to worker thread to resolve with DNS and netbios, and predict the
	    	        	// device type.
    	        		executor.submit(new DeviceResolveTask(this, device));
    				}
    			}
				
	    	} else {
	    		Set<String> macs = event.devices.keySet();
	    		
	    		for (String mac : macs) {
	    			EventScanWifiDeviceUpdate.DeviceInfo device = (EventScanWifiDeviceUpdate.DeviceInfo) event.devices.get(mac);
    				if (!deviceList.contains(device)) {
    	    			
    	    			if (device.mac != null) {
	    	    			String name = MacVendorDatabase.getInstance(getApplicationContext()).queryName(device.mac);
	    	    			device.vendor = name;
    	    			}
	    	    			
    	    			deviceList.add(device);
    	        		adapter.notifyDataSetChanged();
    	        		
	    	        	// pass to worker thread to resolve with DNS and netbios, and predict the
	    	        	// device type.
    	        		executor.submit(new DeviceResolveTask(this, device));
    				}
	    		}
    		}
    	}
    }

    // only the first call maps the state; later calls compare against 0.
    private int mapScanState(int state) {
    	// Returns 1 or 2 unchanged and 0 for any other state. The only caller relies on the side
    	// effect, which switches later calls to a fixed 0.
    	initialState = false;
    	switch (state) {
		case 1:
		case 2:
			return state;
    	}

    	return 0;
    }
    
    /*
     * Order devices so that known ones and my phone come first, followed by new ones.
     */
    private List sortByKnown(HashMap devices) {
    	// A device counts as known if its mac is in knownMacs or its deviceName is exactly "My
    	// Phone". The result lists known keys, then new keys, each group in the map's iteration
    	// order.
    	List<String> newDevices = new ArrayList<String>();
    	List<String> oldDevices = new ArrayList<String>();
    	
    	Set<String> macs = devices.keySet();
    	
		for (String mac : macs) { 
			//If the device is myphone, it is put to the list of no new device first
			if (!knownMacs.containsKey(((DeviceInfo) devices.get(mac)).mac) && ((((DeviceInfo) devices.get(mac)).deviceName == null || !((DeviceInfo) devices.get(mac)).deviceName.equals("My Phone")))) {
				newDevices.add(mac);
			} else {
				oldDevices.add(mac);
			}
		}

		oldDevices.addAll(newDevices);
		
		return oldDevices;
    }
    
    /*
     * Move known devices, my phone and the gateway entry to the front of the list.
     */
    private void reorderDevices() {
    	// Index 0 stays in place. If its mac is known, firstUnknownPos starts at 1, so moved
    	// entries go after it.
    	int firstUnknownPos = 0;
    	
    	for (int i = 0; i < deviceList.size(); i++) {
    		if (i != 0 ) {
    			if (knownMacs.containsKey(((DeviceInfo)deviceList.get(i)).mac) || (((DeviceInfo) deviceList.get(i)).deviceName != null && ((DeviceInfo) deviceList.get(i)).deviceName.equals("My Phone")) || ((DeviceInfo)deviceList.get(i)).type == 7) {
    				// Inserting at firstUnknownPos shifts the matched entry to i+1, which is why
    				// that index is removed. For example, with [G, A, K] and only K known, i=2
    				// gives [K, G, A, K], then [K, G, A]. A moved entry never lands after index i,
    				// so the loop does not revisit it.
    				deviceList.add(firstUnknownPos, deviceList.get(i));
    				deviceList.remove(i+1);
    				firstUnknownPos++;
    				adapter.notifyDataSetChanged();
    			}
    		} else {
    			if (knownMacs.containsKey(((DeviceInfo) deviceList.get(i)).mac)) {
    				firstUnknownPos +=1;
    			}
    		}
    	}
    	
    	// refresh the list and hide the loading view
    	handler.sendEmptyMessage(4);
    }
    
    /*
     * Predict device type.
     */
    private int classifyDevice(final EventScanWifiDeviceUpdate.DeviceInfo device) {
    	// Codes: 1 for "My Phone", 2 or 3 for the exact vendor "Apple" with or without a device
    	// name, 6 router, 4 PC, 5 Android, 0 unknown. The checks run in that order, so the first
    	// match wins.
    	int deviceType = 0;
    	
		if (device.deviceName != null && device.deviceName.equals("My Phone")) {
			deviceType = 1;
		} else if (device.vendor != null) {
			if (device.vendor.equals("Apple")) {
				if (device.deviceName != null) {
					deviceType = 2;
				} else {
					deviceType = 3;
				}
			} else if (UrlConfig.routerVendors.containsKey(device.vendor.split(" ")[0].toLowerCase()) && device.workgroup == null || UrlConfig.workgroupRouterVendors.containsKey(device.vendor.split(" ")[0].toLowerCase()) && device.workgroup != null) {
				deviceType = 6;
			} else if (UrlConfig.pcVendors.containsKey(device.vendor.split(" ")[0].toLowerCase()) || (device.deviceName != null && device.deviceName.toLowerCase().endsWith("pc")) || (device.workgroup != null && device.workgroup.toLowerCase().equals("workgroup"))) {
				deviceType = 4;
			} else if ((device.hostName != null && device.hostName.toLowerCase().startsWith("android")) || UrlConfig.androidVendors.containsKey(device.vendor.split(" ")[0].toLowerCase())) {
				deviceType = 5;
			}
		} else if ((device.workgroup != null && device.deviceName != null && device.deviceName.toLowerCase().endsWith("pc")) || (device.workgroup != null && device.workgroup.toLowerCase().equals("workgroup"))) {
			deviceType = 4;
		} else if (device.hostName != null && device.hostName.toLowerCase().startsWith("android")){
			deviceType = 5;
		}

		return deviceType;
	}

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			// Each state-0 update moves the bar one step. The 16th step hides it, resets it and
			// closes the pull-to-refresh header.
			case 0: // update scanning progress indicator
				
				progressCount++;
				
				// ensure animation does not go for ages
				if (progressCount > 15) {
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
					listView.stopRefresh();
					progressCount = 0;
				} else {
					progressBar.setProgress(progressCount);
				}
				
				break;
			case 1: // fill the progress bar, or hide it once full
				// The first state-1 message fills the bar. The next one, arriving while it is
				// still full, hides it and resets the counter.
				if (progressBar.getCurrentProgress() >= 15.f) {  	// already full: hide it
					progressBar.setVisibility(View.GONE);
					progressBar.setProgress(0);
					listView.stopRefresh();
					progressCount = 0;
				} else {
					progressBar.setProgress(15.f); // just show as filled.
				}
				break;
			case 2:
				adapter.notifyDataSetChanged();
				break;
			// Both the scan timer and signal-strength events post what 3. Only a positive arg1
			// changes the view, mapped to one of the three levels.
			case 3:
				if (msg.arg1 > 0) {
					int value = SignalUtils.getSignalLevel(msg.arg1, 3);
					signalView.setState(value);
				}
				break;
			case 4:
				adapter.notifyDataSetChanged();
				loadingLayout.setVisibility(View.GONE);
				break;
			case 5:
		    	// register for events once the database is initialised, unless the user has
		    	// already left, since onDestroy would not unregister it again.
		    	if (!isFinishing() && !EventBus.getDefault().isRegistered(DevicesActivity.this)) {
			    	EventBus.getDefault().registerSticky(DevicesActivity.this);
		    	}
		    	break;
			default:
				break;
			}
		}
		
	};

	private String intToIp(int i) {
       // The low byte comes first. For example, 0x0101A8C0 gives 192.168.1.1. Masking after the
       // shift keeps each part in 0 to 255 even when the int is negative.
       return (i & 0xFF)  + "." + ((i >> 8) & 0xFF) + "."  + ((i >> 16) & 0xFF) + "."  +   ( i >> 24 & 0xFF);
	}

	private long lastAdTime = 0;
	public NativeAd adView;
	private AdChoicesView adChoicesView;

	/**
	 * An ad loads only when the named app package is installed, and at most once per 60 s.
	 * lastAdTime belongs to this instance, so a new activity may load again at once.
	 */
	private void showAdIfEligible() {
		if(AppUtils.isAppInstalled(getApplicationContext(), "com.facebook.katana")) 
		{
			if (System.currentTimeMillis() - lastAdTime > 60 * 1000) {
				loadFacebookAd();
				lastAdTime = System.currentTimeMillis();
			}
		}
	}

	private void loadFacebookAd() {
 		adView = new NativeAd (this, "YOUR_FACEBOOK_PLACEMENT_ID");

		// Ad loading is asynchronous. The listener receives the result, while loadFacebookAd
		// returns immediately.
		adView.setAdListener(new DevicesAdListener(this));
		// Request an ad
		adView.loadAd(l.d);
 	}

	/**
	 * Fills the title, body and call-to-action from the ad, then downloads the icon and registers
	 * adItem for clicks. A 12 dp AdChoices view is added at the bottom left of the container. Any
	 * exception in those steps makes this return false. Text already set stays in place.
	 */
	public boolean inflateAd(NativeAd nativeAd, View adItem) {

		// Create native UI using the ad metadata.
		ImageView adIcon = (ImageView) adItem.findViewById(R.id.nativeAdIcon);
		TextView adTitle = (TextView) adItem.findViewById(R.id.nativeAdTitle);
		TextView adBody = (TextView) adItem.findViewById(R.id.nativeAdBody);
		Button nativeAdCallToAction = (Button) adItem.findViewById(R.id.nativeAdCallToAction);
		FrameLayout adChoiceContainer = (FrameLayout)adItem.findViewById(R.id.layout_fb_image);

 		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		adTitle.setText(nativeAd.getAdTitle());
 		adBody.setText(nativeAd.getAdBody());

 		boolean inflateSuccess = false;

		try
		{
 			// Download and display the ad icon.
 			NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), adIcon);

  			// Register the ad view for interaction.
 			nativeAd.registerViewForInteraction(adItem);
 			adChoicesView = new AdChoicesView(DevicesActivity.this,nativeAd,true);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(AppUtils.dpToPx(this, 12), AppUtils.dpToPx(this, 12));
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;

			adChoiceContainer.addView(adChoicesView, layoutParams);
			inflateSuccess = true;
		}
		catch (Exception e)
		{
			inflateSuccess = false;
		}
			return inflateSuccess;
	}

}
