package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;

/**
 * One key of the lock (type: password, fingerprint, card ... as index into the key type names; index
 * within its type). relationType 2 marks a key already related to the member named in name;
 * section is the list-header group the screens compute; isHijack "1" marks a duress key.
 */
public class LockKey implements Serializable {
    public int index;
    public int type;
    public String isHijack;
    public String name;
    public int relationType;
    public int section;

    public int getIndex() {
        return index;
    }

    /** The index as shown in key titles, two digits at least (3 gives "03"). */
    public String getFormatIndex() {
        return String.format("%02d", index);
    }

    public String getIsHijack() {
        return isHijack;
    }

    public String getName() {
        return name;
    }

    public int getRelationType() {
        return relationType;
    }

    public int getSection() {
        return section;
    }

    public int getType() {
        return type;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public void setIsHijack(String isHijack) {
        this.isHijack = isHijack;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public void setSection(int section) {
        this.section = section;
    }

    public void setType(int type) {
        this.type = type;
    }
}
