/*
 * Wraps the platform WifiManager in a lazily created shared instance that drives Wi-Fi (switching
 * the radio, scanning, adding and enabling networks, holding a Wi-Fi lock) and also listens for
 * Wi-Fi broadcasts. The constructor takes a snapshot of the system WifiManager and the current
 * WifiInfo, then registers itself for radio-state and network-state broadcasts. The cached
 * WifiInfo is re-read only when the connected flag flips, so getters such as getSSID report that
 * snapshot. Radio-state broadcasts store wifiState, and each connection flip posts a
 * WIFI_STATUS_CHANGED message to the registered Handlers, dropping the one-shot ones. scanResults
 * and configuredNetworks are filled by startScan and read elsewhere, while reConnectWifi blocks
 * its caller for many seconds.
 */
package lib.zte.router.business;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.util.Connectivity;

/**
 * @Description :  此为一个wifi管理器 ,用于配置对象之后的wifi操作蓝本
 */
public class WiFiManage extends BroadcastReceiver {

    /**
     * Description : 日志标签
     */
    private static final String TAG = "Robin wifi";

    /**
     * WI-FI状态变化消息的what值
     */
    public static final int WIFI_STATUS_CHANGED = 454742812;


    /**
     * Selects which branch of createWifiConfiguration fills the security fields;
     * WIFICIPHER_INVALID matches no branch and leaves only the quoted SSID set, and reConnectWifi,
     * the only caller shown, always passes WIFICIPHER_WPA.
     */
    public enum WifiCipherType {
        WIFICIPHER_WEP, WIFICIPHER_WPA, WIFICIPHER_NOPASS, WIFICIPHER_INVALID
    }

    /**
     * 配置过的wifi网络列表
     */
    public List<WifiConfiguration> configuredNetworks;
    /**
     * 当前wifi连接信息
     */
    public WifiInfo wifiInfo;
    /**
     * 扫描结果列表
     */
    public List<ScanResult> scanResults;
    /**
     * android系统wifi管理
     */
    public WifiManager wifiManager;
    /**
     * 上下文
     */
    public Context context;
    /**
     * wifi锁，管理手机是否允许进入低功耗状态
     */
    public WifiManager.WifiLock wifiLock;

    /**
     * WIFI管理模块的单件实例
     */
    public static WiFiManage instance;

    /**
     * 作用:获取当前的WI-FI状态
     */
    public int wifiState;

    /**
     * Description : 当前是否为连接状态
     */
    public boolean connected;

    /**
     * 保存WI-FI状态事件的注册信息
     */
    public java.util.Map<Handler, Boolean> statusChangeHandlers = new HashMap<>();

    /**
     * 构造函数，初始化wifi管理对象并注册广播监听
     *
     * @param context 上下文
     */
    public WiFiManage(Context context) {
        // Any failure here is swallowed, so an instance can exist with a null wifiManager; later
        // methods then throw inside their own try blocks and quietly do nothing or return their
        // fallback value.
        try {
            // context is assigned first because initWifiManager uses it to look up the Wi-Fi
            // system service.
            this.context = context;
            initWifiManager();
            // The receiver is registered on the SDK's static context rather than on the
            // constructor argument.
            registerWifiReceiver();
        } catch (Exception e) {

        }
    }

