/*
 * Reads and writes two groups of router security settings through the CPEDevice get and set
 * parameter calls: the main switches and passwords under Device.Security.1, and the anti-cracking
 * switches under Device.Security.AntiCrack.1. Each public request stores its listener in a field,
 * builds a map from instance path to parameters, and passes a Handler. That Handler is created
 * once per operation from RouterWorkThread and wraps a ZCallback. When the reply arrives, the
 * callback goes through a static dispatch method to a private handler, which treats a null message
 * or response as a timeout, parses the reply and reports to whichever listener is stored at that
 * moment. Parsed read results are cached in public fields and handed to the listener.
 */
package lib.zte.router.business;

import android.os.Handler;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;

public class RouterSecurityManage {

    /**
     * Resolved once per instance from the SDK string resources; shown as a notification whenever a
     * reply arrives with no message or no response body.
     */
    public String timeoutMessage = ZTERouterSDK.getString("zsdk_router_server_timeout");
    /**
     * Prefix of the notification built by showBusinessError; an error id from the router may be
     * appended to it.
     */
    public String businessErrorMessage = ZTERouterSDK.getString("zsdk_router_business_error");
    /**
     * Target of every get and set request; it must be non-null before any request method runs,
     * because each one calls into it directly.
     */
    public CPEDevice m_CPEDevice = null;

    public RouterSecurityManage(CPEDevice m_CPEDevice) {
        // The field is still null here because field initializers run first, so the argument is
        // always stored.
        if (null == this.m_CPEDevice) {
            this.m_CPEDevice = m_CPEDevice;
        }
    }

    // 入网防护安全配置(获取)
    public interface GetRouterAntiRubNetworkListener {
        void onRouterAntiRubNetwork(T_RouterAntiRubNetworkInfo antiRouterCfg, boolean ret);
    }

    /**
     * Holds only the listener of the latest read call; a second call before the first reply
     * replaces it, so both replies reach the newer listener.
     */
    public GetRouterAntiRubNetworkListener getAntiRubListener = null;

    public void getRouterAntiRubNetwork(GetRouterAntiRubNetworkListener getAntiRubListener) {
        this.getAntiRubListener = getAntiRubListener;
        Map<String, List<String>> inputParamList = new HashMap<String, List<String>>();
        List<String> parmNameList = new ArrayList<String>();
        parmNameList.add("EnableAntiRouterCracker");
        parmNameList.add("EnableAntiWIFICracker");

        // The map goes from object instance path to the parameter names to read; both anti-crack
        // switches are read from instance 1 in a single request.
        inputParamList.put("Device.Security.AntiCrack.1", parmNameList);
        // The reply comes back asynchronously through the cached handler and ends in
        // handleGetAntiRub.
        m_CPEDevice.callGetParmMethod(inputParamList,
                onGetRouterAntiRubNetworkHandler());
    }

    public GetRouterSecurityMainInfoListener getMainInfoListener = null;

    public void getRouterSecurityMainInfo(
            GetRouterSecurityMainInfoListener getMainInfoListener) {
        this.getMainInfoListener = getMainInfoListener;
        Map<String, List<String>> inputParamList = new HashMap<String, List<String>>();
        List<String> parmNameList = new ArrayList<String>();
        parmNameList.add("EnableSecurity");
        parmNameList.add("EnablePortScan");
        parmNameList.add("EnableAdminPassword");
        parmNameList.add("EnableWiFiPassword");
        parmNameList.add("WiFi2GPassword");
        parmNameList.add("WiFi5GPassword");
        parmNameList.add("UserNamePassword");

        // Seven parameters are read in one request; parseMainInfo copies each into the matching
        // field, leaving null any the router omitted.
        inputParamList.put("Device.Security.1", parmNameList);
        m_CPEDevice.callGetParmMethod(inputParamList,
                onGetRouterSecurityMainInfoHandler());
    }

