package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * Upload target for a resource: url to put the file to and the token that authorises it.
 */
public class RscuploadToken implements Serializable {
    public String url;
    public String token;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
