/*
 * Holds persons and safe-go-home configs and rebuilds them into a LockSafeGoHome, converting
 * persons to LockFamilyMember objects first and then each config with the full member list.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHome;
import lib.zte.homecare.entity.DevData.Lock.LockSafeGoHomeSet;

public class LockSafeGoHomeAndPerson implements Serializable {

    /**
     * Neither list has an initialiser, so both are null until set.
     */
    public ArrayList<LockFamilyPerson> persons;
    public ArrayList<LockSafeGoHomeCfg> safeGohomeCfg;

    public LockSafeGoHome getOldLockSafeCfg(){
        LockSafeGoHome lockSafeGoHome = new LockSafeGoHome();
        ArrayList<LockSafeGoHomeSet> goHomeItem = new ArrayList<>();
        ArrayList<LockFamilyMember> allPersons = new ArrayList<>();

        if(persons !=null){
            for(LockFamilyPerson pp : persons){
                allPersons.add(pp.getLockFamilyMember());
            }
        }

        if(safeGohomeCfg != null){
            for(LockSafeGoHomeCfg home : safeGohomeCfg){
                // Persons are converted before this loop because every config item receives the
                // complete allPersons list.
                goHomeItem.add(home.getOldSafeGoHome(allPersons));
            }
        }

        // Both lists are always set on the result; a null source list yields an empty one, never
        // null.
        lockSafeGoHome.setAllPersons(allPersons);
        lockSafeGoHome.setGoHomeItem(goHomeItem);
        return lockSafeGoHome;
    }


    public ArrayList<LockFamilyPerson> getPersons() {
        return persons;
    }

    public ArrayList<LockSafeGoHomeCfg> getSafeGohomeCfg() {
        return safeGohomeCfg;
    }

    public void setPersons(ArrayList<LockFamilyPerson> persons) {
        this.persons = persons;
    }

    public void setSafeGohomeCfg(ArrayList<LockSafeGoHomeCfg> safeGohomeCfg) {
        this.safeGohomeCfg = safeGohomeCfg;
    }


}
