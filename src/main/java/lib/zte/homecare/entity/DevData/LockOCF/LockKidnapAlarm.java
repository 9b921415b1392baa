/*
 * Holds a lock's kidnap alarm settings for both password and fingerprint, along with the persons
 * and key codes involved. getLockDuressHelp assembles these into a LockDuressHelp. It converts the
 * password config, each person, each code and each fingerprint entry through their own converters.
 * It writes the two state integers in as enable strings.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintInfo;
import lib.zte.homecare.entity.DevData.Lock.LockDuressFingerprintItem;
import lib.zte.homecare.entity.DevData.Lock.LockDuressHelp;
import lib.zte.homecare.entity.DevData.Lock.LockDuressKeyInfo;
import lib.zte.homecare.entity.DevData.Lock.LockFamilyMember;
import lib.zte.homecare.entity.DevData.Lock.LockKey;

public class LockKidnapAlarm {
	public ArrayList<LockKidnapFingerprint>fingerprintKidnapCfg = new ArrayList<LockKidnapFingerprint>();
	public int fingerprintKidnapState; //设置当前是否开通指纹挟持功能 1开通
	public LockKidnapPassword passwordKidnapCfg = new LockKidnapPassword();
	public int passwordKidnapState; //设置当前是否开通密码挟持功能 1开通
	public ArrayList<LockFamilyPerson> persons = new ArrayList<LockFamilyPerson>();
	public ArrayList<LockKeyInfo> codes = new ArrayList<LockKeyInfo>();
	public ArrayList<LockKeyInfo> getCodes() {
		return codes;
	}
	public ArrayList<LockKidnapFingerprint> getFingerprintKidnapCfg() {
		return fingerprintKidnapCfg;
	}
	public int getFingerprintKidnapState() {
		return fingerprintKidnapState;
	}
	
	public LockDuressHelp getLockDuressHelp(){
		LockDuressHelp help = new LockDuressHelp();
		// passwordKidnapCfg must be non-null here or this call throws. The same holds for persons,
		// codes and fingerprintKidnapCfg in the loops below. Each starts as a fresh object, but a
		// setter can store null.
		LockDuressKeyInfo lockDuressKeyInfo = getPasswordKidnapCfg().getLockDuressKeyInfo();
		// The state int is stored as its decimal string; for example, 1 becomes "1".
		lockDuressKeyInfo.setEnable(String.valueOf(this.passwordKidnapState));
		help.setKeyHelpInfo(lockDuressKeyInfo);
	    ArrayList<LockFamilyMember> list = new ArrayList<LockFamilyMember>();
		// Persons are converted one by one in list order, so two persons give a two-element member
		// list.
		for(LockFamilyPerson p: persons){
			list.add(p.getLockFamilyMember());
		}
		
		help.setData(list);
		
		//仅用于挟持key
		ArrayList<LockKey> lockList = new ArrayList<LockKey>();
		for(LockKeyInfo keyInfo:codes){
			lockList.add(keyInfo.getLockKey());
		}
		help.setLockList(lockList);
		
		//指纹挟持
		LockDuressFingerprintInfo lockDuressFingerPrintInfo = new LockDuressFingerprintInfo();
		lockDuressFingerPrintInfo.setEnable(String.valueOf(this.fingerprintKidnapState));
		ArrayList<LockDuressFingerprintItem> fingerList = new ArrayList<LockDuressFingerprintItem>();
		// Device id and uid are overwritten on each pass, so the info ends up holding those of the
		// last fingerprint entry. With no entries they stay unset and the item list is empty.
		for(LockKidnapFingerprint fp:this.fingerprintKidnapCfg){
			lockDuressFingerPrintInfo.setDeviceId(fp.getDi());
			lockDuressFingerPrintInfo.setUid(fp.getUid());
			fingerList.add(fp.getLockDuressfingerprintItem());
		}
		lockDuressFingerPrintInfo.setItem(fingerList);
		help.setFingerHelpInfo(lockDuressFingerPrintInfo);
		return help;
	}
	
	public LockKidnapPassword getPasswordKidnapCfg() {
		return passwordKidnapCfg;
	}
	public int getPasswordKidnapState() {
		return passwordKidnapState;
	}
	public ArrayList<LockFamilyPerson> getPersons() {
		return persons;
	}
	
	public void setCodes(ArrayList<LockKeyInfo> codes) {
		this.codes = codes;
	}
	
	public void setFingerprintKidnapCfg(
			ArrayList<LockKidnapFingerprint> fingerprintKidnapCfg) {
		this.fingerprintKidnapCfg = fingerprintKidnapCfg;
	}
	
	public void setFingerprintKidnapState(int fingerprintKidnapState) {
		this.fingerprintKidnapState = fingerprintKidnapState;
	}
	
	public void setPasswordKidnapCfg(LockKidnapPassword passwordKidnapCfg) {
		this.passwordKidnapCfg = passwordKidnapCfg;
	}
	public void setPasswordKidnapState(int passwordKidnapState) {
		this.passwordKidnapState = passwordKidnapState;
	}
	public void setPersons(ArrayList<LockFamilyPerson> persons) {
		this.persons = persons;
	}
}
