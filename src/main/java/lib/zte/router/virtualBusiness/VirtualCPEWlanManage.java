/*
 * Serves Wi-Fi settings from five sections of the virtual router JSON: the 2.4 GHz and 5 GHz
 * SSIDs, the guest SSID, transmit power and the sleep schedule. The constructor caches each
 * section in a static field, and applyWlanData copies them into the inherited SSID, radio, power
 * and schedule objects. Setters write new values into the cached JSON and re-apply it. Getters
 * hand listeners this manager itself, so callers read the inherited fields that applyWlanData
 * filled. Every setter returns true and reports success to its listener.
 */
package lib.zte.router.virtualBusiness;

import com.peltelin.LogSwitch;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEManage;
import lib.zte.router.business.CPEWLANManage;
import lib.zte.router.util.RouterToolStatus;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCPEWlanManage extends CPEWLANManage {

    public static VirtualCPEWlanManage instance;
    /**
     * The five sections are static and survive clear(). Each is replaced only when the data has
     * its key, so a rebuilt instance can still see the previous objects.
     */
    public static JSONObject ssid2gConfig;
    public static JSONObject ssid5gConfig;
    public static JSONObject guestSsidConfig;
    public static JSONObject wlanPowerConfig;
    public static JSONObject sleepScheduleConfig;


    public static void clear(){
        instance = null;
    }


    /**
     * The device is used only on first creation; later calls return the cached instance.
     */
    public static VirtualCPEWlanManage getInstance(CPEDevice device){
        if(instance==null){
            instance = new VirtualCPEWlanManage(device);
        }
        return instance;
    }

    public VirtualCPEWlanManage(CPEDevice device) {
        super(device);
        if(ZTERouterSDK.getVertualRouterData().has("2gSSID")){
            try {
                ssid2gConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("2gSSID");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(ZTERouterSDK.getVertualRouterData().has("5gSSID")){
            try {
                ssid5gConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("5gSSID");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(ZTERouterSDK.getVertualRouterData().has("guestSSID")){
            try {
                guestSsidConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("guestSSID");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(ZTERouterSDK.getVertualRouterData().has("wlanPower")){
            try {
                wlanPowerConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("wlanPower");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(ZTERouterSDK.getVertualRouterData().has("routerSleep")){
            try {
                sleepScheduleConfig =  ZTERouterSDK.getVertualRouterData().getJSONObject("routerSleep");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        // Applied after all five lookups because applyWlanData reads every section in one pass.
        applyWlanData();
    }

    /**
     * Each inherited object is created only when null, so an SSID or radio keeps the instName it
     * was first built with even if the JSON's instName changes later.
     */
    private void applyWlanData(){
        // One try covers all sections, so the first failure stops everything after it. For
        // example, with no "guestSSID" section the null guest object throws before any 2.4 GHz, 5
        // GHz, power or schedule field is touched. Both JSON and other exceptions are caught and
        // printed only when logging is on.
        try {
            if(m_2GGuestSSID==null){
                // The guest SSID takes its device from CPEManage's current device, while the
                // radios below use the inherited m_CPEDevice.
                m_2GGuestSSID = new RadioSSID(guestSsidConfig.getString("instName"),CPEManage.getInstance().getCurrentCPEDeivce());
            }
            m_2GGuestSSID.Enable = guestSsidConfig.getBoolean("enable");
            m_2GGuestSSID.Name = guestSsidConfig.getString("name");
            m_2GGuestSSID.pd = guestSsidConfig.getString("password");
            m_2GGuestSSID.MaxUpRate = guestSsidConfig.getInt("maxUpRate");
            m_2GGuestSSID.MaxDownRate = guestSsidConfig.getInt("maxDownRate");
            if(m_2GSSID==null){
                m_2GSSID = new RadioSSID(ssid2gConfig.getString("instName"),CPEManage.getInstance().getCurrentCPEDeivce());
            }
            m_2GSSID.Enable = ssid2gConfig.getBoolean("enable");
            m_2GSSID.Name = ssid2gConfig.getString("name");
            m_2GSSID.pd = ssid2gConfig.getString("password");
            if(m_5GSSID==null){
                m_5GSSID = new RadioSSID(ssid5gConfig.getString("instName"),CPEManage.getInstance().getCurrentCPEDeivce());
            }
            m_5GSSID.Enable = ssid5gConfig.getBoolean("enable");
            m_5GSSID.Name = ssid5gConfig.getString("name");
            m_5GSSID.pd = ssid5gConfig.getString("password");
            if(m_WlanPower==null){
                m_WlanPower = new T_WLANPowerCfg();
            }
            m_WlanPower.PowerUpEnable = wlanPowerConfig.getBoolean("PowerUpEnable");
            m_WlanPower.TxPower = wlanPowerConfig.getString("TxPower");
            if(m_5GRadio==null){
                // Each radio is built from the same instName as its band's SSID and takes no other
                // settings from the JSON.
                m_5GRadio = new WLANRadio(ssid5gConfig.getString("instName"),m_CPEDevice);
            }
            if(m_2GRadio==null){
                m_2GRadio = new WLANRadio(ssid2gConfig.getString("instName"),m_CPEDevice);
            }
            if(m_WLANSchedule==null){
                m_WLANSchedule = new T_WLANScheduleCfg();
            }
            m_WLANSchedule.TimerEnable = sleepScheduleConfig.getBoolean("TimerEnable");
            m_WLANSchedule.StartTime = sleepScheduleConfig.getInt("StartTime");
            m_WLANSchedule.EndTime = sleepScheduleConfig.getInt("EndTime");
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }catch(Exception e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
    }


    @Override
    public void tryGetWLANInfo(final GetWLANInfoListener listener) {
        if (listener != null) {
            // Passes this manager itself without re-applying, so the fields reflect the last
            // constructor or setter run.
            listener.onGetWLANInfo(this, RouterToolStatus.SUPPORT);
        }
    }

    @Override
    public void tryGetWLANPowerInfo(final GetWLANPowerListener listener) {
        if (listener != null) {
            listener.onGetWLANPowerInfo(this, RouterToolStatus.SUPPORT);
        }
    }

    @Override
    public void tryGetWLANScheduleInfo(final GetWLANScheduleInfoListener listener) {
        // Unlike the other getters, this one re-reads every section before answering.
        applyWlanData();
        if (listener != null) {
            listener.onGetWLANScheduleInfo(this, RouterToolStatus.SUPPORT);
        }
    }

    @Override
    public boolean trySetOneKeyOptimize(boolean minInterference, final SetWLANSSIDListener listener) {
        if (listener != null) {
            listener.onSetWLANSSID(true, false);
        }
        return true;
    }

    @Override
    public boolean trySetWLANGuestSSIDEnable(final FrequencyBands band, boolean enable, final SetWLANSSIDListener listener) {
        try {
            guestSsidConfig.put("enable",enable);
            applyWlanData();
        }catch(JSONException e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onSetWLANSSID(true, false);
        }
        return true;
    }

    @Override
    public boolean trySetWLANGuestSSIDNamePassword(T_SSIDCfg g24G, T_SSIDCfg g5G, final SetWLANSSIDListener listener) {
        if(g24G!=null) {
            try {
                guestSsidConfig.put("enable", g24G.Enable);
                guestSsidConfig.put("name", g24G.Name);
                guestSsidConfig.put("password", g24G.pd);
                guestSsidConfig.put("maxUpRate", g24G.Upstream);
                guestSsidConfig.put("maxDownRate", g24G.Downstream);
                applyWlanData();
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if (listener != null) {
            listener.onSetWLANSSID(true, false);
        }
        return true;
    }

    @Override
    public boolean trySetWLANPowerInfo(boolean mode, String rank, final SetWLANPowerListener listener) {
        try {
            wlanPowerConfig.put("PowerUpEnable",mode);
            wlanPowerConfig.put("TxPower",rank);
            applyWlanData();
        }catch(JSONException e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onSetWLANPowerInfo(true, false);
        }
        return true;
    }

    @Override
    public boolean trySetWLANSSIDNamePassword(T_SSIDCfg g24G, T_SSIDCfg g5G, final SetWLANSSIDListener listener) {
        // Each band is written only when its config is non-null, and a failure on one band does
        // not stop the other because each has its own try.
        if(g24G!=null) {
            try {
                ssid2gConfig.put("enable", g24G.Enable);
                ssid2gConfig.put("name", g24G.Name);
                ssid2gConfig.put("password", g24G.pd);
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        if(g5G!=null){
            try {
                ssid5gConfig.put("enable", g5G.Enable);
                ssid5gConfig.put("name", g5G.Name);
                ssid5gConfig.put("password", g5G.pd);
            }catch(JSONException e){
                if(LogSwitch.isLogOn){
                    e.printStackTrace();
                }
            }
        }
        // Applied once after both bands, so a single pass picks up either change.
        applyWlanData();
        if (listener != null) {
            listener.onSetWLANSSID(true, false);
        }
        return true;
    }

    @Override
    public boolean trySetWLANSchedule(Boolean timerEnable, Integer startTime, Integer endTime, final SetWLANSSIDListener listener) {
        try {
            // putOpt skips null values, so passing null for an argument keeps the stored one; for
            // example (null, 22, null) changes only StartTime.
            sleepScheduleConfig.putOpt("TimerEnable",timerEnable);
            sleepScheduleConfig.putOpt("StartTime",startTime);
            sleepScheduleConfig.putOpt("EndTime",endTime);
            applyWlanData();
        }catch(JSONException e){
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        if (listener != null) {
            listener.onSetWLANSSID(true, false);
        }
        return true;
    }
}
