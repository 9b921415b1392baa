/*
 * Holds sound detection settings, an enabled flag and an integer susceptiveness level, both filled
 * from same-named JSON keys.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SounddetectSetting implements Serializable {

    @SerializedName("enabled")
    public boolean enabled;

    /**
     * The level is stored as given with no range enforced here, and it is 0 when the key is
     * absent.
     */
    @SerializedName("susceptiveness")
    public int susceptiveness;

    public int getSusceptiveness() {
        return susceptiveness;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public void setSusceptiveness(int susceptiveness) {
        this.susceptiveness = susceptiveness;
    }
}
