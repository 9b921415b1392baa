// Stand-in for the vendor smart-connection JNI (com.mediatek.elian.ElianNative): sends nothing
// over the air, keeps whether a connection round is running and with what.
package com.mediatek.elian;

public class ElianNative {

    private static boolean loaded;

    private boolean running;
    private String ssid;
    private String password;
    private String custom;

    public static boolean loadLib() {
        loaded = true;
        return true;
    }

    public static boolean isLoaded() {
        return loaded;
    }

    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom) {
        this.ssid = ssid;
        this.password = password;
        this.custom = custom;
        running = true;
        return 0;
    }

    public int StopSmartConnection() {
        running = false;
        return 0;
    }

    public boolean isRunning() {
        return running;
    }

    public String getSsid() {
        return ssid;
    }
}
