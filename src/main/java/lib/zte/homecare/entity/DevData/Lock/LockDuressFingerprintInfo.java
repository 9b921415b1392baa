package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

/** The duress fingerprint settings: enable "1"/"0" and one item per group of duress fingerprints. */
public class LockDuressFingerprintInfo implements Serializable {
    public String deviceId;
    public String uid;
    public String enable;
    public ArrayList<LockDuressFingerprintItem> item = new ArrayList<LockDuressFingerprintItem>();

    public String getDeviceId() {
        return deviceId;
    }

    public String getEnable() {
        return enable;
    }

    public ArrayList<LockDuressFingerprintItem> getItem() {
        return item;
    }

    public String getUid() {
        return uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setItem(ArrayList<LockDuressFingerprintItem> item) {
        this.item = item;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }
}
