/*
 * Carries a relay server address and port, both as strings, mapped by Gson from the JSON keys
 * relayserver and port and exposed through plain getters and setters.
 */
package lib.zte.homecare.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RsyncLocalStroeRelay implements Serializable{

    @SerializedName("relayserver")
    public String relayserver;

    @SerializedName("port")
    public String port;

    public String getRelayserver() {
        return relayserver;
    }

    public void setRelayserver(String relayserver) {
        this.relayserver = relayserver;
    }

    public String getPort() {
        return port;
    }

    public void setPort(String port) {
        this.port = port;
    }
}
