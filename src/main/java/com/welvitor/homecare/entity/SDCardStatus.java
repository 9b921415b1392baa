/*
 * Integer codes for SD card state, from -1 offline up to 3 fault.
 */
package com.welvitor.homecare.entity;

public class SDCardStatus {
	// 离线状态
	public final static int OFFLINE = -1;

	// 正常状态
	public final static int NORMAL = 2;

	// FAULT:故障
	public final static int FAULT = 3;

	// 没有SD卡不能录像
	public final static int NOSD = 1;

	// 状态未知
	public final static int UNKNOWN = 0;

}
