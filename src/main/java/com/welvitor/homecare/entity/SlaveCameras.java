/*
 * Serializable bean holding an invite code, a device oid, primary and slave user ids, the slave's
 * user name and name, a share type, a status and a ts value.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

/**
 * Fields are public and also have getters and setters that store and return them unchanged, so
 * both ways of access are interchangeable; no value is checked or defaulted beyond Java's null, 0
 * and 0L.
 */
public class SlaveCameras implements Serializable{
	public String invitecode;
	public String oid;
	public String primaryuid;
	public String sharetype;
	public long ts;
	public String slaveUsername;
	public String slaveuid;
	public int status;
	public String slavename;

	
	
	public String getInvitecode() {
		return invitecode;
	}
	public void setInvitecode(String invitecode) {
		this.invitecode = invitecode;
	}
	public String getOid() {
		return oid;
	}
	public void setOid(String oid) {
		this.oid = oid;
	}
	public String getPrimaryuid() {
		return primaryuid;
	}
	public void setPrimaryuid(String primaryuid) {
		this.primaryuid = primaryuid;
	}
	public String getSharetype() {
		return sharetype;
	}
	public void setSharetype(String sharetype) {
		this.sharetype = sharetype;
	}
	public long getTs() {
		return ts;
	}
	public void setTs(long ts) {
		this.ts = ts;
	}
	public String getSlaveUsername() {
		return slaveUsername;
	}
	public void setSlaveUsername(String slaveUsername) {
		this.slaveUsername = slaveUsername;
	}
	public String getSlaveuid() {
		return slaveuid;
	}
	public void setSlaveuid(String slaveuid) {
		
		this.slaveuid = slaveuid;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getSlavename() {
		return slavename;
	}
	public void setSlavename(String slavename) {
		this.slavename = slavename;
	}
	
	

}
