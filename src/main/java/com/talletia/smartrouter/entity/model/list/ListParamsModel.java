/*
 * Gson model whose "result" key holds a list of strings, stored in listParams alongside whatever
 * BaseParamsModel declares.
 */
package com.talletia.smartrouter.entity.model.list;

import com.google.gson.annotations.SerializedName;
import com.talletia.smartrouter.entity.model.BaseParamsModel;

import java.io.Serializable;
import java.util.List;

public class ListParamsModel extends BaseParamsModel implements Serializable {
    @SerializedName("result")
    public List<String> listParams;

    public List<String> getListParams() {
        return listParams;
    }

    public void setListParams(List<String> listParams) {
        this.listParams = listParams;
    }
}
