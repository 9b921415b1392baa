package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One safe-go-home rule: enable "1"/"0", time "HH:mm-HH:mm", repeat day codes such as "2,4", the
 * watched persons; shortId is the rule's index ("0", "1") and insname its instance name on the device.
 */
public class LockSafeGoHomeSet implements Serializable {
    public String enable;
    public String insname;
    public String repeat;
    public String shortId;
    public String time;
    public ArrayList<LockFamilyMember> persons = new ArrayList<LockFamilyMember>();

    public String getEnable() {
        return enable;
    }

    public String getInsname() {
        return insname;
    }

    public ArrayList<LockFamilyMember> getPersons() {
        return persons;
    }

    public String getRepeat() {
        return repeat;
    }

    public String getShortId() {
        return shortId;
    }

    public String getTime() {
        return time;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setInsname(String insname) {
        this.insname = insname;
    }

    public void setPersons(ArrayList<LockFamilyMember> persons) {
        this.persons = persons;
    }

    public void setRepeat(String repeat) {
        this.repeat = repeat;
    }

    public void setShortId(String shortId) {
        this.shortId = shortId;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
