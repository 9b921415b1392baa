/*
 * Carries the 2G and 5G WiFi names, passwords and instance paths, mapped from JSON by Gson. The
 * instance path getters fill an empty path on first read. They prefer the shared static override
 * and otherwise fall back to a fixed default path.
 */
package com.talletia.smartrouter.entity;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class WifiDataInfo implements Serializable {
	/**
	 * Static and transient, so it is shared by all instances and skipped by serialization. Setting
	 * it changes the path that any instance with an empty path picks up on its next read.
	 */
	public static transient String newInstName24;
	public static transient String newInstName5;
	@SerializedName("WiFi2GSSID")
	public String wifi2GSsid;

	@SerializedName("WiFi5GSSID")
	public String wifi5GSsid;

	@SerializedName("WiFi2GPassword")
	public String wifi2GPassword;

	@SerializedName("WiFi5GPassword")
	public String wifi5GPassword;

	@SerializedName("WiFi2G")
	public String wifi2G;

	@SerializedName("WiFi5G")
	public String wifi5G;

	public String getInstName2() {
		// The chosen value is written back into wifi2G, so later changes to newInstName24 no
		// longer affect this instance. For example, with wifi2G null and newInstName24 empty, it
		// becomes and stays "Device.WiFi.Radio.1.SSID.1".
		if (TextUtils.isEmpty(wifi2G)) {
			if(TextUtils.isEmpty(newInstName24)) {
				wifi2G = "Device.WiFi.Radio.1.SSID.1";
			} else {
				wifi2G = newInstName24;
			}
		}
		return wifi2G;
	}

	public String getInstName5() {
		// Same rule for the 5G path, using newInstName5 and the radio 2 default.
		if (TextUtils.isEmpty(wifi5G)) {
			if(TextUtils.isEmpty(newInstName5)) {
				wifi5G = "Device.WiFi.Radio.2.SSID.1";
			} else {
				wifi5G = newInstName5;
			}
		}
		return wifi5G;
	}

	public String getPw_24() {
		return wifi2GPassword;
	}

	public String getPw_5() {
		return wifi5GPassword;
	}

	public String getSs_id_24() {
		return wifi2GSsid;
	}

	public String getSs_id_5() {
		return wifi5GSsid;
	}

	public void setInstName2(String sz_instName2) {
		this.wifi2G = sz_instName2;
	}

	public void setInstName5(String sz_instName5) {
		this.wifi5G = sz_instName5;
	}

	public void setPw_24(String sz_wifi_pw24) {
		this.wifi2GPassword = sz_wifi_pw24;
	}

	public void setPw_5(String sz_wifi_pw5) {
		this.wifi5GPassword = sz_wifi_pw5;
	}

	public void setSs_id_24(String sz_wifi_ssid24) {
		this.wifi2GSsid = sz_wifi_ssid24;
	}

	public void setSs_id_5(String sz_wifi_ssid5) {
		this.wifi5GSsid = sz_wifi_ssid5;
	}
}
