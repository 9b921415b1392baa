/*
 * Holds a camera's alarm detection settings as Gson maps them from JSON. These are three on/off
 * flags for human, motion and sound detection and a list of MotiondetectTrigger entries. The
 * getters and setters only read and write the public fields, so callers may use either route, and
 * nothing here checks or copies the list.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

import lib.zte.homecare.entity.MotiondetectTrigger;

public class CameraAlarmSettingModel implements Serializable {

    /**
     * Each JSON key ends in "_enable". Renaming the Java field is harmless, but changing the
     * annotation string stops Gson from filling it, and a key missing from the JSON leaves the
     * flag false.
     */
    @SerializedName("humandetect_enable")
    public boolean humanEnable;

    @SerializedName("motiondetect_enable")
    public boolean motionEnable;

    @SerializedName("sounddetect_enable")
    public boolean soundEnable;

    /**
     * This field stays null when the JSON has no "triggers" key, so users of getTriggers must
     * handle null as well as an empty list.
     */
    @SerializedName("triggers")
    public List<MotiondetectTrigger> triggers;

    public List<MotiondetectTrigger> getTriggers() {
        return triggers;
    }

    public boolean isHumanEnable() {
        return humanEnable;
    }

    public boolean isMotionEnable() {
        return motionEnable;
    }

    public boolean isSoundEnable() {
        return soundEnable;
    }

    public void setHumanEnable(boolean humanEnable) {
        this.humanEnable = humanEnable;
    }

    public void setMotionEnable(boolean motionEnable) {
        this.motionEnable = motionEnable;
    }

    public void setSoundEnable(boolean soundEnable) {
        this.soundEnable = soundEnable;
    }

    public void setTriggers(List<MotiondetectTrigger> triggers) {
        this.triggers = triggers;
    }
}
