/*
 * Gson model of a sensor that adds a bridge platform ID (JSON key "bridgepi") and SensorLinks (key
 * "_links") to the BaseDevice fields.
 */
package lib.zte.homecare.entity.homehost;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.homehost.links.SensorLinks;

public class Sensor extends BaseDevice {
    @SerializedName("bridgepi")
    public String bridgePlatformID;

    @SerializedName("_links")
    public SensorLinks links;

    public String getBridgePlatformID() {
        return bridgePlatformID;
    }

    public SensorLinks getLinks() {
        return links;
    }

    public void setBridgePlatformID(String bridgePlatformID) {
        this.bridgePlatformID = bridgePlatformID;
    }

    public void setLinks(SensorLinks links) {
        this.links = links;
    }
}
