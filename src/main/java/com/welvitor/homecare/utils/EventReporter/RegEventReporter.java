/*
 * Forwards registration-flow events: setRegEvent passes the caller's id to
 * BaseEventReporter.onEvent with false and no parameter map. The thirteen constants are the ids
 * available to callers.
 */
package com.welvitor.homecare.utils.EventReporter;

public class RegEventReporter {
	/**
	 * The value differs from the constant name, so the id actually sent is "CancelgGotoEmail", and
	 * anything that matches on it must use that spelling.
	 */
	public final static String EVENT_CancelGotoEmail = "CancelgGotoEmail";
	public final static String EVENT_RegAgreement = "RegAgreement";
	public final static String EVENT_RegEmailISee = "RegEmailISee";
	public final static String EVENT_RegEmailLogin = "RegEmailLogin";
	public final static String EVENT_RegEmailReReg = "RegEmailReReg";
	public final static String EVENT_RegEmailReg = "RegEmailReg";
	public final static String EVENT_RegGotoEmail = "RegGotoEmail";
	public final static String EVENT_RegOversea = "RegOversea";
	public final static String EVENT_RegPhoneLogin = "RegPhoneLogin";
	public final static String EVENT_RegPhoneReg = "RegPhoneReg";
	public final static String EVENT_RegResendVeriCode = "RegResendVeriCode";
	public final static String EVENT_RegSendEmail = "RegSendEmail";
	public final static String EVENT_RegVeriCode = "RegVeriCode";

	/**
	 * eventId (CancelgGotoEmail RegAgreement RegEmailISee RegEmailLogin
	 * RegEmailReReg RegEmailReg RegGotoEmail RegOversea RegPhoneLogin
	 * RegPhoneReg RegSendEmail RegVeriCode )
	 */
	public static void setRegEvent(String eventId) {
		// The id reaches onEvent unchanged, with no validation.
		BaseEventReporter.onEvent(eventId, false);
	}

}
