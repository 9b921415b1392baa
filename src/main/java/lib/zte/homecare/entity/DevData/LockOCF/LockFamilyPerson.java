/*
 * Describes a family member and their keys, and converts them into the LockFamilyMember shape used
 * by the Lock package. getLockFamilyMember copies the identity and picture fields, then asks each
 * key entry for its LockKey. getPictureUrl normalises the stored URL when it is read.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class LockFamilyPerson implements Serializable {
	public ArrayList<LockAlarmEventCodeAttr>keys = new ArrayList<LockAlarmEventCodeAttr>();
	public String di;
	public String nickName;
	public String personId;
	public int pictureIndex;
	public String pictureUrl;
	public String uid;
	public String getDi() {
		return di;
	}
	public ArrayList<LockAlarmEventCodeAttr> getKeys() {
		return keys;
	}
	public LockFamilyMember getLockFamilyMember(){
		LockFamilyMember member = new LockFamilyMember();
		// personId becomes the member's uuid, and the int pictureIndex becomes a string; for
		// example, 2 gives "2".
		member.setUuid(this.getPersonId());
		member.setPictureIndex(String.valueOf(this.getPictureIndex()));
		member.setNickName(this.getNickName());
		member.setPictureUrl(this.getPictureUrl());
		
		// The lock list is set only when there is at least one key; with null or empty keys the
		// member's lock list is left untouched.
		if(getKeys()!=null && !getKeys().isEmpty()){
			ArrayList<LockKey> lockList = new ArrayList<LockKey>();
			for(LockAlarmEventCodeAttr keyInfo:getKeys()){
				lockList.add(keyInfo.getLockKey());
			}
			member.setLockList(lockList);
		}
		
		return member;
	}
	public String getNickName() {
		return nickName;
	}
	public String getPersonId() {
		return personId;
	}
	public int getPictureIndex() {
		return pictureIndex;
	}
	public String getPictureUrl() {
		if(!TextUtils.isEmpty(pictureUrl)){
			if(!pictureUrl.startsWith("/")){
				if(!pictureUrl.startsWith("http"))
					pictureUrl = "http://"+pictureUrl;
			}
		}
		
		return pictureUrl;
	}
	public String getUid() {
		return uid;
	}
	public void setDi(String di) {
		this.di = di;
	}
	public void setKeys(ArrayList<LockAlarmEventCodeAttr> keys) {
		this.keys = keys;
	}
	public void setNickName(String nickName) {
		this.nickName = nickName;
	}
	public void setPersonId(String personId) {
		this.personId = personId;
	}
	public void setPictureIndex(int pictureIndex) {
		this.pictureIndex = pictureIndex;
	}
	public void setPictureUrl(String pictureUrl) {
		this.pictureUrl = pictureUrl;
	}
	public void setUid(String uid) {
		this.uid = uid;
	}
}
