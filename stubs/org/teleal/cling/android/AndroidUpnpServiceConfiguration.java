// Stand-in for Cling 1.x (org.teleal.cling.android.AndroidUpnpServiceConfiguration): settings of
// the UPnP stack on Android; subclasses may override them.
package org.teleal.cling.android;

import android.net.wifi.WifiManager;

public class AndroidUpnpServiceConfiguration {

    private final WifiManager wifiManager;

    public AndroidUpnpServiceConfiguration(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    public WifiManager getWifiManager() {
        return wifiManager;
    }
}
