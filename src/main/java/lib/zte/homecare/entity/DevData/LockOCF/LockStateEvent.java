/*
 * Holds one lock state event and converts it into a LockCommonEvent with getLockCommonEvent.
 * Identity, flag and both times are copied directly. Key details from codeAttribute and person
 * details from person are gathered into one LockEventType, which becomes the event's params.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockEventType;

public class LockStateEvent implements Serializable {

    public String eventId;
    /**
     * uid and di are stored and exposed here but are not copied by getLockCommonEvent.
     */
    public String uid;
    public String di;
    public int flag;
    public LockStateEventCodeAttr codeAttribute;
    public long timeStamp;
    public long time;

    public LockEventPerson person;

    public LockStateEventCodeAttr getCodeAttribute() {
        return codeAttribute;
    }

    public String getDi() {
        return di;
    }

    public String getEventId() {
        return eventId;
    }

    public int getFlag() {
        return flag;
    }

    public long getTime() {
        return time;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public String getUid() {
        return uid;
    }

    public void setCodeAttribute(LockStateEventCodeAttr codeAttribute) {
        this.codeAttribute = codeAttribute;
    }

    public void setDi(String di) {
        this.di = di;
    }

    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public LockEventPerson getPerson() {
        return person;
    }

    public void setPerson(LockEventPerson person) {
        this.person = person;
    }

    public LockCommonEvent getLockCommonEvent(){
        LockCommonEvent event = new LockCommonEvent();
        event.setEventId(getEventId());
        event.setFlag(getFlag());
        // timeStamp becomes ctime and time becomes ocfTime; the two longs must not be swapped.
        event.setCtime(getTimeStamp());
        event.setOcfTime(getTime());
        LockEventType lockEventType = new LockEventType();
        if(getCodeAttribute() != null){
            // Numbers are written as decimal strings: firKeyIndex 3 and firKeyType 1 give "3" and
            // "1", and a first key type that was never set gives "-1", its default.
            lockEventType.setFirstKeyId(String.valueOf(getCodeAttribute().getFirKeyIndex()));
            lockEventType.setFirstKeyType(String.valueOf(getCodeAttribute().getFirKeyType()));
            // a negative second key type means no second key was used
            if(getCodeAttribute().getSecKeyType() >=0){
                // If the check fails, the second key fields of lockEventType are left unset rather
                // than given a value.
                lockEventType.setSecondKeyId(String.valueOf(getCodeAttribute().getSecKeyIndex()));
                lockEventType.setSecondKeyType(String.valueOf(getCodeAttribute().getSecKeyType()));
            }
        }

        if(getPerson() != null){
            lockEventType.setNickName(getPerson().getNickName());
            lockEventType.setUuid(getPerson().getPersonId());
            lockEventType.setPictureIndex(String.valueOf(getPerson().getPictureIndex()));
            lockEventType.setPictureUrl(getPerson().getPictureUrl());
        }

        // params is always set, even when codeAttribute and person are both null, in which case it
        // is a LockEventType with none of these fields filled.
        event.setParams(lockEventType);
        return event;
    }

}
