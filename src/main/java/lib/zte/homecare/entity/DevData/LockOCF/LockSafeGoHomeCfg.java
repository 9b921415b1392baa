package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;

/**
 * A safe-home rule as an OCF lock keeps it: the watched persons are listed by id.
 */
public class LockSafeGoHomeCfg implements Serializable {
    public String shortId;
    public String insname;
    public String enable;
    public String time;
    public String repeat;
    public ArrayList<String> personIds = new ArrayList<>();

    /** The rule in the older form, with the watched persons taken from allPersons by uuid. */
    public LockSafeGoHomeSet getOldSafeGoHome(ArrayList<LockFamilyMember> allPersons) {
        LockSafeGoHomeSet set = new LockSafeGoHomeSet();
        set.setShortId(shortId);
        set.setInsname(insname);
        set.setEnable(enable);
        set.setTime(time);
        set.setRepeat(repeat);
        ArrayList<LockFamilyMember> persons = new ArrayList<>();
        if (allPersons != null && personIds != null) {
            for (LockFamilyMember member : allPersons) {
                if (member != null && personIds.contains(member.getUuid())) {
                    persons.add(member);
                }
            }
        }
        set.setPersons(persons);
        return set;
    }
}
