/*
 * Gathers a lock's info, state events, alarm events, family persons and key codes, and turns them
 * into a LockMainSet through getLockMainSet. That method fills each part of the set only when its
 * source is present: lockInfo together with codes becomes the data part, state events the common
 * records, alarm events the warnings and persons the member list. Each private converter maps its
 * list one entry at a time and keeps the list order.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import android.support.annotation.NonNull;

import java.io.Serializable;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;
import lib.zte.homecare.entity.DevData.Lock.LockMainSet;

/**
 * 获取门锁概要信息数据结构
 */

public class LockMainOCFData implements Serializable {

    /**
     * The lists start empty, but their setters accept null, which getLockMainSet treats the same
     * as an empty list.
     */
    public LockInfo lockInfo;
    public ArrayList<LockStateEvent> stateEvent = new ArrayList<>();
    public ArrayList<LockAlarmEvent> alarmEvent = new ArrayList<>();

    public ArrayList<LockFamilyPerson> persons = new ArrayList<>();

    public ArrayList<LockKeyInfo> codes = new ArrayList<>();

    public ArrayList<LockAlarmEvent> getAlarmEvent() {
        return alarmEvent;
    }

    public ArrayList<LockKeyInfo> getCodes() {
        return codes;
    }

    public LockInfo getLockInfo() {
        return lockInfo;
    }

    /**
     * Example: with lockInfo set, two state events, no alarms and no persons, only setData and
     * setCommon are called; the warning and allperson parts stay as a new LockMainSet leaves them.
     */
    public LockMainSet getLockMainSet() {
        LockMainSet set = new LockMainSet();
        if (lockInfo != null) {
            // Codes reach the result only through this branch, so with lockInfo null any codes are
            // dropped.
            set.setData(convertToData());
        }

        if(stateEvent !=null && !stateEvent.isEmpty()){
            set.setCommon(convertToRecord());
        }

        if(alarmEvent !=null && !alarmEvent.isEmpty()){
            set.setWarning(convertToWarning());
        }

        if(persons !=null && !persons.isEmpty()){
            set.setAllperson(convertToMembers());
        }

        return set;
    }

    public ArrayList<LockFamilyPerson> getPersons() {
        return persons;
    }

    public ArrayList<LockStateEvent> getStateEvent() {
        return stateEvent;
    }

    public void setAlarmEvent(ArrayList<LockAlarmEvent> alarmEvent) {
        this.alarmEvent = alarmEvent;
    }

    public void setCodes(ArrayList<LockKeyInfo> codes) {
        this.codes = codes;
    }

    public void setLockInfo(LockInfo lockInfo) {
        this.lockInfo = lockInfo;
    }

    public void setPersons(ArrayList<LockFamilyPerson> persons) {
        this.persons = persons;
    }

    public void setStateEvent(ArrayList<LockStateEvent> stateEvent) {
        this.stateEvent = stateEvent;
    }

    @NonNull
    private LockCommonSet convertToData(){
        LockCommonSet info = lockInfo.getLockCommonSet();
        // Passwords are replaced only when codes has entries; an empty or null list leaves the
        // passwords already in the set returned by getLockCommonSet.
        if(codes != null && !codes.isEmpty()){
            ArrayList<LockKey> keys = new ArrayList<>();
            for(LockKeyInfo keyInfo : codes){
                keys.add(keyInfo.getLockKey());
            }

            info.setPasswords(keys);
        }
        return info;
    }

    @NonNull
    private ArrayList<LockCommonEvent> convertToRecord(){
        ArrayList<LockCommonEvent> rs = new ArrayList<>();
        for(LockStateEvent ev : stateEvent){
            rs.add(ev.getLockCommonEvent());
        }
        return rs;
    }

    @NonNull
    private ArrayList<LockCommonEvent> convertToWarning(){
        ArrayList<LockCommonEvent> rs = new ArrayList<>();
        for(LockAlarmEvent ev : alarmEvent){
            rs.add(ev.getLockCommonEvent());
        }
        return rs;
    }

    @NonNull
    private ArrayList<LockFamilyMember> convertToMembers(){
        ArrayList<LockFamilyMember> lockFamilyMemberArrayList = new ArrayList<>();
        for (LockFamilyPerson pp : persons) {
            lockFamilyMemberArrayList.add(pp.getLockFamilyMember());
        }
        return lockFamilyMemberArrayList;
    }
}
