package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;

/**
 * A key of the lock (password, fingerprint, card ...): type, index, display name, the person relation (relationType 1 bound), hijack flag "1"/"0"; section is list state.
 */
public class LockKey implements Serializable {
    public int type;
    public int index;
    public String name;
    public int relationType;
    public String isHijack;
    public int section;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getRelationType() {
        return relationType;
    }

    public void setRelationType(int relationType) {
        this.relationType = relationType;
    }

    public String getIsHijack() {
        return isHijack;
    }

    public void setIsHijack(String isHijack) {
        this.isHijack = isHijack;
    }

    /** Index as shown to users: two digits, e.g. "03". */
    public String getFormatIndex() {
        return String.format("%02d", index);
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }
}
