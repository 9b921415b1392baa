/*
 * Holds process-wide static state for the router SDK: the application context, the listener, the
 * network helper, device info, the current user, and a per-mesh map of web credentials. init must
 * run first, because resource lookups, raw-file reading, MQTT start and getMqttClientId depend on
 * the context, netUtils and mobileDevInfo it sets. Virtual router data is parsed lazily from the
 * raw resource vertual_router and cached until it is cleared together with the virtual managers.
 * Web name and password lookups fall back to a value from the native CylaRo helper when a mesh id
 * has no entry, and the setters create entries on demand.
 */
package lib.zte.router;

import android.content.Context;
import android.content.res.Resources;

import com.peltelin.LogSwitch;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.homecare.znative.CylaRo;
import lib.zte.router.entity.MobileDevInfo;
import lib.zte.router.entity.UserInfo;
import lib.zte.router.net.NetUtils;
import lib.zte.router.resContainer.ResContainer;
import lib.zte.router.util.MqttServerInterface;
import lib.zte.router.virtualBusiness.VirtualCPEAccessDevice;
import lib.zte.router.virtualBusiness.VirtualCPEParentManage;
import lib.zte.router.virtualBusiness.VirtualCPEWANManage;
import lib.zte.router.virtualBusiness.VirtualCPEWlanManage;
import lib.zte.router.virtualBusiness.VirtualMainManger;
import lib.zte.router.virtualBusiness.VirtualRouterManage;
import lib.zte.router.virtualBusiness.VirtualRouterSecurityManage;

import org.json.JSONException;
import org.json.JSONObject;

public class ZTERouterSDK {
    public static String logTag = "ZTERouterSDK";

    public static Context context = null;

    // iSessinId长度
    public static int iSessinId_leng = 23;

    /**
     * Cached by getMqttClientId; no method here clears it.
     */
    public static String mqttClientId = null;

    // 当前的一个用户信息
    public static UserInfo userInfo = null;

    /**
     * Keyed by mesh id; holds a web name and password for each mesh, separate from userInfo.
     */
    public static HashMap<String, UserInfo> userInfoMap = new HashMap<String, UserInfo>();

    public static AppRouterListener appRouterListener = null;

    public static NetUtils netUtils = null;

    public static MobileDevInfo mobileDevInfo = null;

    /**
     * 初始化接口
     *
     * @param context
     *            上下文
     * @param appRouterListener
     *            回调
     * @return 是否初始化成功
     */
    public static boolean init(Context context,
                               AppRouterListener appRouterListener) {

        try {
            // Stores the application context rather than the one passed in. A null context throws
            // here, and the exception is caught below so init returns false.
            setContext(context.getApplicationContext());

            setAppRouterListener(appRouterListener);

            // Each call replaces userInfo, netUtils and mobileDevInfo with fresh objects;
            // userInfoMap is left as it is, so per-mesh credentials survive a re-init.
            setM_gUserInfo(new UserInfo());

            setNetUtils(new NetUtils());

            setM_MobileDevInfo(new MobileDevInfo());

            return true;
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }

        return false;
    }

    public static UserInfo getM_gUserInfo() {
        return userInfo;
    }

    public static void setM_gUserInfo(UserInfo userInfo) {
        ZTERouterSDK.userInfo = userInfo;
    }

    /**
     * The resource helpers pass the stored context, which is null until init runs.
     */
    public static int getDrawableID(String id) {

        return ResContainer.getInstence().getDrawableID(context, id);
    }

    public static int getRawID(String id) {
        return ResContainer.getInstence().getRawID(context, id);
    }

    public static String getString(String id) {
        return ResContainer.getInstence().getString(context, id);
    }

