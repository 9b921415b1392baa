/*
 * A mutable record of one network storage device. It holds host name, IP, MAC, a list of mount
 * directory names, an anonymous setting, a protocol, a connection value and disk credentials.
 * Every value except the directory list is a String, and the setters overwrite, apart from
 * setMntDirName.
 */
package com.welvitor.homecare.entity;

import java.util.ArrayList;
import java.util.List;

public class NasDev{
	
 	public String isHostName;
	public String isIP;
    public String isMac;
    /**
     * This final list is created once and never replaced. getMntDirList hands out this same list,
     * so any change a caller makes to the returned list goes straight into the device.
     */
    public final List<String> iMntDirName  = new ArrayList<String>();
	public String isAnnoymous ;
	public String isProtocol;
	public String isConn;
	/**
	 * The credentials start as empty strings, unlike the other String fields, which start as null,
	 * so their getters return "" until set.
	 */
	public String diskUsername = "";
	public String diskPassword = "";

	public String getHostName() {
		return isHostName;
	}
	public String getIP() {
		return isIP;
	}
	public String getMAC() {
		return isMac;
	}
	public List<String> getMntDirList() {
		return iMntDirName;
	}
	public String getAnnoymous() {
		return isAnnoymous;
	}
	public String getProtocol() {
		return isProtocol;
	}
	public String getisConn() {
		return isConn;
	}
	public String getdiskUsername() {
		return diskUsername;
	}
	public String getdiskPassword() {
		return diskPassword;
	}
	
	
	public void setHostName(String name) {
		isHostName = name;
	}
	public void setIP(String ip) {
		isIP = ip;
	}
	public void setMAC(String mac) {
		isMac = mac;
	}
	/**
	 * Despite its name, this appends: each call adds one more entry, duplicate names are kept, and
	 * nothing here removes an entry.
	 */
	public void setMntDirName(String dirname) {
		iMntDirName.add(dirname) ;
	}
	public void setAnnoymous(String anno) {
		isAnnoymous = anno;
	}
	public void setProtocol(String proto) {
		isProtocol = proto;
	}
	public void setisConn(String conn) {
		isConn = conn;
	}
	public void setdiskUsername(String username) {
		diskUsername = username;
	}
	public void setdiskPassword(String psw) {
		diskPassword = psw;
	}
	
}
