/*
 * Holds the voice reminder setting as an int read from the "enable" JSON key, and isEnable returns
 * that number rather than a boolean.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class VoicereminderSetting implements Serializable {
    @SerializedName("enable")

    public int enable;

    public int isEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
