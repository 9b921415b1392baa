/*
 * Plain serializable holder for one sub-device attached to a master device. It carries the
 * sub-device's identity, its room and family placement, display settings and a free-form expand
 * string, with public fields and matching getters and setters that neither validate nor convert.
 */
package com.talletia.smartlock.sdk.bo;

import java.io.Serializable;

// 主机子设备信息
public class HostSubDevInfo implements Serializable {
	/**
	 * Keeping this value fixed lets previously serialized instances load after compatible field
	 * changes; changing it makes them fail with InvalidClassException.
	 */
	public static final long serialVersionUID = 1L;

	// 用户名
	public String username;

	public String macAddr;

	// 主控设备对应的UUID
	public String masterDevUid;

	// 子设备编号
	public int subDevNo;

	// 房间编号
	public int roomNo;

	// 设备名称
	public String deviceName;

	// 是否收藏
	public int isFavor;

	// 设备类型
	public int deviceType;

	// 家庭UUID
	public String familyUid;

	// 房间ID
	public String roomUid;

	// 设备应用ID
	public int devAppId;

	// 路数
	public int devPort;

	/**
	 * Held as text; this class imposes no format.
	 */
	public String timestamp;

	// 扩充字段
	public String expand;

	/**
	 * The getters and setters only read or assign the matching public field, which callers can
	 * also reach directly.
	 */
	public int getDevAppId() {
		return devAppId;
	}

	public int getDevPort() {
		return devPort;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public int getDeviceType() {
		return deviceType;
	}

	public String getExpand() {
		return expand;
	}

	public String getFamilyUid() {
		return familyUid;
	}

	/**
	 * The favorite flag is stored as an int, so any value is accepted.
	 */
	public int getIsFavor() {
		return isFavor;
	}

	public String getMacAddr() {
		return macAddr;
	}

	public String getMasterDevUid() {
		return masterDevUid;
	}

	public int getRoomNo() {
		return roomNo;
	}

	public String getRoomUid() {
		return roomUid;
	}

	public int getSubDevNo() {
		return subDevNo;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public String getUsername() {
		return username;
	}

	public void setDevAppId(int devAppId) {
		this.devAppId = devAppId;
	}

	public void setDevPort(int devPort) {
		this.devPort = devPort;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setDeviceType(int deviceType) {
		this.deviceType = deviceType;
	}

	public void setExpand(String expand) {
		this.expand = expand;
	}

	public void setFamilyUid(String familyUid) {
		this.familyUid = familyUid;
	}

	public void setIsFavor(int isFavor) {
		this.isFavor = isFavor;
	}

	public void setMacAddr(String macAddr) {
		this.macAddr = macAddr;
	}

	public void setMasterDevUid(String masterDevUid) {
		this.masterDevUid = masterDevUid;
	}

	public void setRoomNo(int roomNo) {
		this.roomNo = roomNo;
	}

	public void setRoomUid(String roomUid) {
		this.roomUid = roomUid;
	}

	public void setSubDevNo(int subDevNo) {
		this.subDevNo = subDevNo;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
