/*
 * Gson model of an answer that pairs a device ID (JSON key "di") with a list of ResourceModel
 * entries under "links".
 */
package lib.zte.homecare.entity.homehost;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ResourceAnswer {
    @SerializedName("di")
    public String deviceID;

    /**
     * Null, not an empty list, when the key is absent, so check it before iterating.
     */
    @SerializedName("links")
    public List<ResourceModel> links;

    public String getDeviceID() {
        return deviceID;
    }

    public List<ResourceModel> getLinks() {
        return links;
    }

    public void setDeviceID(String deviceID) {
        this.deviceID = deviceID;
    }

    public void setLinks(List<ResourceModel> links) {
        this.links = links;
    }
}
