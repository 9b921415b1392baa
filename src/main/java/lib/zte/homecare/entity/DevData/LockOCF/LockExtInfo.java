/*
 * Holds a lock's extended status as a serializable bean: model, serial number, version and power
 * type, plus values for arming, security mode, push, bolt, door state, temporary key and voice.
 * Boolean fields have is-style getters and the others have get-style ones, and all of them pass
 * values through unchanged. LockInfo.getLockCommonSet reads these values when ext is present and
 * copies most of them one to one. It turns openstate into a door status of 1 or 0.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

public class LockExtInfo implements Serializable {
	
	/**
	 * Primitive fields default to false or 0 when a value is never set, so a missing flag cannot
	 * be told apart from a false one.
	 */
	public boolean armstatus;
	public String model;
	public int modesecurity;
	public boolean openstate;
	public String powertype;
	public int pushstate;
	public String sn;
	public boolean stopbolt;
	public int temporarykey;
	public boolean temporarykeyexist;
	public String version;
	public int voicelanguage;
	public int voicestyle;
	public String getModel() {
		return model;
	}
	public int getModesecurity() {
		return modesecurity;
	}
	public String getPowertype() {
		return powertype;
	}
	public int getPushstate() {
		return pushstate;
	}
	public String getSn() {
		return sn;
	}
	public int getTemporarykey() {
		return temporarykey;
	}
	public String getVersion() {
		return version;
	}
	public int getVoicelanguage() {
		return voicelanguage;
	}
	public int getVoicestyle() {
		return voicestyle;
	}
	public boolean isArmstatus() {
		return armstatus;
	}
	public boolean isOpenstate() {
		return openstate;
	}
	public boolean isStopbolt() {
		return stopbolt;
	}
	public boolean isTemporarykeyexist() {
		return temporarykeyexist;
	}
	public void setArmstatus(boolean armstatus) {
		this.armstatus = armstatus;
	}
	public void setModel(String model) {
		this.model = model;
	}
	public void setModesecurity(int modesecurity) {
		this.modesecurity = modesecurity;
	}
	public void setOpenstate(boolean openstate) {
		this.openstate = openstate;
	}
	public void setPowertype(String powertype) {
		this.powertype = powertype;
	}
	public void setPushstate(int pushstate) {
		this.pushstate = pushstate;
	}
	public void setSn(String sn) {
		this.sn = sn;
	}
	public void setStopbolt(boolean stopbolt) {
		this.stopbolt = stopbolt;
	}
	public void setTemporarykey(int temporarykey) {
		this.temporarykey = temporarykey;
	}
	public void setTemporarykeyexist(boolean temporarykeyexist) {
		this.temporarykeyexist = temporarykeyexist;
	}
	public void setVersion(String version) {
		this.version = version;
	}
	public void setVoicelanguage(int voicelanguage) {
		this.voicelanguage = voicelanguage;
	}
	public void setVoicestyle(int voicestyle) {
		this.voicestyle = voicestyle;
	}
}
