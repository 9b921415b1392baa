/*
 * Groups a lock's two event lists, its member list and two LockCommonSet status objects into one
 * serializable container. Every field starts as an empty list or a fresh LockCommonSet, so getters
 * return non-null values until a setter stores null. The setters replace the stored reference as
 * given.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

public class LockMainSet implements Serializable {
	public ArrayList<LockCommonEvent> common = new ArrayList<LockCommonEvent>(); //常规事件
	public ArrayList<LockCommonEvent> warning = new ArrayList<LockCommonEvent>(); //异常告警事件
	public ArrayList<LockFamilyMember>allperson = new ArrayList<LockFamilyMember>(); //所有成员信息
	public LockCommonSet data = new LockCommonSet(); //设备状态信息
	/**
	 * A second LockCommonSet kept apart from data; the two are set and read independently of each
	 * other.
	 */
	public LockCommonSet hostData = new LockCommonSet();
	public ArrayList<LockFamilyMember> getAllperson() {
		return allperson;
	}
	public ArrayList<LockCommonEvent> getCommon() {
		return common;
	}
	public LockCommonSet getData() {
		return data;
	}
	public LockCommonSet getHostData() {
		return hostData;
	}
	
	public ArrayList<LockCommonEvent> getWarning() {
		return warning;
	}
	public void setAllperson(ArrayList<LockFamilyMember> allperson) {
		this.allperson = allperson;
	}
	public void setCommon(ArrayList<LockCommonEvent> common) {
		this.common = common;
	}
	public void setData(LockCommonSet data) {
		this.data = data;
	}
	public void setHostData(LockCommonSet hostData) {
		this.hostData = hostData;
	}
	public void setWarning(ArrayList<LockCommonEvent> warning) {
		this.warning = warning;
	}
}
