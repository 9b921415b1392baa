/*
 * Holds the pubcam settings, an enabled value and an rtmpliveurl string, each filled from its
 * same-named JSON key.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CameraVideoSquarePubcam implements Serializable{
    /**
     * This is an int, not a boolean, so it keeps whatever number the JSON holds, and nothing here
     * limits it to 0 or 1.
     */
    @SerializedName("enabled")
    public int enabled;

    @SerializedName("rtmpliveurl")
    public String rtmpliveurl;

    public int getEnabled() {
        return enabled;
    }

    public String getRtmpliveurl() {
        return rtmpliveurl;
    }

    public void setEnabled(int enabled) {
        this.enabled = enabled;
    }

    public void setRtmpliveurl(String rtmpliveurl) {
        this.rtmpliveurl = rtmpliveurl;
    }
}