    /**
     * The anonymous callback keeps a reference to this instance, and the static dispatch method
     * routes the reply to the private handler.
     */
    public ZCallback getMainInfoCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            RouterSecurityManage.dispatchGetMainInfo(RouterSecurityManage.this, msg);
        }

    };
    public Handler getMainInfoHandler = null;

    public Handler onGetRouterSecurityMainInfoHandler() {

        // The handler is created on first use and then reused, so every main-info read of this
        // instance runs through the same RouterWorkThread handler.
        if (null == getMainInfoHandler) {
            getMainInfoHandler = RouterWorkThread.getInstance().getMyHandler(
                    getMainInfoCallback);
        }
        return getMainInfoHandler;
    }

    public static void dispatchGetMainInfo(RouterSecurityManage tim,
                                           ZNetResult msg) {
        tim.handleGetMainInfo(msg);
    }

    public ZCallback setMainInfoCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            RouterSecurityManage.dispatchSetMainInfo(RouterSecurityManage.this, msg);
        }

    };
    public Handler setMainInfoHandler = null;

    public Handler onSetRouterSecurityMainInfoHandler() {

        if (null == setMainInfoHandler) {
            setMainInfoHandler = RouterWorkThread.getInstance().getMyHandler(
                    setMainInfoCallback);
        }
        return setMainInfoHandler;
    }

    public static void dispatchSetMainInfo(RouterSecurityManage tim,
                                           ZNetResult msg) {
        tim.handleSetMainInfo(msg);
    }

    public SetRouterSecurityMainInfoListener setMainInfoListener = null;

    /**
     * parmList maps parameter names to the values to write and is sent unchanged under
     * Device.Security.1; nothing here checks which names it contains.
     */
    public void setRouterSecurityMainInfo(Map<String, String> parmList,
                                          SetRouterSecurityMainInfoListener setMainInfoListener) {
        this.setMainInfoListener = setMainInfoListener;
        Map<String, Map<String, String>> inputParamList = new HashMap<String, Map<String, String>>();
        inputParamList.put("Device.Security.1", parmList);
        m_CPEDevice.callSetParmMethod(inputParamList,
                onSetRouterSecurityMainInfoHandler());
    }

    private void handleSetMainInfo(ZNetResult msg) {

        // A missing message or response is treated as a timeout: the user sees timeoutMessage and
        // the listener receives false.
        if (null == msg || null == msg.response) {
            LogUtils.logd("RouterSecurityManage", "response null!");
            ZNotify.Notify(timeoutMessage);
            if (null != setMainInfoListener) {
                setMainInfoListener.onSetRouterSecurityMainInfo(false);
            }
            return;
        }

        boolean ret = false;
        if (null != msg && null != msg.response) {
            // A non-empty response counts as success only if ZResponse reports a positive result;
            // otherwise the router's business error is shown and false is reported.
            ZResponse resp = ZResponse.parseResponse(msg.response);
            if (resp.getResult()) {
                ret = true;
            } else {
                LogUtils.logd("SetInstRename", "fail");
                showBusinessError(resp);
            }
        }

        if (null != setMainInfoListener) {
            setMainInfoListener.onSetRouterSecurityMainInfo(ret);
        }
    }

    private void handleGetMainInfo(ZNetResult msg) {

        if (null == msg || null == msg.response) {
            LogUtils.logd("RouterSecurityManage", "response null!");
            ZNotify.Notify(timeoutMessage);
            if (null != getMainInfoListener) {
                // On timeout the listener gets whatever config the last successful parse stored,
                // which is null if none has succeeded, together with status ERROR.
                getMainInfoListener.onGetRouterSecurityMainInfo(m_RouterSecurityMainInfoCfg,
                        RouterToolStatus.ERROR);
            }
            return;
        }

        boolean ret = false;
        if (null != msg && null != msg.response) {
            ret = this.parseMainInfo(msg);
        }

        if (null == getMainInfoListener)
            return;

        // ERROR is reported only on the timeout path above; here the parse result maps true to
        // SUPPORT and false to NOSUPPORT.
        int status = RouterToolStatus.ERROR;
        if (ret) {
            status = RouterToolStatus.SUPPORT;
        } else {
            status = RouterToolStatus.NOSUPPORT;
        }

        // m_RouterSecurityMainInfoCfg is replaced only on a successful parse, so alongside
        // NOSUPPORT it still holds the previous value or null.
        getMainInfoListener.onGetRouterSecurityMainInfo(m_RouterSecurityMainInfoCfg, status);
    }

    private void handleGetAntiRub(ZNetResult msg) {

        if (null == msg || null == msg.response) {
            LogUtils.logd("RouterSecurityManage", "response null!");
            ZNotify.Notify(timeoutMessage);

            if (null != getAntiRubListener)
                getAntiRubListener.onRouterAntiRubNetwork(m_RouterAntiRubNetworkInfo,
                        true);
            return;
        }

        boolean ret = false;
        if (null != msg && null != msg.response) {
            ret = this.parseAntiRubInfo(msg);
        }

        if (null == getAntiRubListener)
            return;

        // ret is false only when the reply lacks the AntiCrack instance; the info passed may come
        // from an earlier read or be null.
        getAntiRubListener.onRouterAntiRubNetwork(m_RouterAntiRubNetworkInfo, ret);
    }

    public static void dispatchGetAntiRub(RouterSecurityManage tim,
                                          ZNetResult msg) {
        tim.handleGetAntiRub(msg);
    }

    /**
     * Last successfully parsed main-security values, shared between parseMainInfo and the listener
     * callbacks; null until the first successful read.
     */
    public T_RouterSecurityMainInfo m_RouterSecurityMainInfoCfg = null;

    /**
     * Holds the router's raw string values; parseMainInfo fills a fresh instance, so keys absent
     * from the reply stay null.
     */
    public class T_RouterSecurityMainInfo {

        public T_RouterSecurityMainInfo() {
            EnableSecurity = null;
            EnablePortScan = null;
            EnableAdminPassword = null;
            EnableWiFiPassword = null;
            WiFi2GPassword = null;
            WiFi5GPassword = null;
            UserNamePassword = null;
        }

        public String EnableSecurity;
        public String EnablePortScan;
        public String EnableAdminPassword;
        public String EnableWiFiPassword;
        public String WiFi2GPassword;
        public String WiFi5GPassword;
        public String UserNamePassword;
    }

    // Reports unsupported only when the router answered but lacks the parameter instance
    private boolean parseMainInfo(ZNetResult msg) {

        boolean ret = true;

        // Any result type other than RESULT_OK skips parsing and leaves ret true, with the cache
        // untouched.
        if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
            ZGetParmResponse responseAll = ZGetParmResponse
                    .parseResponse(msg.response);
            if (responseAll != null && responseAll.getResult()) {
                Map<String, Map<String, String>> inParmList = responseAll
                        .getInstParmList();
                if (null != inParmList) {

                    // An exception while reading the map is printed only when LogSwitch is on, and
                    // it leaves ret true and the cache unchanged.
                    try {
                        Map<String, String> secList = inParmList
                                .get("Device.Security.1");

                        if (null != secList) {

                            // A new object is built and assigned only at the end, so the cached
                            // config is replaced as a whole rather than field by field.
                            T_RouterSecurityMainInfo info = new T_RouterSecurityMainInfo();
                            info.EnableSecurity = secList
                                    .get("EnableSecurity");
                            info.EnablePortScan = secList
                                    .get("EnablePortScan");
                            info.EnableAdminPassword = secList
                                    .get("EnableAdminPassword");
                            info.EnableWiFiPassword = secList
                                    .get("EnableWiFiPassword");
                            info.WiFi2GPassword = secList
                                    .get("WiFi2GPassword");
                            info.WiFi5GPassword = secList
                                    .get("WiFi5GPassword");
                            info.UserNamePassword = secList
                                    .get("UserNamePassword");
                            m_RouterSecurityMainInfoCfg = info;
                        } else {
                            ret = false;
                        }
                    } catch (Exception e) {

                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Follows the same rules as parseMainInfo. It returns false only when a successful reply has
     * no Device.Security.AntiCrack.1 map. A non-OK result, a failed parse or an exception returns
     * true without updating m_RouterAntiRubNetworkInfo.
     */
    private boolean parseAntiRubInfo(ZNetResult msg) {

        boolean ret = true;

        if (msg.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
            ZGetParmResponse responseAll = ZGetParmResponse
                    .parseResponse(msg.response);
            if (responseAll != null && responseAll.getResult()) {
                Map<String, Map<String, String>> inParmList = responseAll
                        .getInstParmList();
                if (null != inParmList) {

                    try {
                        Map<String, String> secList = inParmList
                                .get("Device.Security.AntiCrack.1");

                        if (null != secList) {

                            T_RouterAntiRubNetworkInfo info = new T_RouterAntiRubNetworkInfo();
                            info.EnableAntiRouterCracker = secList
                                    .get("EnableAntiRouterCracker");
                            info.EnableAntiWIFICracker = secList
                                    .get("EnableAntiWIFICracker");
                            m_RouterAntiRubNetworkInfo = info;
                        } else {
                            ret = false;
                        }
                    } catch (Exception e) {

                        if (LogSwitch.isLogOn) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

        return ret;
    }

    public ZCallback getAntiRubCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            RouterSecurityManage.dispatchGetAntiRub(RouterSecurityManage.this, msg);
        }

    };
    public Handler getAntiRubHandler = null;

    public Handler onGetRouterAntiRubNetworkHandler() {

        if (null == getAntiRubHandler) {
            getAntiRubHandler = RouterWorkThread.getInstance().getMyHandler(
                    getAntiRubCallback);
        }
        return getAntiRubHandler;
    }

    /**
     * Raw string values of the two anti-crack switches, exactly as the router sent them.
     */
    public class T_RouterAntiRubNetworkInfo {

        public T_RouterAntiRubNetworkInfo() {

        }

        public String EnableAntiRouterCracker;
        public String EnableAntiWIFICracker;
    }

    /**
     * Cache written only by parseAntiRubInfo; null until the first reply that contains the
     * AntiCrack instance.
     */
    public T_RouterAntiRubNetworkInfo m_RouterAntiRubNetworkInfo = null;

    public ZCallback setAntiRubCallback = new ZCallback() {

        @Override
        public void handleMessage(ZNetResult msg) throws ZException {
            RouterSecurityManage.dispatchSetAntiRub(RouterSecurityManage.this, msg);
        }

    };
    public Handler setAntiRubHandler = null;

    public Handler onSetRouterAntiRubNetworkHandler() {

        // Created lazily and reused, like the other three handlers, so all anti-crack writes share
        // one handler.
        if (null == setAntiRubHandler) {
            setAntiRubHandler = RouterWorkThread.getInstance().getMyHandler(
                    setAntiRubCallback);
        }
        return setAntiRubHandler;
    }

    public static void dispatchSetAntiRub(RouterSecurityManage tim,
                                          ZNetResult msg) {
        tim.handleSetAntiRub(msg);
    }

    // 入网防护
    public interface SetRouterAntiRubNetworkListener {
        void onRouterAntiRubNetwork(boolean ret);
    }

    public SetRouterAntiRubNetworkListener setAntiRubListener = null;

    /**
     * Mirrors setRouterSecurityMainInfo for Device.Security.AntiCrack.1; parmList maps switch
     * names to the values to write.
     */
    public void setRouterAntiRubNetwork(Map<String, String> parmList,
                                        SetRouterAntiRubNetworkListener setAntiRubListener) {
        this.setAntiRubListener = setAntiRubListener;
        Map<String, Map<String, String>> inputParamList = new HashMap<String, Map<String, String>>();
        inputParamList.put("Device.Security.AntiCrack.1", parmList);
        m_CPEDevice.callSetParmMethod(inputParamList,
                onSetRouterAntiRubNetworkHandler());
    }

    private void handleSetAntiRub(ZNetResult msg) {

        // Same outcome rules as handleSetMainInfo: a timeout yields false, otherwise the ZResponse
        // result decides, and a failure also shows the business error.
        if (null == msg || null == msg.response) {
            LogUtils.logd("RouterSecurityManage", "response null!");
            ZNotify.Notify(timeoutMessage);
            if (null != setAntiRubListener) {
                setAntiRubListener.onRouterAntiRubNetwork(false);
            }
            return;
        }

        boolean ret = false;
        if (null != msg && null != msg.response) {
            ZResponse resp = ZResponse.parseResponse(msg.response);
            if (resp.getResult()) {
                ret = true;
            } else {
                LogUtils.logd("SetInstRename", "fail");
                showBusinessError(resp);
            }
        }

        if (null != setAntiRubListener) {
            setAntiRubListener.onRouterAntiRubNetwork(ret);
        }
    }

    /**
     * Notifies only when the response carries a ZError. The text is businessErrorMessage with the
     * Business error id appended when that id is non-empty, otherwise the prefix alone.
     */
    private void showBusinessError(ZResponse result) {

        ZError err = result.getError();
        if (null != err) {
            String display = businessErrorMessage;
            if (!TextUtils.isEmpty(err.getErrorId("Business"))) {
                display += err.getErrorId("Business");
            }

            ZNotify.Notify(display);
        }
    }

    /**
     * Receives true only when a response arrived and ZResponse reported success.
     */
    public interface SetRouterSecurityMainInfoListener {
        void onSetRouterSecurityMainInfo(boolean ret);
    }

    /**
     * status is one of the RouterToolStatus values ERROR for no reply, SUPPORT or NOSUPPORT;
     * mainInfoCfg may be null or hold values from an earlier read.
     */
    public interface GetRouterSecurityMainInfoListener {
        void onGetRouterSecurityMainInfo(T_RouterSecurityMainInfo mainInfoCfg, int status);
    }

}
