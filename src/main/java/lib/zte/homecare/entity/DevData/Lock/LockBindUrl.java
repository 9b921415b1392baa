package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;

/**
 * Server that serves a lock (getServerUrl).
 */
public class LockBindUrl implements Serializable {
    public String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
