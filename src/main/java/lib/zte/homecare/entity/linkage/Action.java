/*
 * Describes one linkage action: a target device given by its key, id and type, a method name, and
 * that method's parameters. The accessors only read or replace the public fields.
 */
package lib.zte.homecare.entity.linkage;

import com.google.gson.annotations.SerializedName;

public class Action{
	
	@SerializedName("device_ak")
	public String deviceAK;

	@SerializedName("device_id")
	public String deviceID;

	@SerializedName("device_type")
	public String deviceType;

	@SerializedName("method")
	public String method;
	
	/**
	 * The "parameters" object is always parsed as a CameraActionRecord whatever the device type,
	 * so keys that this class does not declare are dropped during parsing.
	 */
	@SerializedName("parameters")
	public CameraActionRecord param;

	
	public String getDeviceAK() {
		return deviceAK;
	}

	public String getDeviceID() {
		return deviceID;
	}

	public String getDeviceType() {
		return deviceType;
	}

	public String getMethod() {
		return method;
	}

	public CameraActionRecord getParam() {
		return param;
	}

	public void setDeviceAK(String deviceAK) {
		this.deviceAK = deviceAK;
	}

	public void setDeviceID(String deviceID) {
		this.deviceID = deviceID;
	}

	public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}

	public void setMethod(String method) {
		this.method = method;
	}
	public void setParam(CameraActionRecord param) {
		this.param = param;
	}
}
