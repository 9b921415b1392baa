/*
 * Mutable holder for one wireless network's properties, each field public with a getter and setter
 * that store values unchanged. Numeric fields are boxed Integer, so a value that was never set
 * stays null instead of 0.
 */
package com.welvitor.homecare.entity;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.ExceptionHandler;

public class WifiInfo {
	public Integer authMode;// 认证模式
	public Integer channel;// 频道
	public Integer encrypType;
	public String essid;// 无线网名称
	public Integer listConnectStatus;
	public String macAddr;// Mac地址
	public String password;// 密码
	public Integer signal;// 信号强度
	public Integer standard;
	public Integer wepAuthMode;
	public Integer wepKeyIndex;
	/**
	 * Kept under this exact name and printed first by toString.
	 */
	public Integer _InstID;

	public Integer getAuthMode() {
		return authMode;
	}

	public Integer getChannel() {
		return channel;
	}

	public Integer getEncrypType() {
		return encrypType;
	}

	public String getEssid() {
		return essid;
	}

	public Integer getListConnectStatus() {
		return listConnectStatus;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getPassword() {
		return password;
	}

	public Integer getSignal() {
		return signal;
	}

	public Integer getStandard() {
		return standard;
	}

	public Integer getWepAuthMode() {
		return wepAuthMode;
	}

	public Integer getWepKeyIndex() {
		return wepKeyIndex;
	}

	public Integer get_InstID() {
		return _InstID;
	}

	public void setAuthMode(Integer authMode) {
		this.authMode = authMode;
	}

	public void setChannel(Integer channel) {
		this.channel = channel;
	}

	public void setEncrypType(Integer encrypType) {
		this.encrypType = encrypType;
	}

	public void setEssid(String essid) {
		this.essid = essid;
	}

	/**
	 * Stores into listConnectStatus despite the parameter's shorter name; it pairs with
	 * getListConnectStatus.
	 */
	public void setListConnectStatus(Integer connectStatus) {
		this.listConnectStatus = connectStatus;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public void setSignal(Integer signal) {
		this.signal = signal;
	}

	public void setStandard(Integer standard) {
		this.standard = standard;
	}

	public void setWepAuthMode(Integer wepAuthMode) {
		this.wepAuthMode = wepAuthMode;
	}

	public void setWepKeyIndex(Integer wepKeyIndex) {
		this.wepKeyIndex = wepKeyIndex;
	}

	public void set_InstID(Integer _InstID) {
		this._InstID = _InstID;
	}

	@Override
	public String toString() {
		// Joins every field, including password, in an order that differs from the declarations; a
		// null field prints as "null", because string concatenation does not throw on null
		// references.
		try {
			return "WifiInfo{" + "_InstID=" + _InstID + ", essid='" + essid
					+ '\'' + ", channel=" + channel + ", macAddr='" + macAddr
					+ '\'' + ", authMode=" + authMode + ", encrypType="
					+ encrypType + ", signal=" + signal + ", standard="
					+ standard + ", listConnectStatus=" + listConnectStatus
					+ ", wepAuthMode=" + wepAuthMode + ", wepKeyIndex="
					+ wepKeyIndex + ", password='" + password + '\'' + '}';
		} catch (Exception e) {
			// If building the text fails, the error is passed to ExceptionHandler with the
			// application context, and the plain fallback "WifiInfo" is returned.
			ExceptionHandler.handleError(AppApplication.getAppContext(),
					e);
		}
		return "WifiInfo";
	}
}
