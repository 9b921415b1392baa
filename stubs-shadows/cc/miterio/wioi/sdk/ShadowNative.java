// Robolectric shadow standing in for the native "wioi" lock-radio library behind Native. Skips
// System.loadLibrary. There is no radio link: init/uninit only keep state; sends, logins and
// queries are recorded (getSent()) and answer 0 when initialised, -1 before. Device answers reach
// the app only when a test calls Native.onNativeCallback itself.
package cc.miterio.wioi.sdk;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.util.ArrayList;
import java.util.List;

// its package is instrumented (robolectric.properties), the shadow itself must not be
@DoNotInstrument
@Implements(value = Native.class, isInAndroidSdk = false)
public class ShadowNative {

    private static final List<String> SENT = new ArrayList<String>();
    private static boolean initialised;
    private static String zgbFilePath;

    @Implementation
    protected static void __staticInitializer__() {
        // the native library is not loaded
    }

    public static synchronized List<String> getSent() {
        return new ArrayList<String>(SENT);
    }

    public static synchronized boolean isInitialised() {
        return initialised;
    }

    public static synchronized String getZgbFilePath() {
        return zgbFilePath;
    }

    public static synchronized void reset() {
        SENT.clear();
        initialised = false;
        zgbFilePath = null;
    }

    private static synchronized int record(String what) {
        SENT.add(what);
        return initialised ? 0 : -1;
    }

    @Implementation
    protected int serverInitilize(String nickname, String remark) {
        synchronized (ShadowNative.class) {
            initialised = true;
        }
        return 0;
    }

    @Implementation
    protected void nativeInitilize(String path) {
        synchronized (ShadowNative.class) {
            zgbFilePath = path;
            initialised = true;
        }
    }

    @Implementation
    protected int initDevices(String path) {
        synchronized (ShadowNative.class) {
            initialised = true;
        }
        return 0;
    }

    @Implementation
    protected int wioiUninit() {
        synchronized (ShadowNative.class) {
            initialised = false;
        }
        return 0;
    }

    @Implementation
    protected int wioiLoginDevice(String id, String discoverId) {
        return record("login:" + id);
    }

    @Implementation
    protected int wioiQueryAllDeice(int type) {
        return record("queryAll:" + type);
    }

    @Implementation
    protected int wioiQueryDeice(String id) {
        return record("query:" + id);
    }

    @Implementation
    protected int wioiSendPackage(String date, int packageLen, String id) {
        return record("package:" + id + ":" + date);
    }

    @Implementation
    protected int wioiSendPayload(String payLoad, String action, int payLoadId) {
        return record("payload:" + payLoad + ":" + action + ":" + payLoadId);
    }
}
