package lib.zte.router.util;

import com.peltelin.LogSwitch;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Builds the ObjectList of a "set.params" request:
 * [{"InstName": "WLANConfiguration.1", "ParamList": [{"Name": "Enable", "Value": "true"}]}].
 * Null names and values are sent as "".
 */
public class ZSetParmRequest {
    public static JSONArray parseSetParm(Map<String, Map<String, String>> instParams) {
        JSONArray objectList = new JSONArray();
        if (instParams == null) {
            return objectList;
        }
        for (Map.Entry<String, Map<String, String>> inst : instParams.entrySet()) {
            try {
                JSONObject obj = new JSONObject();
                obj.put("InstName", inst.getKey() == null ? "" : inst.getKey());
                obj.put("ParamList", ZAddInstRequest.parseAddInst(inst.getValue()));
                objectList.put(obj);
            } catch (Exception e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
            }
        }
        return objectList;
    }
}
