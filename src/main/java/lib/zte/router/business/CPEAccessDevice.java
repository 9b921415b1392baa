/*
 * Drives router requests through a CPEDevice for attached hosts, the Device.Acl list,
 * family-concern entries and their notify setting, USB backup partitions and the backup path, and
 * turns the replies into map lists for list views. Each public request method stores its listener
 * in a field and sends a list, get, set, add or delete call. The reply comes back through a
 * ZCallback, reached by a Handler that RouterWorkThread supplies and that is cached on first use.
 * Several reads take two steps: a list call stores instance names in a JSONArray field, then a get
 * call asks for their parameters and a load method fills the data list, so the array field must
 * stay unchanged between the steps. Host status is fetched in pages of pageSize, each next page
 * requested from the previous page's callback, and byte counters are kept per MAC to derive rates
 * when the router reports none.
 */
package lib.zte.router.business;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.entity.RouterUsbDeviceList;
import lib.zte.router.entity.RouterUsbPartitionInfo;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.WiFiStatusChangeCallback;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All request state lives in public fields rather than per-call objects. A second call of the same
 * kind before the reply replaces the stored listener, and the reply goes to the newer one.
 * Callbacks read shared fields such as pageStart, m_ListBlack and familyConcernArray as they are
 * when the reply arrives.
 */
public class CPEAccessDevice {
    /**
     * Set by the constructor; every request method dereferences it, so it must be non-null.
     */
    public CPEDevice device = null;
    /**
     * Captured from ZTERouterSDK when the instance is built; openOuiDatabase uses it to locate the
     * app's databases folder and to read the raw OUI resource.
     */
    public Context context = ZTERouterSDK.getContext();

    /**
     * Each Handler field starts null and is filled by its matching on...Handler getter on first
     * use, then reused for every later request of that kind.
     */
    public Handler listAccessDevicesHandler = null; //列出获取设备的Handler
    public Handler accessDeviceStatusHandler = null; //获取设备状态的Handler
    public Handler listBlackHandler = null;    //枚举目前已经拉黑设备的Handler
    public Handler getBlackHandler = null; //获取拉黑设备的Handler
    public Handler addBlackHandler = null; //添加拉黑设备的Handler
    public Handler delBlackHandler = null; //删除拉黑设备的Handler
    public Handler setInstRenameHandler = null;
    public Handler wiFiDownHandler = null;  //WiFi断开所处理的Handler
    public Handler wiFiUpHandler = null;   //wifi连接所处理的handler

    /**
     * Instance names from the last successful host list; pageStart and pageEnd index into it, and
     * it must be non-null before getAccessDeviceStatus runs.
     */
    public JSONArray		m_ListAccessDevs = null;	// 获取设备列表的JSONArray
    /**
     * Instance names from the last successful Device.Acl list; getBlackCount reports its length,
     * and getBlackStatus and loadBlackData walk it in order.
     */
    public JSONArray		m_ListBlack = null;	// 获取拉黑设备列表的JSONArray
    /**
     * Rows for shown hosts, each a map keyed by accessDeviceName, accessDeviceIP and the other
     * keys set in loadAccessDeviceData; the first page of a fetch clears it and later pages
     * append.
     */
    public List<Map<String, Object>> accessDeviceDataList = new ArrayList<Map<String, Object>>(); // ListView显示数据
    /**
     * Subset of the rows above whose IfType is 2; the entries are the same map objects, so editing
     * a row changes it in both lists.
     */
    public List<Map<String, Object>> accessWiFiDeviceDataList = new ArrayList<Map<String, Object>>(); // ListView显示数据
    public List<Map<String, Object>> blackDataList = new ArrayList<Map<String, Object>>(); // ListView显示数据
    /**
     * Last Upstream counter seen per MAC, kept across fetches as the baseline for convertToSpeed;
     * oldDownMap plays the same role for Downstream.
     */
    public Map<String,Long> oldUpMap = new HashMap<String,Long>();
    public Map<String,Long> oldDownMap = new HashMap<String,Long>();
    /**
     * Scratch holders for the previous counters of the host being loaded; -1 means no baseline,
     * which convertToSpeed turns into a rate of 0.
     */
    public long currentUpBytes = -1;
    public long currentDownBytes = -1;
    /**
     * Filled once by findCompanyLogo on its first call, mapping a vendor key to a drawable ID.
     */
    public Map<String, Integer> logoMap = new HashMap<String, Integer>();  //存储品牌标识及其名称
    /**
     * Keys of logoMap copied in the map's iteration order; that order decides which key wins when
     * a company name contains more than one.
     */
    public List<String> logoKeys = new ArrayList<String>();    //将存储的品牌标识名称进行顺序排列

    /**
     * Last row built by loadAccessDeviceData; it is the same map object added to the list, not a
     * copy.
     */
    public Map<String, Object> currentAccessDevice = null;
    public Map<String, Object> currentBlackDevice = null;

    public GetAccessDeviceListener getAccessDeviceListener = null;
    public ListBlackListener listBlackListener = null;
    public GetBlackListener getBlackListener = null;
    public AddBlackListener addBlackListener = null;
    public DelBlackListener delBlackListener = null;
    public SetInstRenameListener setInstRenameListener = null;
    public ListUsbDevicesListener listUsbDevicesListener = null;
    public Handler checkSupportBackupHandler = null;
    public SetRouterRsyncPathListener setRouterRsyncPathListener = null;
    public Handler setRouterRsyncPathHandler = null;
    public JSONArray m_ListUsbDevsInst = null;    // 由"Device.AppBackup"参数获取的USB设备
    public Handler usbDevicesInfoHandler = null;
    private Handler listUsbDevicesHandler = null;
    /**
     * Partition entries built by loadUsbDevicesData; cleared and refilled on each successful info
     * reply.
     */
    public RouterUsbDeviceList m_UsbDeviceList = new RouterUsbDeviceList();

    /**
     * Divisor used by convertToSpeed through listTimeInterval; with 5, a counter growth of 51,200
     * gives a rate value of 10,240.
     */
    public int listInterval = 5;
    /**
     * Only handed out by getSpeedTimeInterval; the rate math in this class divides by listInterval
     * instead.
     */
    public int speedTimeInterval = 5;
    /**
     * Opened lazily by convertLogo; it stays null after a failed open, so the next convertLogo
     * call tries again.
     */
    public SQLiteDatabase ouiDatabase = null;
    /**
     * Both messages are read once from SDK string resources when the instance is built and reused
     * for every notification.
     */
    public String timeoutMessage = ZTERouterSDK.getString("zsdk_router_server_timeout");
    public String businessErrorMessage = ZTERouterSDK.getString("zsdk_router_business_error");

    /**
     * Paging state for host status. pageSize hosts go into each get request, and at most
     * maxDeviceCount hosts are requested in total. fetchedCount counts names already placed in a
     * request, and pageStart and pageEnd bound the page whose reply is pending.
     */
    public int pageSize = 5;
    public int maxDeviceCount = 255;
    public int fetchedCount = 0;
    public int pageStart = 0;
    public int pageEnd = 0;
    /**
     * Set true when the host list reply has at least one name; each list call resets it to false.
     */
    public boolean hasAccessDevices = false;

