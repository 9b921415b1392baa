/*
 * Holds the motion alarm switch and its list of trigger rules; the getter and setter share that
 * list by reference.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;
import java.util.List;
import lib.zte.homecare.entity.MotiondetectTrigger;

/**
 * Motion alarm: switch and triggers (0 all day, 1 and 2 time periods).
 */
public class MotiondetectSetting implements Serializable {
    public boolean enabled;
    /**
     * Null until set, so a caller must check it before iterating.
     */
    public List<MotiondetectTrigger> triggers;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<MotiondetectTrigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<MotiondetectTrigger> triggers) {
        this.triggers = triggers;
    }
}
