/*
 * Reports personal-center events in two ways: five fixed methods each send one APP-prefixed
 * constant, and setMyEvent forwards any id the caller gives. Every call goes to
 * BaseEventReporter.onEvent with false and no parameter map, so no oid or other data is attached
 * here. The EVENT_ constants are the ids listed for setMyEvent, while each APP constant has its
 * own method.
 */
package com.welvitor.homecare.utils.EventReporter;

public class MyEventReporter {
	public final static String EVENT_MyAboutUsAgreement = "MyAboutUsAgreement";
	public final static String EVENT_MyAboutUsCall = "MyAboutUsCall";
	public final static String EVENT_MyAboutUsWeb = "MyAboutUsWeb";
	public final static String EVENT_MyAboutUsWechat = "MyAboutUsWechat";
	public final static String EVENT_MyAboutUsWeibo = "MyAboutUsWeibo";
	public final static String EVENT_MyDownload = "MyDownload";
	public final static String EVENT_MyDownloadCancel = "MyDownloadCancel";
	public final static String EVENT_MyDownloadDel = "MyDownloadDel";
	public final static String EVENT_MyDownloadEdit = "MyDownloadEdit";
	public final static String EVENT_MyDownloadSelectAll = "MyDownloadSelectAll";
	public final static String EVENT_MyDownloadedPlay = "MyDownloadedPlay";
	public final static String EVENT_MyDownloading = "MyDownloading";
	public final static String EVENT_MyHelpCenter = "MyHelpCenter";
	public final static String EVENT_MyLogout = "MyLogout";
	/**
	 * This constant's value keeps the EVENT_ prefix, unlike its neighbours, so the string sent is
	 * exactly "EVENT_MyPrivacyCancel".
	 */
	public final static String EVENT_MyPrivacyCancel = "EVENT_MyPrivacyCancel";
	public final static String EVENT_MySecureSetFingerprint = "MySecureSetFingerprint";
	public final static String EVENT_MySecureSetPattern = "MySecureSetPattern";
	public final static String EVENT_MySecureSetPatternOff = "MySecureSetPatternOff";
	public final static String EVENT_MySecureSetPatternOn = "MySecureSetPatternOn";
	public final static String EVENT_MySecureSetPwd = "MySecureSetPwd";

	/**
	 * These five APP ids each have a dedicated no-argument setEVENT_ method below rather than
	 * going through setMyEvent.
	 */
	public static final String insurancePlanEvent = "APPInsurancePlan"; // 我
	// -
	// 理赔服务,理赔服务页面PV

	public static final String securitySettingEvent = "APPSecuritySetting"; // 我
	// -
	// 运维管理,安全设置下所有功能PV

	public static final String lastLoginInfoEvent = "APPLastLoginInfo"; // 最近登录,最近登录时间和地点事件
	// PV
	public static final String aboutUsEvent = "APPAboutUs"; // 设置 - 关于我们,
	// 关于我们的页面PV
	public static final String qqServiceEvent = "APPQQService"; // 设置 - 意见反馈（QQ）

	/**
	 * Each fixed method takes no arguments; it differs from setMyEvent only in that the id is
	 * chosen here.
	 */
	public static void setEVENT_MyAboutUs() {
		BaseEventReporter.onEvent(aboutUsEvent, false);
	}

	public static void setEVENT_MyInsurancePlan() {
		BaseEventReporter.onEvent(insurancePlanEvent, false);
	}

	public static void setEVENT_MyLastLoginInfo() {
		BaseEventReporter.onEvent(lastLoginInfoEvent, false);
	}

	public static void setEVENT_MyQQService() {
		BaseEventReporter.onEvent(qqServiceEvent, false);
	}

	public static void setEVENT_MySecuritySetting() {
		BaseEventReporter.onEvent(securitySettingEvent, false);
	}

	/**
	 * eventId (EVENT_MyAboutUsAgreement EVENT_MyAboutUsCall EVENT_MyAboutUsWeb
	 * EVENT_MyAboutUsWechat EVENT_MyAboutUsWeibo EVENT_MyDownload
	 * EVENT_MyDownloadCancel EVENT_MyDownloadDel EVENT_MyDownloadEdit
	 * EVENT_MyDownloadSelectAll EVENT_MyDownloadedPlay EVENT_MyDownloading
	 * EVENT_MyHelpCenter EVENT_MyLogout MySecureSetFingerprint
	 * MySecureSetPattern MySecureSetPatternOff MySecureSetPatternOn
	 * MySecureSetPwd)
	 */
	public static void setMyEvent(String eventId) {
		// Any string is forwarded, including ids not declared above, because no check is made.
		BaseEventReporter.onEvent(eventId, false);
	}
}
