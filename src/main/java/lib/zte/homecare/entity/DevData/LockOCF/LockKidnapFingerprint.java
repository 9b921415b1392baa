/*
 * Holds one fingerprint kidnap entry: device id, item id, uid, mail text, fingerprint indexes and
 * help contacts. getLockDuressfingerprintItem converts it into a LockDuressFingerprintItem.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintItem;
import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;

public class LockKidnapFingerprint {
	public String di;
	public String itemId;
	public String mailContent;
	public String uid;
	/**
	 * Both lists start empty, so the converted item receives non-null lists unless a setter stored
	 * null.
	 */
	public ArrayList<String> fingerprintIndex = new ArrayList<String>();
	public ArrayList<LockHelpFriend>contacts = new ArrayList<LockHelpFriend>();
	public ArrayList<LockHelpFriend> getContacts() {
		return contacts;
	}
	public String getDi() {
		return di;
	}
	public ArrayList<String> getFingerprintIndex() {
		return fingerprintIndex;
	}
	public String getItemId() {
		return itemId;
	}
	
	/**
	 * Builds a new item on each call. It passes the contacts and fingerprint index lists
	 * themselves, with no copy made here, so later edits to these lists go through the same
	 * references.
	 */
	public LockDuressFingerprintItem getLockDuressfingerprintItem(){
		LockDuressFingerprintItem item = new LockDuressFingerprintItem();
		item.setDeviceId(getDi());
		item.setItemId(getItemId());
		item.setUid(getUid());
		item.setMailContent(getMailContent());
		item.setHelpFriends(getContacts());
		item.setFingerIndex(getFingerprintIndex());
		return item;
	}
	
	public String getMailContent() {
		return mailContent;
	}
	public String getUid() {
		return uid;
	}
	public void setContacts(ArrayList<LockHelpFriend> contacts) {
		this.contacts = contacts;
	}
	public void setDi(String di) {
		this.di = di;
	}
	public void setFingerprintIndex(ArrayList<String> fingerprintIndex) {
		this.fingerprintIndex = fingerprintIndex;
	}
	public void setItemId(String itemId) {
		this.itemId = itemId;
	}
	public void setMailContent(String mailContent) {
		this.mailContent = mailContent;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
