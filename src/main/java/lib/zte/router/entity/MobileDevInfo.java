/*
 * Resolves a per-install identifier lazily: the in-memory value first, then the stored preference,
 * and otherwise a new random UUID that is saved back for later calls.
 */
package lib.zte.router.entity;

import com.peltelin.LogSwitch;

import java.util.UUID;

import lib.zte.router.util.ZRouterPreferenceManager;

public class MobileDevInfo {
	public String uuid = "";
	public String getUUID(){
		try {
			if(uuid.isEmpty()){
				uuid = ZRouterPreferenceManager.getInstance().getRouterUUID();
				if(uuid.isEmpty()){
					uuid = UUID.randomUUID().toString();
					ZRouterPreferenceManager.getInstance().setRouterUUID(uuid);
				}
			}
		} catch (Exception e) {
			 if (LogSwitch.isLogOn) {
				 e.printStackTrace();
			 }
		}
		return uuid;
	}
	public void setUUID(String uuid){
		this.uuid = uuid;
	}
}
