/*
 * Serializable holder for an array of firmware version strings, set and returned as the same array
 * reference.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

public final class CameraAbility implements Serializable {
	private String[] fwversions;

	public String[] getFwversions() {
		return fwversions;
	}

	public void setFwversions(String[] fwversions) {
		this.fwversions = fwversions;
	}
	
}
