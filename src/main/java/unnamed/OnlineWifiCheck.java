/*
 * Device list adapter for the connected network. It reads the SSID from the OnlineCounter, reports
 * online, and on every size query writes the device count back into that counter.
 */
package unnamed;

import android.content.Context;

public class OnlineWifiCheck extends DeviceListAdapter {
	final OnlineCounter wifiInfo;
	
	public OnlineWifiCheck(Context context, OnlineCounter wifiInfo) {
		super(context);
		this.wifiInfo = wifiInfo;
	}
	
	@Override
	public String getSSID() {
		return wifiInfo != null ? wifiInfo.getSSID() : null;
	}
	
	@Override
	public boolean isOnline() {
		return true;
	}
	
	@Override
	public String getLogTag() {
		return "\u8e6d\u7f51\u68c0\u6d4b";
	}
	
	@Override
	public int getCount() {
		int size = super.getCount();
		// Needs a non-null counter even though getSSID tolerates null; each count query updates
		// the shared online count.
		wifiInfo.setOnlineCount(size);
		return size;
	}
}
