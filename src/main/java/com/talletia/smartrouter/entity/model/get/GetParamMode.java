/*
 * Holds one named instance ("InstName") with its parameters as a list of name/value pairs, and can
 * bind that list to any Gson-mapped class. conventModel builds a JSON object with one key per pair
 * name, carrying the pair's string value, then lets Gson read that object into the requested type.
 */
package com.talletia.smartrouter.entity.model.get;

import com.peltelin.LogSwitch;
import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class GetParamMode implements Serializable {
    @SerializedName("ParamList")
    public List<GetModel> paramList;
    @SerializedName("InstName")
    public String instName;

    public <T> T conventModel(Class<T> t) {
        JSONObject object = new JSONObject();
        // paramList must be non-null. A repeated name overwrites the earlier entry, so [a=1, a=2]
        // becomes {"a":"2"}. A pair whose put throws is logged and skipped.
        for (int i = 0; i < paramList.size(); i++) {
            try {
                object.put(paramList.get(i).getName(), paramList.get(i).getValue());
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        return new Gson().fromJson(object.toString(), t);
    }

    public String getInstName() {
        return instName;
    }

    public List<GetModel> getParamList() {
        return paramList;
    }

    public void setInstName(String instName) {
        this.instName = instName;
    }

    public void setParamList(List<GetModel> paramList) {
        this.paramList = paramList;
    }
}
