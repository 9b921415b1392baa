package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;

/** One safe-go-home rule in the OCF form (the body LockSafeGoHomeRuleActivity sends). */
public class LockSafeGoHomeCfg implements Serializable {
    public String di;
    public String uid;
    public String shortId;
    public String insname;
    public String time;
    public String repeat;
    public String enable;
    public String personId;

    /** The rule in the older form; its persons are those of allPersons whose uuid is personId. */
    public LockSafeGoHomeSet getOldSafeGoHome(ArrayList<LockFamilyMember> allPersons) {
        LockSafeGoHomeSet set = new LockSafeGoHomeSet();
        set.setShortId(shortId);
        set.setInsname(insname);
        set.setTime(time);
        set.setRepeat(repeat);
        set.setEnable(enable);
        for (LockFamilyMember member : allPersons) {
            if (personId != null && personId.equals(member.getUuid())) {
                set.getPersons().add(member);
            }
        }
        return set;
    }
}