    public ZCallback listAccessDevicesCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            handleListAccessDevices(msg);
        }
    };

    /**
     * Drives the paging loop. After each page is loaded it either ends the fetch, calling the
     * listener once and clearing it, or it requests the next page. Example with 12 names and
     * pageSize 5: pages 0-4, 5-9 and 10-11 are requested in turn, and the listener fires after the
     * third reply, when fetchedCount reaches 12.
     */
    public ZCallback accessDeviceStatusCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            handleAccessDeviceStatus(msg);
            // The 255 cap ends the loop even when the router listed more names than that.
            if(fetchedCount >= maxDeviceCount || fetchedCount >= m_ListAccessDevs.length()){
                if(getAccessDeviceListener != null){
                    getAccessDeviceListener.onGetAccessDevice();
                    // Cleared so that a later reply finds no listener to notify again.
                    getAccessDeviceListener = null;
                }else{
                    LogUtils.logd("laty", "m_GetAccessDeviceListener = null");
                }
            }else{
                LogUtils.logd("laty", "getAccessDeviceStatus");
                getAccessDeviceStatus(1);
            }
        }
    };

    public ZCallback listBlackCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            handleListBlack(msg);
        }
    };

    public ZCallback getBlackCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            handleGetBlack(msg);
            // getBlackListener is kept after this call, so it fires again on later replies handled
            // by handleListBlack or by this callback.
            if(getBlackListener != null)
            {
                getBlackListener.onGetBlack();
            }
        }
    };

    public ZCallback addBlackCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            // A TCP timeout is ignored here, which leaves the WiFi status callback registered so
            // that wiFiUpCallback_ reports the outcome instead; any other reply unregisters it and
            // is handled normally.
            if(msg != null && msg.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP
                            && msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT)
            {
                    return;
            }
            WiFiManage.getInstance().unregWiFiStatusChangeCallback(wiFiUpHandler); 
            handleAddBlack(msg);
        }
    };

    public ZCallback delBlackCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            // Same timeout rule as addBlackCallback, with wiFiDownCallback_ left registered to
            // report the delete.
            if(msg != null && msg.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP
                    && msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT)
            {
                    return;
            }
            WiFiManage.getInstance().unregWiFiStatusChangeCallback(wiFiDownHandler);
            handleDelBlack(msg);
        }
    };

    public ZCallback setInstRenameCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            handleSetInstRename(msg);
        }
    };

    /**
     * Registered by delBlack. It reports the delete from a WiFi state change, passing the negation
     * of bOn to onDelBlack, and clears the listener so the request callback then finds none. It
     * returns false whether or not a listener was waiting.
     */
    public WiFiStatusChangeCallback wiFiDownCallback_ = new WiFiStatusChangeCallback() {

        @Override
        public boolean OnWiFiStatusChange(int wifiState, boolean bOn) throws ZException {
            boolean isTimeOut = !bOn;
            if (delBlackListener != null) {
                delBlackListener.onDelBlack(isTimeOut);
                delBlackListener = null;
            }
            return false;
        }

    };

    /**
     * Registered by addBlack. It asks the listener to refresh its count, then passes the negation
     * of the second argument as onAddBlack's first argument, with isRefreshUI true. It returns
     * true only when a listener was waiting, and it clears that listener so handleAddBlack then
     * finds none.
     */
    public WiFiStatusChangeCallback wiFiUpCallback_ = new WiFiStatusChangeCallback() {

        @Override
        public boolean OnWiFiStatusChange(int wifiState, boolean isTimeOut) throws ZException {
            isTimeOut = !isTimeOut;
            if (addBlackListener != null) {
                addBlackListener.refreshBlackNum();
                addBlackListener.onAddBlack(isTimeOut, true);
                addBlackListener = null;
                return true;
            }
            return false;
        }

    };

    /**
     * Instance names from the last successful Device.Family list. loadFamilyConcernData walks this
     * field, not the array passed to getFamilyConcern, so the two must be the same object.
     */
    public JSONArray familyConcernArray;
    public ListFamilyConcernGeListener familyConcernListListener = null;
    public Handler listFamilyConcernHandler = null;
    public ZCallback listFamilyConcernCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            handleListFamilyConcern(msg);
        }
    };

    public AddFamilyConcernListener addFamilyConcernListener = null;
    public Handler addFamilyConcernHandler = null;
    public ZCallback addFamilyConcernCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            // timeOut ends true only when the router accepted the add and the reply held a result
            // string. That string is passed on as the new instance name, and every other outcome
            // passes false with an empty name. msg is dereferenced directly, and the listener is
            // kept after the call.
            Boolean timeOut = false;
            String instName = "";
            if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                ZResponse zResponse = ZResponse.parseResponse(msg.response);
                boolean result = zResponse.getResult();
                if (!result) {
                    notifyBusinessError(zResponse);
                } else {
                    try {
                        instName = msg.response.getString("result");
                        timeOut = true;
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            } else if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                ZNotify.Notify(timeoutMessage);
            } else {
                ZNotify.Notify(businessErrorMessage);
            }

            if (addFamilyConcernListener != null) {
                addFamilyConcernListener.onAddFamilyConcern(timeOut, instName);
            }
        }
    };

    public DelFamilyConcernListener delFamilyConcernListener = null;
    public Handler delFamilyConcernHandler = null;
    public ZCallback delFamilyConcernCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            // True only when the router accepted the delete; a timeout or any other failure shows
            // a message and passes false.
            Boolean timeOut = false;
            if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                ZResponse zResponse = ZResponse.parseResponse(msg.response);
                boolean result = zResponse.getResult();
                if (!result) {
                    notifyBusinessError(zResponse);
                } else {
                    timeOut = true;
                }
            } else if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                ZNotify.Notify(timeoutMessage);
            } else {
                ZNotify.Notify(businessErrorMessage);
            }

            if (delFamilyConcernListener != null) {
                delFamilyConcernListener.onDelFamilyConcern(timeOut);
            }
        }
    };
    /*
     * get family UI info
     */
    public Handler getFamilyConcernHandler = null;
    public List<Map<String, Object>> m_FamilyConcernDataList = new ArrayList<Map<String, Object>>();
    /**
     * Second step of getFamilyConcernList; it fills m_FamilyConcernDataList through
     * loadFamilyConcernData when the router accepts.
     */
    public ZCallback getFamilyConcernCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
                ZResponse zResponse = ZResponse.parseResponse(msg.response);
                boolean result = zResponse.getResult();
                if (!result) {
                    notifyBusinessError(zResponse);
                } else {
                    loadFamilyConcernData(msg.response);
                }
            } else if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                ZNotify.Notify(timeoutMessage);
            } else {
                ZNotify.Notify(businessErrorMessage);
            }

            // The list listener gets SUPPORT here whatever the outcome; a failure is visible only
            // through the notification shown above.
            if (familyConcernListListener != null) {
                familyConcernListListener.onFamilyConcernList(CPEAccessDevice.this, RouterToolStatus.SUPPORT);
            }
        }
    };

    /**
     * onAddBlack's first argument is the outcome and its second controls the UI refresh;
     * refreshBlackNum is called only from the WiFi path, just before onAddBlack.
     */
    public interface AddBlackListener {
        void refreshBlackNum();

        void onAddBlack(boolean bOK, boolean isRefreshUI);
    }

    // 删除WiFi黑白名单的接口
    public interface DelBlackListener {
        void onDelBlack(boolean bOK);
    }

    /* 获取设备的Listener */
    public interface GetAccessDeviceListener {
        void onGetAccessDevice();
    }

    /* 枚举黑白名单的Listener */
    public interface ListBlackListener {
        void onListBlack();
    }

    /* 获取黑白明显数据的Listener */
    public interface GetBlackListener {
        void onGetBlack();
    }

    /* 设置设备名称的Listener */
    public interface SetInstRenameListener {
        void onSetInstRename();
    }

    /* 枚举家长监控的Listener */
    public interface ListFamilyConcernGeListener {
        /**
         * Receives this instance back so it can read m_FamilyConcernDataList; status is a
         * RouterToolStatus value.
         */
        void onFamilyConcernList(CPEAccessDevice fc, int status);
    }

    /* 添加家长控制的Listener */
    public interface AddFamilyConcernListener {
        void onAddFamilyConcern(boolean bOK, String instName);
    }

    /* 删除家长监控的Listener */
    public interface DelFamilyConcernListener {
        void onDelFamilyConcern(boolean bOK);
    }

    public GetFamilyConcernSettingListener getFamilyConcernSettingListener = null;
    public Handler getFamilyConcernSettingHandler = null;
    /**
     * Values last confirmed by the router, set from a get reply or copied from the _temp fields
     * after a successful set.
     */
    public boolean enableAccessFamilyNotify = false;
    public int notifyInterval = 0;
    public ZCallback getFamilyConcernSettingCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            handleGetFamilyConcernSetting(msg);
        }
    };

    /* 获取家长监控状态的Listener */
    public interface GetFamilyConcernSettingListener {
        /**
         * fc is this instance, from which the listener reads enableAccessFamilyNotify and
         * notifyInterval.
         */
        void onGetFamilyConcernSetting(CPEAccessDevice fc, int status);
    }

    public SetFamilyConcernSettingListener setFamilyConcernSettingListener = null;
    public Handler deviceAdministratorHandler = null;
    /**
     * Values parsed by setFamilyConcernSetting before the request goes out; they reach the live
     * fields only when the set succeeds.
     */
    public boolean enableAccessFamilyNotify_temp = false;
    public int notifyInterval_temp = 0;
    public ZCallback deviceAdministratorCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            // Handles the reply to setFamilyConcernSetting. With a reply body, success is the
            // router's result, and the pending values are copied only on success. A missing reply
            // or body reports false and shows the timeout message.
            boolean success = false;
            if(msg != null && msg.response != null)
            {
                if (msg != null && msg.response != null) {
                    ZResponse setResponse = ZResponse.parseResponse(msg.response);
                    if (setResponse.getResult()) {
                        success = true;
                        enableAccessFamilyNotify = enableAccessFamilyNotify_temp;
                        notifyInterval = notifyInterval_temp;
                    } else {
                        notifyBusinessError(setResponse);
                    }
                }
                if (setFamilyConcernSettingListener != null) {
                    setFamilyConcernSettingListener.onSetFamilyConcernSetting(success);
                }
            } else {
                LogUtils.logd("RouterManger", "response null!");
                if (setFamilyConcernSettingListener != null) {
                    setFamilyConcernSettingListener.onSetFamilyConcernSetting(false);
                }
                ZNotify.Notify(timeoutMessage);
            }
        }
    };

    public interface SetFamilyConcernSettingListener {
        void onSetFamilyConcernSetting(boolean bOK);
    }

    // 枚举已连接USB设备的回调
    public ZCallback listUsbDevicesCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            handleListUsbDevices(msg);
        }
    };
    // 获取已连接USB设备状态的回调
    public ZCallback usbDevicesInfoCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            // Second step of listUsbDevices. A reply body loads the partitions, then SUPPORT is
            // reported once and the listener is cleared. With no body only the timeout message is
            // shown, and the listener is kept.
            if (msg != null && msg.response != null) {
                if (msg != null && msg.response != null) {
                    LogUtils.logd("GetUsbDevicesInfo", msg.response.toString());
                    loadUsbDevicesData(msg.response);
                }
                if (listUsbDevicesListener != null) {
                    listUsbDevicesListener.onGetUsbDevice(RouterToolStatus.SUPPORT);
                    listUsbDevicesListener = null;
                }
            } else {
                LogUtils.logd("GetUsbDevicesInfo", "response null!");
                ZNotify.Notify(timeoutMessage);
            }
        }
    };

    /**
     * status is SUPPORT, NOSUPPORT or ERROR from RouterToolStatus, depending on which request path
     * reports it.
     */
    public interface ListUsbDevicesListener {
        // 枚举USB回调
        void onGetUsbDevice(int status);
    }

    // 检测路由器是否支持手机备份
    public ZCallback checkSupportBackupCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) {
            // This callback shares listUsbDevicesListener with listUsbDevices, so starting both
            // before either replies sends both results to the last listener set. A router result
            // of true gives SUPPORT, false gives NOSUPPORT, and no reply gives ERROR. The two
            // result branches call the listener without a null check, so a listener must be set.
            if (msg != null && msg.response != null) {
                if (msg != null && msg.response != null) {
                    ZResponse zResponse = ZResponse.parseResponse(msg.response);
                    boolean success = zResponse.getResult();
                    if (success) {
                        listUsbDevicesListener.onGetUsbDevice(RouterToolStatus.SUPPORT);
                    } else {
                        listUsbDevicesListener.onGetUsbDevice(RouterToolStatus.NOSUPPORT);
                    }
                }

            } else {
                LogUtils.logd("onListUsbDevices", "response null!");
                ZNotify.Notify(timeoutMessage);
                if (listUsbDevicesListener != null) {
                    listUsbDevicesListener.onGetUsbDevice(RouterToolStatus.ERROR);
                }
            }
        }
    };

    // 设置路由器备份路径的回调
    public ZCallback setRouterRsyncPathCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            // Reports true only when a reply body arrives and the router's result is true; a
            // missing body also shows the timeout message.
            boolean success = false;
            if (msg != null && msg.response != null) {
                if (msg != null && msg.response != null) {
                    ZResponse setResponse = ZResponse.parseResponse(msg.response);
                    if (setResponse.getResult()) {
                        success = true;
                    } else {
                        notifyBusinessError(setResponse);
                    }
                }
                if (setRouterRsyncPathListener != null) {
                    setRouterRsyncPathListener.onSetRouterRsyncPath(success);
                }
            } else {
                LogUtils.logd("setRouterRsyncPath", "response null!");
                if (setRouterRsyncPathListener != null) {
                    setRouterRsyncPathListener.onSetRouterRsyncPath(false);
                }
                ZNotify.Notify(timeoutMessage);
            }
        }
    };

    public interface SetRouterRsyncPathListener {
        // Set router sync path
        void onSetRouterRsyncPath(boolean bOK);
    }

    public CPEAccessDevice(CPEDevice device) {
        // this.device is still null at this point, so the given device is always stored.
        if (this.device == null) {
            this.device = device;
        }

    }

    /*
     * 枚举设备函数
     */
    public boolean listAccessDevices(GetAccessDeviceListener listener) {
        // Starts a fresh host fetch. Paging is reset so the first status reply clears the old
        // rows, then the Device.Host instance names are listed. The reply goes to
        // handleListAccessDevices, which starts getAccessDeviceStatus, or calls the listener
        // directly when there is nothing to fetch.
        LogUtils.logd("laty", "######################listAccessDevices");
        getAccessDeviceListener = listener;
        fetchedCount = 0;
        pageStart = 0;
        pageEnd = 0;
        hasAccessDevices = false;
         return device.callListInstMethod("Device.Host", onListAccessDevicesCbHandler(), 10, true, false);
    }

    public boolean listFiterAccessDevices(GetAccessDeviceListener listener) {
        // Same flow as listAccessDevices, but it lists the Device.AccessDev object; paging and
        // loading are shared.
        LogUtils.logd("lynne", "######################listFiterAccessDevices");
        getAccessDeviceListener = listener;
        fetchedCount = 0;
        pageStart = 0;
        pageEnd = 0;
        hasAccessDevices = false;
         return device.callListInstMethod("Device.AccessDev", onListAccessDevicesCbHandler(), 10, true, false);
    }

    // 枚举黑白名单
    public void listBlack(ListBlackListener listener) {
        // Lists Device.Acl names; handleListBlack calls this listener right after storing
        // m_ListBlack, without fetching any entry data.
        listBlackListener = listener;
        device.callListInstMethod("Device.Acl", onListBlackCbHandler());
    }

    // 枚举黑白名单并获取拉黑设备的数据
    public void listBlack(GetBlackListener listener) {
        // Lists Device.Acl names, and when there are any, fetches Alias and MAC for each through
        // getBlackStatus before onGetBlack. Both listener fields stay set afterwards, so a later
        // call of either overload runs the steps of both.
        getBlackListener = listener;
        device.callListInstMethod("Device.Acl", onListBlackCbHandler());
    }

    // 获取拉黑设备的数目
    public int getBlackCount() {
        JSONArray blackList = m_ListBlack;
        // Gives 0 until a list reply has been stored.
        return blackList != null ? blackList.length() : 0;
    }

    // 获得拉黑设备的数据
    public List<Map<String, Object>> getBlackData() {
        return blackDataList;
    }

    // 从拉黑设备的数据中移除
    public void delBlackData(int position) {
        // Removes only the local row; the router entry is removed through delBlack.
        blackDataList.remove(position);
    }

    // 获取拉黑设备的状态
    public void getBlackStatus() {
        // Needs m_ListBlack from a successful list. Every name maps to the same subList object,
        // and a name that cannot be read is left out of the request.
        Map<String, List<String>> requestMap = new HashMap<String, List<String>>();

        List<String> subList = new ArrayList<String>(); 
        subList.add("Alias");
        subList.add("MAC");

        for (int i = 0; i < m_ListBlack.length(); i++) {
            try {
                requestMap.put(m_ListBlack.getString(i), subList);
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        device.callGetParmMethod(requestMap, onGetBlackCbHandler());
    }
	
    // ClearUp the speed
    public void clearUpDownMap() {
        // Clearing the baselines makes the next load derive a rate of 0 for every host whose reply
        // lacks UpRate or DownRate, because convertToSpeed has no previous counter.
        if (oldUpMap.size() > 0) {
            oldUpMap.clear();
        }

        if (oldDownMap.size() > 0) {
            oldDownMap.clear();
        }
    }

    // 获取设备的状态
    public void getAccessDeviceStatus(int type) {
        // Sends the get request for the next page of hosts. Type 1 adds the identity fields to the
        // four counter and rate fields, and every caller in this class passes 1.
        Map<String, List<String>> requestMap = new HashMap<String, List<String>>();
        List<String> subList = new ArrayList<String>();
        // The count is capped at maxDeviceCount, so names past index 254 are never requested.
        int tempCount = m_ListAccessDevs.length();
        if(tempCount > maxDeviceCount){
            tempCount = maxDeviceCount;
        }
        if(type == 1){
            subList.add("HostName");	// $NON-NLS-1$
            subList.add("Alias");	// $NON-NLS-1$
            subList.add("OnlineDuration");	// $NON-NLS-1$
            subList.add("LastLoginTime");	// $NON-NLS-1$
            subList.add("MAC");	// $NON-NLS-1$
            subList.add("IPAddress");	// $NON-NLS-1$
            subList.add("IfType");	// $NON-NLS-1$
        }
        subList.add("Upstream");	// $NON-NLS-1$
        subList.add("Downstream");	// $NON-NLS-1$
        subList.add("UpRate");	// $NON-NLS-1$
        subList.add("DownRate");
        // 按页分批请求设备状态
        if(fetchedCount >= 0){
        // Worked example with 12 names and pageSize 5: fetchedCount 0 gives the page 0..5, then
        // 5..10, then 10..12. Once fetchedCount equals the capped count, pageEnd equals pageStart.
        pageStart = fetchedCount;
        if((tempCount > fetchedCount) && (tempCount <= (fetchedCount+pageSize))){
            pageEnd = tempCount;
        }else if(tempCount > fetchedCount + pageSize){
            pageEnd = fetchedCount + pageSize;
        }else{
            pageEnd = fetchedCount;
        }
    }

        // An empty page returns without sending anything, so no status callback follows and the
        // listener is not called from this path.
        if (fetchedCount < pageEnd) {
            for (int i = pageStart; i < pageEnd; i++) {
                try {
                    requestMap.put(m_ListAccessDevs.getString(i), subList);
                    // Counted as each name is added, before the reply arrives;
                    // handleAccessDeviceStatus relies on this to tell the first page, where
                    // fetchedCount is at most pageSize, from later ones.
                    fetchedCount++;
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            return;
        }
        LogUtils.logd("laty", "getAccessDeviceStatus:" + requestMap.toString());
        
        // The reply goes to accessDeviceStatusCallback, which loads this page before requesting
        // the next. Within one fetch only one page is pending, so pageStart and pageEnd still
        // describe it when its reply is loaded.
        device.callGetParmMethod(requestMap, onGetAccessDeviceCbHandler(), 10, true, false);
    }

    public boolean setBlackList(String mac) {
        // Delegates to the device and returns false when no device is set.
        if (null != device) {
            return device.setBlackList(mac);
        }
        return false;
    }

    // 家长控制:Add Family Concern
    public void addFamilyConcern(String MACAddress, String Alias, AddFamilyConcernListener listener) {
        // Adds a Device.Family instance with the given MAC and alias; the reply's result string is
        // passed to the listener as the new instance name.
        addFamilyConcernListener = listener;
        Map<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("MACAddress", MACAddress); // $NON-NLS-1$
        parmsMap.put("Alias", Alias); // $NON-NLS-1$
        device.callAddInstMethod("Device.Family", parmsMap, onAddFamilyConcernCbHandler());
    }

    // 家长控制:Del Family Concern
    public void delFamilyConcern(String instName, DelFamilyConcernListener listener) {
        // Deletes the instance by name only; the listener gets true only when the router accepts.
        delFamilyConcernListener = listener;
        Map<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("InstName", instName); // $NON-NLS-1$
        device.callDeleteInstMethod(instName, onDelFamilyConcernCbHandler());
    }

    // 家长控制：GetFamilyConcernList
    public void getFamilyConcernList(ListFamilyConcernGeListener listener) {
        // First step of the family-concern read. It lists Device.Family names, then
        // handleListFamilyConcern fetches MACAddress and Alias for them. The listener is called
        // once, when the chain ends.
        familyConcernListListener = listener;
        device.callListInstMethod("Device.Family", onListFamilyConcernCbHandler(), 10, true, true);
    }

    // 家长控制:UI Param 获取家长列表信息
    public void getFamilyConcern(JSONArray familyConcernArray) {
        // Builds one get request for MACAddress and Alias of every given instance, with all names
        // sharing one subList; loadFamilyConcernData later reads the familyConcernArray field, so
        // the argument must be that field.
        Map<String, List<String>> requestMap = new HashMap<String, List<String>>();
        List<String> subList = new ArrayList<String>();

        subList.add("MACAddress"); // $NON-NLS-1$
        subList.add("Alias"); // $NON-NLS-1$
        for (int i = 0; i < familyConcernArray.length(); i++) {
            try {
                requestMap.put(familyConcernArray.getString(i), subList);
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        device.callGetParmMethod(requestMap, onGetFamilyConcernCbHandler(), 10, true, true);
    }

    // 拉黑
    public void addBlack(String deviceName, String mac, AddBlackListener listener) {
        // The WiFi status callback is registered before the add is sent, so a WiFi state change
        // while the add is pending can report through wiFiUpCallback_; whichever path reports
        // first clears addBlackListener.
        addBlackListener = listener;
        Map<String, String> parmsMap = new HashMap<String, String>();
        parmsMap.put("Alias", deviceName); // $NON-NLS-1$
        parmsMap.put("MAC", mac); // $NON-NLS-1$
        WiFiManage.getInstance().regWiFiStatusChangeCallback(onWiFiUpCbHandler(), true);
        device.callAddInstMethod("Device.Acl", parmsMap, onAddBlackCbHandler());
    }

    // 删除黑名单中的设备
    public void delBlack(String instName, DelBlackListener listener) {
        // Same order as addBlack: the WiFi status callback is registered first, then the delete is
        // sent, and wiFiDownCallback_ or handleDelBlack reports the outcome.
        delBlackListener = listener;
        WiFiManage.getInstance().regWiFiStatusChangeCallback(onWiFiDownCbHandler(), true);
        device.callDeleteInstMethod(instName, onDelBlackCbHandler());
    }

    // 获取/修改设备名称
    public void setInstRename(String deviceName, String mac, String instName, SetInstRenameListener listener) {
        // Writes Alias and MAC on the named instance; the listener fires only on success, and the
        // local row is changed separately through setInstRenameData.
        setInstRenameListener = listener;
        Map<String, Map<String, String>> parmsMap = new HashMap<String, Map<String, String>>();
        Map<String, String> subMap = new HashMap<String, String>();
        subMap.put("Alias", deviceName); // $NON-NLS-1$
        subMap.put("MAC", mac); // $NON-NLS-1$
        parmsMap.put(instName, subMap);
        device.callSetParmMethod(parmsMap, onSetInstRenameCbHandler());
    }

    // 获得接入设备的数据
    public List<Map<String, Object>> getAccessDeviceData() {
        return accessDeviceDataList;
    }

    // 获得WiFi接入设备的数据
    public List<Map<String, Object>> getWiFiAccessDeviceData() {
        return accessWiFiDeviceDataList;
    }

    // 修改接入设备数据中的设备名称
    public void setInstRenameData(int position, String deviceName) {
        // Changes only the local row at this position; a position outside the list throws
        // IndexOutOfBoundsException.
        Map<String, Object> temp = accessDeviceDataList.get(position);
        temp.put("accessDeviceName", deviceName); //$NON-NLS-1$
    }

    // 拉黑后从接入设备的数据中移除
    public void addBlackData(int position) {
        // Removes the row from accessDeviceDataList only; the same map may remain in
        // accessWiFiDeviceDataList.
        accessDeviceDataList.remove(position);
    }

    public void getFamilyConcernSetting(GetFamilyConcernSettingListener listener) {
        // Reads the two notify parameters of Device.AccessNotify; handleGetFamilyConcernSetting
        // stores them and reports SUPPORT, NOSUPPORT when the object is absent, or ERROR when no
        // reply arrives.
        getFamilyConcernSettingListener = listener;
        Map<String, List<String>> requestMap = new HashMap<String, List<String>>();
        List<String> subList = new ArrayList<String>();
        subList.add("EnableAccessFamilyNotify");
        subList.add("NotifyInterval");
        requestMap.put("Device.AccessNotify", subList);
        device.callGetParmMethod(requestMap, onGetFamilyConcernSettingCbHandler());
    }

    public void setFamilyConcernSetting(String EnableAccessFamilyNotify, String NotifyInterval,
            SetFamilyConcernSettingListener listener) {
        setFamilyConcernSettingListener = listener;
        // Parsed before anything is sent. Boolean.valueOf yields true only for "true" in any case,
        // and Integer.valueOf throws NumberFormatException on a non-number, in which case no
        // request goes out.
        enableAccessFamilyNotify_temp = Boolean.valueOf(EnableAccessFamilyNotify);
        notifyInterval_temp = Integer.valueOf(NotifyInterval);

        Map<String, Map<String, String>> parmsMap = new HashMap<String, Map<String, String>>();
        Map<String, String> subMap = new HashMap<String, String>();
        subMap.put("EnableAccessFamilyNotify", EnableAccessFamilyNotify);
        subMap.put("NotifyInterval", NotifyInterval);
        parmsMap.put("Device.AccessNotify", subMap);
        device.callSetParmMethod(parmsMap, onGetDeviceAdministratorHandler());
    }

    /*
     * Get router backup setting
     */
    public void checkRouterSupportPhoneBackup(ListUsbDevicesListener listener) {
        // Lists Device.AppBackup through a handler of its own; the router's result, not the names
        // it returns, decides between SUPPORT and NOSUPPORT.
        listUsbDevicesListener = listener;
        device.callListInstMethod("Device.AppBackup", checkRouterSupportPhoneBackupHandler(), 10, true, false);
    }

    /*
     * 
     * Helper functions
     */
    public static String getStringSpeed(long speed) {
        // Picks the largest 1024-based unit for which the value is at least 1, and prints one
        // decimal in the default locale. Example: 1536 gives 1536 / 1024 = 1.5 and "1.5Kb/s", and
        // 1023 stays "1023.0b/s". Zero or a negative value returns "0Kb/s".
        String tempSpeed = "0Kb/s";
        if (speed > 0) {
            double doubleSpeed = (double) speed;
            if (doubleSpeed / 1024 < 1) {
                tempSpeed = String.format("%.1f", doubleSpeed) + "b/s";
            } else if (doubleSpeed / (1024 * 1024) < 1) {
                tempSpeed = String.format("%.1f", doubleSpeed / (1024)) + "Kb/s";
            } else if (doubleSpeed / (1024 * 1024 * 1024) < 1) {
                tempSpeed = String.format("%.1f", doubleSpeed / (1024 * 1024)) + "Mb/s";
            } else {
                tempSpeed = String.format("%.1f", doubleSpeed / (1024 * 1024 * 1024)) + "Gb/s";
            }
        }
        return tempSpeed;
    }

    
    public String getStringStream(long x) {
        // Each unit sits one step above getStringSpeed. A value above 1,048,576 is divided by
        // 1,048,576 and labelled Gb, and a value above 1024 is divided by 1024 and labelled Mb.
        // Any other value is printed as is with Kb. Example: 3,145,728 gives "3.0Gb"; exactly
        // 1,048,576 is not above the bound and gives "1024.0Mb".
        String stream = "0Kb";
        
        if (x > 0) {
            double total = (double) x;
            double megabyte = total / (1024 * 1024); // 1048576
            double kilobyte = total / (1024);

            if (megabyte > 1) {
                stream = String.format("%.1f", megabyte) + "Gb"; //$NON-NLS-1$
            } else if (kilobyte > 1) {
                stream = String.format("%.1f", kilobyte) + "Mb"; //$NON-NLS-1$
            } else {
                stream = String.valueOf(x) + "Kb"; //$NON-NLS-1$
            }
        }
        return stream;
    }
    

    public long convertToSpeed(long oldValue, long newValue) {
        // Returns the growth of a counter divided by listTimeInterval, using integer division. It
        // returns 0 when there is no previous value (-1) or when the counter did not grow, for
        // instance after a counter reset.
        long speed = 0;
        if (oldValue != -1L) {
            long value = (newValue - oldValue);
            if (value > 0) {
                speed = value / listTimeInterval();
            }
        }
        return speed;
    }

    // 转换在线时长
    public String convertOnlineDuration(int onlineDuration) {
        // Splits seconds into days, hours, minutes and seconds with localized unit words. Leading
        // zero units are dropped, but once a larger unit is shown every smaller one follows, and
        // seconds always appear. Example: 3725 gives 5 seconds and 62 minutes, then 1 hour and 2
        // minutes. A negative value returns an empty string.
        if (onlineDuration < 0) {
            return "";
        }
        String onlineTime = "";
        String hour1 = "";
        String hour2 = "";

        int second = 0;// 秒
        int minute = 0;// 分钟
        int hour = 0;// 小时
        int day = 0;// 天
        second = onlineDuration % 60;
        minute = (onlineDuration - second) / 60;

        hour = (minute - minute % 60) / 60;
        minute = minute % 60;

        day = (hour - hour % 24) / 24;
        hour = hour % 24;

        onlineTime = "";
        if (day != 0) {
            hour1 = day + ZTERouterSDK.getString("zsdk_router_day");
            onlineTime = hour1;
        }
        if ((hour != 0) || onlineTime != "") {
            hour2 = hour + ZTERouterSDK.getString("zsdk_router_hour");
            onlineTime += hour2;
        }
        if ((minute != 0) || onlineTime != "") {
            onlineTime += minute + ZTERouterSDK.getString("zsdk_router_minute");
        }

        onlineTime += second + ZTERouterSDK.getString("zsdk_router_second");
        return onlineTime;
    }

    // 转换上线时间
    public String convertWhenOnline(int onlineDuration) {
        // Describes when a host came online, given its online duration in seconds. A duration of
        // an hour or more prints the connect time (now minus the duration) as MM/dd HH:mm. Up to 5
        // minutes gives a fixed string, 6 to 30 minutes gives the minute count plus a suffix, and
        // 31 to 59 minutes prints the connect time again.
        if (onlineDuration < 0) {
            return "";
        }
        String onlineTime = "";

        int second = 0;// 秒
        int minute = 0;// 分钟
        int hour = 0;// 小时
        int day = 0;// 天
        second = onlineDuration % 60;
        minute = (onlineDuration - second) / 60;

        hour = (minute - minute % 60) / 60;
        minute = minute % 60;

        day = (hour - hour % 24) / 24;
        hour = hour % 24;

        Long CurrrentTime = System.currentTimeMillis();
        // The duration is widened to long before multiplying by 1000, so long durations do not
        // overflow int.
        Long onlineTime2 = onlineDuration * 1000L;
        SimpleDateFormat formatter = new SimpleDateFormat("MM/dd HH:mm");
        Date ConDate = new Date((CurrrentTime - onlineTime2));
        if((day != 0) || (hour != 0)){
            onlineTime = formatter.format(ConDate);
        }else if(minute<=5){
            onlineTime = ZTERouterSDK.getString("zsdk_router_access_less_5min");
        }else if(minute<=30){
            onlineTime = minute + ZTERouterSDK.getString("zsdk_router_access_less_30min");;
        }else{
            onlineTime = formatter.format(ConDate);
        }
        return onlineTime;
    }

    // 转换最后上线时间
    public String convertLastLoginTime(String lastLoginTime) {
        // Reads the router's yyyy-MM-dd HH:mm:ss text as GMT and prints it with the same pattern
        // in the device's default zone. For example, with a zone of GMT+8, 00:00:00 becomes
        // 08:00:00. Unparseable text returns null rather than an empty string.
        String loginTime = "";
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
        sdf.setTimeZone(TimeZone.getTimeZone("GMT")); //设置时区为GMT
        try {
            Date d = sdf.parse(lastLoginTime);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); //$NON-NLS-1$
            formatter.setTimeZone(TimeZone.getDefault());
            loginTime = formatter.format(d);
        } catch (ParseException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            loginTime = null;
        }
        return loginTime;
    }

    // 转换设备图标
    public int convertLogo(String mac) {

        // Maps a MAC to a vendor drawable. It opens the OUI database on first use, looks up the
        // MAC's first six letters or digits in table oui, and passes the first match's company
        // column to findCompanyLogo. A missing database, empty prefix, missing row or unknown
        // vendor yields the unknownicon drawable.
        if (ouiDatabase == null) {
            ouiDatabase = openOuiDatabase();
        }

        int macLogo = 0;
        if (ouiDatabase == null || !ouiDatabase.isOpen()) {
            LogUtils.logd("CPEAccessDevice", "DB was not opened!");
            macLogo = ZTERouterSDK.getDrawableID("unknownicon");
        } else {
            String orderBy = null;
            String groupBy = null;
            String having = null;
            String where = buildMacWhereClause(mac);
            // Returns before any query, so no cursor is left open on this path.
            if (where.length() == 0) {
                return ZTERouterSDK.getDrawableID("unknownicon");
            }

            String[] columns = { "mac", "company" };
            Cursor cursor = ouiDatabase.query("oui", columns, where, null, groupBy, having, orderBy, null);

            cursor.moveToFirst();
            // With no rows the else branch runs, so the cursor is never read past its end.
            if (cursor.getCount() > 0) {
                // Only the first matching row is used, and its company text is trimmed before the
                // name match.
                Integer i = findCompanyLogo(cursor.getString(1).trim());
                LogUtils.logd("CPEAccessDevice", "company: " + cursor.getString(1).trim());
                if (i != 0) {
                    macLogo = i;
                } else {
                    macLogo = ZTERouterSDK.getDrawableID("unknownicon");
                }
            } else {
                LogUtils.logd("CPEAccessDevice", "mac: " + "NULL");
                macLogo = ZTERouterSDK.getDrawableID("unknownicon");
            }
            cursor.close();
        }
        return macLogo;
    }

    // 转换设备类型图标
    public int convertIfType(int iftype) {
        int iconId;
        // Only IfType 1 maps to the pc_48 drawable; 2, 3, 4 and every other value give
        // unknownicon.
        if (iftype == 1) {
            iconId = ZTERouterSDK.getDrawableID("pc_48");
        } else if (iftype == 2) {
            iconId = ZTERouterSDK.getDrawableID("unknownicon");
        } else if (iftype == 3) {
            iconId = ZTERouterSDK.getDrawableID("unknownicon");
        } else if (iftype == 4) {
            iconId = ZTERouterSDK.getDrawableID("unknownicon");
        } else {
            iconId = ZTERouterSDK.getDrawableID("unknownicon");
        }
        return iconId;
    }

    public int listTimeInterval() {
        return listInterval;
    }

    public Handler onListAccessDevicesCbHandler() {
        // Lazily gets a Handler from RouterWorkThread for listAccessDevicesCallback and caches it.
        // Every on...Handler getter below follows this pattern, so replies of one kind reach the
        // same Handler instance while the field stays set.
        if (listAccessDevicesHandler == null) {
            listAccessDevicesHandler = RouterWorkThread.getInstance().getMyHandler(listAccessDevicesCallback);
        }
        return listAccessDevicesHandler;
    }
    
    public Handler onGetAccessDeviceCbHandler() {
        if (accessDeviceStatusHandler == null) {
            accessDeviceStatusHandler = RouterWorkThread.getInstance().getMyHandler(accessDeviceStatusCallback);
        }
        return accessDeviceStatusHandler;
    }

    public Handler onListBlackCbHandler() {
        if (listBlackHandler == null) {
            listBlackHandler = RouterWorkThread.getInstance().getMyHandler(listBlackCallback);
        }
        return listBlackHandler;
    }

    public Handler onGetBlackCbHandler() {
        if (getBlackHandler == null) {
            getBlackHandler = RouterWorkThread.getInstance().getMyHandler(getBlackCallback);
        }
        return getBlackHandler;
    }

    public Handler onAddBlackCbHandler() {
        if (addBlackHandler == null) {
            addBlackHandler = RouterWorkThread.getInstance().getMyHandler(addBlackCallback);
        }
        return addBlackHandler;
    }

    public Handler onDelBlackCbHandler() {
        if (delBlackHandler == null) {
            delBlackHandler = RouterWorkThread.getInstance().getMyHandler(delBlackCallback);
        }
        return delBlackHandler;
    }

    public Handler onSetInstRenameCbHandler() {
        if (setInstRenameHandler == null) {
            setInstRenameHandler = RouterWorkThread.getInstance().getMyHandler(setInstRenameCallback);
        }
        return setInstRenameHandler;
    }

    public Handler onWiFiDownCbHandler() {
        // The cached Handler doubles as the registration token with WiFiManage. addBlack and
        // delBlack register what these getters return, and the request callbacks unregister the
        // cached field, so both refer to the same object.
        if (wiFiDownHandler == null) {
            wiFiDownHandler = RouterWorkThread.getInstance().getMyHandler(wiFiDownCallback_);
        }
        return wiFiDownHandler;
    }

    public Handler onWiFiUpCbHandler() {
        if (wiFiUpHandler == null) {
            wiFiUpHandler = RouterWorkThread.getInstance().getMyHandler(wiFiUpCallback_);
        }
        return wiFiUpHandler;
    }

    public Handler onListFamilyConcernCbHandler() {
        if (listFamilyConcernHandler == null) {
            listFamilyConcernHandler = RouterWorkThread.getInstance().getMyHandler(listFamilyConcernCallback);
        }
        return listFamilyConcernHandler;
    }

    public Handler onAddFamilyConcernCbHandler() {
        if (addFamilyConcernHandler == null) {
            addFamilyConcernHandler = RouterWorkThread.getInstance().getMyHandler(addFamilyConcernCallback);
        }
        return addFamilyConcernHandler;
    }

    public Handler onDelFamilyConcernCbHandler() {
        if (delFamilyConcernHandler == null) {
            delFamilyConcernHandler = RouterWorkThread.getInstance().getMyHandler(delFamilyConcernCallback);
        }
        return delFamilyConcernHandler;
    }

    public Handler onGetFamilyConcernCbHandler() {
        if (getFamilyConcernHandler == null) {
            getFamilyConcernHandler = RouterWorkThread.getInstance().getMyHandler(getFamilyConcernCallback);
        }
        return getFamilyConcernHandler;
    }

    public Handler onGetFamilyConcernSettingCbHandler() {
        if (getFamilyConcernSettingHandler == null) {
            getFamilyConcernSettingHandler = RouterWorkThread.getInstance().getMyHandler(getFamilyConcernSettingCallback);
        }
        return getFamilyConcernSettingHandler;
    }

    public Handler onGetDeviceAdministratorHandler() {
        // Carries the reply of setFamilyConcernSetting to deviceAdministratorCallback.
        if (deviceAdministratorHandler == null) {
            deviceAdministratorHandler = RouterWorkThread.getInstance().getMyHandler(deviceAdministratorCallback);
        }
        return deviceAdministratorHandler;
    }

    public Handler onListUsbDevicesCbHandler() {
        // This keeps its own handler, separate from checkRouterSupportPhoneBackupHandler.
        if (listUsbDevicesHandler == null) {
            listUsbDevicesHandler = RouterWorkThread.getInstance().getMyHandler(listUsbDevicesCallback);
        }
        return listUsbDevicesHandler;
    }

    public Handler onGetUsbDevicesInfoCbHandler() {
        if (usbDevicesInfoHandler == null) {
            usbDevicesInfoHandler = RouterWorkThread.getInstance().getMyHandler(usbDevicesInfoCallback);
        }
        return usbDevicesInfoHandler;
    }

    // 设置路由器备份路径的过程: the USB directory the router's rsync service backs the phone up to
    public void setRouterRsyncPath(String path, SetRouterRsyncPathListener listener) {
        // Writes RsyncPath on Device.AppBackup; the listener gets true only when the router
        // accepts.
        setRouterRsyncPathListener = listener;
        Map<String, String> subMap = new HashMap<String, String>();
        subMap.put("RsyncPath", path);
        Map<String, Map<String, String>> parmsMap = new HashMap<String, Map<String, String>>();
        parmsMap.put("Device.AppBackup", subMap);
        device.callSetParmMethod(parmsMap, onSetRouterRsyncPathHandler());
    }

    public Handler onSetRouterRsyncPathHandler() {
        if (setRouterRsyncPathHandler == null) {
            setRouterRsyncPathHandler = RouterWorkThread.getInstance().getMyHandler(setRouterRsyncPathCallback);
        }
        return setRouterRsyncPathHandler;
    }

    public Handler checkRouterSupportPhoneBackupHandler() {
        // This handler is used only for the backup support check.
        if (checkSupportBackupHandler == null) {
            checkSupportBackupHandler = RouterWorkThread.getInstance().getMyHandler(checkSupportBackupCallback);
        }
        return checkSupportBackupHandler;
    }

    /*
     * handle UI
     */
    // 加载家长监控设备UI参数
    private void loadFamilyConcernData(JSONObject response) {
        // Rebuilds m_FamilyConcernDataList from the get reply in the order of familyConcernArray,
        // with instName, alias, MACAddress and DeviceLogo in each row. A failed or unparseable
        // reply leaves the list as handleListFamilyConcern cleared it, and an error shows only
        // when the reply carries one.
        ZGetParmResponse zResponse = ZGetParmResponse.parseResponse(response);
        if (zResponse != null && zResponse.getResult()) {
            Map<String, Map<String, String>> zInstParmList = zResponse.getInstParmList();
            m_FamilyConcernDataList.clear();
            String instName = null;
            for (int i = 0; i < familyConcernArray.length(); i++) {
                try {
                    instName = familyConcernArray.getString(i);
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                Map<String, String> subZInsParmMap = zInstParmList.get(instName);
                String alias = subZInsParmMap.get("Alias"); //$NON-NLS-1$
                String deviceMac = subZInsParmMap.get("MACAddress"); //$NON-NLS-1$

                // Every row triggers a database lookup through convertLogo.
                int deviceLogo = convertLogo(deviceMac);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("instName", instName); //$NON-NLS-1$
                map.put("alias", alias); //$NON-NLS-1$
                map.put("MACAddress", deviceMac); //$NON-NLS-1$
                map.put("DeviceLogo", deviceLogo); //$NON-NLS-1$
                m_FamilyConcernDataList.add(map);
            }
        } else {
            notifyBusinessError(zResponse);
        }
    }

    // 加载接入设备的UI参数
    private void loadAccessDeviceData(JSONObject response) {
        // Turns one page of the status reply into rows, reading only the names from pageStart to
        // pageEnd, which still describe the page this reply answers. Rows are appended; clearing
        // for a new fetch happens in handleAccessDeviceStatus. Any exception while parsing one
        // host, such as a missing numeric field, skips only that host.
        Map<String, Long> blackList = device.getBlackList();
        ZGetParmResponse zResponse = ZGetParmResponse.parseResponse(response);
        if (zResponse != null && zResponse.getResult()) {
            Map<String, Map<String, String>> zInstParmList = zResponse.getInstParmList();
            String instName = null;
            for (int i = pageStart; i < pageEnd; i++) {
                try {
                    instName = m_ListAccessDevs.getString(i);
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                try {
                    Map<String, String> subZInsParmMap = zInstParmList.get(instName);
                    // A name for which the reply has no parameters gets no row.
                    if (subZInsParmMap == null) {
                        continue;
                    }
                    String deviceName = subZInsParmMap.get("Alias"); //$NON-NLS-1$
                    int onlineDuration = Integer.parseInt(subZInsParmMap.get("OnlineDuration")); //$NON-NLS-1$
                    String lastLoginTime = subZInsParmMap.get("LastLoginTime"); //$NON-NLS-1$
                    String mac = subZInsParmMap.get("MAC"); //$NON-NLS-1$
                    if (TextUtils.isEmpty(deviceName)) {
                        // An empty or null alias falls back to the MAC as the shown name.
                        deviceName = mac;
                    }
                    // 黑名单中15秒内记录的设备不显示
                    if (blackList.containsKey(mac)) {
                        // The device's map holds a millisecond time per blocked MAC. A host
                        // recorded less than 15,000 ms ago is hidden: one recorded 9 s ago is
                        // skipped, and one recorded 20 s ago is shown again.
                        long blackTime = blackList.get(mac);
                        if (System.currentTimeMillis() - blackTime < 15000L) {
                            continue;
                        }
                    }
                    String ip = subZInsParmMap.get("IPAddress"); //$NON-NLS-1$
                    int ifType = Integer.parseInt(subZInsParmMap.get("IfType")); //$NON-NLS-1$
                    long upstream = Long.parseLong(subZInsParmMap.get("Upstream")); //$NON-NLS-1$
                    long downstream = Long.parseLong(subZInsParmMap.get("Downstream")); //$NON-NLS-1$
                    String upSpeed = subZInsParmMap.get("UpRate"); //$NON-NLS-1$
                    String downSpeed = subZInsParmMap.get("DownRate"); //$NON-NLS-1$
                    if (ip.equals("0.0.0.0")) {
                        continue;
                    }
                    // 路由器未返回速率时根据流量差值计算
                    if (upSpeed == null || downSpeed == null) {
                        // When either rate is missing, both rates come from the counters: each is
                        // the growth since the stored counter for this MAC. The new counters then
                        // become the baseline for the next fetch.
                        if (oldUpMap.containsKey(mac)) {
                            currentUpBytes = oldUpMap.get(mac);
                        } else {
                            currentUpBytes = -1L;
                        }
                        if (oldDownMap.containsKey(mac)) {
                            currentDownBytes = oldDownMap.get(mac);
                        } else {
                            currentDownBytes = -1L;
                        }
                        long upValue = convertToSpeed(currentUpBytes, upstream);
                        long downValue = convertToSpeed(currentDownBytes, downstream);
                        oldUpMap.put(mac, upstream);
                        oldDownMap.put(mac, downstream);
                        // Example: a stored Upstream of 10,000 and a new one of 61,200 give 51,200
                        // / 5 = 10,240, and 10,240 / 1024 prints as "10.0Kb/s".
                        upSpeed = getStringSpeed(upValue);
                        downSpeed = getStringSpeed(downValue);
                    }
                    int deviceLogo = convertLogo(mac);
                    int deviceType = convertIfType(ifType);
                    String whenOnline = convertWhenOnline(onlineDuration);
                    String loginTime = convertLastLoginTime(lastLoginTime);
                    // A new map is built per host; a WiFi host's map goes into both lists as the
                    // same object.
                    currentAccessDevice = new HashMap<String, Object>();
                    currentAccessDevice.put("instName", instName); //$NON-NLS-1$
                    currentAccessDevice.put("accessDeviceName", deviceName); //$NON-NLS-1$
                    currentAccessDevice.put("accessDeviceIP", ip); //$NON-NLS-1$
                    currentAccessDevice.put("accessDeviceUpSpeed", upSpeed); //$NON-NLS-1$
                    currentAccessDevice.put("accessDeviceDownSpeed", downSpeed); //$NON-NLS-1$
                    currentAccessDevice.put("accessDeviceLogo", deviceLogo); //$NON-NLS-1$
                    currentAccessDevice.put("accessDeviceType", deviceType); //$NON-NLS-1$
                    currentAccessDevice.put("detailOnlineTimeValue", whenOnline); //$NON-NLS-1$
                    currentAccessDevice.put("detailLastLoginTimeValue", loginTime); //$NON-NLS-1$
                    currentAccessDevice.put("detailMacAddrValue", mac); //$NON-NLS-1$
                    // The total flow is the sum of both counters, formatted by getStringStream.
                    currentAccessDevice.put("detailTotalFlowValue", getStringStream(upstream + downstream)); //$NON-NLS-1$
                    currentAccessDevice.put("isMenuShow", Boolean.FALSE); //$NON-NLS-1$
                    currentAccessDevice.put("ifType", ifType); //$NON-NLS-1$
                    currentAccessDevice.put("onlineDuration", onlineDuration); //$NON-NLS-1$
                    accessDeviceDataList.add(currentAccessDevice);
                    // IfType 2 rows are also listed as WiFi devices.
                    if (ifType == 2) {
                        accessWiFiDeviceDataList.add(currentAccessDevice);
                    }
                } catch (Exception e) {
                    LogUtils.logd("laty", e.toString());
                }
            }
            LogUtils.logd("laty", "accessDeviceDataList:" + accessDeviceDataList.size());
        } else {
            notifyBusinessError(zResponse);
        }
    }

    // 加载已拉黑设备的数据
    private void loadBlackData(JSONObject response) {
        // Rebuilds blackDataList from the get reply in m_ListBlack order, one row per name with
        // instName, blackDeviceName, blackDeviceLogo and blackDeviceMac. A failed reply leaves the
        // previous rows untouched.
        ZGetParmResponse zResponse = ZGetParmResponse.parseResponse(response);
        if (zResponse != null && zResponse.getResult()) {
            Map<String, Map<String, String>> zInstParmList = zResponse.getInstParmList();
            blackDataList.clear();
            String instName = null;
            for (int i = 0; i < m_ListBlack.length(); i++) {
                try {
                    instName = m_ListBlack.getString(i);
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
                Map<String, String> subZInsParmMap = zInstParmList.get(instName);
                String deviceName = subZInsParmMap.get("Alias"); //$NON-NLS-1$
                String mac = subZInsParmMap.get("MAC"); //$NON-NLS-1$
                int deviceLogo = convertLogo(mac);
                currentBlackDevice = new HashMap<String, Object>();
                currentBlackDevice.put("instName", instName); //$NON-NLS-1$
                currentBlackDevice.put("blackDeviceName", deviceName); //$NON-NLS-1$
                currentBlackDevice.put("blackDeviceLogo", deviceLogo); //$NON-NLS-1$
                currentBlackDevice.put("blackDeviceMac", mac); //$NON-NLS-1$
                blackDataList.add(currentBlackDevice);
            }
        } else {
            notifyBusinessError(zResponse);
        }
    }

    // 处理获取设备状态的回调
    private void handleAccessDeviceStatus(ZNetResult msg) {

        // Clears both lists on the first page of a fetch only. fetchedCount was already raised
        // when the request was built, so the first reply sees a value from 1 to pageSize. With
        // pageSize 5 and 12 names, the replies see 5 (clear), then 10 and 12 (append).
        if (fetchedCount <=pageSize) {
            accessDeviceDataList.clear();
            accessWiFiDeviceDataList.clear();
        }

        // A missing reply keeps the rows already in the lists, and the calling callback still
        // moves on to the next page or to the listener.
        if (msg != null && msg.response != null) {
            if (msg != null && msg.response != null) {
                LogUtils.logd("tldg", msg.response.toString());
                loadAccessDeviceData(msg.response);
            }
        } else {
            LogUtils.logd("CPEAccessDevice", "response null!");
            ZNotify.Notify(timeoutMessage);
        }
    }

    // 加载已拉黑设备的UI参数
    private void handleGetBlack(ZNetResult msg) {
        // Loads entries only when a reply body is present; getBlackCallback calls the listener
        // afterwards either way.
        if (msg != null && msg.response != null) {
            if (msg != null && msg.response != null) {
                LogUtils.logd("GetBlack", msg.response.toString());
                loadBlackData(msg.response);
            }
        } else {
            LogUtils.logd("CPEAccessDevice", "response null!");
            ZNotify.Notify(timeoutMessage);
        }
    }

    // 拉黑设备的回调过程
    private void handleAddBlack(ZNetResult msg) {
        // Reached for every reply except a TCP timeout. On RESULT_OK the listener gets the
        // router's result, plus whether the device is in the LAN as its refresh flag. Any other
        // outcome reports false with refresh true. The listener is cleared at the end, so this add
        // is not reported again.
        if (msg != null && msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
            LogUtils.logd("AddBlack", msg.response.toString());
            ZResponse zResponse = ZResponse.parseResponse(msg.response);
            if (addBlackListener != null) {
                addBlackListener.onAddBlack(zResponse.getResult(), device.IsInLAN());
                if (!zResponse.getResult()) {
                    notifyBusinessError(zResponse);
                }
            }

        } else {
            ZNotify.Notify(timeoutMessage);
            if (addBlackListener != null) {
                addBlackListener.onAddBlack(false, true);
            }
        }

        addBlackListener = null;
    }

    private void handleDelBlack(ZNetResult msg) {
        // On RESULT_OK the listener hears only of a success, and a rejected delete shows the
        // business error without calling it. Any other result type reports false. The listener is
        // cleared in every case.
        if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
            LogUtils.logd("DelBlack", msg.response.toString());
            ZResponse zResponse = ZResponse.parseResponse(msg.response);
                    if(zResponse.getResult()){
                        LogUtils.logd("DelBlack", "success");
                if(delBlackListener != null)
                {
                    delBlackListener.onDelBlack(zResponse.getResult());
                }
            }else{
                LogUtils.logd("DelBlack", "fail");
                notifyBusinessError(zResponse);
            }

        } else {
            LogUtils.logd("DelBlack", "success");
            ZNotify.Notify(timeoutMessage);
            if (delBlackListener != null) {
                delBlackListener.onDelBlack(false);
            }
        }

        delBlackListener = null;
    }

    // 处理获取已连接USB设备回调的消息
    private void handleListUsbDevices(ZNetResult msg) {
        // First step of listUsbDevices: it stores the Device.AppBackup names and asks for their
        // partition data when there are any. An empty list or a rejected reply reports SUPPORT at
        // once, and no reply reports ERROR. The listener is not cleared here;
        // usbDevicesInfoCallback clears it after the second step.
        if (msg != null && msg.response != null) {
            if (msg != null && msg.response != null) {
                ZResponse zResponse = ZResponse.parseResponse(msg.response);
                if (zResponse.getResult()) {
                    try {
                        m_ListUsbDevsInst = msg.response.getJSONArray("result"); //$NON-NLS-1$
                        if (m_ListUsbDevsInst != null && m_ListUsbDevsInst.length() > 0) {
                            getUsbDevicesInfo();
                        } else if (listUsbDevicesListener != null) {
                            listUsbDevicesListener.onGetUsbDevice(RouterToolStatus.SUPPORT);
                        }
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtils.logd("onListUsbDevices", "fail");
                    notifyBusinessError(zResponse);
                    if (listUsbDevicesListener != null) {
                        listUsbDevicesListener.onGetUsbDevice(RouterToolStatus.SUPPORT);
                    }
                }
            }

        } else {
            LogUtils.logd("onListUsbDevices", "response null!");
            ZNotify.Notify(timeoutMessage);
            if (listUsbDevicesListener != null) {
                listUsbDevicesListener.onGetUsbDevice(RouterToolStatus.ERROR);
            }
        }
    }

    // 加载已连接USB设备的UI参数
    private void loadUsbDevicesData(JSONObject response) {
        // Rebuilds m_UsbDeviceList from the info reply in m_ListUsbDevsInst order, copying
        // DiskIndex, DiskPath, Capacity and Available as strings.
        ZGetParmResponse zResponse = ZGetParmResponse.parseResponse(response);
        if (zResponse != null && zResponse.getResult()) {
            Map<String, Map<String, String>> zInstParmList = zResponse.getInstParmList();
            m_UsbDeviceList.clear();
            String instName = null;
            for (int i = 0; i < m_ListUsbDevsInst.length(); i++) {
                try {
                    instName = m_ListUsbDevsInst.getString(i);
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }

                RouterUsbPartitionInfo usbPartitionInfo = new RouterUsbPartitionInfo();
                Map<String, String> subZInsParmMap = zInstParmList.get(instName);
                usbPartitionInfo.DiskIndex = subZInsParmMap.get("DiskIndex");
                usbPartitionInfo.DiskPath = subZInsParmMap.get("DiskPath");
                usbPartitionInfo.Capacity = subZInsParmMap.get("Capacity");
                usbPartitionInfo.Available = subZInsParmMap.get("Available");
                m_UsbDeviceList.add(usbPartitionInfo);
            }
        } else {
            notifyBusinessError(zResponse);
        }
    }

    // 获取已连接USB设备的过程
    public void listUsbDevices(ListUsbDevicesListener listener) {
        // The reply goes to handleListUsbDevices; the listener field is the same one
        // checkRouterSupportPhoneBackup uses.
        listUsbDevicesListener = listener;
        device.callListInstMethod("Device.AppBackup", onListUsbDevicesCbHandler(), 10, true, false);
    }

    // 获取已连接USB设备状态的过程
    public void getUsbDevicesInfo() {
        // Needs m_ListUsbDevsInst from a successful list, and asks for the four partition fields
        // of every name in a single get request.
        Map<String, List<String>> requestMap = new HashMap<String, List<String>>();

        List<String> subList = new ArrayList<String>();
        subList.add("DiskIndex");
        subList.add("DiskPath");
        subList.add("Capacity");
        subList.add("Available");

        for (int i = 0; i < m_ListUsbDevsInst.length(); i++) {
            try {
                requestMap.put(m_ListUsbDevsInst.getString(i), subList);
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }

        device.callGetParmMethod(requestMap, onGetUsbDevicesInfoCbHandler(), 10, true, false);
    }

    public int getSpeedTimeInterval() {
        return speedTimeInterval;
    }

    /**
     * 根据厂商名称查找设备图标
     */
    private Integer findCompanyLogo(String company) {
        // Returns the drawable ID of a vendor key found inside the company text, or 0 when no key
        // matches. Both sides are lowered with Locale.US, so the match does not depend on the
        // device language.
        int logoId = 0;
        // The 26 keys and their drawables are registered on the first call only, and an empty
        // logoMap is what marks a first call.
        if (logoMap.size() == 0) {

            logoMap.put("Apple", ZTERouterSDK.getDrawableID("logo_1"));

            logoMap.put("Lenovo", ZTERouterSDK.getDrawableID("logo_2"));

            logoMap.put("Xiaomi", ZTERouterSDK.getDrawableID("logo_3"));

            logoMap.put("Samsung", ZTERouterSDK.getDrawableID("logo_4"));

            logoMap.put("ASUS", ZTERouterSDK.getDrawableID("logo_5"));

            logoMap.put("Sony", ZTERouterSDK.getDrawableID("logo_6"));

            logoMap.put("HTC", ZTERouterSDK.getDrawableID("logo_7"));

            logoMap.put("Amazon", ZTERouterSDK.getDrawableID("logo_8"));

            logoMap.put("Huawei", ZTERouterSDK.getDrawableID("logo_9"));

            logoMap.put("Hewlett-Packard", ZTERouterSDK.getDrawableID("logo_10"));

            logoMap.put("Dell", ZTERouterSDK.getDrawableID("logo_11"));

            logoMap.put("Meizu", ZTERouterSDK.getDrawableID("logo_12"));

            logoMap.put("Nokia", ZTERouterSDK.getDrawableID("logo_13"));

            logoMap.put("ACER", ZTERouterSDK.getDrawableID("logo_14"));

            logoMap.put("Motorola", ZTERouterSDK.getDrawableID("logo_15"));

            logoMap.put("LG", ZTERouterSDK.getDrawableID("logo_16"));

            logoMap.put("Letv", ZTERouterSDK.getDrawableID("logo_17"));

            logoMap.put("Telect", ZTERouterSDK.getDrawableID("logo_18"));

            logoMap.put("ZTE", ZTERouterSDK.getDrawableID("logo_19"));

            logoMap.put("FOXCONN", ZTERouterSDK.getDrawableID("logo_20"));

            logoMap.put("BlackBerry", ZTERouterSDK.getDrawableID("logo_21"));

            logoMap.put("Panasonic", ZTERouterSDK.getDrawableID("logo_22"));

            logoMap.put("CANON", ZTERouterSDK.getDrawableID("logo_23"));

            logoMap.put("Smartisan", ZTERouterSDK.getDrawableID("logo_24"));

            logoMap.put("oppo", ZTERouterSDK.getDrawableID("logo_25")); 
            
            logoMap.put("vivo", ZTERouterSDK.getDrawableID("logo_29"));

            // Keys are copied in HashMap iteration order, which Java leaves unspecified.
            for (Map.Entry<String, Integer> entry : logoMap.entrySet()) {
                logoKeys.add(entry.getKey());
            }
        }

        // Every key is tried with no early exit, so when the text contains several keys the one
        // later in logoKeys wins. Matching is by substring, so a short key can match inside a
        // longer word.
        for (int i = 0; i < logoKeys.size(); i++) {
            if (company.toLowerCase(Locale.US).indexOf(logoKeys.get(i).toLowerCase(Locale.US)) >= 0) {
                logoId = logoMap.get(logoKeys.get(i));
            }
        }
        return logoId;
    }

    // 根据MAC前6位拼接oui表的查询条件
    private String buildMacWhereClause(String mac) {
        // Keeps only letters, digits and %, takes the first six, and builds a LIKE clause on the
        // mac column. Example: a 17-character MAC with colons becomes 12 characters, then its
        // first 6, so only the vendor prefix is compared.
        String whereClause = "";
        mac = mac.replaceAll("[^A-Za-z0-9%]", "");
        if (mac.length() > 6) {
            mac = mac.substring(0, 6);
        }
        // An input with no letter or digit leaves the clause empty, and convertLogo then gives the
        // unknown icon.
        if (mac.replace("%", "").length() > 0) {
            // No % is added, so the clause matches only rows whose mac equals the prefix, apart
            // from ASCII case, unless the input itself carried %.
            whereClause = "mac" + " LIKE" + " '" + mac + "'";
        }
        if (whereClause.length() > 0) {
            LogUtils.logd("CPEAccessDevice", "The WHERE clause is: " + "'" + whereClause + "'");
        }
        return whereClause;
    }

    private SQLiteDatabase openOuiDatabase() {
        // Copies the raw android_oui resource into the app's databases folder and opens the copy.
        // Any existing copy is deleted first, so each call replaces the file with the packaged
        // one. Since convertLogo keeps the opened database, this runs once per instance unless
        // opening failed. Any exception is swallowed and null returned.
        SQLiteDatabase db = null;

        try {
            String openPath = context.getFilesDir().getParentFile().getPath() + "/databases"; //$NON-NLS-1$
            String databaseFilename = openPath + "/android_oui.db"; //$NON-NLS-1$
            File dir = new File(openPath);
            // mkdir creates only the last folder; its parent, the app's data folder, already
            // exists.
            if (!dir.exists()) {
                dir.mkdir();
            }
            if (new File(databaseFilename).exists()) {
                new File(databaseFilename).delete();
                LogUtils.logd("CPEAccessDevice", "databaseFilename delete");
            }
            if (!(new File(databaseFilename)).exists()) {
                LogUtils.logd("CPEAccessDevice", "databaseFilename copy");
                InputStream is = context.getResources().openRawResource(ZTERouterSDK.getRawID("android_oui")); 
                try {
                    FileOutputStream fos = new FileOutputStream(databaseFilename);
                    try {
                        byte[] buffer = new byte[8192];
                        int count = 0;
                        // Copies in 8 KB chunks until read returns 0 or -1; the finally blocks
                        // close both streams even when a write fails.
                        while ((count = is.read(buffer)) > 0) {
                            fos.write(buffer, 0, count);
                        }
                    } finally {
                        fos.close();
                    }
                } finally {
                    is.close();
                }
            }
            db = SQLiteDatabase.openOrCreateDatabase(databaseFilename, null);
        } catch (Exception e) {
        }

        return db;
    }

    /**
     * 处理 GetFamilyConcernSetting 结果
     * 
     * @param msg
     */
    private void handleGetFamilyConcernSetting(ZNetResult msg) {
        // A reply body yields SUPPORT by default, or NOSUPPORT when Device.AccessNotify is absent,
        // and both values are stored when it is present. A rejected reply keeps SUPPORT and the
        // old values. No body gives ERROR plus the timeout message.
        if (msg != null && msg.response != null) {
            if (msg != null && msg.response != null) {
                int status = RouterToolStatus.SUPPORT;
                ZGetParmResponse parmResponse = ZGetParmResponse.parseResponse(msg.response);
                if (parmResponse != null && parmResponse.getResult()) {
                    Map<String, Map<String, String>> zInstParmList = parmResponse.getInstParmList();
                    Map<String, String> subParmMap = zInstParmList.get("Device.AccessNotify");
                    if (null == subParmMap) {
                        status = RouterToolStatus.NOSUPPORT;
                    } else {
                        enableAccessFamilyNotify = Boolean.valueOf(subParmMap.get("EnableAccessFamilyNotify"));
                        notifyInterval = Integer.valueOf(subParmMap.get("NotifyInterval"));
                    }
                }

                if (getFamilyConcernSettingListener != null) {
                    getFamilyConcernSettingListener.onGetFamilyConcernSetting(CPEAccessDevice.this, status);
                }
            }
        } else {
            LogUtils.logd("RouterManage", "response null!");
            ZNotify.Notify(timeoutMessage);
            if (getFamilyConcernSettingListener != null) {
                getFamilyConcernSettingListener.onGetFamilyConcernSetting(CPEAccessDevice.this, RouterToolStatus.ERROR);
            }
        }
    }

    private void handleListFamilyConcern(ZNetResult msg) {
        // Clears the rows first, so a failed list leaves the data list empty. A non-empty list
        // continues with getFamilyConcern, and the listener is then called from
        // getFamilyConcernCallback. An empty list or a rejected reply reports SUPPORT here, and no
        // reply reports ERROR.
        m_FamilyConcernDataList.clear();
        if (msg != null && msg.response != null) {
            if (msg != null && msg.response != null) {
                ZResponse zResponse = ZResponse.parseResponse(msg.response);
                if (zResponse.getResult()) {
                    try {
                        familyConcernArray = msg.response.getJSONArray("result");
                        if (familyConcernArray == null || familyConcernArray.length() <= 0) {
                            if (familyConcernListListener != null) {
                                familyConcernListListener.onFamilyConcernList(CPEAccessDevice.this,
                                        RouterToolStatus.SUPPORT);
                            }
                        } else {
                            getFamilyConcern(familyConcernArray);
                        }
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtils.logd("ParentList", "fail");
                    notifyBusinessError(zResponse);
                    if (familyConcernListListener != null) {
                        familyConcernListListener.onFamilyConcernList(CPEAccessDevice.this, RouterToolStatus.SUPPORT);
                    }
                }
            }
        } else {
            LogUtils.logd("RouterManage", "response null!");
            ZNotify.Notify(timeoutMessage);
            if (familyConcernListListener != null) {
                familyConcernListListener.onFamilyConcernList(CPEAccessDevice.this, RouterToolStatus.ERROR);
            }
        }
    }

    // 获取<接入设备>的回调过程
    private void handleListAccessDevices(ZNetResult msg) {
        // With one or more names the fetch continues with the first status page and returns,
        // leaving the listener to accessDeviceStatusCallback; an empty list clears both row lists.
        // Every other outcome, failures and JSON errors included, falls through to a single
        // listener call, and the listener is not cleared here.
        if (msg != null && msg.response != null) {
            LogUtils.logd("ListAccessDevices", msg.response.toString());
            ZResponse zResponse = ZResponse.parseResponse(msg.response);
            if (zResponse.getResult()) {
                LogUtils.logd("ListAccessDevices", "success");
                try {
                    // 枚举全部设备
                    m_ListAccessDevs = msg.response.getJSONArray("result"); 
                    if (m_ListAccessDevs.length() > 0) {
                        hasAccessDevices = true;
                        getAccessDeviceStatus(1);
                        return;
                    } else {
                        accessDeviceDataList.clear();
                        accessWiFiDeviceDataList.clear();
                    }
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                LogUtils.logd("ListAccessDevices", "fail");
                notifyBusinessError(zResponse);
            }
        } else {
            LogUtils.logd("CPEAccessDevice", "response null!");
            ZNotify.Notify(timeoutMessage);
        }
        if(getAccessDeviceListener != null){
            getAccessDeviceListener.onGetAccessDevice();
        }
    }

    private void handleListBlack(ZNetResult msg) {
        // Stores the Acl names, then calls listBlackListener. If getBlackListener is set, it
        // either fetches entry data or, for an empty list, calls that listener at once. A rejected
        // reply calls neither listener, and a missing reply calls only getBlackListener.
        if (msg != null && msg.response != null) {
            if (msg != null && msg.response != null) {
                LogUtils.logd("ListBlack", msg.response.toString());
                ZResponse zResponse = ZResponse.parseResponse(msg.response);
                if (zResponse.getResult()) {
                    LogUtils.logd("ListBlack", "success");
                    try {
                        m_ListBlack = msg.response.getJSONArray("result");
                        if (listBlackListener != null) {
                            listBlackListener.onListBlack();
                        }
                        if(getBlackListener != null)
                        {
                            if(m_ListBlack.length()>0)
                            {
                                getBlackStatus();
                            }else
                            {
                                getBlackListener.onGetBlack();
                            }
                        }
                    } catch (JSONException e) {
                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    LogUtils.logd("ListBlack", "fail");
                    notifyBusinessError(zResponse);
                }
            }
        } else {
            LogUtils.logd("CPEAccessDevice", "response null!");
            ZNotify.Notify(timeoutMessage);
            if(getBlackListener !=null)
            {
                getBlackListener.onGetBlack();
            }
        }
    }

    private void handleSetInstRename(ZNetResult msg) {
        // The listener is called only on success; a failure shows a message, and no callback
        // reaches the caller.
        if (msg != null && msg.response != null) {
            if (msg != null && msg.response != null) {
                LogUtils.logd("SetInstRename", msg.response.toString());
                ZResponse zResponse = ZResponse.parseResponse(msg.response);
                if (zResponse.getResult()) {
                    LogUtils.logd("SetInstRename", "success");
                    if (setInstRenameListener != null) {
                        setInstRenameListener.onSetInstRename();
                    }
                } else {
                    LogUtils.logd("SetInstRename", "fail");
                    notifyBusinessError(zResponse);
                }
            }
        } else {
            LogUtils.logd("CPEAccessDevice", "response null!");
            ZNotify.Notify(timeoutMessage);
        }
    }

    private void notifyBusinessError(ZResponse response) {
        // Shows businessErrorMessage with the Business error ID appended when the reply carries
        // one; for example, an ID of 123 is shown right after the message text. A null reply, or a
        // reply without an error, shows nothing.
        ZError zError = response != null ? response.getError() : null;
        if (zError != null) {
            String showMessage = businessErrorMessage;
            if (!TextUtils.isEmpty(zError.getErrorId("Business"))) {
                showMessage += zError.getErrorId("Business");
            }
            ZNotify.Notify(showMessage);
        }
    }
    
}
