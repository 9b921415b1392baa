/*
 * Sends one of three fixed event ids through the two-argument BaseEventReporter.onEvent with false
 * and no parameter map. Each method is tied to exactly one constant.
 */
package com.welvitor.homecare.utils.EventReporter;

public class ExpEventReporter {
	/**
	 * 相机
	 */
	public final static String expCameraEvent = "ExpCamera";

	/**
	 * 路由
	 */
	public final static String expRouterEvent = "ExpRouter";

	/**
	 * 锁体
	 */
	public final static String expLockEvent = "ExpLock";

	public static void setEVENT_ExpCamera() {
		BaseEventReporter.onEvent(expCameraEvent, false);
	}

	public static void setEVENT_ExpLock() {
		BaseEventReporter.onEvent(expLockEvent, false);
	}

	public static void setEVENT_ExpRouter() {
		BaseEventReporter.onEvent(expRouterEvent, false);
	}
}
