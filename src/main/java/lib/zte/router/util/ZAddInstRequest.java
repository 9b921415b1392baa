/*
 * parseAddInst turns a name-to-value map into the JSON array a router ParamList needs;
 * ZSetParmRequest calls it once for each instance.
 */
package lib.zte.router.util;

import com.peltelin.LogSwitch;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds a ParamList: [{"Name": name, "Value": value}, ...]; null names and values become "".
 */
public class ZAddInstRequest {
    public static JSONArray parseAddInst(Map<String, String> params) {
        JSONArray list = new JSONArray();
        if (params == null) {
            return list;
        }
        // Pairs follow the map's own iteration order; a null map gives an empty array.
        for (Map.Entry<String, String> p : params.entrySet()) {
            try {
                JSONObject pair = new JSONObject();
                pair.put("Name", p.getKey() == null ? "" : p.getKey());
                pair.put("Value", p.getValue() == null ? "" : p.getValue());
                list.put(pair);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
            }
        }
        return list;
    }
}
