/*
 * Gson model of a host device that adds a platform ID, an oid, embedded data and link data to
 * whatever BaseDevice holds. The short and underscore-prefixed JSON keys are mapped to readable
 * field names through SerializedName.
 */
package lib.zte.homecare.entity.homehost;

import com.google.gson.annotations.SerializedName;

import lib.zte.homecare.entity.homehost.links.HostLinks;

public class Host extends BaseDevice {
    /**
     * The JSON key is "pi", so renaming this field leaves parsing unchanged, but changing the
     * annotation breaks it.
     */
    @SerializedName("pi")
    public String platformID;

    @SerializedName("oid")
    public String oid;

    /**
     * Stays null when the JSON has no "_embedded" key.
     */
    @SerializedName("_embedded")
    public EmbeddedInfo embedded;

    @SerializedName("_links")
    public HostLinks links;

    public EmbeddedInfo getEmbedded() {
        return embedded;
    }

    public HostLinks getLinks() {
        return links;
    }

    public String getOid() {
        return oid;
    }

    public String getPlatformID() {
        return platformID;
    }

    public void setEmbedded(EmbeddedInfo embedded) {
        this.embedded = embedded;
    }

    public void setLinks(HostLinks links) {
        this.links = links;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setPlatformID(String platformID) {
        this.platformID = platformID;
    }
}
