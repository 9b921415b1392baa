/*
 * Models one lock alarm event and turns it into the LockCommonEvent shape used by the Lock
 * package. getLockCommonEvent copies the scalar fields across. It then builds a LockEventType from
 * the optional code attribute and person, leaving that part empty when either one is null.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

import lib.zte.homecare.entity.DevData.Lock.LockCommonEvent;
import lib.zte.homecare.entity.DevData.Lock.LockEventType;

public class LockAlarmEvent implements Serializable{
	public int action;
	public String di;
	public String alarmType;
	public LockEventPerson person;
	public LockAlarmEventCodeAttr codeAttribute;
	public int flag;
	public long time;
	public String uid;
	public long timeStamp;
	public String eventId;
	public int getAction() {
		return action;
	}
	public String getAlarmtype() {
		return alarmType;
	}
	public LockAlarmEventCodeAttr getCodeAttribute() {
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
	
	/**
	 * Builds a new LockCommonEvent on each call; di, uid and alarmType are not carried over into
	 * it.
	 */
	public LockCommonEvent getLockCommonEvent(){
		LockCommonEvent event = new LockCommonEvent();
		event.setEventId(getEventId());
		event.setFlag(getFlag());
		// timeStamp becomes the event's ctime and time becomes its ocfTime, so swapping these two
		// lines would change which value each reader gets.
		event.setCtime(getTimeStamp());
		event.setOcfTime(getTime());
		event.setAction(getAction());
		LockEventType type = new LockEventType();
		// Key index and type are numbers here but strings in LockEventType, so String.valueOf
		// converts them; for example, index 3 becomes "3".
		if(getCodeAttribute()!=null){
			type.setFirstKeyId(String.valueOf(getCodeAttribute().getIndex()));
			type.setFirstKeyType(String.valueOf(getCodeAttribute().getType()));
		}
		if(getPerson()!=null){
			// The current nickname fills both newPerson and nickName, while oldNickName goes to
			// oldPerson.
			type.setNewPerson(getPerson().getNickName());
			type.setNickName(getPerson().getNickName());
			type.setUuid(getPerson().getPersonId());
			type.setOldPerson(getPerson().getOldNickName());
			// pictureIndex is an int, so an unset index arrives as "0", never as null.
			type.setPictureIndex(String.valueOf(getPerson().getPictureIndex()));
			type.setPictureUrl(getPerson().getPictureUrl());
		}
		event.setParams(type);
		return event;
	}
	
	public LockEventPerson getPerson() {
		return person;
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
	public void setAction(int action) {
		this.action = action;
	}
	public void setAlarmtype(String alarmtype) {
		this.alarmType = alarmtype;
	}
	public void setCodeAttribute(LockAlarmEventCodeAttr codeAttribute) {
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
	public void setPerson(LockEventPerson person) {
		this.person = person;
	}
	public void setTime(long ocfTime) {
		this.time = ocfTime;
	}
	public void setTimeStamp(long time) {
		this.timeStamp = time;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
	
	
	
}
