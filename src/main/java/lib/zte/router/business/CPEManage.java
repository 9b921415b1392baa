/*
 * Keeps one shared record of router (CPE) devices: the devices bound to the signed-in user, which
 * are fetched by an MQTT request, and the device found on the local network by a search task.
 * Bind-list replies reach bindHandler, are parsed into bindDevMap by onGetBindCPEDeviceResult, and
 * then go to a one-shot listener. Search replies reach searchHandler, update lanCPEDevice through
 * onSearchCPEDeviceResult, and then go to lanSearchListener. Wi-Fi callbacks start or reset the
 * LAN search, which reposts itself on the work thread with a growing delay until the device is
 * seen in the LAN. searchInProgress keeps searches from overlapping, and currentCPEDevice receives
 * the LAN details copied from lanCPEDevice.
 */
package lib.zte.router.business;

import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.atomic.AtomicBoolean;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.entity.MobileDevInfo;
import lib.zte.router.entity.UserInfo;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.net.ZTE_Message;
import lib.zte.router.net.udp.DeviceSearchTask;
import lib.zte.router.util.WiFiStatusChangeCallback;
import lib.zte.router.util.ZBindDevInfo;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single instance by convention only: getInstance creates it lazily without locking, the
 * constructor is public, and after clearInstance the next getInstance builds a new object with new
 * handlers.
 */
public class CPEManage {
    /**
     * Keyed by each bound device's Oid, so a repeated Oid in one reply replaces the earlier entry.
     * Cleared before every request and again on every parsed reply.
     */
    public Map<String, ZBindDevInfo> bindDevMap = null;
    public CPEDevice currentCPEDevice = null;
    public CPEDevice lanCPEDevice = null;
    public CPEDevice lastDevice = null;
    public Handler bindHandler = null;
    public Handler searchHandler = null;
    public GetBindCPEDeviceListener bindDeviceListener = null;
    public FoundLANCPEDeviceListener lanSearchListener = null;
    public static CPEManage instance = null;
    public Handler wifiWatchHandler = null;
    public Handler lanWifiWatchHandler = null;
    /**
     * Counts calls that found a search already running; on the sixth such call the guard is forced
     * free, so a reply that never arrives cannot block searching forever.
     */
    public int searchRetryCount = 0;
    public Boolean hasGetDevList = false;
    public String bindDevsMethod = "AppGetBindDevs";
    public int reconnectDelay = 0;
    /**
     * Number of retries that get a fresh random delay before doubling starts.
     */
    public volatile int connectAttempts = 0;
    public int MAX_CONNECT_TIME = 5;
    /**
     * Upper bound, in seconds, of the random delay (1 to this value).
     */
    public int RECONNECT_TIME = 10;
    /**
     * Cap, in seconds, on the doubled delay.
     */
    public int MAX_RECONNECT_TIME = 300;
    /**
     * Set by trySearchLANCPEDevice through compareAndSet(false, true). It is cleared by the search
     * handler after each reply, by a Wi-Fi disconnect, or by the retry counter.
     */
    public volatile AtomicBoolean searchInProgress = new AtomicBoolean(false);
    /**
     * Search loop that reposts itself: each run calls trySearchLANCPEDevice, and the listener
     * decides whether to run again.
     */
    public Runnable lanSearchTask = new Runnable() {
        public void run() {
            CPEManage.getInstance().trySearchLANCPEDevice(new FoundLANCPEDeviceListener() {
                @Override
                public void onFoundLANCPEDeviceListener(CPEDevice device) {
                    if (currentCPEDevice != null) {
                        currentCPEDevice.copyInLANInfo(device);
                    }
                    // A null device also arrives when no search could start (Wi-Fi off or a search
                    // already running), so the loop keeps retrying in that case too. Once the
                    // device is in the LAN, clearConnRetry resets the backoff and removes any
                    // pending copy of this task.
                    if (device == null || !device.IsInLAN()) {
                        RouterWorkThread.getInstance().getMyHandler().postDelayed(lanSearchTask, computeReconnectDelay() * 1000);
                    } else {
                        clearConnRetry();
                    }
                }
            });
        }
    };
    /**
     * Copies LAN details into the current device without rescheduling anything, unlike the
     * listener inside lanSearchTask.
     */
    public FoundLANCPEDeviceListener lanInfoListener = new FoundLANCPEDeviceListener() {
        @Override
        public void onFoundLANCPEDeviceListener(CPEDevice device) {
            if (currentCPEDevice != null) {
                currentCPEDevice.copyInLANInfo(device);
            }
        }
    };

