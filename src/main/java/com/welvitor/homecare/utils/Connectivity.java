/*
 * Answers network questions from the active NetworkInfo and the WifiManager, querying the system
 * afresh on every call and caching nothing. The connected, Wi-Fi, mobile and fast checks all start
 * from getNetworkInfo and return false when no network is active. The Wi-Fi helpers share the wifi
 * lookup and tolerate a missing service by returning false, an empty string or null.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.telephony.TelephonyManager;

/**
 * Network state of the phone: connected at all, over Wi-Fi or mobile, and the Wi-Fi details.
 */
public class Connectivity {

    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Null when no network is active, for example in airplane mode, and every check below then
        // answers false.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isConnected(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected();
    }

    public static boolean isConnectedWifi(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static boolean isConnectedMobile(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    /** Wi-Fi, or a mobile network of 3G speed or better. */
    public static boolean isConnectedFast(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        if (info == null || !info.isConnected()) {
            return false;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return true;
        }
        // Reached only for a connected network that is not Wi-Fi. The listed 2G-era subtypes give
        // false, and any other subtype counts as fast only on a mobile connection. So EDGE gives
        // false, LTE gives true, and a connection of another type such as Ethernet gives false.
        switch (info.getSubtype()) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
                return false;
            default:
                return info.getType() == ConnectivityManager.TYPE_MOBILE;
        }
    }

    private static WifiManager wifi(Context context) {
        // Uses the application context so the WifiManager does not keep a reference to an activity
        // passed in.
        return (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static boolean isWifiEnable(Context context) {
        WifiManager wm = wifi(context);
        return wm != null && wm.isWifiEnabled();
    }

    public static void setWifiEnable(Context context) {
        WifiManager wm = wifi(context);
        // Switches Wi-Fi on only when it is off; the result of setWifiEnabled is ignored, so
        // callers learn the outcome only by calling isWifiEnable again.
        if (wm != null && !wm.isWifiEnabled()) {
            wm.setWifiEnabled(true);
        }
    }

    /** SSID of the current Wi-Fi without quotes; "" when not on Wi-Fi. */
    public static String getWifiSSID(Context context) {
        WifiManager wm = wifi(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        String ssid = info == null ? null : info.getSSID();
        // The platform reports "<unknown ssid>" when no SSID can be read, and that is treated like
        // having no Wi-Fi.
        if (ssid == null || "<unknown ssid>".equals(ssid)) {
            return "";
        }
        // Strips the quotes the platform puts around readable SSIDs, so "\"Home\"" becomes "Home".
        // The length check keeps an SSID made of one quote character from reaching substring(1,
        // 0), which would throw.
        if (ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    /** BSSID (MAC) of the access point the phone is on, or null. */
    public static String getGateWayMac(Context context) {
        WifiManager wm = wifi(context);
        WifiInfo info = wm == null ? null : wm.getConnectionInfo();
        return info == null ? null : info.getBSSID();
    }
}
