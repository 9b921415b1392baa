package com.welvitor.homecare.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/** Helpers for router replies. */
public class RouterUtils {
    /** The Value of the entry called name in a router ParamList [{"Name": .., "Value": ..}], or null. */
    public static String getValue(JSONArray paramList, String name) {
        if (paramList == null || name == null) {
            return null;
        }
        for (int i = 0; i < paramList.length(); i++) {
            JSONObject pv = paramList.optJSONObject(i);
            if (pv != null && name.equals(pv.optString("Name", null))) {
                return pv.isNull("Value") ? null : pv.optString("Value");
            }
        }
        return null;
    }
}
