package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

import lib.zte.homecare.entity.DevData.Lock.LockKey;

/** A key as events and persons name it: its index and type. */
public class LockAlarmEventCodeAttr implements Serializable {
    public int index;
    public int type;

    public int getIndex() {
        return index;
    }

    /** The same key in the older LockKey form. */
    public LockKey getLockKey() {
        LockKey key = new LockKey();
        key.setIndex(index);
        key.setType(type);
        return key;
    }

    public int getType() {
        return type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setType(int type) {
        this.type = type;
    }
}
