// Stand-in for the vendor mDNS listener parameters (com.mediatek.elian.JmdnsTaskContent).
package com.mediatek.elian;

import android.os.Handler;

public class JmdnsTaskContent {

    public final Handler handler;
    public final int port;
    public final String mdnsAddress;
    public final String oid;
    public final int timeoutMs;
    private String ssid;

    public JmdnsTaskContent(Handler handler, int port, String mdnsAddress, String oid, int timeoutMs) {
        this.handler = handler;
        this.port = port;
        this.mdnsAddress = mdnsAddress;
        this.oid = oid;
        this.timeoutMs = timeoutMs;
    }

    public void setSSID(String ssid) {
        this.ssid = ssid;
    }

    public String getSSID() {
        return ssid;
    }
}
