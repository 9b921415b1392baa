/*
 * Constant tag strings for the push platform and device types. currentVersionName is computed
 * once, when the class is first initialised, by calling Utils.getPushVersionName.
 */
package com.welvitor.homecare.entity;

import com.welvitor.homecare.utils.Utils;

public class AlibabaPushTag {
	
	/**
	 * 平台
	 */
	public static final String platform = "Android";
	
	/**
	 * 摄像机版本
	 */
	public static final String cameraType = "HN1";
	
	/**
	 * 锁版本
	 */
	public static final String lockType = "LOCK";
	
	/**
	 * 网关版本
	 */
	public static final String routerType = "HN5";
	
	/**
	 *当前版本号
	 */
	public static final String currentVersionName = Utils.getPushVersionName();
	
}
