/*
 * Holds router capability flags as ints, which Gson fills from the @SerializedName keys. Because
 * the class has a no-argument constructor, Gson runs the field initializers, so a key missing from
 * the JSON keeps its default. That default is 1 for smartReboot, acl and guestWiFi, 0 for
 * filterAccessDev and acceleration, and 0 for the others.
 */
package lib.zte.router.entity;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RouterAbility implements Serializable {
	/**
	 * The first five keys are plain names, while the later ones are '@'-separated paths that Gson
	 * matches as literal strings.
	 */
	@SerializedName("bridge")
	public int bridge;

	@SerializedName("mesh")
	public int mesh;

	@SerializedName("autoDetect")
	public int autoDetect;

	@SerializedName("repeater")
	public int repeater;

	@SerializedName("dualBandSync")
	public int dualBandSync;

	@SerializedName("Device@AccessDev")
	public int filterAccessDev = 0; // 访问设备过滤管理

	@SerializedName("Device@WiFi@SmartReboot")
	public int smartReboot = 1; // 休眠

	@SerializedName("Device@Acl")
	public int acl = 1; // 管理设备

	@SerializedName("Device@Wlan@GuestWiFi")
	public int guestWiFi = 1; // 访客网络

	@SerializedName("Device@UU@Acceleration")
	public int acceleration = 0; // 快速上网(WiFi加速)

	/**
	 * Getters and setters below only read and write the public fields; values are whatever the
	 * JSON carried, with no range check.
	 */
	public int getAcceleration() {
		return acceleration;
	}

	public int getAcl() {
		return acl;
	}

	public int getAutoDetect() {
		return autoDetect;
	}

	public int getBridge() {
		return bridge;
	}

	public int getDualBandSync() {
		return dualBandSync;
	}

	public int getFilterAccessDev() {
		return filterAccessDev;
	}

	public int getGuestWiFi() {
		return guestWiFi;
	}

	public int getMesh() {
		return mesh;
	}

	public int getRepeater() {
		return repeater;
	}

	public int getSmartReboot() {
		return smartReboot;
	}

	public void setAcceleration(int acceleration) {
		this.acceleration = acceleration;
	}

	public void setAcl(int acl) {
		this.acl = acl;
	}

	public void setAutoDetect(int autoDetect) {
		this.autoDetect = autoDetect;
	}

	public void setBridge(int bridge) {
		this.bridge = bridge;
	}

	public void setDualBandSync(int dualBandSync) {
		this.dualBandSync = dualBandSync;
	}

	public void setFilterAccessDev(int filterAccessDev) {
		this.filterAccessDev = filterAccessDev;
	}

	public void setGuestWiFi(int guestWiFi) {
		this.guestWiFi = guestWiFi;
	}

	public void setMesh(int mesh) {
		this.mesh = mesh;
	}

	public void setRepeater(int repeater) {
		this.repeater = repeater;
	}

	public void setSmartReboot(int smartReboot) {
		this.smartReboot = smartReboot;
	}
}
