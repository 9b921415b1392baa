/*
 * Forwards login-screen events: setLoginEvent passes any id the caller gives to
 * BaseEventReporter.onEvent with false and no parameter map.
 */
package com.welvitor.homecare.utils.EventReporter;

public class LoginEventReporter {
	public final static String EVENT_LoginCancel = "LoginCancel";
	public final static String EVENT_LoginFailed = "LoginFailed";
	public final static String EVENT_LoginFingerprint = "LoginFingerprint";
	public final static String EVENT_LoginMore = "LoginMore";
	public final static String EVENT_LoginPattern = "LoginPattern";
	public final static String EVENT_LoginPwd = "LoginPwd";
	public final static String EVENT_LoginSWAccount = "LoginSWAccount";

	/**
	 * eventId (LoginCancel LoginFailed LoginFingerprint LoginMore LoginPattern
	 * LoginPwd LoginSWAccount )
	 */
	public static void setLoginEvent(String eventId) {
		// No check is made against the seven constants above, so an unknown id is sent as given.
		BaseEventReporter.onEvent(eventId, false);
	}
}
