package lib.zte.homecare.entity.DevData.Router;

import java.io.Serializable;

/**
 * How to reach a router through the cloud: its relay url and the access key (cookie).
 */
public class RouterConnector implements Serializable {
    public String url;
    public String acckey;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAcckey() {
        return acckey;
    }

    public void setAcckey(String acckey) {
        this.acckey = acckey;
    }
}
