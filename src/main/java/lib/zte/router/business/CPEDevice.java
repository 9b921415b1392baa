/*
 * Represents one router that the app reaches either directly on the LAN over TCP or remotely over
 * an MQTT session after it is bound. State comes from LAN discovery (the string constructor,
 * copyInLANInfo) or from a bind record, and getters prefer the bind record's oid, host name and
 * cookie over the plain fields. getCommunChannel picks the transport from the bound and inLan
 * flags, and every call* method adds Cookie and UUID to a JSON request and hands it to SmartAPI
 * with a Handler that receives the reply. Replies to Bind and Login, and network errors routed
 * through regOnNetError, update bound, login, cookie, online and LAN state. setInLAN is where a
 * bound device switches between MQTT and local access.
 */
package lib.zte.router.business;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.entity.RouterAbility;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.net.NetUtils;
import lib.zte.router.util.ZAddInstRequest;
import lib.zte.router.util.ZBindDevInfo;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZGetParmRequest;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;
import lib.zte.router.util.ZSetParmRequest;
import lib.zte.router.util.ZUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 描述  设备
 */

public class CPEDevice {
    /**
     * Server-side binding record; when present, its oid, host name, cookie, MQTT session, server,
     * topic and port take precedence over or back the plain fields of this class.
     */
    public ZBindDevInfo bindDevInfo = null;
    /**
     * Set by the bound constructor and by a successful Bind reply; together with inLan it decides
     * the transport chosen by getCommunChannel.
     */
    public boolean bound = false;

    public boolean inLan = false;
    public String oid = null;
    public String hostName = null;
    public String modelName = null;
    public String cpeAddress = null;
    /**
     * Cookie from LAN discovery or LAN login; getCookie prefers it over the bind record's cookie.
     * It is volatile so a write made by one thread is seen by threads building later requests.
     */
    public volatile String lanCookie = "";
    public String softwareVersion = "";
    public boolean login = false;
    public CPEWANManage wanManage = null;
    public CPEWLANManage wlanManage = null;
    /**
     * Encryption name passed to every SmartAPI.SendMessage call; the discovery constructor
     * overwrites this default with its encr argument.
     */
    public String encryption = "AES";
    public String status = "";
    public int bindStatusFromSearch = 0;
    public RouterAbility routerAbility;
    public String mac;
    public int devRole = -1;

    /**
     * Both handlers are created lazily by their getters and then reused for the life of the
     * object.
     */
    public Handler bindResultHandler = null;
    public Handler onNetErrorHandler = null;

    public CPEManage.LanLoginListener lanLoginListener = null;
    /**
     * Pending SetParams entries merged by addSetParm and sent, then cleared, by
     * callSetParmMethodRunning.
     */
    public Map<String, Map<String, String>> setParmMap = null;

    /**
     * Port for TCP requests; getPort returns it for any channel other than MQTT.
     */
    public int port = 7777;

    /**
     * Maps a serial string to the time in milliseconds when setBlackList recorded it; a repeated
     * serial overwrites the earlier time.
     */
    public Map<String, Long> blackList = new HashMap<String, Long>();

