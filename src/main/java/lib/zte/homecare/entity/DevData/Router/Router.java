/*
 * Plain serializable holder for one router: identifier strings, a firmware version, a topic string
 * and an int status, plus two nested objects, a RouterConnector with a url and access key and a
 * RouterCapAbility of per-feature flags. Every field is public, and each getter and setter reads
 * or writes it directly with no checks or copying. Both nested types also implement Serializable,
 * so a whole Router can pass through Java serialization.
 */
package lib.zte.homecare.entity.DevData.Router;

import java.io.Serializable;

/**
 * A router bound to the account: identity, firmware, MQTT topic, status and the connector used to reach it.
 */
public class Router implements Serializable {
    public String oid;
    public String odm;
    public String type;
    public String hostname;
    public String fwversion;
    public String topic;
    /**
     * Defaults to 0 on a fresh instance; the class attaches no meaning to any value.
     */
    public int status;
    /**
     * Null until set, so a chain such as getConnector().getUrl() needs a null check first.
     */
    public RouterConnector connector;
    public RouterCapAbility routerCapAbility;

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOdm() {
        return odm;
    }

    public void setOdm(String odm) {
        this.odm = odm;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getHostname() {
        return hostname;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public String getFwversion() {
        return fwversion;
    }

    public void setFwversion(String fwversion) {
        this.fwversion = fwversion;
    }

    public String getTopic() {
        return topic;
    }

    public void setTopic(String topic) {
        this.topic = topic;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public RouterConnector getConnector() {
        return connector;
    }

    public void setConnector(RouterConnector connector) {
        this.connector = connector;
    }

    public RouterCapAbility getRouterCapAbility() {
        return routerCapAbility;
    }

    public void setRouterCapAbility(RouterCapAbility routerCapAbility) {
        this.routerCapAbility = routerCapAbility;
    }
}
