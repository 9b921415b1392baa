package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;
import lib.zte.homecare.entity.DevData.Lock.LockDuressKeyInfo;

/**
 * Duress password configuration of an OCF lock.
 */
public class LockKidnapPassword implements Serializable {
    public LockDuressKeyInfo lockDuressKeyInfo;

    public LockDuressKeyInfo getLockDuressKeyInfo() {
        return lockDuressKeyInfo;
    }

    public void setLockDuressKeyInfo(LockDuressKeyInfo lockDuressKeyInfo) {
        this.lockDuressKeyInfo = lockDuressKeyInfo;
    }
}