    /**
     * 绑定结果CallBack
     */
    public ZCallback m_OnBindResultCB = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult result) {
            // Local state is updated before the listener runs, so the listener already sees bound,
            // hostName and oid from a successful reply.
            handleBindResult(result);
            if (null != bindResultListener) {
                bindResultListener.onBindResult(CPEDevice.this, result);
            }
        }
    };

    /**
     * 消息框架网络错误回调
     */
    public Handler.Callback m_OnNetErrorCB = new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Results that cannot be extracted from the message are ignored; returning true tells
            // the Handler the message needs no further handling.
            ZNetResult result = ZUtil.getZNetResultFromMsg(msg);

            if (null != result) {
                handleNetError(result);
            }

            return true;
        }
    };

    /**
     * Copies address, names, version and cookie from a device found on the LAN. Copying happens
     * only when cpe is on the LAN and either has the same oid or this device has no bind record;
     * e.g. a bound device with oid A given a LAN device with oid B is instead marked off the LAN
     * and false is returned.
     */
    public boolean copyInLANInfo(CPEDevice cpe) {
        if (null != cpe && cpe.IsInLAN() && (getOid().equals(cpe.getOid()) || !isGetBindDevs())) {
            this.hostName = cpe.getHostName();
            this.modelName = cpe.getModelName();
            this.cpeAddress = cpe.getCPEAddress();
            this.softwareVersion = cpe.getSoftwareVersion();
            // Goes through setInLAN, so a bound device drops its MQTT session once it is reachable
            // locally.
            setInLAN(cpe.IsInLAN());
            setLanCookie(cpe.getLanCookie());
            // An empty LAN cookie does not overwrite the cookie already held by the bind record.
            if (null != getM_BindDevInfo() && !TextUtils.isEmpty(cpe.getLanCookie())) {
                getM_BindDevInfo().setCookie(cpe.getLanCookie());
            }
            return true;
        }

        // For a bound device that is CPEManage's current device this may start the MQTT
        // connection.
        setInLAN(false);
        return false;
    }

    //是否局域网中
    public boolean IsInLAN() {
        return this.inLan;
    }

    /**
     * Forwards the oid to the app router listener if one is registered; any exception it throws is
     * swallowed. The call* methods run it first when isMqtt is true.
     */
    public void keepLive() {
        try {
            if (null != ZTERouterSDK.getAppRouterListener()) {
                ZTERouterSDK.getAppRouterListener().keepAlive(oid);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理绑定结果
     *
     * @param result 绑定结果
     */
    private void handleBindResult(ZNetResult result) {
        // Only a transport-level OK is examined; timeouts and other failures leave the state
        // untouched.
        if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
            ZResponse response = result.getZResponse();

            if (null != response && response.getResult()) {
                // bound is set before parsing, so a reply missing Hostname or Oid still counts as
                // bound and simply keeps the earlier names.
                this.bound = true;

                try {
                    JSONObject info = result.response.getJSONObject("result");
                    this.hostName = info.getString("Hostname");
                    this.oid = info.getString("Oid");
                } catch (JSONException e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            } else {
                ZError error = null != response ? response.getError() : null;

                if (null != error) {
                    // The notification text is the Bind error id when it has one, otherwise an
                    // empty string.
                    String errorMsg = "";

                    if (!TextUtils.isEmpty(error.getErrorId("Bind"))) {
                        errorMsg += error.getErrorId("Bind");
                    }

                    ZNotify.Notify(errorMsg);
                }
            }
        }
    }

    /**
     * 处理网络错误回调
     *
     * @param result 网络错误结果
     */
    private void handleNetError(ZNetResult result) {
        // MQTT errors concern this device only when it has a bind record and the result's session
        // id equals its own session; anything else is ignored.
        if (result.getSendType() == SmartAPI.SEND_TYPE.SEND_MQTT) {
            if (null == getM_BindDevInfo()) {
                return;
            }

            String sessionId = result.getMqttSessionId();
            if (null != sessionId && sessionId.equals(getMqttSession())) {
                // A failed transport marks the bind record offline; a timeout in addition asks the
                // app listener to refresh the device.
                if (result.resultTpe != ZNetResult.RESULT_TYPE.RESULT_OK) {
                    this.bindDevInfo.setIsOnline(false);
                    if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
                        if (null != ZTERouterSDK.getAppRouterListener()) {
                            ZTERouterSDK.getAppRouterListener().onRefreshDevice(oid);
                        }
                    }
                } else {
                    // A transport OK that still carries an error marks the device offline; only
                    // error code -32009 also triggers the refresh.
                    ZError error = result.getZError();
                    if (null != error) {
                        if (Integer.parseInt(error.getCode()) == -32009) {
                            if (null != ZTERouterSDK.getAppRouterListener()) {
                                ZTERouterSDK.getAppRouterListener().onRefreshDevice(oid);
                            }
                        }
                        this.bindDevInfo.setIsOnline(false);
                    }
                }
            }
        } else if (result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
            // A TCP failure, or an error with code -32009, is taken to mean the device is no
            // longer reachable on the LAN.
            Boolean checkBool = false;

            if (result.resultTpe != ZNetResult.RESULT_TYPE.RESULT_OK) {
                // setInLAN(false) can move a bound, current device over to MQTT.
                setInLAN(false);
                checkBool = true;
            } else {
                ZError error = result.getZError();
                if (null != error && Integer.parseInt(error.getCode()) == -32009) {
                    checkBool = true;
                    setInLAN(false);
                }
            }

            // The app listener is told through onLocalDevice only when the LAN state was dropped
            // above.
            if (checkBool && null != ZTERouterSDK.getAppRouterListener()) {
                ZTERouterSDK.getAppRouterListener().onLocalDevice(oid);
            }
        }
    }

    /**
     * Builds a device from a bind record; the record's oid is copied into the field and the device
     * starts bound.
     */
    public CPEDevice(ZBindDevInfo bindDevInfo) {
        super();

        this.oid = bindDevInfo.getOid();
        setM_BindDevInfo(bindDevInfo);
        this.bound = true;
    }

    /**
     * Builds an unbound, logged-out device from LAN discovery data; the given cookie becomes the
     * LAN cookie.
     */
    public CPEDevice(String oid, String hostName, String modelName, String address, String mCookie, String version, String encr, String mStatus) {
        this.oid = oid;
        this.hostName = hostName;
        this.modelName = modelName;
        this.cpeAddress = address;
        this.bound = false;
        this.lanCookie = mCookie;
        this.softwareVersion = version;
        this.login = false;
        this.encryption = encr;
        this.status = mStatus;
    }

    /**
     * True only when the bound flag is set and a bind record exists; bound alone, as after a Bind
     * reply on a device built from discovery, is not enough.
     */
    public boolean isGetBindDevs() {
        if (bound && getM_BindDevInfo() != null) {
            return true;
        }
        return false;
    }

    public void setLogin(boolean login) {
        this.login = login;
    }

    /**
     * Opens the MQTT link from the bind record: client id list holds the phone UUID, topic comes
     * from the record or, when that is empty, from getOid(). Returns false without a bind record,
     * with an empty session or topic, without an MQTT service, or on any exception; true only
     * means the connect was started.
     */
    public Boolean connectMqttBusiness() {
        try {
            if (null == getM_BindDevInfo()) {
                return false;
            }

            String[] mobileUUID = new String[1];
            mobileUUID[0] = ZTERouterSDK.getM_MobileDevInfo().getUUID();
            String mqttSession = getM_BindDevInfo().getMqttSession();
            String topicID;
            if (TextUtils.isEmpty(getM_BindDevInfo().getTopic())) {
                topicID = getOid();
            } else {
                topicID = getM_BindDevInfo().getTopic();
            }

            if (TextUtils.isEmpty(mqttSession) || TextUtils.isEmpty(topicID)) {
                return false;
            }

            if (null != NetUtils.mqttService) {
                NetUtils.mqttService.createMQTTClient(getM_BindDevInfo().getMqttServer(), mobileUUID, topicID, mqttSession, null);
                NetUtils.mqttService.startConnect(mqttSession);

                return true;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Asks the MQTT service about the bind record's session; a missing record, an empty session or
     * any exception, such as a null service, gives false.
     */
    public boolean isMqttConnect() {
        try {
            if (null != getM_BindDevInfo()) {
                String mqttSession = getM_BindDevInfo().getMqttSession();
                if (null != mqttSession && !TextUtils.isEmpty(mqttSession)) {
                    return NetUtils.mqttService.isClientConnected(mqttSession);
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        return false;
    }

    /**
     * Disconnects the bind record's MQTT session when one is set; exceptions, including a null
     * service, are swallowed.
     */
    public void stopMqttBusiness() {
        try {
            if (null != getM_BindDevInfo()) {
                String mqttSession = getM_BindDevInfo().getMqttSession();
                if (null != mqttSession && !TextUtils.isEmpty(mqttSession)) {
                    NetUtils.mqttService.disConnect(mqttSession);
                }
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    public int getDevRole() {
        return devRole;
    }

    public void setDevRole(int devRole) {
        this.devRole = devRole;
    }

    /**
     * MQTT uses the bind record's port, or 8883 without a record; TCP uses the port field, 7777
     * unless changed by setPort.
     */
    public int getPort(SmartAPI.SEND_TYPE sendType) {
        if (sendType == SmartAPI.SEND_TYPE.SEND_MQTT) {
            if (null != getM_BindDevInfo()) {
                return getM_BindDevInfo().getPort();
            }

            return 8883;
        }

        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getBindStatusFromSearch() {
        return bindStatusFromSearch;
    }

    public void setBindStatusFromSearch(int bindStatusFromSearch) {
        this.bindStatusFromSearch = bindStatusFromSearch;
    }

    /**
     * Handler built once from RouterWorkThread around m_OnBindResultCB; bind passes it as the
     * reply target.
     */
    public Handler getBindResultCBHandler() {
        if (null == bindResultHandler) {
            bindResultHandler = RouterWorkThread.getInstance().getMyHandler(m_OnBindResultCB);
        }

        return bindResultHandler;
    }

    /**
     * Handler built once from RouterWorkThread around m_OnNetErrorCB, so error messages reach
     * handleNetError.
     */
    public Handler getOnNetErrorCBHandler() {
        if (null == onNetErrorHandler) {
            onNetErrorHandler = RouterWorkThread.getInstance().getMyHandler(m_OnNetErrorCB);
        }

        return onNetErrorHandler;
    }

    /**
     * Registers this device's error handler with ZCallback so network failures are reported to
     * handleNetError.
     */
    public void regOnNetError() {
        ZCallback.setOnErrorCallbackHandler(getOnNetErrorCBHandler());
    }

    /**
     * Undoes regOnNetError; the call takes no device, only clearing ZCallback's error handler.
     */
    public void unregOnNetError() {
        ZCallback.unSetOnErrorCallbackHandler();
    }

    public String getEncryption() {
        return encryption;
    }

    public void setEncryption(String encryption) {
        this.encryption = encryption;
    }

    public boolean getLogin() {
        return this.login;
    }

    /**
     * Bound devices switch transport here: entering the LAN stops the MQTT session, leaving it
     * reconnects MQTT only if this device matches CPEManage's current device by oid. The MQTT step
     * runs before the flag is stored, so during it inLan still holds the old value.
     */
    public void setInLAN(boolean inLAN) {
        if (isBind()) {
            if (inLAN) {
                stopMqttBusiness();
            } else if (bound) {
                CPEDevice cpeDevice = CPEManage.getInstance().getCurrentCPEDeivce();
                if (null != cpeDevice && cpeDevice.getOid().equals(getOid())) {
                    connectMqttBusiness();
                }
            }
        }

        this.inLan = inLAN;
    }

    /**
     * The bind record's host name wins over the field, so a name set by setHostName is hidden
     * while a record exists; a null field gives an empty string.
     */
    public String getHostName() {
        if (getM_BindDevInfo() != null) {
            return getM_BindDevInfo().getHostName();
        } else if (this.hostName != null) {
            return this.hostName;
        }
        return "";
    }

    public String getModelName() {
        return this.modelName != null ? this.modelName : "";
    }

    public String setModelName(String username) {
        this.modelName = username;
        return username;
    }

    /**
     * LAN cookie first; if it is null or empty, the bind record's non-empty cookie; otherwise an
     * empty string. E.g. lanCookie "" with record cookie "c1" yields "c1".
     */
    public String getCookie() {
        if (this.lanCookie == null || this.lanCookie.isEmpty()) {
            ZBindDevInfo devInfo = getM_BindDevInfo();

            if (null != devInfo) {
                String cookie = devInfo.getCookie();
                if (!TextUtils.isEmpty(cookie)) {
                    return cookie;
                }
            }
            return "";
        } else {
            return this.lanCookie;
        }
    }

    /**
     * Empty string when there is no bind record, which is also what MQTT requests then carry as
     * their session.
     */
    public String getMqttSession() {
        if (getM_BindDevInfo() != null) {
            return getM_BindDevInfo().getMqttSession();
        }
        return "";
    }

    public void setLanCookie(String cookie) {
        this.lanCookie = cookie;
    }

    public String getLanCookie() {
        return this.lanCookie;
    }

    public void setBind(boolean bound) {
        this.bound = bound;
    }

    public boolean isBind() {
        return this.bound;
    }

    public String getCPEAddress() {
        return this.cpeAddress == null ? "" : this.cpeAddress;
    }

    public String getBusinessMqttServer() {
        if (getM_BindDevInfo() != null) {
            return getM_BindDevInfo().getMqttServer();
        }
        return "";
    }

    public void setCPEAddress(String address) {
        this.cpeAddress = address;
    }

    /**
     * Without a bind record there is nowhere to store the flag, so the call does nothing.
     */
    public void setOnline(Boolean isOnline) {
        if (null != getM_BindDevInfo()) {
            getM_BindDevInfo().setIsOnline(isOnline);
        }
    }

    /**
     * Online when the bind record says so or the device is on the LAN; without a record only the
     * LAN flag matters.
     */
    public boolean isOnline() {
        if (null != getM_BindDevInfo()) {
            return getM_BindDevInfo().IsOnline() || IsInLAN();
        }

        return IsInLAN();
    }

    public String getSoftwareVersion() {
        return this.softwareVersion;
    }

    public void setSoftwareVersion(String softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    /**
     * Resets login, LAN state, oid and host name fields. setInLAN(false) may reconnect MQTT for a
     * bound current device, and getOid and getHostName still answer from the bind record when one
     * exists.
     */
    public void clearState() {
        setLogin(false);
        setInLAN(false);
        setOid(null);
        setHostName(null);
    }

    /**
     * Created on first use and kept, each manager receiving this device.
     */
    public CPEWANManage getWANManage() {
        if (null == this.wanManage) {
            this.wanManage = new CPEWANManage(this);
        }
        return this.wanManage;
    }

    public CPEWLANManage getWLANManage() {
        if (null == this.wlanManage) {
            this.wlanManage = new CPEWLANManage(this);
        }
        return this.wlanManage;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return this.status;
    }

    public boolean inLogin() {
        return inLogin(null);
    }

    /**
     * Sends a LAN Login over TCP with the per-oid web credentials, a timeout argument of 10 and
     * connectTimeout 6000 in the parameters. A null listener keeps any earlier one; the reply
     * reaches lanLoginCallback through a handler built on each call. The return value says whether
     * SendMessage accepted the request, not whether login succeeded.
     */
    public boolean inLogin(CPEManage.LanLoginListener listener) {
        if (null != listener) {
            this.lanLoginListener = listener;
        }

        JSONObject inParam = new JSONObject();
        try {
            inParam.put("Username", ZTERouterSDK.getWebName(this.oid));
            inParam.put("Password", ZTERouterSDK.getWebPwd(this.oid));
            inParam.put("connectTimeout", 6000);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;
        }

        Handler myHandler = RouterWorkThread.getInstance().getMyHandler(lanLoginCallback);
        return SmartAPI.SendMessage(SmartAPI.SEND_TYPE.SEND_TCP, this.getEncryption(),
                SmartAPI.buildMessage("Login", this.getCPEAddress(), getPort(SmartAPI.SEND_TYPE.SEND_TCP), 10,
                        inParam, myHandler));
    }

    /**
     * Handles the Login reply: OpResult 1 sets login, any other value clears it. opResult stays 4
     * when the reply is missing or unsuccessful, and that value is still passed to the listener.
     */
    public ZCallback lanLoginCallback = new ZCallback() {
        @Override
        public void handleMessage(ZNetResult result) {
            int opResult = 4;
            ZResponse response = result.getZResponse();
            if (response == null || !result.getZResponse().getResult()) {
            } else {
                try {
                    opResult = result.response.getJSONObject("result").getInt("OpResult");
                    if (1 == opResult) {
                        setLogin(true);
                    } else {
                        setLogin(false);
                    }

                    // A non-empty Cookie is stored here and copied to CPEManage's current and LAN
                    // devices whose oid matches, because those entries are checked as separate
                    // objects for the same router.
                    String tmpCookie = result.response.getJSONObject("result").getString("Cookie");
                    if (!TextUtils.isEmpty(tmpCookie)) {
                        lanCookie = tmpCookie;

                        CPEDevice cpe = CPEManage.getInstance().getCurrentCPEDeivce();
                        if (null != cpe && cpe.getOid().equals(getOid())) {
                            // 更新SDK内部的Cookie
                            cpe.setLanCookie(tmpCookie);

                            if (null != cpe.getM_BindDevInfo()) {
                                cpe.getM_BindDevInfo().setCookie(tmpCookie);
                            }
                        }

                        cpe = CPEManage.getInstance().getLANCPEDevice();
                        if (null != cpe && cpe.getOid().equals(getOid())) {
                            cpe.setLanCookie(tmpCookie);
                        }
                    }
                } catch (JSONException e) {
                    // A missing OpResult or Cookie key clears login; if OpResult was already read,
                    // its value still reaches the listener.
                    setLogin(false);
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) {
                        e.printStackTrace();
                    }
                }
            }

            if (null != lanLoginListener) {
                lanLoginListener.onLanLoginListener(opResult);
            }

            // The listener is one-shot: it is dropped after each reply, so every inLogin that
            // wants a result must pass it again.
            lanLoginListener = null;
        }
    };

    /****************************************************************
     * Method Name 包装器
     ***************************************************************/

    public boolean callMethod(String methodName, JSONObject inParam, Handler methodCBHandler) {
        // Defaults: timeout 10 and isMqtt true, so keepLive runs before sending.
        return this.callMethod(methodName, inParam, methodCBHandler, 10, true);
    }

    /**
     * Adds Cookie and UUID to inParam in place, then sends over the channel from getCommunChannel:
     * MQTT addresses the bind record's session, TCP the address and port. Any exception, including
     * a null inParam, makes the method return false.
     */
    public boolean callMethod(String methodName, JSONObject inParam, Handler methodCBHandler, int timeOut, boolean isMqtt) {
        boolean succ = false;
        try {
            if (isMqtt) {
                keepLive();
            }
            inParam.put("Cookie", getCookie());
            inParam.put("UUID", ZTERouterSDK.getM_MobileDevInfo().getUUID());
            if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_MQTT) {
                return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                        SmartAPI.buildMessage(methodName, getMqttSession(), timeOut, inParam, methodCBHandler));
            } else if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_TCP) {
                return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                        SmartAPI.buildMessage(methodName, getCPEAddress(), getPort(getCommunChannel()), timeOut, inParam, methodCBHandler));
            } else {
                return succ;
            }
        } catch (Exception e) {
        }
        return succ;
    }

    /****************************************************************
     * GetParams method
     ***************************************************************/
    public boolean callGetParmMethod(JSONArray parmArray, Handler methodCBHandler) {
        // Defaults: timeout 10, isMesh false and isMqtt true.
        return this.callGetParmMethod(parmArray, methodCBHandler, 10, false, true);
    }

    /**
     * Wraps parmArray as ObjectList together with Cookie and UUID. On MQTT with isMesh, the
     * buildMessage overload taking the mesh flag and a false is used; over TCP isMesh has no
     * effect.
     */
    public boolean callGetParmMethod(JSONArray parmArray, Handler methodCBHandler, int timeOut, boolean isMesh, boolean isMqtt) {
        JSONObject inParam = new JSONObject();
        try {
            if (isMqtt) {
                keepLive();
            }
            inParam.put("Cookie", getCookie());
            inParam.put("ObjectList", parmArray);
            inParam.put("UUID", ZTERouterSDK.getM_MobileDevInfo().getUUID());
            if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_MQTT) {
                if (isMesh) {
                    return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                            SmartAPI.buildMessage("GetParams", getMqttSession(), timeOut, isMesh, false, inParam, methodCBHandler));
                }
                return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                        SmartAPI.buildMessage("GetParams", getMqttSession(), timeOut, inParam, methodCBHandler));

            } else if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_TCP) {
                return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                        SmartAPI.buildMessage("GetParams", getCPEAddress(), getPort(getCommunChannel()), timeOut, inParam, methodCBHandler));

            } else {
                return false;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;
        }
    }

    //GetParams method Map转JsonArray  使用统一路径方式获数据
    public boolean callGetParmMethod(Map<String, List<String>> parmArray, Handler methodCBHandler) {
        return this.callGetParmMethod(parmArray, methodCBHandler, 10, false, true);
    }

    public boolean callGetParmMethod(Map<String, List<String>> parmArray, Handler methodCBHandler, int timeOut, boolean isMesh, boolean isMqtt) {
        // ZGetParmRequest converts the path map into the JSONArray form, then the JSONArray
        // overload builds and sends the request.
        return this.callGetParmMethod(ZGetParmRequest.parseGetParm(parmArray), methodCBHandler, timeOut, isMesh, isMqtt);
    }


    /****************************************************************
     * GetTopoListParms method
     ***************************************************************/

    /**
     * Mesh拓扑查询方法
     *
     * @return true-请求成功，false-请求失败
     */
    public boolean callGetMeshParmMethod(final JSONArray parmArray, final Handler handler, int timeOut, boolean isMesh, boolean isMqtt) {
        // Requests GetTopoListParms with the fixed parameters ObjName IGD and NoADev true plus
        // Cookie and UUID; the mesh flag only changes the MQTT message form.
        JSONObject params = new JSONObject();

        try {
            if (isMqtt) {
                keepLive();
            }
            params.put("Cookie", getCookie());
            params.put("ObjName", "IGD");
            params.put("NoADev", true);
            params.put("UUID", ZTERouterSDK.getM_MobileDevInfo().getUUID());

            if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_MQTT) {
                if (isMesh) {
                    return SmartAPI.SendMessage(getCommunChannel(), getEncryption(), SmartAPI.buildMessage("GetTopoListParms", getMqttSession(), timeOut, isMesh, false, params, handler));
                }
                return SmartAPI.SendMessage(getCommunChannel(), getEncryption(), SmartAPI.buildMessage("GetTopoListParms", getMqttSession(), timeOut, params, handler));
            } else if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_TCP) {
                return SmartAPI.SendMessage(getCommunChannel(), getEncryption(), SmartAPI.buildMessage("GetTopoListParms", getCPEAddress(), getPort(getCommunChannel()), timeOut, params, handler));
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        return false;
    }


    /****************************************************************
     * SetParams method
     ***************************************************************/
    public boolean callSetParmMethod(final JSONArray parmArray, final Handler handler, int timeOut, boolean isMesh, boolean isMqtt) {
        // Wraps parmArray as ObjectList with Cookie and UUID; channel and mesh handling match
        // callGetParmMethod, and exceptions make it return false.
        JSONObject params = new JSONObject();

        try {
            if (isMqtt) {
                keepLive();
            }
            params.put("Cookie", getCookie());
            params.put("UUID", ZTERouterSDK.getM_MobileDevInfo().getUUID());
            params.put("ObjectList", parmArray);

            if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_MQTT) {
                if (isMesh) {
                    return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                            SmartAPI.buildMessage("SetParams", getMqttSession(), timeOut, isMesh, false, params, handler));
                }
                return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                        SmartAPI.buildMessage("SetParams", getMqttSession(), timeOut, params, handler));
            } else if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_TCP) {
                return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                        SmartAPI.buildMessage("SetParams", getCPEAddress(), getPort(getCommunChannel()), timeOut, params, handler));
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }

        return false;
    }

    //SetParams method Map转JsonArray  使用统一路径方式操作数据
    public boolean callSetParmMethod(final Map<String, Map<String, String>> parmMap, final Handler handler) {
        return this.callSetParmMethod(parmMap, handler, 10, false, true);
    }

    public boolean callSetParmMethod(final Map<String, Map<String, String>> parmMap, final Handler handler, int timeOut, boolean isMesh, boolean isMqtt) {
        // ZSetParmRequest converts the nested map into the JSONArray form sent as ObjectList.
        return this.callSetParmMethod(ZSetParmRequest.parseSetParm(parmMap), handler, timeOut, isMesh, isMqtt);
    }

    /**
     * Later maps replace entries with the same top-level key; nothing is sent until
     * callSetParmMethodRunning runs.
     */
    public void addSetParm(Map<String, Map<String, String>> parmMap) {
        if (null == setParmMap) {
            setParmMap = new HashMap<String, Map<String, String>>();
        }

        setParmMap.putAll(parmMap);
    }

    public boolean callSetParmMethodRunning(final Handler handler) {
        return this.callSetParmMethodRunning(handler, 10);
    }

    public boolean callSetParmMethodRunning(final Handler handler, int timeOut) {
        return this.callSetParmMethodRunning(handler, timeOut, false);
    }

    /**
     * Sends all queued entries as one SetParams with isMqtt true and clears the queue whether or
     * not sending succeeded; with nothing queued it returns false. The lock keeps the read, send
     * and clear steps together against another flush.
     */
    public boolean callSetParmMethodRunning(final Handler handler, int timeOut, boolean isMesh) {
        synchronized (this) {
            if (null != setParmMap) {
                boolean flag = callSetParmMethod(setParmMap, handler, timeOut, isMesh, true);
                setParmMap = null;

                return flag;
            }
        }

        return false;
    }

    /****************************************************************
     * AddInst method
     ***************************************************************/

    public boolean callAddInstMethod(final String ObjName, final Map<String, String> ParamList, final Handler handler) {
        return this.callAddInstMethod(ObjName, ParamList, handler, 10, true);
    }

    public boolean callAddInstMethod(final String ObjName, final Map<String, String> ParamList, final Handler handler, int timeOut, boolean isMqtt) {
        // ParamList is converted by ZAddInstRequest first; Cookie, UUID, ObjName and the converted
        // list form the request.
        JSONArray params = ZAddInstRequest.parseAddInst(ParamList);
        JSONObject inParams = new JSONObject();
        try {
            if (isMqtt) {
                keepLive();
            }
            inParams.put("Cookie", getCookie());
            inParams.put("UUID", ZTERouterSDK.getM_MobileDevInfo().getUUID());
            inParams.put("ObjName", ObjName);

            inParams.put("ParamList", params);

            if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_MQTT) {
                return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                        SmartAPI.buildMessage("AddInst", getMqttSession(), timeOut, inParams, handler));
            } else if ((getCommunChannel() == SmartAPI.SEND_TYPE.SEND_TCP)) {
                return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                        SmartAPI.buildMessage("AddInst", getCPEAddress(), getPort(getCommunChannel()), timeOut, inParams, handler));
            } else {
                return false;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }

            return false;
        }
    }

    /****************************************************************
     * DeleteInst method
     ***************************************************************/
    public boolean callDeleteInstMethod(final String InstName, final Handler handler) {
        return this.callDeleteInstMethod(InstName, handler, 10, true);
    }

    /**
     * Deletes the instance named InstName; the request carries Cookie, InstName and UUID over the
     * current channel.
     */
    public boolean callDeleteInstMethod(final String InstName, final Handler handler, int timeOut, boolean isMqtt) {
        JSONObject params = new JSONObject();
        try {
            if (isMqtt) {
                keepLive();
            }
            params.put("Cookie", getCookie());
            params.put("InstName", InstName);
            params.put("UUID", ZTERouterSDK.getM_MobileDevInfo().getUUID());
            if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_MQTT) {
                return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                        SmartAPI.buildMessage("DeleteInst", getMqttSession(), timeOut, params, handler));
            } else if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_TCP) {
                return SmartAPI.SendMessage(getCommunChannel(), this.getEncryption(),
                        SmartAPI.buildMessage("DeleteInst", getCPEAddress(), getPort(getCommunChannel()), timeOut, params, handler));
            } else {
                return false;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /****************************************************************
     * ListInst method
     ***************************************************************/
    public boolean callListInstMethod(final String ObjName, final Handler handler) {
        return this.callListInstMethod(ObjName, handler, 10, false, true);
    }

    /**
     * Lists the instances under ObjName; the mesh flag only changes the MQTT message form, as in
     * the other call methods.
     */
    public boolean callListInstMethod(final String ObjName, final Handler handler, int timeOut, boolean isMesh, boolean isMqtt) {
        JSONObject params = new JSONObject();

        try {
            if (isMqtt) {
                keepLive();
            }
            params.put("Cookie", getCookie());
            params.put("ObjName", ObjName);
            params.put("UUID", ZTERouterSDK.getM_MobileDevInfo().getUUID());

            if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_MQTT) {
                if (isMesh) {
                    return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                            SmartAPI.buildMessage("ListInst", getMqttSession(), timeOut, isMesh, false, params, handler));
                }
                return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                        SmartAPI.buildMessage("ListInst", getMqttSession(), timeOut, params, handler));
            } else if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_TCP) {
                return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                        SmartAPI.buildMessage("ListInst", getCPEAddress(), getPort(getCommunChannel()), timeOut, params, handler));
            } else {
                return false;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;
        }
    }

    /****************************************************************
     * MESH设备查询Ability
     ***************************************************************/
    public boolean callRouterAbility(final Handler handler, int timeOut, boolean isMesh, boolean isMqtt) {
        // Requests GetAbility with only Cookie and UUID; the reply handling belongs to the
        // caller's handler.
        JSONObject inParam = new JSONObject();
        try {
            if (isMqtt) {
                keepLive();
            }
            inParam.put("Cookie", getCookie());
            inParam.put("UUID", ZTERouterSDK.getM_MobileDevInfo().getUUID());

            if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_MQTT) {
                if (isMesh) {
                    return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                            SmartAPI.buildMessage("GetAbility", getMqttSession(), timeOut, isMesh, false, inParam, handler));
                }
                return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                        SmartAPI.buildMessage("GetAbility", getMqttSession(), timeOut, inParam, handler));
            } else if (getCommunChannel() == SmartAPI.SEND_TYPE.SEND_TCP) {
                return SmartAPI.SendMessage(getCommunChannel(), getEncryption(),
                        SmartAPI.buildMessage("GetAbility", getCPEAddress(), getPort(getCommunChannel()), timeOut, inParam, handler));
            } else {
                return false;
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return false;
        }
    }


    /**
     * MQTT only when the device is bound and not on the LAN; an unbound device, or any device on
     * the LAN, uses TCP. E.g. bound true, inLan false gives MQTT; bound true, inLan true gives
     * TCP.
     */
    public SmartAPI.SEND_TYPE getCommunChannel() {
        if (!IsInLAN() && isBind()) {
            return SmartAPI.SEND_TYPE.SEND_MQTT;
        } else {
            return SmartAPI.SEND_TYPE.SEND_TCP;
        }
    }

    /**
     * Set by bind and called from m_OnBindResultCB after handleBindResult has updated this device.
     */
    public BindResultListener bindResultListener = null;

    public interface BindResultListener {
        void onBindResult(CPEDevice cpeDevice, ZNetResult result);
    }

    /**
     * Refreshes the cookie in both the bind record and the LAN field; when the MQTT server
     * changes, the old session is stopped before the new server is stored. With no bind record
     * nothing changes; a null server leaves the cookies updated and the server unchanged.
     */
    public void upDataFromRouter(String cookie, String mqttServer) {
        try {
            this.bindDevInfo.setCookie(cookie);
            this.lanCookie = cookie;

            if (!mqttServer.equals(this.bindDevInfo.getMqttServer())) {
                stopMqttBusiness();
                this.bindDevInfo.setMqttServer(mqttServer);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
    }

    /*
     * 绑定
     */
    public boolean bind(BindResultListener bindResultListener, String phoneNumber) {
        // Stores the listener, then sends Bind with the phone number as UserName through
        // callMethod, so the request also gets Cookie, UUID and a keepLive call; the reply goes to
        // handleBindResult via getBindResultCBHandler.
        this.bindResultListener = bindResultListener;

        try {
            JSONObject inParams = new JSONObject();
            inParams.put("UserName", phoneNumber);
            return this.callMethod("Bind", inParams, this.getBindResultCBHandler());
        } catch (JSONException e) {
        }

        return false;
    }

    public ZBindDevInfo getM_BindDevInfo() {
        return bindDevInfo;
    }

    public void setM_BindDevInfo(ZBindDevInfo m_BindDevInfo) {
        this.bindDevInfo = m_BindDevInfo;
    }

    /**
     * Bind record's oid first, then the field, else an empty string, so callers comparing oids
     * never get null.
     */
    public String getOid() {
        if (null != getM_BindDevInfo()) {
            return getM_BindDevInfo().getOid();
        } else if (null != this.oid) {
            return this.oid;
        } else {
            return "";
        }
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setRouterAbility(RouterAbility ability) {
        this.routerAbility = ability;
    }

    public RouterAbility getRouterAbility() {
        return routerAbility;
    }


    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setHostName(String hostName) {
        this.hostName = hostName;
    }

    public Map<String, Long> getBlackList() {
        return blackList;
    }

    /**
     * Rejects a null or empty serial; otherwise records the current time in milliseconds,
     * overwriting any earlier entry.
     */
    public boolean setBlackList(String SN) {
        if (TextUtils.isEmpty(SN)) {
            return false;
        } else {
            this.blackList.put(SN, System.currentTimeMillis());
            return true;
        }
    }
}
