/*
 * Holds the single human detection on/off flag, read from the "enabled" JSON key, which is false
 * when that key is absent.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HumandetectSetting implements Serializable {

    @SerializedName("enabled")
    public boolean enabled;


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnable(boolean enabled) {
        this.enabled = enabled;
    }
}
