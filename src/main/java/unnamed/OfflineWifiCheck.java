/*
 * Device list adapter for a network that is no longer connected: it keeps the SSID given at
 * construction, always reports offline and supplies its own log tag.
 */
package unnamed;

import android.content.Context;

public class OfflineWifiCheck extends DeviceListAdapter{
	private String ssid;
	
	public OfflineWifiCheck(Context context, String ssid) {
		super(context);
		this.ssid = ssid;
	}
	
	@Override
	public String getSSID() {
		return ssid;
	}
	
	@Override
	public boolean isOnline() {
		return false;
	}
	
	@Override
	public String getLogTag() {
		return "\u8e6d\u7f51\u79bb\u7ebf\u9875";
	}
	
}
