/*
 * Serializable pair of strings, GMT and zone, readable and writable directly or through unchecked
 * accessors.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

public class TimezoneData implements Serializable{

	public String GMT;
	public String zone;
	public String getGMT() {
		return GMT;
	}
	public String getZone() {
		return zone;
	}
	public void setGMT(String GMT) {
		this.GMT = GMT;
	}
	public void setZone(String zone) {
		this.zone = zone;
	}
}
