/*
 * Gson reads the "result" array into a list of GetParamMode instances; getModel picks the first
 * whose InstName equals the key and converts its parameters to the requested class.
 */
package com.talletia.smartrouter.entity.model.get;

import com.google.gson.annotations.SerializedName;
import com.talletia.smartrouter.entity.model.BaseParamsModel;

import java.io.Serializable;
import java.util.List;

public class GetParamsModel extends BaseParamsModel implements Serializable {

    @SerializedName("result")
    public List<GetParamMode>  paramModes;

    public List<GetParamMode> getGetParamMode() {
        return paramModes;
    }

    public void setGetParamMode(List<GetParamMode> paramModes) {
        this.paramModes = paramModes;
    }

    public <T> T getModel(String key,Class<T> tClass){
        T t=null;
        // Both key and paramModes must be non-null. Returns null when no instance name matches.
        for (int i = 0 ;i<paramModes.size();i++){
            if (key.equals(paramModes.get(i).getInstName())){
                t=paramModes.get(i).conventModel(tClass);
                break;
            }
        }
        return t;
    }
}
