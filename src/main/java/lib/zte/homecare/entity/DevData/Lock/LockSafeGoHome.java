/*
 * Pairs the list of members under all devices with the go-home mode settings in one serializable
 * holder. Both lists start empty, so the getters return non-null lists unless a setter was given
 * null.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

public class LockSafeGoHome implements Serializable {
	public ArrayList<LockFamilyMember> allPersons = new ArrayList<LockFamilyMember>(); //所有设备下的成员列表
	public ArrayList<LockSafeGoHomeSet> goHomeItem=new ArrayList<LockSafeGoHomeSet>();	 //回家模式设置
	
	public ArrayList<LockFamilyMember> getAllPersons() {
		return allPersons;
	}
	public ArrayList<LockSafeGoHomeSet> getGoHomeItem() {
		return goHomeItem;
	}
	
	public void setAllPersons(ArrayList<LockFamilyMember> allPersons) {
		this.allPersons = allPersons;
	}
	public void setGoHomeItem(ArrayList<LockSafeGoHomeSet> goHomeItem) {
		this.goHomeItem = goHomeItem;
	}
	
}