    /**
     * 获取scanResults列表
     *
     * @return List<ScanResult>类型均表
     */
    public List<ScanResult> GetWifiList() {
        List<ScanResult> result = null;
        try {
            // Returns the list cached by the last startScan, or null if no scan has run or it
            // failed; nothing is rescanned here.
            result = scanResults;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 使能wifi锁
     */
    public void acquireWifiLock() {
        try {
            // The lock is created on first use, so callers need not call creatWifiLock first; if
            // creation fails, wifiLock stays null and the resulting exception from acquire is
            // swallowed.
            if (wifiLock == null) {
                creatWifiLock();
            }
            wifiLock.acquire();
        } catch (Exception e) {

        }
    }

    /**
     * 添加一个网络并连接
     *
     * @param wcg
     */
    public void addNetwork(WifiConfiguration wcg) {

        try {
            // The id from addNetwork goes straight to enableNetwork with disableOthers true, so
            // the new network becomes the one the system tries to join; neither return value
            // reaches the caller.
            int wcgID = getmWifiManager().addNetwork(wcg);
            // 切换
            getmWifiManager().enableNetwork(wcgID, true);
        } catch (Exception e) {

        }

    }

    /**
     * 关闭wifi
     */
    public void closeWifi() {
        try {
            // Locking on this pairs with openWifi, so an enable and a disable request from
            // different threads cannot interleave their check-then-set steps.
            synchronized (this) {
                // Skips the request when the radio is already off or getWifiState() reports 0, so
                // repeated calls do not re-issue the disable.
                if (getmWifiManager().isWifiEnabled() && getmWifiManager().getWifiState() != 0) {
                    getmWifiManager().setWifiEnabled(false);
                }
            }
        } catch (Exception e) {

            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 创建一个指定ssid,密码的wifi配置对象
     *
     * @param SSID 设定的ssid
     * @param Psw  设定的密码
     * @return 如果未抛出异常，返回创建的wifi对象，否则返回null
     */
    public WifiConfiguration configTargetSSID(String SSID, String Psw) {
        WifiConfiguration wfg = null;
        try {
            wfg = new WifiConfiguration();
            // Clearing every bit set starts from an empty security profile, so only the bits
            // chosen below end up set.
            wfg.allowedAuthAlgorithms.clear();
            wfg.allowedGroupCiphers.clear();
            wfg.allowedKeyManagement.clear();
            wfg.allowedPairwiseCiphers.clear();
            wfg.allowedProtocols.clear();

            // The platform expects a plain-text SSID inside double quotes, e.g. home becomes
            // "home" with the quote characters included.
            wfg.SSID = "\"" + SSID + "\"";

            // A non-null password selects WPA-PSK, accepting both TKIP and CCMP ciphers, with the
            // password quoted as an ASCII passphrase; null selects an open network, while an empty
            // string still takes the WPA branch.
            if (Psw != null) {
                wfg.preSharedKey = "\"" + Psw + "\"";
                // hiddenSSID makes the system probe for the network by name, so it can be joined
                // even when it does not broadcast its SSID.
                wfg.hiddenSSID = true;
                wfg.allowedAuthAlgorithms
                        .set(WifiConfiguration.AuthAlgorithm.OPEN);
                wfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
                wfg.allowedKeyManagement
                        .set(WifiConfiguration.KeyMgmt.WPA_PSK);
                wfg.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.TKIP);
                wfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
                wfg.allowedPairwiseCiphers
                        .set(WifiConfiguration.PairwiseCipher.CCMP);
                wfg.status = WifiConfiguration.Status.ENABLED;
            } else {
                wfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);// 开放网络
            }

            // The configuration is registered with the system here, not just built; the returned
            // id is stored so connectConfiguration(WifiConfiguration) can enable it.
            if (getmWifiManager() != null) {

                int tmpid = getmWifiManager().addNetwork(wfg);
                wfg.networkId = tmpid;
            }

        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            // Any exception makes the method return null, even if addNetwork had already
            // registered the network.
            return null;
        }

        return wfg;

    }

    /**
     * 根据配置项，切换到相应网络
     *
     * @param index 序号
     */
    public void connectConfiguration(int index) {
        try {
            // 索引大于配置好的网络索引返回
            if (index >= configuredNetworks.size())
                return;
            // 连接配置好的指定ID的网络
            getmWifiManager().enableNetwork(configuredNetworks.get(index).networkId, true);
        } catch (Exception e) {

        }
    }

    /**
     * 连接指定的wifi热点
     *
     * @param SSID
     * @param Psw
     * @return 连接结果
     */
    public boolean connectSSID(String SSID, String Psw) {

        if (SSID == null) {
            return false;
        }
        try {

            // getSSID may return the current SSID with or without surrounding double quotes, so
            // both forms are compared; a network that is already joined counts as success without
            // any reconnect.
            if (SSID.equals(getSSID()) || ("\"" + SSID + "\"").equals(getSSID())) {
                return true;
            }
            // findTargetSSID rescans and either reuses a saved configuration or creates and
            // registers a new one; null means the SSID is neither saved nor visible in the scan
            // results.
            WifiConfiguration targetCfg = findTargetSSID(SSID, Psw);
            if (targetCfg != null) {
                // True here only means a connection was requested; success is not awaited, and
                // later state arrives through the status callbacks.
                connectConfiguration(targetCfg);
                return true;
            }

        } catch (Exception e) {

            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;

        }
        return false;
    }

    /**
     * 创建wifi锁
     */
    public void creatWifiLock() {

        try {
            // The lock is created unheld; acquireWifiLock and releaseWifiLock manage holding it,
            // and a failure here leaves wifiLock null.
            wifiLock = getmWifiManager().createWifiLock("NorthwindHub");
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 断开指定ID的网络
     *
     * @param netId
     */
    public void disconnectWifi(int netId) {

        try {
            // Disabling first stops the system from rejoining this network by itself after the
            // disconnect; the cached wifiInfo is not refreshed until the next connection-state
            // broadcast.
            getmWifiManager().disableNetwork(netId);
            getmWifiManager().disconnect();
        } catch (Exception e) {
        }

    }

    /**
     * 作用:发送wifi状态消息
     *
     * @param wifiState   wifi状态
     * @param isConnected 是否连接
     */
    public void dispatchStatuChangeMsg(int wifiState, boolean isConnected) {
        LogUtils.logd(TAG, "dispatchStatuChangeMsg begin");
        // An explicit iterator is used so one-shot entries can be removed during the loop via
        // it.remove(); removing them through the map inside a for-each would throw
        // ConcurrentModificationException.
        Iterator<Map.Entry<Handler, Boolean>> it = statusChangeHandlers
                .entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Handler, Boolean> entry = it.next();
            Handler h = entry.getKey();
            // Each handler gets what = WIFI_STATUS_CHANGED, arg1 = the cached wifiState and arg2 =
            // 1 when connected or 0 when not; a disconnect therefore always arrives with arg2 = 0.
            h.sendMessage(h.obtainMessage(WIFI_STATUS_CHANGED, wifiState,
                            isConnected ? 1 : 0)
            );
            // A true value marks a one-shot registration, so that handler is removed after this
            // first delivery; false keeps it for later changes.
            if (entry.getValue()) {
                it.remove();
            }
        }

    }

    /**
     * 根据ssid查寻配置列表,查找到则返回配置项,否则以指定配置方式创建
     *
     * @param SSID 指定ssid
     * @param Psw  指定密码
     * @return
     */
    public WifiConfiguration findTargetSSID(String SSID, String Psw) {
        try {
            // Refreshes both cached lists; startScan reads results right after requesting the
            // scan, so they are whatever the system already holds.
            startScan();
            logScanResults();
            if (configuredNetworks != null)
                for (WifiConfiguration wfg : configuredNetworks) {
                    // Saved SSIDs are normally quoted, so both the raw and the quoted form are
                    // accepted, and the first match wins.
                    if (wfg.SSID.equals(SSID) || wfg.SSID.equals("\"" + SSID + "\"")) {

                        // The password is written onto the returned configuration object only,
                        // replacing any key it carried.
                        if (Psw != null) {
                            wfg.preSharedKey = "\"" + Psw + "\"";
                        }
                        return wfg;
                    }
                }

            if (scanResults != null) {
                for (ScanResult result : scanResults) {
                    String ScanSSIS = result.SSID;
                    // Scan results carry the SSID unquoted, so only the raw form is compared; a
                    // visible but unsaved network gets a new, registered configuration.
                    if (SSID.equals(ScanSSIS)) {
                        return configTargetSSID(SSID, Psw);
                    }
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return null;
        }
        return null;
    }

    /**
     * 得到接入点的BSSID
     */
    public String getBSSID() {
        // Reads the cached WifiInfo snapshot, not live state, and returns "" when no snapshot
        // exists.
        return (wifiInfo == null) ? "" : wifiInfo.getBSSID();
    }

    /**
     * 获取wifi配置信息
     *
     * @return List<WifiConfiguration>类型均表
     */
    public List<WifiConfiguration> getConfiguration() {
        List<WifiConfiguration> result = null;
        try {
            // Cached by the last startScan rather than queried from the system; null before any
            // scan.
            result = configuredNetworks;
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * 获得当前连接的详细状态
     */
    public NetworkInfo.DetailedState getDetailedState() {
        // FAILED is the fallback when wifiInfo is null or the lookup throws; otherwise the
        // platform's WifiInfo.getDetailedStateOf maps the supplicant state.
        NetworkInfo.DetailedState detailedState = NetworkInfo.DetailedState.FAILED;
        try {
            LogUtils.logd("getDetailedState", wifiInfo.getSupplicantState().name());
            detailedState = WifiInfo.getDetailedStateOf(wifiInfo
                    .getSupplicantState());
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return detailedState;
    }

    /**
     * 获得IP地址
     */
    public int getIPAddress() {
        // The raw int from WifiInfo is in the low-byte-first order that intToIpString expects; 0
        // when no snapshot exists.
        return (wifiInfo == null) ? 0 : wifiInfo.getIpAddress();
    }

    /**
     * 得到接入点的MAC地址
     */
    public String getMacAddress() {
        return (wifiInfo == null) ? "" : wifiInfo.getMacAddress();
    }

    /**
     * 得到连接的ID
     */
    public int getNetworkId() {
        return (wifiInfo == null) ? 0 : wifiInfo.getNetworkId();
    }

    /**
     * 获取单例实例
     *
     * @return WIFI管理模块的单件实例
     */
    public static WiFiManage getInstance() {
        if (instance == null) {
            // Created on the first call only; later calls return the same object, so its
            // constructor registers the broadcast receiver once through this path.
            instance = new WiFiManage(ZTERouterSDK.getContext());
        }
        return instance;
    }

    /**
     * 得到wifi的SSID
     */
    public String getSSID() {
        return (wifiInfo == null) ? "" : wifiInfo.getSSID();
    }

    /**
     * 取得字符型ip地址
     */
    public String getStringIPAddress() {
        // For example, an int of 0x0101A8C0 formats as 192.168.1.1.
        return intToIpString(getIPAddress());
    }

    public SupplicantState getSupplicantState() {
        // INVALID is the fallback when there is no WifiInfo snapshot.
        SupplicantState supplicantState = SupplicantState.INVALID;
        try {
            supplicantState = wifiInfo.getSupplicantState();
        } catch (Exception e) {

        }
        return supplicantState;
    }

    /**
     * 获取当前wifi连接信息
     *
     * @return
     */
    public String getWifiInfo() {
        return (wifiInfo == null) ? "" : wifiInfo.toString();
    }

    /**
     * 获得android系统wifi管理对象
     *
     * @return
     */
    public WifiManager getmWifiManager() {
        return wifiManager;
    }

    /**
     * 查找配置网络列表,查看目标SSID是否存在
     *
     * @param SSID 指定ssid
     * @return
     */
    public WifiConfiguration isExsits(String SSID) {
        // Unlike findTargetSSID, this queries the system list directly instead of the cached one,
        // and matches only the quoted form of the SSID.
        List<WifiConfiguration> existingConfigs = wifiManager
                .getConfiguredNetworks();
        for (WifiConfiguration existingConfig : existingConfigs) {
            if (existingConfig.SSID.equals("\"" + SSID + "\"")) {
                return existingConfig;
            }
        }
        return null;
    }

    /**
     * 检查WIFI状态
     */
    public boolean isWifiConnected() {
        // Asks ConnectivityManager for live state, so the result can differ from the connected
        // field, which changes only when a network-state broadcast arrives.
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWiFiNetworkInfo = mConnectivityManager
                    .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mWiFiNetworkInfo != null) {
                return mWiFiNetworkInfo.isConnected();
            }
        }
        return false;
    }

    /**
     * 查看扫描结果
     *
     * @return StringBuilder类型线性表
     */
    public StringBuilder lookUpScan() {

        StringBuilder sb = new StringBuilder();
        // Precondition: startScan must have filled scanResults, otherwise size() throws; entries
        // are numbered from 1, e.g. "Index_1:" followed by the result and a newline.
        for (int i = 0; i < scanResults.size(); i++) {

            sb.append("Index_" + new Integer(i + 1).toString() + ":");
            // 将ScanResult信息转换成一个字符串包
            sb.append((scanResults.get(i)).toString());
            sb.append("\n");
        }
        return sb;
    }

    /**
     * 广播监听
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        // The two actions are checked independently; the receiver is registered for exactly these
        // two.
        if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            handleWifiStateChange(intent);
        }

        if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
            handleNetworkStateChange(intent);
        }
    }

    /**
     * 打开wifi功能
     */
    public void openWifi() {

        try {
            synchronized (this) {
                // Mirrors closeWifi under the same lock: skips when the radio is already enabled
                // or getWifiState() reports 2.
                if (!getmWifiManager().isWifiEnabled()
                        && getmWifiManager().getWifiState() != 2) {
                    getmWifiManager().setWifiEnabled(true);
                }
            }

        } catch (Exception e) {


            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 连接wifi
     *
     * @param ssidname    名字
     * @param ssidpassord 密码
     * @return 是否连接成功
     * @throws InterruptedException
     */
    public boolean reConnectWifi(String ssidname, String ssidpassord)
            throws InterruptedException {
        // Blocks the calling thread: the radio is switched on, then polled once a second while
        // getWifiState() reports 2.
        openWifi();
        while (wifiManager.getWifiState() == 2) {
            sleep(1000);// 等待wifi状态改变
        }

        // After one scan and a 1 s pause, scanForSsid may run 15 rounds of 5 s each, so this step
        // alone can take up to about 76 s before the configuration work starts.
        startScan();
        sleep(1000);
        scanForSsid(ssidname, 15);
        // 如果这个配置已经存在，就先移除
        WifiConfiguration tempConfig = isExsits(ssidname);
        if (tempConfig != null) {
            wifiManager.removeNetwork(tempConfig.networkId);
        }

        // Always built as WPA-PSK, so this path does not produce WEP or open configurations.
        WifiConfiguration config = createWifiConfiguration(ssidname,
                ssidpassord, WifiCipherType.WIFICIPHER_WPA);
        if (config != null) {
            int netID = wifiManager.addNetwork(config);

            // Both enableNetwork and reconnect must return true before waiting; waitForConnection
            // then polls up to 15 times, 2 s apart.
            if (wifiManager.enableNetwork(netID, true) && wifiManager.reconnect()) {
                if (waitForConnection(ssidname)) {
                    // The Wi-Fi lock is released only on this success path; the paths that return
                    // false leave it as it was.
                    releaseWifiLock();
                    return true;
                }

            }
        }
        return false;
    }

    /**
     * 注册wifi事件监听（和广播监听并存）
     *
     * @param StateChangeHandler handler
     * @param IsOnlyOnce         是否是只被回调一次
     * @return 是否注册成功
     */
    public boolean regWiFiStatusChangeCallback(Handler StateChangeHandler,
                                               boolean IsOnlyOnce) {
        // null is refused; registering a Handler that is already present replaces its one-shot
        // flag instead of adding a second entry.
        if (StateChangeHandler == null) {

            return false;
        }
        try {
            statusChangeHandlers.put(StateChangeHandler, IsOnlyOnce);
            return true;
        } catch (Exception e1) {

            if (LogSwitch.isLogOn) {
                e1.printStackTrace();
            }

            return false;
        }
    }

    /**
     * 释放wifi锁
     */
    public void releaseWifiLock() {
        try {
            // If the lock was never created, isHeld throws and the exception is caught, so
            // releasing before acquiring has no effect.
            if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 设置android系统wifi管理
     *
     * @param wifiManager
     */
    public void setmWifiManager(WifiManager wifiManager) {
        this.wifiManager = wifiManager;
    }

    /**
     * 休眠
     *
     * @param ms
     * @throws InterruptedException
     */
    public void sleep(long ms) throws InterruptedException {
        Thread.sleep(ms);
    }


    /**
     * 开始扫描,存下扫描结果存储到成员变量scanResults
     */
    public void startScan() {
        try {
            // startScan only requests a scan; getScanResults right afterwards returns the results
            // the system already has, and configuredNetworks is refreshed at the same moment.
            getmWifiManager().startScan();
            // 得到扫描结果
            scanResults = getmWifiManager().getScanResults();
            // 得到配置好的网络连接
            configuredNetworks = getmWifiManager().getConfiguredNetworks();
        } catch (Exception e) {

        }
    }

    /**
     * 解除注册wifi事件监听
     *
     * @param StateChangeHandler
     * @return 是否解除注册成功
     */
    public boolean unregWiFiStatusChangeCallback(Handler StateChangeHandler) {
        if (StateChangeHandler == null) {
            return false;
        }
        try {
            // Returns false for a Handler that was never registered or was already dropped after a
            // one-shot delivery.
            if (statusChangeHandlers.containsKey(StateChangeHandler)) {
                statusChangeHandlers.remove(StateChangeHandler);
                return true;
            }
            return false;
        } catch (Exception e1) {

            if (LogSwitch.isLogOn) {
                e1.printStackTrace();
            }

            return false;
        }
    }

    /**
     * 根据配置切换到指定网络，网络必须已经存在
     *
     * @param configuration 相应配置对象
     */
    public void connectConfiguration(WifiConfiguration configuration) {
        try {
            // Disconnecting, then enabling with disableOthers true, then reconnecting forces the
            // switch even while another network is joined; the configuration must already carry a
            // system networkId.
            getmWifiManager().disconnect();
            getmWifiManager().enableNetwork(configuration.networkId, true);
            getmWifiManager().reconnect();

        } catch (Exception e) {

            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }

        }
    }

    private void emptyPlaceholder() {
    }

    /**
     * WiFi接入点,状态变更事件监听类定义
     */
    public class WiFiStatusChangeListenerEntity {
        /**
         * Handler
         */
        public Handler OnChangeHandler;
        /**
         * 是否是只被回调一次
         */
        public boolean IsOnlyOnce;

        /**
         * 构造函数
         *
         * @param handler
         * @param isOnlyOnce
         */
        public WiFiStatusChangeListenerEntity(Handler handler, boolean isOnlyOnce) {
            // Holds the same pair as one statusChangeHandlers entry: the target Handler and
            // whether it is removed after its first message.
            this.OnChangeHandler = handler;
            this.IsOnlyOnce = isOnlyOnce;
        }
    }

    /**
     * 处理网络连接状态改变
     *
     * @param intent
     */
    private void handleNetworkStateChange(Intent intent) {

        NetworkInfo networkInfo = intent
                .getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
        if (null != networkInfo) {
            // Any state other than CONNECTED, including CONNECTING, counts as not connected.
            boolean isConnected = networkInfo.getState() == NetworkInfo.State.CONNECTED;
            LogUtils.logd(TAG, "isConnected:" + isConnected + ";m_IsConnected:"
                    + connected + ";m_WifiState:" + wifiState);

            // Acts only when the connected flag changes, so repeated broadcasts with the same
            // state neither refresh wifiInfo nor notify handlers.
            if (connected != isConnected) {
                LogUtils.logd(TAG, "begin");
                connected = isConnected;
                // Re-reading the manager refreshes the cached WifiInfo, so getSSID, getBSSID and
                // getIPAddress reflect the new connection before handlers are told.
                initWifiManager();
                dispatchStatuChangeMsg(wifiState, connected);
            }
        }
    }

    /**
     * 处理wifi开关状态改变
     *
     * @param intent
     */
    private void handleWifiStateChange(Intent intent) {
        // Falls back to 0 if the extra is missing; dispatchStatuChangeMsg forwards whichever value
        // was stored last.
        int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, 0);
        LogUtils.logd("Robin", "wifiState " + wifiState);
        this.wifiState = wifiState;

    }

    /**
     * 初始化wifi工具对象，包括wifimanage和当前连接信息
     */
    private void initWifiManager() {
        setmWifiManager((WifiManager) context
                .getSystemService(Context.WIFI_SERVICE));
        // wifiInfo is a snapshot taken now and is renewed only by another call to this method.
        wifiInfo = getmWifiManager().getConnectionInfo();
    }

    /**
     * 设置监听广播 监听网络改变，wifi状态改变
     */
    private void registerWifiReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        ZTERouterSDK.getContext().registerReceiver(this, filter);
    }

    /**
     * 根据指定配置类型创建WifiConfiguration
     *
     * @param SSID    ssid
     * @param pasw    密码
     * @param Type    类型
     * @return 创建的WifiConfiguration
     */
    private WifiConfiguration createWifiConfiguration(String SSID, String pasw,
                                                      WifiCipherType Type) {
        WifiConfiguration wfg = new WifiConfiguration();
        wfg.allowedAuthAlgorithms.clear();
        wfg.allowedGroupCiphers.clear();
        wfg.allowedKeyManagement.clear();
        wfg.allowedPairwiseCiphers.clear();
        wfg.allowedProtocols.clear();

        wfg.SSID = "\"" + SSID + "\"";
        // At most one of the three branches runs for a given type; the NOPASS branch marks the
        // network as open, with no key management.
        if (Type == WifiCipherType.WIFICIPHER_NOPASS) {
            wfg.wepKeys[0] = "";
            wfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wfg.wepTxKeyIndex = 0;
        }
        if (Type == WifiCipherType.WIFICIPHER_WEP) {
            if (!TextUtils.isEmpty(pasw)) {
                // A hex key of length 10, 26 or 58 is stored as-is; any other non-empty password
                // is quoted and used as an ASCII key, e.g. abc becomes "abc"; an empty password
                // leaves wepKeys[0] untouched.
                if (isValidWepKey(pasw)) {
                    wfg.wepKeys[0] = pasw;
                } else {
                    wfg.wepKeys[0] = "\"" + pasw + "\"";
                }
            }
            wfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wfg.allowedAuthAlgorithms
                    .set(WifiConfiguration.AuthAlgorithm.SHARED);
            wfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            wfg.wepTxKeyIndex = 0;
        }
        if (Type == WifiCipherType.WIFICIPHER_WPA) {
            wfg.preSharedKey = "\"" + pasw + "\"";
            wfg.hiddenSSID = true;
            wfg.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
            wfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
            wfg.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            wfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
            wfg.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);
            wfg.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
            wfg.status = WifiConfiguration.Status.ENABLED;
        }
        return wfg;

    }

    /**
     * 将int型的IP地址转化为字符型的ip地址
     *
     * @param i
     * @return String
     */
    private String intToIpString(int i) {
        String string = (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
                + "." + (i >> 24 & 0xFF);
        return string;
    }

    /**
     * 等待并判断指定ssid是否已经连接
     *
     * @param SSID 指定ssid
     * @return
     */
    private boolean waitForConnection(String SSID) throws InterruptedException {
        int i = 0;
        // Polls up to 15 times, 2 s apart, about 30 s in all, and returns as soon as Connectivity
        // reports Wi-Fi connected with exactly this SSID string.
        for (i = 0; i < 15; i++) {
            if (Connectivity.isConnectedWifi(context)) {
                String s = Connectivity.getWifiSSID(context);
                // Compares against the SSID exactly as passed, so a match needs
                // Connectivity.getWifiSSID to return the same form, with or without quotes.
                if (s.equals(SSID)) {
                    return true;
                }
            }
            sleep(2 * 1000);// 1s = 1000 ms
        }
        return false;
    }

    /**
     * 是否为十六进制字符串
     *
     * @param s
     * @return
     */
    private boolean isHexString(String s) {
        // An empty string returns true; isValidWepKey checks the length before calling this.
        for (int i = s.length() - 1; i >= 0; i--) {
            char c = s.charAt(i);
            if ((c < '0' || c > '9') && (c < 'A' || c > 'F') && (c < 'a' || c > 'f')) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否是有效的wep密钥
     */
    private boolean isValidWepKey(String wepKey) {

        int len = wepKey.length();
        // Only these three lengths qualify: "0123456789" (10 characters, all hex) passes, while
        // any 12-character string fails before the hex check.
        if (len != 10 && len != 26 && len != 58) {
            return false;
        }
        return isHexString(wepKey);
    }

    /**
     * 判断扫描线表中有无指定ssid
     *
     * @param SSID ssid
     * @param c    扫描次数
     * @return 成功与否，失败指扫描了c次都没有找到
     */
    private boolean scanForSsid(String SSID, int c) throws InterruptedException {
        for (int i = 0; i < c; i++) {
            // Sleeps before each scan, so even a match on the first round costs 5 s; with c = 15
            // the loop can take up to 75 s.
            sleep(5 * 1000);
            getmWifiManager().startScan();
            List<ScanResult> list = getmWifiManager().getScanResults();
            // Matches the raw SSID only, and the first visible match ends the search.
            for (ScanResult sr : list) {
                LogUtils.logd("sss:", sr.SSID);
                if (sr.SSID.equals(SSID)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 输出现在的扫描结果的有效字段
     */
    private void logScanResults() {
        // Before any scan there is nothing to print.
        if (scanResults == null) {

            return;
        }
        // Output goes to standard output rather than LogUtils, and only while LogSwitch.isLogOn is
        // set.
        if (LogSwitch.isLogOn) {
            System.out.print("Scan SSID");
        }
        for (ScanResult result : scanResults) {
            if (LogSwitch.isLogOn) {
                System.out.println(result.SSID);
                System.out.println(result.capabilities);
                System.out.println(result.level);
            }
        }
    }

    /**
     * 确保无线网络能正常使用
     * @param context
     * @return 是否连接到网络，或准备好连接
     */
    public static boolean isOpenNetwork(Context context) {
        // Checks the active network of any type, not Wi-Fi in particular; true means it is
        // reported available, which is not the same as connected.
        ConnectivityManager connManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connManager.getActiveNetworkInfo() != null) {
            return connManager.getActiveNetworkInfo().
                    isAvailable();
        }
        return false;
    }
}
