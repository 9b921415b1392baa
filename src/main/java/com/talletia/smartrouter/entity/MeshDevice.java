/*
 * Holds one node of a mesh network, filled from JSON through Gson key names. It stores the node's
 * own address, name, band, signal and logo, plus the same details for its parent node. Most
 * members are plain accessors. The two type getters derive a type string from the name when the
 * type field is empty.
 */
package com.talletia.smartrouter.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class MeshDevice implements Serializable {
	/**
	 * mac地址
	 */
	@SerializedName("Mac")
	public String mac;

	/**
	 * ip
	 */
	@SerializedName("IP")
	public String ip;

	/**
	 * 名称
	 */
	@SerializedName("name")
	public String name;

	/**
	 * 频宽
	 */
	@SerializedName("Band")
	public long band;

	@SerializedName("rssi")
	public String rssi;

	@SerializedName("logo")
	public int logo;

	@SerializedName("parentMac")
	public String parentMac;

	@SerializedName("parentIP")
	public String parentIp;

	@SerializedName("parentBand")
	public long parentBand;

	/**
	 * 父设备类型
	 */
	@SerializedName("parentType")
	public String parentType;

	@SerializedName("isRootParent")
	public boolean isRootParent;

	/**
	 * 设备类型
	 */
	@SerializedName("type")
	public String deviceType;


	/**
	 * The JSON key "old" is mapped onto the field named oid.
	 */
	@SerializedName("old")
	public String oid;

	public long getBand() {
		return band;
	}

	/**
	 * @return 父节点的类型
	 */
	public String getParentType() {
		return parentType;
	}

	/**
	 * @return 设备的类型
	 */
	public String getDeviceType() {
		// Falls back to the name only when deviceType is empty and name is not: spaces are removed
		// and a leading "ZTE:" is dropped, e.g. "ZTE: H 196" becomes "ZTE:H196" and then "H196".
		// Otherwise deviceType is returned as is, which may be null or empty.
		String result = deviceType;
		if (TextUtils.isEmpty(deviceType) && !TextUtils.isEmpty(name)) {
			if (name.startsWith("ZTE:")) {
				result = name.replace(" ", "").substring(4);
			} else {
				result = name.replace(" ", "");
			}
		}
		return result;
	}

	public String getIp() {
		return ip;
	}

	public int getLogo() {
		return logo;
	}

	public String getMac() {
		return mac;
	}

	public String getName() {
		return name;
	}

	public String getOid() {
		return oid;
	}

	/**
	 * 频宽
	 */
	public long getParentBand() {
		return parentBand;
	}

	/**
	 * 父节点的IP
	 */
	public String getParentIP() {
		return parentIp;
	}

	/**
	 * 父节点的Mac
	 */
	public String getParentMac() {
		return parentMac;
	}

	/**
	 * @return Real Device Type
	 */
	public String getRealType() {
		// Normalises getDeviceType further. An empty or null type gives "". Otherwise a leading
		// "ZTE:" is cut and then spaces are removed, so an explicit deviceType "ZTE:G 5" yields "G
		// 5" and then "G5". Name-derived values are already stripped, so reapplying the steps
		// leaves them unchanged.
		if (TextUtils.isEmpty(getDeviceType())) {
			return "";
		}

		String typeName = getDeviceType();
		if (typeName.startsWith("ZTE:")) {
			typeName = typeName.substring(4, typeName.length());
		}
		typeName = typeName.replace(" ", "");
		return typeName;
	}

	public String getRssi() {
		return rssi;
	}

	public boolean isRootParent() {
		return isRootParent;
	}

	public void setBand(long band) {
		this.band = band;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public void setLogo(int logo) {
		this.logo = logo;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setOid(String oid) {
		this.oid = oid;
	}

	public void setParentBand(long parentBand) {
		this.parentBand = parentBand;
	}

	public void setParentIP(String parentIp) {
		this.parentIp = parentIp;
	}

	public void setParentMac(String parentMac) {
		this.parentMac = parentMac;
	}

	public void setParentType(String parentType) {
		this.parentType = parentType;
	}

	public void setRootParent(boolean rootParent) {
		isRootParent = rootParent;
	}

	public void setRssi(String rssi) {
		this.rssi = rssi;
	}
}
