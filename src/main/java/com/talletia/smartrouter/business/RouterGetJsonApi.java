/*
 * Builds read requests for router parameters as JSON. Each static method appends one object to a
 * caller-supplied array and returns that same array, so several calls can be chained into one
 * batch; a null array is replaced by a new one. Each appended object names a data-model instance
 * under InstName and, except for the topology request, lists the parameter names to fetch under
 * ParamList. The methods share no state. A JSONException while building an object is swallowed and
 * printed only when LogSwitch.isLogOn is set, and the array is still returned, possibly without
 * the new entry.
 */
package com.talletia.smartrouter.business;

import com.peltelin.LogSwitch;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterGetJsonApi
{
    /**
     * Example: getBridgeArray(null) returns a new one-element array
     * [{"InstName":"Device.Bridge","ParamList":["EnableBr"]}]. Passing an existing array appends
     * to it in place, so the caller's array and the return value are the same object.
     */
    public static JSONArray getBridgeArray(JSONArray jsonarray)
    {
        // A null array is replaced rather than rejected, so the first call in a chain may pass
        // null and later calls pass the returned array.
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        jsonarray1.put("EnableBr");
        try
        {
            jsonobject.put("InstName", "Device.Bridge");
            jsonobject.put("ParamList", jsonarray1);
            // The object is appended only after both keys are set; if a put throws, the array
            // keeps its earlier entries and gains nothing.
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Requests ten fields of Device.WifiNetWorkCfg, ESSID through the four WEP keys.
     * getWifiConnectConfig asks for the same security fields, plus Bssid, Channel and
     * connection-status fields, on a different instance.
     */
    public static JSONArray getHideWlanInfo(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            jsonarray1.put("ESSID");
            jsonarray1.put("AuthMode");
            jsonarray1.put("EncrypType");
            jsonarray1.put("WPAPSK");
            jsonarray1.put("WEPAuthMode");
            jsonarray1.put("WEPKeyIndex");
            jsonarray1.put("Key1");
            jsonarray1.put("Key2");
            jsonarray1.put("Key3");
            jsonarray1.put("Key4");
            jsonobject.put("InstName", "Device.WifiNetWorkCfg");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * With flag true the ParamList is ["start","status"]; with flag false it is only ["status"],
     * so the caller chooses whether start is read as well.
     */
    public static JSONArray getInternetArray(boolean flag, JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            if(flag)
            {
                jsonarray1.put("start");
            }
            jsonarray1.put("status");
            jsonobject.put("InstName", "Device.WANStatus");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Reads only the Mode parameter of Device.MultiAP.
     */
    public static JSONArray getMeshDeviceRole(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            jsonarray1.put("Mode");
            jsonobject.put("InstName", "Device.MultiAP");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * The instance name is built by suffixing s, so s = "3" gives "Device.TopoLight.3".
     * StringBuilder appends a null s as the text "null". RouterSetJsonApi.setSubRouterLight writes
     * the same Switch parameter on the same instance path.
     */
    public static JSONArray getSubRouterLight(JSONArray jsonarray, String s)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            jsonarray1.put("Switch");
            jsonobject.put("InstName", (new StringBuilder("Device.TopoLight.")).append(s).toString());
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Unlike the other builders, the Device.Topology request carries only InstName and no
     * ParamList key at all.
     */
    public static JSONArray getTopArray(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        new JSONArray();
        try
        {
            jsonobject.put("InstName", "Device.Topology");
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Reads six fields of Device.Connect.1, the instance that RouterSetJsonApi.setDhcpJsonArray
     * and setPPoEJsonArray write with Type 2 and Type 1.
     */
    public static JSONArray getUpWanArray(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        // The parameter list is filled outside the try because JSONArray.put(Object) declares no
        // JSONException; only the JSONObject puts need the catch.
        jsonarray1.put("Type");
        jsonarray1.put("Status");
        jsonarray1.put("V4Status");
        jsonarray1.put("Username");
        jsonarray1.put("Password");
        jsonarray1.put("ErrorDesc");
        try
        {
            jsonobject.put("InstName", "Device.Connect.1");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Reads ssid and password of Device.UpWiFi; setUpWlanConfigJson writes those two plus authmode
     * and sync.
     */
    public static JSONArray getUpWlanConfigArray(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        jsonarray1.put("ssid");
        jsonarray1.put("password");
        try
        {
            jsonobject.put("InstName", "Device.UpWiFi");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Reads the EnableAP parameter of Device.AP.
     */
    public static JSONArray getUpWlanSwichArray(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        jsonarray1.put("EnableAP");
        try
        {
            jsonobject.put("InstName", "Device.AP");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Reads Type and Status of Device.Detect; RouterSetJsonApi.enableWanAutoDetect writes -1 to
     * both of these fields.
     */
    public static JSONArray getWANType(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            jsonarray1.put("Type");
            jsonarray1.put("Status");
            jsonobject.put("InstName", "Device.Detect");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Requests fifteen Device.STAProfile fields in the listed order.
     * RouterSetJsonApi.setConnectScanWifi writes the same instance, after turning a MacAddr entry
     * into Bssid.
     */
    public static JSONArray getWifiConnectConfig(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            jsonarray1.put("ESSID");
            jsonarray1.put("Bssid");
            jsonarray1.put("Channel");
            jsonarray1.put("AuthMode");
            jsonarray1.put("EncrypType");
            jsonarray1.put("WPAPSK");
            jsonarray1.put("WEPAuthMode");
            jsonarray1.put("WEPKeyIndex");
            jsonarray1.put("Key1");
            jsonarray1.put("Key2");
            jsonarray1.put("Key3");
            jsonarray1.put("Key4");
            jsonarray1.put("ConnectStatus");
            jsonarray1.put("CurrentSignal");
            jsonarray1.put("ConnectBssid");
            jsonobject.put("InstName", "Device.STAProfile");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Takes the instance name first, unlike the other builders, and is the only one whose InstName
     * comes wholly from the caller. If s is null, org.json's put removes the key instead of
     * storing null, so the object reaches the array with ParamList only.
     */
    public static JSONArray getWifiInfo(String s, JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            jsonarray1.put("ESSID");
            jsonarray1.put("Channel");
            jsonarray1.put("MacAddr");
            jsonarray1.put("AuthMode");
            jsonarray1.put("Signal");
            jsonarray1.put("Standard");
            jsonarray1.put("EncrypType");
            jsonobject.put("InstName", s);
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Reads FreqSupport of Device.ScanFrequence, the field that RouterSetJsonApi.setScanFrequence
     * writes.
     */
    public static JSONArray getWifiScanFrequence(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            jsonarray1.put("FreqSupport");
            jsonobject.put("InstName", "Device.ScanFrequence");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Requests nine fields of Device.Wlan: five WiFi2G fields, including WiFi2GPowerUpEnable, and
     * four WiFi5G fields, which have no power-up entry in this list.
     */
    public static JSONArray getWlanArray(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        jsonarray1.put("WiFi2G");
        jsonarray1.put("WiFi2GEnable");
        jsonarray1.put("WiFi2GSSID");
        jsonarray1.put("WiFi2GPassword");
        jsonarray1.put("WiFi2GPowerUpEnable");
        jsonarray1.put("WiFi5G");
        jsonarray1.put("WiFi5GEnable");
        jsonarray1.put("WiFi5GSSID");
        jsonarray1.put("WiFi5GPassword");
        try
        {
            jsonobject.put("InstName", "Device.Wlan");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

    /**
     * Reads EnableSync of Device.DualBandSync, the same key that RouterSetJsonApi.setWlanDualBand
     * writes.
     */
    public static JSONArray getWlanDualBand(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        JSONObject jsonobject = new JSONObject();
        JSONArray jsonarray1 = new JSONArray();
        try
        {
            jsonarray1.put("EnableSync");
            jsonobject.put("InstName", "Device.DualBandSync");
            jsonobject.put("ParamList", jsonarray1);
            jsonarray.put(jsonobject);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonarray;
    }

}
