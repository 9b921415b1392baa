/*
 * Describes one lock key by its index, type, kidnap flag and related person. getLockKey turns it
 * into a LockKey.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class LockKeyInfo implements Serializable{
	public int index; //索引id
	public boolean kidnapEnable;
	public LockEventPerson relatePerson;
	public int type;
	public int getIndex() {
		return index;
	}
	
	public LockKey getLockKey(){
	    LockKey key = new LockKey();
	    key.setIndex(getIndex());
	    key.setType(getType());
	    // The boolean kidnapEnable becomes the string "1" or "0" for isHijack; relatePerson is not
	    // carried into the LockKey.
	    key.setIsHijack(isKidnapEnable()?"1":"0");
		return key;
	}
	
	public LockEventPerson getRelatePerson() {
		return relatePerson;
	}
	public int getType() {
		return type;
	}
	public boolean isKidnapEnable() {
		return kidnapEnable;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	public void setKidnapEnable(boolean kidnapEnable) {
		this.kidnapEnable = kidnapEnable;
	}
	public void setRelatePerson(LockEventPerson relatePerson) {
		this.relatePerson = relatePerson;
	}
	public void setType(int type) {
		this.type = type;
	}
}
