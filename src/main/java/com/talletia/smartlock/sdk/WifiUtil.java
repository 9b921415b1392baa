/*
 * Reads Android network state. An instance fetches the Wi-Fi manager and its connection info once
 * at construction, then derives the device IP, BSSID and quote-free SSID from that info. Static
 * helpers classify the active network, keep one Wi-Fi password in private shared preferences and
 * scan all interfaces for an IPv4 address.
 */
package com.talletia.smartlock.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.peltelin.LogSwitch;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

public class WifiUtil {
	public static final String TAG = "WifiUtil";
	public WifiManager wifiManager;
	public WifiInfo wifiInfo;
	public Context context;

	public WifiUtil(Context context) {
		this.context = context;
		wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		// Connection info is read only here, and getCurrentIpAddressConnected, getBaseSSID and
		// getCurrentSSID reuse it, so a later connection is seen only through a new instance.
		wifiInfo = wifiManager.getConnectionInfo();
	}

	/**
	 * 检查网络连接情况 -1:网络不可用 1:wifi已连接 2:未连接或2G网络 3:其他移动网络
	 */
	public static int checkNet(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
		if (activeNetInfo == null) {
			return -1;
		}
		// Availability is checked before connection, so a network that is available but not
		// connected, Wi-Fi included, yields 2 rather than 1.
		if (!activeNetInfo.isAvailable()) {
			return -1;
		}

		if (!activeNetInfo.isConnected()) {
			return 2;
		}
		if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
			return 1;
		} else {
			// A connected mobile network returns 3 unless its subtype is EDGE, GPRS or CDMA. Those
			// fall through to 2.
			int subType = activeNetInfo.getSubtype();
			if (subType != TelephonyManager.NETWORK_TYPE_EDGE && subType != TelephonyManager.NETWORK_TYPE_GPRS && subType != TelephonyManager.NETWORK_TYPE_CDMA) {
				return 3;
			}
		}
		return 2;
	}

	public String getCurrentIpAddressConnected() {

		int ipAddress = wifiInfo.getIpAddress();

		// The platform stores the address with its first octet in the lowest byte, so 0x0100A8C0
		// formats as 192.168.0.1.
		String Ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)).toString();

		return Ip;
	}

	public String getBaseSSID() {
		return wifiInfo.getBSSID();
	}

	public String getCurrentSSID() {
		if (wifiInfo == null)
			return null;

		String SSID = wifiInfo.getSSID();
		SSID = removeSSIDQuotes(SSID);

		return SSID;
	}

	public String getGatewayIpAddress() {
		DhcpInfo dhcpInfo = wifiManager.getDhcpInfo();

		int ipAddress = dhcpInfo.gateway;
		// Uses the same byte order as the device address, but reads DHCP info fresh on each call
		// instead of using the stored connection info.
		String ip = String.format("%d.%d.%d.%d", (ipAddress & 0xff), (ipAddress >> 8 & 0xff), (ipAddress >> 16 & 0xff), (ipAddress >> 24 & 0xff)).toString();

		return ip;
	}

	public boolean isWifiConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

		// Queries the Wi-Fi network directly on each call, independent of the active network that
		// checkNet inspects.
		return (wifiNetworkInfo != null && wifiNetworkInfo.isConnected());
	}

	public static String removeSSIDQuotes(String SSID) {
		// Quotes are stripped only on API level 17 and above; on older versions the SSID is
		// returned as given. For example, the quoted name "Home" becomes Home.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			if (SSID.startsWith("\"") && SSID.endsWith("\"")) {
				SSID = SSID.substring(1, SSID.length() - 1);
			}
		}

		return SSID;
	}

	public static void saveWiFiPassword(Context mContext, String password) {
		// commit() writes synchronously, so the value is on disk before this returns.
		SharedPreferences wifipsw = mContext.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = wifipsw.edit();
		editor.putString("WifiPassword", password);
		editor.commit();
	}

	public static String getWiFiPassword(Context mContext) {
		SharedPreferences wifipsw = mContext.getSharedPreferences("wiwo", Context.MODE_PRIVATE);
		// Reads the same preference file and key that saveWiFiPassword writes, and returns null if
		// nothing was saved.
		return wifipsw.getString("WifiPassword", null);
	}

	// 获取设备的IP地址
	public static String getPsdnIp() {
		// Stays empty when no address matches or when the interface scan throws.
		String ip = "";
		try {
			Enumeration<NetworkInterface> enNetI = NetworkInterface.getNetworkInterfaces();
			while (enNetI.hasMoreElements()) {
				NetworkInterface netI = enNetI.nextElement();
				Enumeration<InetAddress> enumIpAddr = netI.getInetAddresses();
				while (enumIpAddr.hasMoreElements()) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					// Loopback and IPv6 addresses are skipped; the first IPv4 address in
					// enumeration order is returned at once.
					if (inetAddress instanceof Inet4Address && !inetAddress.isLoopbackAddress()) {
						ip = inetAddress.getHostAddress().toString();
						return ip;
					}
				}
			}
		} catch (Exception ex) {
			if (LogSwitch.isLogOn) {
				ex.printStackTrace();
			}
		}
		return ip;
	}

	/**
	 * Equals Build.VERSION_CODES.JELLY_BEAN_MR1, the level that removeSSIDQuotes compares against.
	 */
	public static final int JELLY_BEAN_MR1_SDK_INT = 17;
}
