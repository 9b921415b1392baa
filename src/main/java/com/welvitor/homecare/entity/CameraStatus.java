/*
 * Integer codes for a camera's state: offline, active or in firmware upgrade.
 */
package com.welvitor.homecare.entity;

/**
 * Device status
 *
 */
public interface CameraStatus {
	int OFFLINE = 0;
	int ACTIVED = 1;
	int FW_UPGRADE = 2;
}
