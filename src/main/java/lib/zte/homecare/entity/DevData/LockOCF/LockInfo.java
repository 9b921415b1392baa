/*
 * Holds a lock's device record and flattens it into a LockCommonSet through getLockCommonSet. That
 * method copies the device id, power, signal and host id directly. It takes firmware and product
 * model from devInfo and the extended settings from ext, skipping either part when it is null.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;

public class LockInfo implements Serializable {
	public String bridgepi;
	public DeviceInfo devInfo;
	public String di;
	public LockExtInfo ext;
	public String hostOid;
	public int power;
	public int signal;
	public String state;
	public String getBridgepi() {
		return bridgepi;
	}
	public DeviceInfo getDevInfo() {
		return devInfo;
	}
	public String getDi() {
		return di;
	}
	public LockExtInfo getExt() {
		return ext;
	}
	public String getHostOid() {
		return hostOid;
	}
	public int getPower() {
		return power;
	}
	
	public LockCommonSet getLockCommonSet(){
		LockCommonSet set = new LockCommonSet();
		set.setDeviceId(this.getDi());
		if(getDevInfo()!=null){
			// devInfo's software version goes into fwversion, while ext's version goes into the
			// separate version field below.
			set.setFwversion(getDevInfo().getSoftver());
			set.setProductmodel(this.getDevInfo().getProductmodel());
		}
		
		// The int power is stored as text; for example, 85 becomes "85".
		set.setPower(String.valueOf(this.getPower()));
		// Only the exact, case-sensitive string "ON" gives status 1; null, "on" or any other value
		// gives 0.
		boolean operStatus = "ON".equals(getState())?true:false;
		set.setStatus(operStatus?1:0);
		set.setLinkQuality(this.getSignal());
		
		if(getExt()!=null){
			set.setVoicelanguage(this.getExt().getVoicelanguage());
			set.setVoicestyle(getExt().getVoicestyle());
			set.setModesecurity(getExt().getModesecurity());
			set.setPushStatus(getExt().getPushstate());
			set.setLockmodel(getExt().getModel());
			set.setVersion(getExt().getVersion());
			set.setSn(getExt().getSn());
			set.setArmstatus(getExt().isArmstatus());
			set.setStopbolt(getExt().isStopbolt());
			set.setTemporarykey(getExt().getTemporarykey());
			set.setTemporarykeyexist(getExt().isTemporarykeyexist());
			// An openstate of true maps to door status 1 and false maps to 0.
			if(getExt().isOpenstate()){
				set.setDoorstatus(1);
			}else{
				set.setDoorstatus(0);
			}
		
		}
		// hostOid becomes the proxy id and is copied as it is, including null.
		set.setProxyId(getHostOid());
		return set;
	}
	
	public int getSignal() {
		return signal;
	}
	public String getState() {
		return state;
	}
	public void setBridgepi(String bridgepi) {
		this.bridgepi = bridgepi;
	}
	public void setDevInfo(DeviceInfo devInfo) {
		this.devInfo = devInfo;
	}
	public void setDi(String di) {
		this.di = di;
	}
	public void setExt(LockExtInfo ext) {
		this.ext = ext;
	}
	public void setHostOid(String hostOid) {
		this.hostOid = hostOid;
	}
	public void setPower(int power) {
		this.power = power;
	}
	public void setSignal(int signal) {
		this.signal = signal;
	}
	public void setState(String state) {
		this.state = state;
	}
}
