/*
 * Gson binds the "result" key to a Device, whose children form a tree; the remaining fields come
 * from BaseParamsModel.
 */
package com.talletia.smartrouter.entity.model.top;

import com.google.gson.annotations.SerializedName;
import com.talletia.netshare.model.Device;
import com.talletia.smartrouter.entity.model.BaseParamsModel;

public class TopParamsMode extends BaseParamsModel {

    @SerializedName("result")
    public Device device;

    public Device getDevice() {
        return device;
    }

    public void setDevice(Device device) {
        this.device = device;
    }
}
