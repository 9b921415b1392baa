/*
 * Pairs a list of LockKey entries with a list of LockFamilyMember entries, both starting empty.
 * Getters hand out the stored lists and setters replace them.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

public class LockFamilyMemberKeys implements Serializable {

    public ArrayList<LockKey> lockList = new ArrayList<>();
    public ArrayList<LockFamilyMember> data = new ArrayList<>();


    public LockFamilyMemberKeys() {
    }

    public ArrayList<LockFamilyMember> getData() {
        return data;
    }

    public ArrayList<LockKey> getLockList() {
        return lockList;
    }

    public void setData(ArrayList<LockFamilyMember> data) {
        this.data = data;
    }

    public void setLockList(ArrayList<LockKey> lockList) {
        this.lockList = lockList;
    }

}
