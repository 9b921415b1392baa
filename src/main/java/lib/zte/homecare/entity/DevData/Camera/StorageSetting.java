/*
 * Holds card or NAS recording settings as public fields with plain accessors; type is a string
 * code while quality, mode and trigger are ints, and none of them is checked.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;
import java.util.List;

/**
 * Card/NAS recording: switch, type ("0" card), NAS path, quality, mode, trigger (2 on event), triggers.
 */
public class StorageSetting implements Serializable {
    public boolean enabled;
    /**
     * Compared as text: test with "0".equals(type), because == compares object identity, not
     * contents.
     */
    public String type;
    public String path;
    public int quality;
    public int mode;
    /**
     * trigger is a single int code (2 meaning on event) and triggers holds the time rules; each is
     * stored separately and neither is derived from the other.
     */
    public int trigger;
    public List<StorageTrigger> triggers;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getTrigger() {
        return trigger;
    }

    public void setTrigger(int trigger) {
        this.trigger = trigger;
    }

    public List<StorageTrigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<StorageTrigger> triggers) {
        this.triggers = triggers;
    }
}
