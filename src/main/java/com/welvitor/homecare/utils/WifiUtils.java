/*
 * Reads the current Wi-Fi connection through WifiManager: the SSID with surrounding quotes
 * removed, and the gateway address from DhcpInfo as dotted decimal. Both return an empty string
 * when Connectivity.isConnectedWifi reports no Wi-Fi.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

public class WifiUtils {
    public static WifiInfo getWifiInfo(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wm.getConnectionInfo();
    }

    public static DhcpInfo getDhcpInfo(Context context) {
        WifiManager wm = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
        return wm.getDhcpInfo();
    }

    public static String getCurrentSSID(Context context) {

        if (!Connectivity.isConnectedWifi(context)) {
            return "";
        }

        WifiInfo wifiInfo = getWifiInfo(context);
        String ssid = wifiInfo.getSSID();
        ssid = removeSSIDQuotes(ssid);
        return ssid;
    }

    // from API 17 on, the SSID is returned surrounded by quotes, which are removed here
    public static String removeSSIDQuotes(String ssid) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) return ssid;
        // Only a pair of quotes at both ends is stripped, e.g. "Home" in quotes becomes Home,
        // while a name with a single leading quote stays as is.
        if (ssid.startsWith("\"") && ssid.endsWith("\"")) {
            return ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }


    public static String getGatewayIpAddress(Context context) {
        if (!Connectivity.isConnectedWifi(context)) {
            return "";
        }
        DhcpInfo dhcpInfo = getDhcpInfo(context);
        // The gateway int holds the first octet in its lowest byte; for 0x0101A8C0 the shifts give
        // 192, 168, 1 and 1, i.e. 192.168.1.1.
        int ipAddress = dhcpInfo.gateway;
        int first = ipAddress & 0xff;
        int second = (ipAddress >> 8) & 0xff;
        int third = (ipAddress >> 16) & 0xff;
        // Masking with 0xff undoes the sign extension of >> when the top byte is 128 or more.
        int forth = (ipAddress >> 24) & 0xff;
        return String.format("%d.%d.%d.%d", first, second, third, forth);
    }
}