    public static String readRawFile(int iResId) {
        // Without a context this returns "{}", so callers that parse it get an empty object.
        if (ZTERouterSDK.getContext() == null) {
            return "{}";
        }

        // Stays "{}" when opening or reading the resource throws IOException.
        String strRead = "{}";
        InputStream fis = null;
        try {

            Resources r = ZTERouterSDK.getContext().getResources();
            fis = r.openRawResource(iResId);

            byte[] buffer = new byte[fis.available()];
            fis.read(buffer);

            strRead = new String(buffer);

        } catch (IOException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    if (LogSwitch.isLogOn) e.printStackTrace();
                }
            }
        }

        return strRead;
    }

    public static JSONObject vertualRouterData = null;

    /**
     * Parses once and caches the result; if parsing fails the field stays null, and the next call
     * reads the resource again.
     */
    public static JSONObject getVertualRouterData() {
        if (vertualRouterData == null) {
            try {
                vertualRouterData = new JSONObject(
                        readRawFile(getRawID("vertual_router")));
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
            }
        }

        return vertualRouterData;
    }

    public static void setVertualRouterData(JSONObject vertualRouterData) {
        ZTERouterSDK.vertualRouterData = vertualRouterData;
    }

    /**
     * Clears every virtual manager and then drops the cached JSON, so the next
     * getVertualRouterData call parses the raw file again.
     */
    public static void clearVertualRouterData() {
        VirtualCPEAccessDevice.clear();
        VirtualCPEParentManage.clear();
        VirtualMainManger.clear();
        VirtualCPEWANManage.clear();
        VirtualCPEWlanManage.clear();
        VirtualRouterManage.clear();
        VirtualRouterSecurityManage.clear();
        vertualRouterData = null;
    }

    public static Context getContext() {
        return context;
    }

    public static void setContext(Context context) {
        ZTERouterSDK.context = context;
    }

    /**
     * Built as the device UUID plus ".auth" and cut to its last 23 characters. For example, a
     * 36-character UUID gives 41 characters, and the characters from index 18 (41−23) onward are
     * kept. Needs init to have set mobileDevInfo first.
     */
    public static String getMqttClientId() {
        if (mqttClientId == null) {

            mqttClientId = mobileDevInfo.getUUID() + ".auth";

            // 只保留末尾iSessinId_leng位
            if (mqttClientId.length() > iSessinId_leng) {
                mqttClientId = mqttClientId.substring(mqttClientId.length()
                        - iSessinId_leng);
            }
        }
        return mqttClientId;

    }

    public static void startMqttServer() {
        netUtils.startMqttServer(getContext());
    }

    public static void startMqttServer(MqttServerInterface serverAPI) {
        netUtils.startMqttServer(getContext(), serverAPI);
    }

    public static void stopMqttAuthSeesion() {
        // Does nothing while NetUtils.mqttService is null; otherwise it disconnects the session
        // named by the client id.
        if (NetUtils.mqttService != null) {
            LogUtils.logd(logTag, "stopMqttAuthSeesion:" + getMqttClientId());
            NetUtils.mqttService.disConnect(getMqttClientId());
        }
    }

    public static AppRouterListener getAppRouterListener() {
        return appRouterListener;
    }

    public static void setAppRouterListener(AppRouterListener appRouterListener) {
        ZTERouterSDK.appRouterListener = appRouterListener;
    }

    /**
     * Returns the stored web name for a known mesh id; otherwise returns a default from CylaRo.
     */
    public static String getWebName(String meshId) {

        if (userInfoMap.containsKey(meshId)) {
            UserInfo userInfoTemp = userInfoMap.get(meshId);
            return userInfoTemp.getWebName();
        } else {
            return CylaRo.getInstence().getRouterWebName();
        }
    }

    /**
     * Same lookup for the password; an unknown mesh id gets a value from CylaRo.
     */
    public static String getWebPwd(String meshId) {

        if (userInfoMap.containsKey(meshId)) {
            UserInfo userInfoTemp = userInfoMap.get(meshId);
            return userInfoTemp.getWebPassword();
        } else {
            return CylaRo.getInstence().getRouterWebName();
        }
    }

    /**
     * Updates an existing entry in place. For a new mesh id it creates an entry and fills the
     * password through getWebPwd, which has no entry yet and so returns the CylaRo fallback.
     */
    public static void setWebName(String meshId, String webName) {

        if (userInfoMap.containsKey(meshId)) {
            UserInfo userInfoTemp = userInfoMap.get(meshId);

            userInfoTemp.setWebName(webName);

        } else {
            UserInfo userInfoTemp = new UserInfo();
            userInfoTemp.setWebName(webName);
            userInfoTemp.setWebPassword(getWebPwd(meshId));
            userInfoMap.put(meshId, userInfoTemp);
        }
    }

    /**
     * Mirror of setWebName: a new entry takes its name from getWebName's fallback.
     */
    public static void setWebPwd(String meshId, String webPwd) {

        if (userInfoMap.containsKey(meshId)) {
            UserInfo userInfoTemp = userInfoMap.get(meshId);

            userInfoTemp.setWebPassword(webPwd);

        } else {
            UserInfo userInfoTemp = new UserInfo();
            userInfoTemp.setWebName(getWebName(meshId));
            userInfoTemp.setWebPassword(webPwd);

            userInfoMap.put(meshId, userInfoTemp);
        }
    }

    public static NetUtils getNetUtils() {
        return netUtils;
    }

    public static void setNetUtils(NetUtils netUtils) {
        ZTERouterSDK.netUtils = netUtils;
    }

    public static MobileDevInfo getM_MobileDevInfo() {
        return mobileDevInfo;
    }

    public static void setM_MobileDevInfo(MobileDevInfo mobileDevInfo) {
        ZTERouterSDK.mobileDevInfo = mobileDevInfo;
    }
}
