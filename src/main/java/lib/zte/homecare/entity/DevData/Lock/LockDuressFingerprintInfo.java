/*
 * Holds the duress fingerprint alarm settings for one lock and one user, with the fingerprints as
 * a list of items; the accessors store and return fields unchanged.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Duress fingerprint alarm: enable "1"/"0", lock (deviceId) and user, and the fingerprints that trigger it.
 */
public class LockDuressFingerprintInfo implements Serializable {
    /**
     * Stored as text, so compare with "1".equals(enable); a null enable then counts as not
     * enabled.
     */
    public String enable;
    public String deviceId;
    public String uid;
    /**
     * The getter and setter share this list by reference.
     */
    public ArrayList<LockDuressFingerprintItem> item;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public ArrayList<LockDuressFingerprintItem> getItem() {
        return item;
    }

    public void setItem(ArrayList<LockDuressFingerprintItem> item) {
        this.item = item;
    }
}