    public static CPEManage getInstance() {
        if (instance == null) {
            instance = new CPEManage();
        }
        return instance;
    }

    public static void clearInstance() {
        if (instance != null) {
            instance = null;
        }
    }

    public CPEManage() {
        bindDevMap = new HashMap<String, ZBindDevInfo>();
        bindHandler = RouterWorkThread.getInstance().getMyHandler(new ZCallback() {
            @Override
            public void handleMessage(ZNetResult result) {
                if (result != null) {
                    Boolean b = false;
                    // b starts true only for RESULT_OK, and any error code below turns it false.
                    if (null != result && ZNetResult.RESULT_TYPE.RESULT_OK == result.resultTpe) {
                        b = true;
                    }
                    // Parsing runs before the listener is called, so bindDevMap is already filled
                    // when the caller is notified.
                    onGetBindCPEDeviceResult(result);
                    if (result.getCode() != null) {
                        b = false;
                    }
                    // For error code -32009 the listener gets null instead of this manager, along
                    // with b, which is false.
                    if(result.getCode() != null && result.getCode().equals("-32009"))
                    {
                        if (bindDeviceListener != null) {
                            bindDeviceListener.onGetBindCPEDevice(null, b);
                            bindDeviceListener = null;
                        }
                        return;
                    }
                    if (bindDeviceListener != null) {
                        bindDeviceListener.onGetBindCPEDevice(CPEManage.this, b);
                        // The listener is cleared after one call, so each tryGetBindCPEDevice
                        // request is answered at most once.
                        bindDeviceListener = null;
                    }
                }
            }
        });
        searchHandler = RouterWorkThread.getInstance().getMyHandler(new ZCallback() {
            @Override
            public void handleMessage(ZNetResult result) {
                if (result != null) {
                    // Exceptions from parsing or from the listener are dropped here.
                    try {
                        onSearchCPEDeviceResult(result);
                        if (null != lanSearchListener) {
                            lanSearchListener.onFoundLANCPEDeviceListener(getLANCPEDevice());
                        }
                    } catch (Exception e) {

                    }
                }
                // The guard and retry counter are released after every reply, including a null
                // one, so the next trySearchLANCPEDevice can start a new search.
                searchInProgress.set(false);
                searchRetryCount = 0;
                LogUtils.logd("wlan test", "wifi compareAndSet end:" + searchInProgress.get());
            }
        });
    }

    /**
     * Returns the first entry found by iteration. HashMap order is not defined, so with several
     * bound devices the one returned is not predictable.
     */
    public ZBindDevInfo getBindDevInfo() {
        ZBindDevInfo bindDevInfo = null;
        if (null == bindDevMap || bindDevMap.size() <= 0) {
            return null;
        }
        for (Iterator<Map.Entry<String, ZBindDevInfo>> it = bindDevMap.entrySet()
                .iterator(); it.hasNext(); ) {
            Map.Entry<String, ZBindDevInfo> entry = it.next();
            if (entry != null) {
                bindDevInfo = entry.getValue();
                break;
            }

        }
        return bindDevInfo;
    }

    public CPEDevice getCurrentCPEDeivce() {
        return currentCPEDevice;
    }

    public CPEDevice getLANCPEDevice() {
        return lanCPEDevice;
    }

    public Map<String, ZBindDevInfo> getM_BindDevMap() {
        return bindDevMap;
    }

    public CPEDevice getM_LastDevice() {
        return lastDevice;
    }

    public Boolean getM_hasGetDevList() {
        return hasGetDevList;
    }

    // Random delay for the first attempts, then doubled up to MAX_RECONNECT_TIME.
    private int computeReconnectDelay() {
        // The first five calls (connectAttempts 0 to 4) each draw a random value from 1 to 10 and
        // count an attempt. After that the value doubles: for example 7 gives 14, 28, 56, 112,
        // 224, then 448, which is capped to 300. Every later call then gives 300 until
        // clearConnRetry resets it.
        if (reconnectDelay == 0 || connectAttempts < MAX_CONNECT_TIME) {
            reconnectDelay = new Random().nextInt(RECONNECT_TIME) + 1;
            connectAttempts++;
        } else {
            reconnectDelay = reconnectDelay * 2;
        }
        if (reconnectDelay > MAX_RECONNECT_TIME) {
            reconnectDelay = MAX_RECONNECT_TIME;
        } else if (reconnectDelay == 0) {
            reconnectDelay = new Random().nextInt(RECONNECT_TIME) + 1;
        }
        return reconnectDelay;
    }

