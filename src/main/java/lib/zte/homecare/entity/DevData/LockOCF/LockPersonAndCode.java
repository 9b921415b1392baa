/*
 * Pairs a list of persons with a list of key codes and converts both together into one
 * LockFamilyMemberKeys.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMemberKeys;
import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class LockPersonAndCode {

    public ArrayList<LockFamilyPerson> persons = new ArrayList<>();

    public ArrayList<LockKeyInfo> codes = new ArrayList<>();

    public ArrayList<LockKeyInfo> getCodes() {
        return codes;
    }

    public ArrayList<LockFamilyPerson> getPersons() {
        return persons;
    }

    public void setCodes(ArrayList<LockKeyInfo> codes) {
        this.codes = codes;
    }

    public void setPersons(ArrayList<LockFamilyPerson> persons) {
        this.persons = persons;
    }

    /**
     * Each person is mapped with getLockFamilyMember and each code with getLockKey, in list order.
     * Neither loop checks for null, so both lists must be non-null; empty lists give a result
     * holding empty member and key lists.
     */
    public LockFamilyMemberKeys getLockFamilyMemberKeys(){

        LockFamilyMemberKeys lockFamilyMemberKeys = new LockFamilyMemberKeys();
        ArrayList<LockKey> keys = new ArrayList<>();
        ArrayList<LockFamilyMember> lockFamilyMemberArrayList = new ArrayList<>();

        for (LockFamilyPerson pp : persons) {
            lockFamilyMemberArrayList.add(pp.getLockFamilyMember());
        }

        for (LockKeyInfo keyInfo : codes) {
            keys.add(keyInfo.getLockKey());
        }

        lockFamilyMemberKeys.setLockList(keys);
        lockFamilyMemberKeys.setData(lockFamilyMemberArrayList);

        return lockFamilyMemberKeys;
    }
}
