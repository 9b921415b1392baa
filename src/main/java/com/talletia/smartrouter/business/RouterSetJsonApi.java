/*
 * Builds write requests for router parameters as JSON. conventMapTopJson turns a map of parameter
 * names to values into one object holding InstName and a ParamList of {Name, Value} pairs. The
 * other methods, except setConnectScanWifi, fill a map with fixed or caller-given values and
 * convert it. They append the result to a caller-supplied array, creating the array when null, and
 * return that same array for chaining. setConnectScanWifi instead takes a ready-made ParamList and
 * swaps its MacAddr entry for a Bssid entry. No state is shared between calls.
 */
package com.talletia.smartrouter.business;

import android.os.Build;

import com.peltelin.LogSwitch;
import com.talletia.smartrouter.entity.WifiDataInfo;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lib.zte.router.util.ZBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RouterSetJsonApi
{
    /**
     * Example: s = "Device.AP" with map {EnableAp="1"} gives
     * {"InstName":"Device.AP","ParamList":[{"Name":"EnableAp","Value":"1"}]}. ParamList follows
     * the map's iteration order, which a HashMap does not fix. A null map throws
     * NullPointerException at the iterator call.
     */
    public static JSONObject conventMapTopJson(String s, Map<String, String> map)
    {
        JSONArray jsonarray = new JSONArray();
        JSONObject jsonobject = new JSONObject();
        for(Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator(); iterator.hasNext();)
        {
            Map.Entry<String, String> entry = iterator.next();
            String s1 = entry.getKey();
            String s2 = entry.getValue();
            // Null keys and values become empty strings, so every pair carries both Name and
            // Value.
            if(s1 == null)
            {
                s1 = "";
            }
            if(s2 == null)
            {
                s2 = "";
            }
            JSONObject jsonobject1 = new JSONObject();
            try
            {
                jsonobject1.put("Name", s1);
                jsonobject1.put("Value", s2);
            }
            catch(Exception exception)
            {
                // A failed put discards the whole request and returns null, and the callers below
                // pass that result straight to JSONArray.put.
                return null;
            }
            jsonarray.put(jsonobject1);
        }

        try
        {
            jsonobject.put("InstName", s);
            jsonobject.put("ParamList", jsonarray);
        }
        catch(JSONException jsonexception)
        {
            if(LogSwitch.isLogOn){
                jsonexception.printStackTrace();
            }
        }
        return jsonobject;
    }

    public static JSONArray enableScanFrequence(JSONArray jsonarray, String s)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("ScanStart", s);
        jsonarray.put(conventMapTopJson("Device.ScanTrigger", hashmap));
        return jsonarray;
    }

    public static JSONArray enableSynchroniz(JSONArray jsonarray, String s)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("EnableSynchroniz", s);
        jsonarray.put(conventMapTopJson("Device.Synchroniz", hashmap));
        return jsonarray;
    }

    /**
     * Writes -1 to both Type and Status of Device.Detect; RouterGetJsonApi.getWANType reads the
     * same two fields back.
     */
    public static JSONArray enableWanAutoDetect(JSONArray jsonarray)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("Type", "-1");
        hashmap.put("Status", "-1");
        jsonarray.put(conventMapTopJson("Device.Detect", hashmap));
        return jsonarray;
    }

    /**
     * The Integer is sent as its decimal text, so 1 becomes "1". A null Integer throws
     * NullPointerException before anything is appended.
     */
    public static JSONArray setBridgeJson(JSONArray jsonarray, Integer integer)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        Map hashmap = new HashMap();
        hashmap.put("EnableBr", integer.toString());
        jsonarray.put(conventMapTopJson("Device.Bridge", hashmap));
        return jsonarray;
    }

    // Adds a Bssid entry carrying the MacAddr value and drops the MacAddr entry
    public static JSONArray setConnectScanWifi(JSONArray jsonarray, JSONArray jsonarray1)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        // With a null list the MacAddr search is skipped, and the request goes out without a
        // ParamList key, because org.json's put with a null value removes the key.
        if(jsonarray1 != null)
        {
            int i = jsonarray1.length();
            int j = -1;
            String s = "";
            int k = 0;
            // Looks for the first entry whose Name is MacAddr. Entries that are not JSON objects
            // are logged and passed over, and j stays -1 when nothing matches.
            do
            {
                if(k >= i)
                {
                    break;
                }
                try
                {
                    JSONObject jsonobject2 = jsonarray1.getJSONObject(k);
                    if("MacAddr".equals(jsonobject2.optString("Name")))
                    {
                        j = k;
                        s = jsonobject2.optString("Value");
                        break;
                    }
                }
                catch(JSONException jsonexception)
                {
                    if(LogSwitch.isLogOn){
                        jsonexception.printStackTrace();
                    }
                }
                k++;
            } while(true);
            if(j != -1)
            {
                try
                {
                    // The Bssid pair is appended at the end, so index j still points at the
                    // MacAddr pair when it is removed below. Example: [{ESSID},{MacAddr,v}]
                    // becomes [{ESSID},{Bssid,v}].
                    JSONObject jsonobject1 = new JSONObject();
                    jsonobject1.put("Name", "Bssid");
                    jsonobject1.put("Value", s);
                    jsonarray1.put(jsonobject1);
                }
                catch(JSONException jsonexception1)
                {
                    if(LogSwitch.isLogOn){
                        jsonexception1.printStackTrace();
                    }
                }
                // JSONArray.remove exists only from API level 19, so on older versions both the
                // MacAddr pair and the Bssid pair are sent.
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
                {
                    // jsonarray1 is changed in place, so the caller's list also gains Bssid and
                    // loses MacAddr.
                    jsonarray1.remove(j);
                }
            }
        }
        JSONObject jsonobject = new JSONObject();
        try
        {
            jsonobject.put("InstName", "Device.STAProfile");
            jsonobject.put("ParamList", jsonarray1);
        }
        catch(JSONException jsonexception2)
        {
            if(LogSwitch.isLogOn){
                jsonexception2.printStackTrace();
            }
        }
        jsonarray.put(jsonobject);
        return jsonarray;
    }

    /**
     * Writes Type 2 on Device.Connect.1 with no credentials; setPPoEJsonArray writes Type 1 with
     * Username and Password on the same instance.
     */
    public static JSONArray setDhcpJsonArray(JSONArray jsonarray)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        Map hashmap = new HashMap();
        hashmap.put("Type", "2");
        jsonarray.put(conventMapTopJson("Device.Connect.1", hashmap));
        return jsonarray;
    }

    public static JSONArray setPPoEJsonArray(JSONArray jsonarray, String s, String s1)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        Map hashmap = new HashMap();
        hashmap.put("Type", "1");
        hashmap.put("Username", s);
        hashmap.put("Password", s1);
        jsonarray.put(conventMapTopJson("Device.Connect.1", hashmap));
        return jsonarray;
    }

    public static JSONArray setScanFrequence(JSONArray jsonarray, String s)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("FreqSupport", s);
        jsonarray.put(conventMapTopJson("Device.ScanFrequence", hashmap));
        return jsonarray;
    }

    /**
     * boolean1 is unboxed, so a null value throws NullPointerException. The instance path is built
     * as in RouterGetJsonApi.getSubRouterLight, so s = "3" gives Device.TopoLight.3.
     */
    public static JSONArray setSubRouterLight(JSONArray jsonarray, Boolean boolean1, String s)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("Switch", ZBoolean.valueOf(boolean1.booleanValue()).toString());
        jsonarray.put(conventMapTopJson((new StringBuilder("Device.TopoLight.")).append(s).toString(), hashmap));
        return jsonarray;
    }

    /**
     * Writes the text true to Reboot; s picks the instance by suffix, as in setSubRouterLight.
     */
    public static JSONArray setSubRouterReboot(JSONArray jsonarray, String s)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("Reboot", "true");
        jsonarray.put(conventMapTopJson((new StringBuilder("Device.TopoReboot.")).append(s).toString(), hashmap));
        return jsonarray;
    }

    /**
     * The four pairs go into one Device.UpWiFi request. sync is the Integer's decimal text, and a
     * null Integer throws NullPointerException.
     */
    public static JSONArray setUpWlanConfigJson(JSONArray jsonarray, String s, String s1, String s2, Integer integer)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("ssid", s);
        hashmap.put("password", s1);
        hashmap.put("authmode", s2);
        hashmap.put("sync", integer.toString());
        jsonarray.put(conventMapTopJson("Device.UpWiFi", hashmap));
        return jsonarray;
    }

    /**
     * Writes EnableAp on Device.AP as the Integer's decimal text.
     */
    public static JSONArray setUpWlanSwichJson(JSONArray jsonarray, Integer integer)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("EnableAp", integer.toString());
        jsonarray.put(conventMapTopJson("Device.AP", hashmap));
        return jsonarray;
    }

    public static JSONArray setWlanDualBand(JSONArray jsonarray, String s)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("EnableSync", s);
        jsonarray.put(conventMapTopJson("Device.DualBandSync", hashmap));
        return jsonarray;
    }

    /**
     * Always writes one request to getInstName2 using getSs_id_24 and getPw_24. A second request,
     * to getInstName5, is added only when getSs_id_5 is non-null. Both requests set Enable to
     * true.
     */
    public static JSONArray setWlanJson(JSONArray jsonarray, WifiDataInfo wifidatainfo)
    {
        Map hashmap = new HashMap();
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        hashmap.put("Name", wifidatainfo.getSs_id_24());
        hashmap.put("Password", wifidatainfo.getPw_24());
        hashmap.put("Enable", "true");
        jsonarray.put(conventMapTopJson(wifidatainfo.getInstName2(), hashmap));
        if(wifidatainfo.getSs_id_5() != null)
        {
            // Clearing the map does not alter the first request, because conventMapTopJson has
            // already copied its pairs into new JSON objects.
            hashmap.clear();
            hashmap.put("Name", wifidatainfo.getSs_id_5());
            hashmap.put("Password", wifidatainfo.getPw_5());
            hashmap.put("Enable", "true");
            jsonarray.put(conventMapTopJson(wifidatainfo.getInstName5(), hashmap));
        }
        return jsonarray;
    }

    /**
     * Same as setWlanPowerJson, but aimed at Device.WiFi.Radio.2 instead of Radio.1; s goes into
     * TxPower unchanged.
     */
    public static JSONArray setWlanPower5GJson(JSONArray jsonarray, boolean flag, String s)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        Map hashmap = new HashMap();
        hashmap.put("PowerUpEnable", ZBoolean.valueOf(flag).toString());
        hashmap.put("TxPower", s);
        jsonarray.put(conventMapTopJson("Device.WiFi.Radio.2", hashmap));
        return jsonarray;
    }

    public static JSONArray setWlanPowerJson(JSONArray jsonarray, boolean flag, String s)
    {
        if(jsonarray == null)
        {
            jsonarray = new JSONArray();
        }
        Map hashmap = new HashMap();
        hashmap.put("PowerUpEnable", ZBoolean.valueOf(flag).toString());
        hashmap.put("TxPower", s);
        jsonarray.put(conventMapTopJson("Device.WiFi.Radio.1", hashmap));
        return jsonarray;
    }

}