    /**
     * Resets the backoff so the next delay starts with random values again, and removes a pending
     * lanSearchTask from the work-thread handler.
     */
    public void clearConnRetry() {
        reconnectDelay = 0;
        connectAttempts = 0;
        try {
            RouterWorkThread.getInstance().getMyHandler().removeCallbacks(lanSearchTask);
        } catch (Exception e) {
            LogUtils.logd("CPEDevice", "removecallback error");
        }
    }

    /**
     * Returns true when a reply was parsed, whether it reports success or a server error. It
     * returns false for null, timeout or connect-error results, a missing response, or a JSON or
     * null failure. The bindHandler callback ignores this value.
     */
    public boolean onGetBindCPEDeviceResult(ZNetResult result) {
        if (null == result) {
            return false;
        }

        if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT || result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR) {
            return false;
        }

        JSONObject response = result.response;
        if (response == null) {
            return false;
        } else {
            try {
                ZResponse resRes = result.getZResponse();

                // On success the map is rebuilt from the result's "Devs" array.
                if (resRes.getResult()) {
                    if (bindDevMap != null) {
                        bindDevMap.clear();
                    }
                    JSONObject resSuc = response.getJSONObject("result");
                    JSONArray devs;
                    devs = resSuc.getJSONArray("Devs");
                    for (int i = 0; i < devs.length(); i++) {
                        JSONObject append = devs.getJSONObject(i);
                        if (append != null) {
                            ZBindDevInfo info = ZBindDevInfo.parseDevInfo(append);
                            bindDevMap.put(info.getOid(), info);
                        }
                    }
                } else {
                    // The notification text is the error id for bindDevsMethod, or empty when
                    // there is no id.
                    ZError error = resRes.getError();
                    if (error != null) {
                        String msg = "";
                        String id = error.getErrorId(bindDevsMethod);
                        if (!TextUtils.isEmpty(id)) {
                            msg += error.getErrorId(bindDevsMethod);
                        }
                        ZNotify.Notify(msg);
                    }
                    bindDevMap.clear();
                }
                return true;
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                return false;
            } catch (NullPointerException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
                return false;
            }
        }
    }

    /**
     * result is read without a null check; searchHandler only calls this with a non-null result. A
     * reply that parses but reports failure still returns true and leaves lanCPEDevice unchanged.
     */
    public boolean onSearchCPEDeviceResult(ZNetResult result) {
        if (ZNetResult.RESULT_TYPE.RESULT_TIMEOUT == result.resultTpe || ZNetResult.RESULT_TYPE.RESULT_CONNECT_ERROR == result.resultTpe) {
            // A timeout or connect error marks the known LAN device as out of the LAN.
            if (lanCPEDevice != null) {
                lanCPEDevice.setInLAN(false);
            }
            return false;
        }

        JSONObject response = result.response;
        if (response == null) {
            return false;
        } else {
            ZResponse res = ZResponse.parseResponse(response);
            if (res.getResult()) {
                try {
                    String cpeAddress = "";
                    String model = "";
                    String hostName = "";
                    String encrypt = "";
                    String version = "";
                    String cookie = "";
                    String oid = "";
                    String status = "";

                    // The address comes from the top level of the response and the other fields
                    // from its "result" object. A missing ipAddress, Hostname or ModelName throws
                    // JSONException and returns false.
                    cpeAddress = response.getString("ipAddress");

                    JSONObject resSuc = response.getJSONObject("result");

                    hostName = resSuc.getString("Hostname");
                    model = resSuc.getString("ModelName");
                    // Encryption is optional and is caught separately; the later optional keys are
                    // checked with has() and default to empty strings.
                    try {
                        encrypt = resSuc.getString("Encryption");
                    } catch (JSONException e) {
                        //do nothing
                    }
                    if(resSuc.has("SoftwareVersion"))
                    {
                        version = resSuc.getString("SoftwareVersion");
                    }
                    if(resSuc.has("Cookie"))
                    {
                        cookie = resSuc.getString("Cookie");
                    }
                    if(resSuc.has("Oid"))
                    {
                        oid = resSuc.getString("Oid");
                    }
                    if(resSuc.has("Status"))
                    {
                        status = resSuc.getString("Status");
                    }
                    int bindStatus = 0;
                    if(resSuc.has("BindStatus"))
                    {
                        try {
                            // A non-numeric BindStatus falls back to 0, the same as when the key
                            // is absent.
                            bindStatus = Integer.valueOf(resSuc.getString("BindStatus"));
                        }
                        catch (NumberFormatException e)
                        {
                            bindStatus = 0;
                        }
                    }
                    // The first reply creates the device. Later replies update the same object in
                    // place, reset its bind and login flags, and keep the old cookie when the new
                    // one is empty.
                    if (lanCPEDevice == null) {
                        lanCPEDevice = new CPEDevice(oid, hostName, model, cpeAddress, cookie, version, encrypt, status);
                    } else {
                        lanCPEDevice.setOid(oid);
                        lanCPEDevice.setHostName(hostName);
                        if (!TextUtils.isEmpty(cookie)) {
                            lanCPEDevice.setLanCookie(cookie);
                        }
                        lanCPEDevice.setCPEAddress(cpeAddress);
                        lanCPEDevice.setModelName(model);
                        lanCPEDevice.setSoftwareVersion(version);
                        lanCPEDevice.setBind(false);
                        lanCPEDevice.setLogin(false);
                        lanCPEDevice.setEncryption(encrypt);
                        lanCPEDevice.setStatus(status);
                    }
                    // Runs for both a new and an updated device, after which the device counts as
                    // in the LAN.
                    lanCPEDevice.setBindStatusFromSearch(bindStatus);
                    lanCPEDevice.setInLAN(true);
                    lanCPEDevice.inLogin(null);
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                    return false;
                }
            }
            return true;
        }
    }

    /*
     * Sets the current CPE device.
     */
    public void setCurrentCPEDevice(CPEDevice currentCPEDevice) {
        this.currentCPEDevice = currentCPEDevice;
        try {
            // Both calls act on the device just assigned. Any exception from them or from the LAN
            // copy is only logged.
            if (this.currentCPEDevice != null) {
                this.currentCPEDevice.unregOnNetError();
            }

            if (this.currentCPEDevice != null) {
                this.currentCPEDevice.regOnNetError();
            }
            // Brings the newly chosen device up to date with the last search result, when there is
            // one.
            if (this.currentCPEDevice != null && lanCPEDevice != null) {
                this.currentCPEDevice.copyInLANInfo(lanCPEDevice);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    public void setLANCPEDevice(CPEDevice dev) {
        lanCPEDevice = dev;
    }

    /*
     * Sets the last device.
     */
    public void setM_LastDevice(CPEDevice m_LastDevice) {
        this.lastDevice = m_LastDevice;
    }

    public void setM_hasGetDevList(Boolean hasGetDevList) {
        this.hasGetDevList = hasGetDevList;
    }

    public void startWatchLanWiFiStatus() {
        // The handler is created once and reused, but the callback is registered again on every
        // call.
        if (null == lanWifiWatchHandler) {
            lanWifiWatchHandler = RouterWorkThread.getInstance().getMyHandler(new WiFiStatusChangeCallback() {
                @Override
                public boolean OnWiFiStatusChange(int prevState, boolean isConnect) {
                    // On a disconnect the LAN device is marked out of the LAN and logged out,
                    // without touching the search state.
                    if (!isConnect && lanCPEDevice != null) {
                        lanCPEDevice.setInLAN(false);
                        lanCPEDevice.setLogin(false);
                    }
                    return true;
                }
            });
        }
        WiFiManage.getInstance().regWiFiStatusChangeCallback(lanWifiWatchHandler, false);
    }

    public void stopWatchLanWiFiStatus() {
        if (null != lanWifiWatchHandler) {
            WiFiManage.getInstance().unregWiFiStatusChangeCallback(lanWifiWatchHandler);
        }
    }

    public void startWatchWiFiStatus() {
        if (null == wifiWatchHandler) {
            // Created once and reused like lanWifiWatchHandler.
            wifiWatchHandler = RouterWorkThread.getInstance().getMyHandler(new WiFiStatusChangeCallback() {
                @Override
                public boolean OnWiFiStatusChange(int prevState, boolean isConnect) {
                    LogUtils.logd("Dana wifi", "startWatchWiFiStatus begin:" + isConnect);
                    // On a disconnect the current device leaves the LAN, the LAN device's state is
                    // cleared, and the search guard is released so a search can start after
                    // reconnecting.
                    if (!isConnect) {
                        if (currentCPEDevice != null) {
                            currentCPEDevice.setInLAN(false);
                        }
                        if (lanCPEDevice != null) {
                            lanCPEDevice.clearState();
                        }
                        searchInProgress.set(false);
                    } else {
                        // On a connect a fresh search is scheduled one second later.
                        timeToSearchDev(true);
                    }
                    return true;
                }
            });
        }
        WiFiManage.getInstance().regWiFiStatusChangeCallback(wifiWatchHandler, false);
    }

    public void stopWatchWiFiStatus() {
        if (null != wifiWatchHandler) {
            WiFiManage.getInstance().unregWiFiStatusChangeCallback(wifiWatchHandler);
        }
    }

    /**
     * Does nothing when isConnectSSID is false. Otherwise it resets the backoff, which also drops
     * a pending search, and schedules one search after 1000 ms.
     */
    public void timeToSearchDev(boolean isConnectSSID) {
        if (isConnectSSID) {
            clearConnRetry();
            RouterWorkThread.getInstance().getMyHandler().postDelayed(lanSearchTask, 1000);
        }
    }

    /**
     * Same as the boolean overload, but checks for itself whether Wi-Fi is connected.
     */
    public void timeToSearchDev() {
        WiFiManage wm = WiFiManage.getInstance();
        if (null != wm && wm.isWifiConnected()) {
            clearConnRetry();
            RouterWorkThread.getInstance().getMyHandler().postDelayed(lanSearchTask, 1000);
        }
    }

    public interface GetBindCPEDeviceListener {
        void onGetBindCPEDevice(CPEManage bindDevice, Boolean result);
    }

    public interface FoundLANCPEDeviceListener {
        void onFoundLANCPEDeviceListener(CPEDevice device);
    }

    public interface LanLoginListener {
        void onLanLoginListener(int errorId);
    }

    public void tryConnectDevice() {

        // The reply is delivered to searchHandler. The current device's Oid goes in the message,
        // or null when there is none.
        ZTE_Message message = new ZTE_Message(searchHandler, currentCPEDevice != null ? currentCPEDevice.getOid() : null, 0, 5, null);
        // SERIAL_EXECUTOR runs queued AsyncTasks one at a time across the app.
        new DeviceSearchTask().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, message);
    }

    /**
     * Returns true only when Wi-Fi is connected and this call won the guard. The listener is then
     * called later from searchHandler.
     */
    public boolean trySearchLANCPEDevice(FoundLANCPEDeviceListener listener) {
        WiFiManage wm = WiFiManage.getInstance();
        LogUtils.logd("wlan test", "wifi compareAndSet begin:" + searchInProgress.get());
        if (wm.isWifiConnected() && searchInProgress.compareAndSet(false, true)) {
            lanSearchListener = listener;
            tryConnectDevice();
            return true;
        } else {
            // When the guard is held, each rejected call counts toward the limit that forces the
            // guard free.
            if(searchInProgress.get())
            {
                searchRetryCount++;
                if(searchRetryCount > 5)
                {
                    searchRetryCount = 0;
                    searchInProgress.set(false);
                }
            }
            // When no search starts, the listener is told right away with null, on the caller's
            // thread.
            if (null != listener) {
                listener.onFoundLANCPEDeviceListener(null);
            }
        }
        return false;
    }

    /**
     * Returns null when the map is empty or the Oid is not in it.
     */
    public ZBindDevInfo getBindDevInfo(String cpeOid) {
        ZBindDevInfo bindDevInfo = null;
        if (null == bindDevMap || bindDevMap.size() <= 0) {
            return bindDevInfo;
        }
        bindDevInfo = bindDevMap.get(cpeOid);
        return bindDevInfo;
    }

    /**
     * The listener is stored before any check. The map is cleared before sending, so
     * getBindDevInfo returns null until the reply has been parsed.
     */
    public boolean tryGetBindCPEDevice(GetBindCPEDeviceListener listener) {
        bindDeviceListener = listener;
        if (currentCPEDevice != null) {
            // hasGetDevList is reset only when a current device exists.
            setM_hasGetDevList(false);
        }
        bindDevMap.clear();
        JSONObject param = new JSONObject();
        UserInfo userInfo = ZTERouterSDK.getM_gUserInfo();
        MobileDevInfo mobileInfo = ZTERouterSDK.getM_MobileDevInfo();
        // Without stored user or mobile-device info, nothing is sent and false is returned.
        if (userInfo == null || mobileInfo == null) {
            return false;
        }
        try {
            param.put("UserName", userInfo.getName());
            param.put("UUID", mobileInfo.getUUID());
            param.put("SessionId", userInfo.getSessionId());
            // The encryption setting comes from the current device, or is empty when there is
            // none.
            String encryption = currentCPEDevice != null ? currentCPEDevice.getEncryption() : "";
            return SmartAPI.SendMessage(SmartAPI.SEND_TYPE.SEND_MQTT, encryption, SmartAPI.buildMessage(bindDevsMethod, ZTERouterSDK.getMqttClientId(), 5, param, bindHandler));
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;
        }
    }
}
