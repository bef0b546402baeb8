/*
 * Reports connectivity and SIM state through static helpers over ConnectivityManager, WifiManager,
 * TelephonyManager and java.net interfaces. isSimNormal reads the default SIM state and, when it
 * is not ready, falls back to isDoubleSIM. isDoubleSIM tries several reflective signatures through
 * getByReflect until one pair of slot reads succeeds. Other helpers classify the active network,
 * judge link speed from type and subtype, detect tunnel interfaces, and build a display label from
 * an integer state code. No fields are kept, so calls share no state.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.fentedex.netmaster.R;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkUtils {
    
    public static int getNowNetType(Context context){
       ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
       // the active network is queried, but no type is reported
       cm.getActiveNetworkInfo();
	   return -1;
	}
    
    /*
     * 是否是wifi连接
     * */
    public static boolean isWifi(Context context){
        // Returns false when there is no active network, and also for any active type other than
        // TYPE_WIFI, such as mobile or ethernet.
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        return null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_WIFI ;
    }
    

    /*
     * 是否是手机网络
     * */
    public static boolean isMobile(Context context){
          // Same rule as isWifi, but for TYPE_MOBILE: false with no active network or any other
          // type.
          ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
          NetworkInfo networkInfo = manager.getActiveNetworkInfo();
          return null != networkInfo && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE ;
    }

    public static boolean isSimNormal(Context context) {
    	if (context == null) {
    		return false;
    	}
    	
    	boolean isSimReady = false;
		// PIN-required, PUK-required and network-locked cards count as not ready, along with
		// absent and unknown ones; only SIM_STATE_READY sets true, and any other state falls to
		// default false.
		int simState = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimState();
		switch (simState) {
			case TelephonyManager.SIM_STATE_UNKNOWN:
			case TelephonyManager.SIM_STATE_ABSENT:
			case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
				isSimReady = false;
				break;
			case TelephonyManager.SIM_STATE_READY:
				isSimReady = true;
				break;
			default:
				isSimReady = false;
				break;
		
		}
		
		// A not-ready default state is rechecked per slot; any nonzero result from isDoubleSIM
		// means slot 0 or slot 1 reported ready.
		if (!isSimReady) {
			int ret = isDoubleSIM(context);
			if (ret != 0) { // 至少有一张卡就绪
				isSimReady = true;
			}
		}
		
		return isSimReady;
    }
    
    public static String getWifiSsid(final Context context) {
		String ssid = null;

		try {
			final WifiManager wifiManager = (WifiManager) context
					.getSystemService(Context.WIFI_SERVICE);
			final WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			// Strips every double quote, not only the surrounding pair, so "\"Home\"" becomes
			// Home; a null WifiManager, WifiInfo or SSID throws inside the try and the method
			// returns null.
			ssid = wifiInfo.getSSID().replace("\"", "");
		} catch (final Exception ex) {
			// ignored
		}

		return ssid;
	}
    
    public static boolean isConnectionFast(int type, int subType){
        // WiFi is fast regardless of subType; for mobile, 1xRTT, CDMA, EDGE, GPRS and iDEN return
        // false and the later listed subtypes return true, e.g. TYPE_MOBILE with NETWORK_TYPE_LTE
        // gives true.
        if(type== ConnectivityManager.TYPE_WIFI){
            return true;
        } else if(type==ConnectivityManager.TYPE_MOBILE){
            switch(subType){
                case TelephonyManager.NETWORK_TYPE_1xRTT:  // 2G
                    return false;
                case TelephonyManager.NETWORK_TYPE_CDMA:    // 2G
                    return false;
                case TelephonyManager.NETWORK_TYPE_EDGE:    // 2.75G
                	return false;
                case TelephonyManager.NETWORK_TYPE_EVDO_0: // 3G
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_A: //3G
                    return true;
                case TelephonyManager.NETWORK_TYPE_GPRS:   //2.5G
                	return false;
                case TelephonyManager.NETWORK_TYPE_HSDPA:   //3.5G
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPA:      //3.5G
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSUPA: 
                    return true;
                case TelephonyManager.NETWORK_TYPE_EHRPD:  // 3G
                    return true;
                case TelephonyManager.NETWORK_TYPE_UMTS:   //3G
                    return true;
                case TelephonyManager.NETWORK_TYPE_EVDO_B:  //3G
                    return true;
                case TelephonyManager.NETWORK_TYPE_HSPAP: //4G
                    return true;
                case TelephonyManager.NETWORK_TYPE_IDEN:    // 2G
                    return false;
                case TelephonyManager.NETWORK_TYPE_LTE:      //4G
                    return true;
                // Unknown
                case TelephonyManager.NETWORK_TYPE_UNKNOWN:
                // Any subtype not listed counts as slow, as do all connection types other than
                // WiFi and mobile.
                default:
                    return false;
            }
        } else {
            return false;
        }
    }
    
    /**
	 * 双卡机的检测
	 * @param context
	 * @return
	 */
	public static int isDoubleSIM(Context context) {
		// Empty strings mark a slot that was never read; the final checks compare against "5", the
		// value of TelephonyManager.SIM_STATE_READY.
		String state0 = "";
		String state1 = "";
		Boolean suc = false;
		try {
			// Each block tries one combination of getByReflect flags and method name; an exception
			// from either slot abandons that block, and suc stays false so the next combination is
			// tried.
			state1 = getByReflect(context, true,false,1, "getSimState");
			state0 = getByReflect(context, true,false,0, "getSimState");
			suc = true;
		} catch (Exception e) {}

		if(!suc){
			try {
				state1 = getByReflect(context, false,true,1, "getSimState");
				state0 = getByReflect(context, false,true,0, "getSimState");
				
				suc = true;
			} catch (Exception e) {}
		}
		
		if(!suc){
			try {
				state0 = getByReflect(context, true,true,0, "getSimState");
				state1 = getByReflect(context, true,true,1, "getSimState");
				suc = true;
			} catch (Exception e) {
					}
		}
		if(!suc){
			try {
				state0 = getByReflect(context, true,true,0, "getSimStateGemini");
				state1 = getByReflect(context, true,true,1, "getSimStateGemini");
				suc = true;
			} catch (Exception e) {}
		}
		
		if(!suc){
			try {
				state0 = getByReflect(context, true,false,0, "getSimState");
				state1 = getByReflect(context, true,false,1, "getSimState");
				suc = true;
			} catch (Exception e) {}
		}
		
		// Both slots ready gives 2; slot 0 ready gives 1 only when slot 1 also returned a
		// non-empty value. For example, state0 "5" with state1 "1" returns 1, and state0 "1" with
		// state1 "1" returns 0.
		if (suc && !state0.isEmpty() && !state1.isEmpty() && state0.equals("5") && state1.equals("5")) {
			return 2; // 双卡双待
		} else if (suc && !state0.isEmpty() && !state1.isEmpty() && state0.equals("5")){
			return 1; // 单卡单待
		}else if(state1.equals("5")){
			return 1;
		}
		return 0; //不装卡不是双卡机
	}
    
    public static String getByReflect(Context context, Boolean hasParamType, Boolean useClass2,int slotId,String methodName)throws Exception {
		// useClass2 true looks the method up on the runtime class of the TelephonyManager
		// instance; false loads android.telephony.MSimTelephonyManager and builds one from its
		// first public constructor with the context. Any missing class, constructor or method
		// throws out to the caller.
		TelephonyManager telM = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Class c =  null;
		Method[] methods = null;
		Object telephonyService = null;
		
		if(useClass2){
			c = Class.forName(telM.getClass().getName());
		}else{
			c = Class.forName( "android.telephony.MSimTelephonyManager");
			Constructor<?> ctor = c.getConstructors()[0];
			telephonyService = ctor.newInstance(context);		
		}

		if (c != null) {
			methods = c.getDeclaredMethods();
			
			for (int i = 0; i < methods.length; i++) {
				methods[i].setAccessible(true);
			}
		}
		String value="";
		if(hasParamType){
			
			Class[] parameter = new Class[1];
			parameter[0] = Integer.TYPE;
			// getDeclaredMethod sees only methods declared on c itself, not inherited ones, and
			// the parameter must be primitive int here.
			Method getSimStateGemini = c.getDeclaredMethod(methodName,parameter);
			
			Object[] obParameter = new Object[1];
			// slotId is autoboxed to Integer to match the int parameter.
			obParameter[0] = slotId;
			
			// The int variant runs on the constructed MSimTelephonyManager when useClass2 is false
			// and on the TelephonyManager instance when it is true; a null return leaves value
			// empty.
			if(!useClass2 ){
				Object ob_java_phone = getSimStateGemini.invoke(telephonyService, obParameter);
				if (ob_java_phone != null) {
					value = ob_java_phone.toString();
				}
			}
			
			if(useClass2){
				Object ob_java_phone = getSimStateGemini.invoke(telM, obParameter);
				if (ob_java_phone != null) {
					value = ob_java_phone.toString();
					
				} 
			}
			
			
		}else{
			Class[] parameter = new Class[1];
			parameter[0] = Long.TYPE;
			// This branch requires a primitive long parameter and invokes on the TelephonyManager
			// instance, passing slotId widened to long.
			Method getSimStateGemini = c.getDeclaredMethod(methodName,parameter);
			
			Object[] obParameter = new Object[1];
			obParameter[0] = slotId;
			
			Object ob_java_phone = getSimStateGemini.invoke(telM, (long) slotId);
			if (ob_java_phone != null) {
				value = ob_java_phone.toString();
			} 
			
		}
		return value;
	}  
    
    /**
     * 判断是否有可用的网络连接
     * @param context
     * @return true - 有可用的网络连接
     *         false- 无可用的网络连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity != null) {
        	NetworkInfo info = connectivity.getActiveNetworkInfo();
           
            // Requires both isConnected and an explicit CONNECTED state; a null
            // ConnectivityManager or no active network yields false.
            if (info != null && info.isConnected()
                    && info.getState() == NetworkInfo.State.CONNECTED) {
                return true;
            }
        }
        return false;
    }
    
    
    /**
     * 判断是否连到了vpn
     * @return
     */
    public static boolean isVpnUsed() {
        try {
            Enumeration<NetworkInterface> niList = NetworkInterface.getNetworkInterfaces();
            if(niList != null) {
                for (NetworkInterface intf : Collections.list(niList)) {
                    // Interfaces that are down or have no addresses are skipped, so an idle tunnel
                    // device does not count.
                    if(!intf.isUp() || intf.getInterfaceAddresses().size() == 0) {
                        continue;
                    }
                    // Only the exact names tun0 and ppp0 match; any Throwable while enumerating is
                    // printed and yields false.
                    if ("tun0".equals(intf.getName()) || "ppp0".equals(intf.getName())){
                        return true; // The VPN is up
                    }
                }
            }
        }catch (Throwable t) {
            t.printStackTrace();
        }
        return false;
    }
    
    public static String setNetworkState(Context context, int state,String wifiName) {
		String netTypeString = "";
		Resources resource = null;
		// A null context returns the empty string, and so does any state value not matched by a
		// case below.
		if (context == null) {
			return netTypeString;
		}
		resource = context.getResources();
		switch (state) {
			case 4096: // wifi
				WifiManager wifiManager = (WifiManager) context
								.getSystemService(Context.WIFI_SERVICE);
				WifiInfo mWifiInfo = wifiManager.getConnectionInfo();
				// The WiFi case ignores wifiName and reads the SSID of the current connection
				// through WifiHelper.removeQuotedString.
				netTypeString = WifiHelper
								.removeQuotedString(mWifiInfo.getSSID());
				break;
			case 8194: // 3G
				// With wifiName "X" the result is "X", a space and the network_3g2 string; with an
				// empty or null name it is the network_3g2 string, a space and
				// tools_bar_mobile_network. The 2G and 4G cases follow the same pattern.
				if(!TextUtils.isEmpty(wifiName)){
					netTypeString = wifiName + " "+resource.getString(R.string.network_3g2);
				}else{
					netTypeString = resource.getString(R.string.network_3g2)+ " "+resource.getString(R.string.tools_bar_mobile_network);
				}
				
				break;
			case 8193: // 2G
				if(!TextUtils.isEmpty(wifiName)){
					netTypeString = wifiName + " "+resource.getString(R.string.network_2g);
				}else{
					netTypeString = resource.getString(R.string.network_2g)+ " "+resource.getString(R.string.tools_bar_mobile_network);
				}
				
				break;
			case 8196: // 4G
				if(!TextUtils.isEmpty(wifiName)){
					netTypeString = wifiName + " "+resource.getString(R.string.network_4g);
				}else{
					netTypeString = resource.getString(R.string.network_4g)+ " "+resource.getString(R.string.tools_bar_mobile_network);
				}
				break;
			case 268435458: // no network
				netTypeString = resource.getString(R.string.no_networks);
				break;
		}

		return netTypeString;
	}
}
