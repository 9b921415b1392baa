/*
 * Forwards message-center events by id: setMsgEvent hands the caller's id to
 * BaseEventReporter.onEvent with false and no parameter map. The sixteen constants are the ids
 * available to callers, but the method accepts any string and does not check membership.
 */
package com.welvitor.homecare.utils.EventReporter;

public class MsgEventReporter {
	public final static String EVENT_MsgActivity = "MsgActivity";
	public final static String EVENT_MsgActivityDetail = "MsgActivityDetail";
	public final static String EVENT_MsgBatteryDrainFast = "MsgBatteryDrainFast";
	public final static String EVENT_MsgDoorNotClosed = "MsgDoorNotClosed";
	public final static String EVENT_MsgHelp = "MsgHelp";
	public final static String EVENT_MsgLockPicked = "MsgLockPicked";
	public final static String EVENT_MsgLowBattery = "MsgLowBattery";
	public final static String EVENT_MsgMovWarn = "MsgMovWarn";
	public final static String EVENT_MsgNotReturnOnTime = "MsgNotReturnOnTime";
	public final static String EVENT_MsgPwdAttack = "MsgPwdAttack";
	public final static String EVENT_MsgSafeReturn = "MsgSafeReturn";
	public final static String EVENT_MsgSensor = "MsgSensor";
	public final static String EVENT_MsgSignalUnstable = "MsgSignalUnstable";
	public final static String EVENT_MsgSys = "MsgSys";
	public final static String EVENT_MsgSysDetail = "MsgSysDetail";
	public final static String EVENT_MsgUpgrade = "MsgUpgrade";

	/**
	 * eventId (MsgActivity MsgActivityDetail MsgBatteryDrainFast
	 */
	public static void setMsgEvent(String eventId) {
		// Every message id, whether a warning or a page view, goes through this same call with
		// false, so these reports carry no per-message detail.
		BaseEventReporter.onEvent(eventId, false);
	}

}
