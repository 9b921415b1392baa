/*
 * Holds one rule in the form that lists full person objects. LockSafeGoHomeCfg.getOldSafeGoHome
 * builds it by copying the five text fields and picking members whose uuid appears in its id list.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A safe-home rule: id, name, enable "1"/"0", time "HH:mm", repeat days and the persons it watches.
 */
public class LockSafeGoHomeSet implements Serializable {
    public String shortId;
    public String insname;
    public String enable;
    /**
     * Stored as "HH:mm" text with two-digit parts, so plain string order matches time order:
     * "07:05" sorts before "19:30".
     */
    public String time;
    public String repeat;
    /**
     * When built by getOldSafeGoHome this is a new list that is never null, though it is empty if
     * no ids match.
     */
    public ArrayList<LockFamilyMember> persons;

    public String getShortId() {
        return shortId;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public String getInsname() {
        return insname;
    }

    public void setInsname(String insname) {
        this.insname = insname;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getRepeat() {
        return repeat;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public ArrayList<LockFamilyMember> getPersons() {
        return persons;
    }

    public void setPersons(ArrayList<LockFamilyMember> persons) {
        this.persons = persons;
    }
}
