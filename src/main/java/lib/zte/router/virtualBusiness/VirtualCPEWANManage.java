/*
 * Answers WAN queries from sections of the SDK's virtual router JSON rather than from a device.
 * The constructor caches the "routerWan" and "speedTest" sections in static fields, and
 * applyRouterWanConfig copies the WAN section into the inherited m_CPEWAN object. Reads re-apply
 * the cached JSON before calling back, while writes patch the JSON first and then re-apply, so
 * m_CPEWAN is always rebuilt from that JSON. Every callback is made directly on the calling thread
 * and reports success.
 */
package lib.zte.router.virtualBusiness;

import com.peltelin.LogSwitch;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEWANManage;
import lib.zte.router.util.RouterToolStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCPEWANManage extends CPEWANManage {
    /**
     * Lazily created shared instance; clear() drops it so that the next getInstance builds a fresh
     * one from the device passed at that time.
     */
    public static VirtualCPEWANManage instance;


    /**
     * These fields are static, so the section outlives clear(); a later constructor replaces it
     * only when the data has a "routerWan" key, and otherwise the old object stays in use.
     */
    public static JSONObject routerWanConfig;
    public static JSONObject speedTestConfig;


    public static void clear(){
        instance = null;
    }


    /**
     * The device argument is used only when no instance exists; later calls return the cached
     * instance whatever device they pass.
     */
    public static VirtualCPEWANManage getInstance(CPEDevice device){
        if(instance==null){
            instance = new VirtualCPEWANManage(device);
        }
        return instance;
    }


    public VirtualCPEWANManage(CPEDevice device) {
        super(device);
        if(ZTERouterSDK.getVertualRouterData().has("routerWan")){
            try {
                routerWanConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("routerWan");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // This runs even when getJSONObject threw, and in that case it applies whatever
            // section the static field already held, or none.
            applyRouterWanConfig();
        }
        if(ZTERouterSDK.getVertualRouterData().has("speedTest")){
            try {
                speedTestConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("speedTest");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            try {
                // The level is read once here and getWanSpeed returns this cached value; it stays
                // 0 when the data has no "speedTest" section.
                speedTestLevel = speedTestConfig.getInt("level");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    public int speedTestLevel;

    private void applyRouterWanConfig(){
        // Created with an UnKnown type on first use, so callbacks get a non-null object even when
        // no "routerWan" section was loaded.
        if(m_CPEWAN == null){
            m_CPEWAN = new CPEWAN(WANType.UnKnown);
        }
        if(routerWanConfig!=null){
            try {
                // Keys are read in this order, and a missing or mistyped key throws and stops the
                // rest. For example, a section without "Username" still sets the type and both
                // statuses, but leaves the password, error and address fields as they were.
                m_CPEWAN.setWANType(WANType.valueOf(routerWanConfig.getInt("Type")));
                m_CPEWAN.setWANStatus(WANStatus.valueOf(routerWanConfig.getInt("Status")));
                m_CPEWAN.setWANV4Status(WANV4Status.valueOf(routerWanConfig.getInt("V4Status")));
                m_CPEWAN.setUserName(routerWanConfig.getString("Username"));
                m_CPEWAN.setPasswrod(routerWanConfig.getString("Password"));
                m_CPEWAN.setWANErrorDesc(WANErrorDesc.valueOf(routerWanConfig.getInt("ErrorDesc")));
                m_CPEWAN.setIPAddress(routerWanConfig.getString("IPAddress"));
                m_CPEWAN.setSubnetMask(routerWanConfig.getString("SubnetMask"));
                m_CPEWAN.setGateway(routerWanConfig.getString("Gateway"));
                m_CPEWAN.setDns1(routerWanConfig.getString("Dns1"));
                m_CPEWAN.setDns2(routerWanConfig.getString("Dns2"));
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void tryGetWANConfigStatus(final GetWANConfigListener listener) {
        applyRouterWanConfig();
        if(listener!=null){
            listener.onGetWANConfig(m_CPEWAN);
        }
    }

    @Override
    public void trySetWANConfig(CPEWAN cpewan, final SetWANConfigListener listener) {
        if(routerWanConfig!=null){
            try {
                // Only the type and the fields that type uses are overwritten. Values for other
                // types stay in the JSON, so switching from Static to DHCP keeps the old addresses
                // for later reads.
                routerWanConfig.put("Type", cpewan.getWANType().getWANTypeValue());
                if (cpewan.getWANType() == WANType.PPPoE) {
                    routerWanConfig.put("Username", cpewan.getUserName());
                    routerWanConfig.put("Password", cpewan.getPassword());
                } else if (cpewan.getWANType() == WANType.Static) {
                    routerWanConfig.put("IPAddress", cpewan.getIPAddress());
                    routerWanConfig.put("SubnetMask", cpewan.getSubnetMask());
                    routerWanConfig.put("Gateway", cpewan.getGateway());
                    routerWanConfig.put("Dns1", cpewan.getDns1());
                    routerWanConfig.put("Dns2", cpewan.getDns2());
                } else if (cpewan.getWANType() == WANType.DHCP) {
                    // DHCP needs no extra fields
                }
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // Re-applying here makes the next tryGetWANConfigStatus return the new values, because
            // m_CPEWAN is rebuilt from this JSON.
            applyRouterWanConfig();
        }
        if(listener!=null){
            // Success is reported whether or not a WAN section was loaded to store the values in.
            listener.onSetWANConfigResult(true,"");
        }
    }

    @Override
    public void getWanSpeed(GetWanSpeedListener listener) {
        listener.onGetWanSpeed(speedTestLevel, RouterToolStatus.SUPPORT);
    }

    @Override
    public void setWanSpeedInfo(String speedUp, SetWanSpeedListener listener) {
        // Reports success without changing speedTestLevel, so getWanSpeed keeps returning the
        // configured level.
        listener.onSetWanSpeed(true);
    }
}
