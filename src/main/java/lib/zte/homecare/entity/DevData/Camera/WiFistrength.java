/*
 * Holds the signal boost switch as an int that callers test with enable == 1; a new object holds
 * 0.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

/**
 * Wi-Fi signal boost; enable 1 on.
 */
public class WiFistrength implements Serializable {
    public int enable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
