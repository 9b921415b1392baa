package lib.zte.router.virtualBusiness;

import java.util.Map;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.RouterSecurityManage;
import lib.zte.router.util.RouterToolStatus;

import org.json.JSONObject;

/**
 * Security manager for the virtual router: the security switches and anti-intrusion flags come from the
 * "routerSecurity" object of the virtual router data (all on when absent); changes are kept in memory.
 */
public class VirtualRouterSecurityManage extends RouterSecurityManage {
    public static VirtualRouterSecurityManage instance;

    public static void clear() {
        instance = null;
    }

    public static VirtualRouterSecurityManage getInstance(CPEDevice device) {
        if (instance == null) {
            instance = new VirtualRouterSecurityManage(device);
        }
        return instance;
    }

    public VirtualRouterSecurityManage(CPEDevice device) {
        super(device);
        JSONObject data = ZTERouterSDK.getVertualRouterData();
        JSONObject config = data == null ? null : data.optJSONObject("routerSecurity");
        if (config == null) {
            config = new JSONObject();
        }
        m_RouterSecurityMainInfoCfg = new T_RouterSecurityMainInfo();
        m_RouterSecurityMainInfoCfg.EnableSecurity = config.optString("EnableSecurity", "1");
        m_RouterSecurityMainInfoCfg.EnablePortScan = config.optString("EnablePortScan", "1");
        m_RouterSecurityMainInfoCfg.EnableAdminPassword = config.optString("EnableAdminPassword", "1");
        m_RouterSecurityMainInfoCfg.EnableWiFiPassword = config.optString("EnableWiFiPassword", "1");
        m_RouterSecurityMainInfoCfg.WiFi2GPassword = config.optString("WiFi2GPassword", "1");
        m_RouterSecurityMainInfoCfg.WiFi5GPassword = config.optString("WiFi5GPassword", "1");
        m_RouterSecurityMainInfoCfg.UserNamePassword = config.optString("UserNamePassword", "1");
        m_RouterAntiRubNetworkInfo = new T_RouterAntiRubNetworkInfo();
        m_RouterAntiRubNetworkInfo.EnableAntiRouterCracker = config.optString("EnableAntiRouterCracker", "1");
        m_RouterAntiRubNetworkInfo.EnableAntiWIFICracker = config.optString("EnableAntiWIFICracker", "1");
    }

    @Override
    public void getRouterSecurityMainInfo(GetRouterSecurityMainInfoListener listener) {
        listener.onGetRouterSecurityMainInfo(m_RouterSecurityMainInfoCfg, RouterToolStatus.SUPPORT);
    }

    @Override
    public void setRouterSecurityMainInfo(Map<String, String> parmList, SetRouterSecurityMainInfoListener listener) {
        if (parmList.containsKey("EnableSecurity")) {
            m_RouterSecurityMainInfoCfg.EnableSecurity = parmList.get("EnableSecurity");
        }
        if (parmList.containsKey("EnablePortScan")) {
            m_RouterSecurityMainInfoCfg.EnablePortScan = parmList.get("EnablePortScan");
        }
        listener.onSetRouterSecurityMainInfo(true);
    }

    @Override
    public void getRouterAntiRubNetwork(GetRouterAntiRubNetworkListener listener) {
        listener.onRouterAntiRubNetwork(m_RouterAntiRubNetworkInfo, true);
    }

    @Override
    public void setRouterAntiRubNetwork(Map<String, String> parmList, SetRouterAntiRubNetworkListener listener) {
        if (parmList.containsKey("EnableAntiRouterCracker")) {
            m_RouterAntiRubNetworkInfo.EnableAntiRouterCracker = parmList.get("EnableAntiRouterCracker");
        }
        if (parmList.containsKey("EnableAntiWIFICracker")) {
            m_RouterAntiRubNetworkInfo.EnableAntiWIFICracker = parmList.get("EnableAntiWIFICracker");
        }
        listener.onRouterAntiRubNetwork(true);
    }
}
