package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

/**
 * Stream addresses in a stream token; localurl is the camera's LAN address.
 */
public class CameraTokenStream implements Serializable {
    public String localurl;

    public String getLocalurl() {
        return localurl;
    }

    public void setLocalurl(String localurl) {
        this.localurl = localurl;
    }
}
