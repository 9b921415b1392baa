/*
 * Serves the admin password, timed reboot, LED state and device info for the virtual router from
 * three cached JSON sections. The constructor stores "routerUser", "timeReboot" and "ledStatus" in
 * static fields. applyRouterSettings then copies them into the inherited pd and m_timeRebootCfg
 * and into ledEnabled. Setters write to the cached sections and re-apply them, the lamp and reboot
 * getters re-apply before answering, and every listener is told the call succeeded.
 */
package lib.zte.router.virtualBusiness;

import com.peltelin.LogSwitch;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.RouterManage;
import lib.zte.router.util.RouterToolStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualRouterManage extends RouterManage {

    /**
     * These static sections survive clear(); each is replaced only when the data has its key.
     */
    public static JSONObject routerUserConfig;
    public static JSONObject timeRebootConfig;
    public static JSONObject ledStatusConfig;
    public static VirtualRouterManage instance;
    public static void clear(){
        instance = null;
    }
    public static VirtualRouterManage getInstance(CPEDevice device){
        if(instance==null){
            instance = new VirtualRouterManage(device);
        }
        return instance;
    }
    /**
     * Starts true and stays true when no "ledStatus" section is loaded.
     */
    public boolean ledEnabled=true;
    /**
     * Device info comes from these three instance fields, not from the JSON.
     */
    public String virtualVersion = "1.0.3T1";
    public String virtualMac = "00:11::22::33::44";
    public String virtualModel = "E8820";


    public VirtualRouterManage(CPEDevice device) {
        super(device);
        if(ZTERouterSDK.getVertualRouterData().has("routerUser")){
            try {
                routerUserConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("routerUser");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(ZTERouterSDK.getVertualRouterData().has("timeReboot")){
            try {
                timeRebootConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("timeReboot");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(ZTERouterSDK.getVertualRouterData().has("ledStatus")){
            try {
                ledStatusConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("ledStatus");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        applyRouterSettings();
    }

    /**
     * Each section has its own try, so a missing key in one does not stop the others. For example,
     * with no "RealTime1" the LED state is still read, and the Day set just before it remains.
     */
    private void applyRouterSettings(){
        if(routerUserConfig !=null) {
            try {
                pd = routerUserConfig.getString("password");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(timeRebootConfig!=null){
            if(m_timeRebootCfg==null){
                // Created on first need so that getTimeReboot hands out a filled object.
                m_timeRebootCfg = new T_TimeRebootCfg();
            }
            try{
                m_timeRebootCfg.Day = timeRebootConfig.getInt("Day");
                m_timeRebootCfg.RealTime1 = timeRebootConfig.getInt("RealTime1");
            }catch (JSONException e){
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(ledStatusConfig!=null){
            try{
                // Boolean.valueOf(String) gives true only for "true" in any letter case, so text
                // such as "1" or "on" yields false.
                ledEnabled = Boolean.valueOf(ledStatusConfig.getString("EnableLEDCfg"));
            }catch (JSONException e){
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
    }


    @Override
    public void getAdministrator(final GetAdministratorListener listener) {
        if (listener != null) {
            listener.onGetAdministrator(this, RouterToolStatus.SUPPORT);
        }
    }

    @Override
    public void getDeviceInfo(final GetDevInfoListener listener) {
        if (listener != null) {
            // The listener gets a separate RouterManage with a null device that carries only the
            // version, model and MAC, not this instance.
            RouterManage manage = new RouterManage(null);
            manage.currentVersion = virtualVersion;
            manage.ModelName = virtualModel;
            manage.MAC = virtualMac;
            listener.onGetDevInfo(manage);
        }
    }

    @Override
    public void getLampState(final GetLampStateListener listener) {
        applyRouterSettings();
        if (listener != null) {
            // The first argument is always 0; ledEnabled was just refreshed from the JSON.
            listener.onGetLampState(0,ledEnabled);
        }
    }

    @Override
    public void getLatestVersion(final GetLatestVersionListener listener) {
        if (listener != null) {
            // Always reports that no newer version exists.
            listener.onGetLatestVersion(false, "");
        }
    }

    @Override
    public void getTimeReboot(final GetTimeRebootListener listener) {
        applyRouterSettings();
        if (listener != null) {
            listener.onGetTimeReboot(this, RouterToolStatus.SUPPORT);
        }
    }

    @Override
    public void setAdministrator(String adminPwd, final SetAdministratorListener listener) {
        try {
            // Without a "routerUser" section the password is not kept, yet the call still reports
            // success.
            if (routerUserConfig != null) routerUserConfig.put("password",adminPwd);
        }catch(JSONException e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        applyRouterSettings();
        if (listener != null) {
            listener.onSetAdministrator(true);
        }
    }

    @Override
    public void setLampState(boolean lampOn, final SetLampStateListener listener) {
        try {
            if (ledStatusConfig != null) ledStatusConfig.put("EnableLEDCfg",Boolean.valueOf(lampOn));
        }catch(JSONException e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        applyRouterSettings();
        if (listener != null) {
            listener.onSetLampState(true);
        }
    }

    @Override
    public void setTimeReboot(String enabledDayData, String enableRebootHour, final SetTimeRebootListener listener) {
        if(timeRebootConfig!=null) {
            try {
                // Both strings must be decimal integers, such as "3" and "4". Anything else makes
                // Integer.valueOf throw NumberFormatException, which is not caught here and
                // reaches the caller.
                timeRebootConfig.put("Day", Integer.valueOf(enabledDayData));
                timeRebootConfig.put("RealTime1", Integer.valueOf(enableRebootHour));
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
            // Re-applied only when the section exists; otherwise the listener is still told the
            // call succeeded.
            applyRouterSettings();
        }
        if (listener != null) {
            listener.onSetTimeReboot(true);
        }
    }
}
