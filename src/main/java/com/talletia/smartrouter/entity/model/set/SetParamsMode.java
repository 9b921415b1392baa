/*
 * Gson maps the JSON key "result" onto the string field result, next to whatever BaseParamsModel
 * declares.
 */
package com.talletia.smartrouter.entity.model.set;

import com.google.gson.annotations.SerializedName;
import com.talletia.smartrouter.entity.model.BaseParamsModel;

public class SetParamsMode extends BaseParamsModel {

    @SerializedName("result")
    public String result;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
}
