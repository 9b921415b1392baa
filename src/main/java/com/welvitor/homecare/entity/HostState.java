/*
 * An abstract serializable base that holds a host's online status plus gateway details: id, type,
 * firmware and bootloader versions, an ODM code, offline-alarm and firmware-refresh flags, remote
 * address, websocket URL, MAC, two long timestamps, and release version and note URL. It declares
 * no abstract methods, so it serves only as a parent. Subclasses inherit the public fields
 * together with getters and setters that pass values through unchecked.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

abstract public class HostState implements Serializable{

	/** 
	 * 在线状态
	 */
	public int status;		
	/** 
	 * 网关信息
	 */
    public String oid;	  	
	public String type;		
    public String fwversion; 
    public String blversion; 
    public int    odm;
    public	boolean offlinealarm;
    public boolean fwrefresh;		              	
    public String remoteaddr;
    public String wsurl; 		
    public String gwmac;
    /**
     * ts and accesstime are longs that start at 0, and no unit is fixed here.
     */
    public long  ts; 		
    public long  accesstime;
    public String fwrlsver;
     
    public String getFwrlsnoteurl() {
		return fwrlsnoteurl;
	}

	public void setFwrlsnoteurl(String fwrlsnoteurl) {
		this.fwrlsnoteurl = fwrlsnoteurl;
	}

	public String getFwrlsver() {
		return fwrlsver;
	}

	public void setFwrlsver(String fwrlsver) {
		this.fwrlsver = fwrlsver;
	}

	/**
	 * The field is declared after its accessors; Java does not depend on member order, so the
	 * getter above still reads it.
	 */
	public String fwrlsnoteurl;
    
     
    public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFwversion() {
		return fwversion;
	}

	public void setFwversion(String fwversion) {
		this.fwversion = fwversion;
	}

	public String getBlversion() {
		return blversion;
	}

	public void setBlversion(String blversion) {
		this.blversion = blversion;
	}

	public int getOdm() {
		return odm;
	}

	public void setOdm(int odm) {
		this.odm = odm;
	}

	/**
	 * The boolean getters use the get prefix, getOfflinealarm and getFwrefresh, instead of is, so
	 * the callers in use must spell them that way.
	 */
	public boolean getOfflinealarm() {
		return offlinealarm;
	}

	public void setOfflinealarm(boolean offlinealarm) {
		this.offlinealarm = offlinealarm;
	}

	public boolean getFwrefresh() {
		return fwrefresh;
	}

	public void setFwrefresh(boolean fwrefresh) {
		this.fwrefresh = fwrefresh;
	}

	public String getRemoteaddr() {
		return remoteaddr;
	}

	public void setRemoteaddr(String remoteaddr) {
		this.remoteaddr = remoteaddr;
	}

	public String getWsurl() {
		return wsurl;
	}

	public void setWsurl(String wsurl) {
		this.wsurl = wsurl;
	}

	public String getGwmac() {
		return gwmac;
	}

	public void setGwmac(String gwmac) {
		this.gwmac = gwmac;
	}

	public long getTs() {
		return ts;
	}

	public void setTs(long ts) {
		this.ts = ts;
	}

	public long getAccesstime() {
		return accesstime;
	}

	public void setAccesstime(long accesstime) {
		this.accesstime = accesstime;
	}

	public String getOid() {
		return oid;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}
	
	/**
	 * 获取在线状态
	 * @return	在线状态
	 */
	public int getStatus() {
		return status;
	}

	/**
	 * 设置在线状态
	 * @param status	在线状态
	 */
	public void setStatus(int status) {
		this.status = status;
	}
	

}
