/*
 * Holds the cloud recording settings as public fields with plain getters and setters that do no
 * validation.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;
import java.util.List;

/**
 * Cloud recording: switch, quality channel, pristrategy (1 on event, 2 with pre-record), expire time in ms, triggers.
 */
public class CloudStorageSetting implements Serializable {
    public boolean enabled;
    public int quality;
    /**
     * Values other than 1 and 2 are stored unchanged; nothing here checks the range.
     */
    public int pristrategy;
    /**
     * A boxed Long, so it can be null when no expiry was given; unboxing it into a long without a
     * check throws NullPointerException.
     */
    public Long expire;
    public List<StorageTrigger> triggers;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public int getQuality() {
        return quality;
    }

    public void setQuality(int quality) {
        this.quality = quality;
    }

    public int getPristrategy() {
        return pristrategy;
    }

    public void setPristrategy(int pristrategy) {
        this.pristrategy = pristrategy;
    }

    public Long getExpire() {
        return expire;
    }

    public void setExpire(Long expire) {
        this.expire = expire;
    }

    public List<StorageTrigger> getTriggers() {
        return triggers;
    }

    public void setTriggers(List<StorageTrigger> triggers) {
        this.triggers = triggers;
    }
}
