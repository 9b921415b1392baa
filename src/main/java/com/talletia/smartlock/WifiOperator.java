package com.talletia.smartlock;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

import com.welvitor.homecare.AppApplication;

import java.util.List;

/**
 * The phone's Wi-Fi as the add-device flows use it: switch it on, scan, join a given network (open,
 * WEP, WPA, WPA2), forget one, and ask which network the phone is on.
 */
public class WifiOperator {

    public enum WifiCipherType {
        NONE, WEP, WPA, WPA2
    }

    private static WifiOperator instance;
    private final WifiManager wifiManager;

    private WifiOperator(Context context) {
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiOperator getInstance() {
        if (instance == null) {
            instance = new WifiOperator(AppApplication.getInstance());
        }
        return instance;
    }

    /** True when the phone is connected through Wi-Fi. */
    public static boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public boolean isWifiOpened() {
        return wifiManager.isWifiEnabled();
    }

    public boolean isWifiClosed() {
        return !wifiManager.isWifiEnabled();
    }

    public boolean openWifi() {
        return wifiManager.isWifiEnabled() || wifiManager.setWifiEnabled(true);
    }

    public boolean startScan() {
        return wifiManager.startScan();
    }

    public WifiInfo getWifiConnectionInfo() {
        return wifiManager.getConnectionInfo();
    }

    private static String unquote(String ssid) {
        return ssid != null && ssid.length() > 1 && ssid.startsWith("\"") && ssid.endsWith("\"")
                ? ssid.substring(1, ssid.length() - 1) : ssid;
    }

    /** True when the phone is on the network named ssid now. */
    public boolean isConnectAssignSsid(String ssid) {
        WifiInfo info = wifiManager.getConnectionInfo();
        return !TextUtils.isEmpty(ssid) && info != null && ssid.equals(unquote(info.getSSID()));
    }

    /** The cipher the scan results show for ssid (WPA2 when the network is not in them). */
    public WifiCipherType getWifiEncryptionType(String ssid) {
        List<ScanResult> results = wifiManager.getScanResults();
        if (results != null) {
            for (ScanResult r : results) {
                if (r.SSID != null && r.SSID.equals(ssid)) {
                    String caps = r.capabilities == null ? "" : r.capabilities;
                    if (caps.contains("WPA2") || caps.contains("RSN")) {
                        return WifiCipherType.WPA2;
                    } else if (caps.contains("WPA")) {
                        return WifiCipherType.WPA;
                    } else if (caps.contains("WEP")) {
                        return WifiCipherType.WEP;
                    }
                    return WifiCipherType.NONE;
                }
            }
        }
        return WifiCipherType.WPA2;
    }

    /** Forgets the saved network named ssid; false when the phone may not remove it. */
    public boolean removeNetwork(String ssid) {
        List<WifiConfiguration> configs = wifiManager.getConfiguredNetworks();
        boolean ok = true;
        if (configs != null) {
            for (WifiConfiguration c : configs) {
                if (ssid != null && ssid.equals(unquote(c.SSID))) {
                    ok &= wifiManager.removeNetwork(c.networkId);
                }
            }
        }
        return ok;
    }

    /** Saves the network and switches to it; false when it cannot be added or enabled. */
    public boolean addNetWorkAndConnect(String ssid, String password, WifiCipherType type) {
        if (TextUtils.isEmpty(ssid)) {
            return false;
        }
        WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + ssid + "\"";
        if (type == null || type == WifiCipherType.NONE) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else if (type == WifiCipherType.WEP) {
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
        } else {
            config.preSharedKey = "\"" + password + "\"";
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        }
        int id = wifiManager.addNetwork(config);
        return id != -1 && wifiManager.enableNetwork(id, true);
    }
}
