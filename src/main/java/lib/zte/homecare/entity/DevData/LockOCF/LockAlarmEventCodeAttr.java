package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

import lib.zte.homecare.entity.DevData.Lock.LockKey;

/**
 * The key an OCF lock event was caused by: key type and index.
 */
public class LockAlarmEventCodeAttr implements Serializable {
    public int type;
    public int index;

    /** The same key as a LockKey (type and index). */
    public LockKey getLockKey() {
        LockKey key = new LockKey();
        key.setType(type);
        key.setIndex(index);
        return key;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
