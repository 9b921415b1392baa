/*
 * Integer codes 1 to 4 that select how a camera is set up to join the network.
 */
package com.welvitor.homecare.entity;

public interface CameraSetMode {
	/** 摄像机设置入网（WPS模式） */
	int MODE_WPS = 1;
	/** 摄像机设置入网（先设置IP，再入网） */
	int MODE_IVIDEO = 2;
	/// 摄像机设置入网（ANYLOCK模式）
	int MODE_ANYLOCK = 3;

	int MODE_COVER = 4;
}
