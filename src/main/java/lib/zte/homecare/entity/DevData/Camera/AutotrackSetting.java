package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

/**
 * Automatic tracking of moving objects; enable 1 on.
 */
public class AutotrackSetting implements Serializable {
    public int enable;

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }
}
