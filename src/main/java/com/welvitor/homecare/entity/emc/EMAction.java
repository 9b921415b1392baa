/*
 * Numeric codes for event and message actions, grouped by kind: upgrades, SOS, faults, gas, smoke,
 * break-ins, warnings, password and family notices, detections, home host, interactive video, lock
 * events, notices and adverts. Each code divided by 100 gives the matching EMCate constant, e.g.
 * 2042 / 100 = 20 = FAULT and 9510 / 100 = 95 = ADVERT, and all codes are distinct.
 */
package com.welvitor.homecare.entity.emc;

public interface EMAction
{
	public static final int UPGRADE_CAMERAROM = 1010;
	public static final int UPGRADE_SECHOSTROM = 1015;
	public static final int UPGRADE_APP = 1020;

	public static final int SOS_NORMAL = 1210;
	public static final int SOS_RMTCTRL = 1215;
	public static final int SOS_LOCK = 1220;

	/**
	 * Fault codes are not declared in numeric order, so a new one must be checked against every
	 * value from 2010 to 2050 to stay distinct.
	 */
	public static final int FAULT_SECHOST_MASTEROFFLINE = 2010;
	public static final int FAULT_TFCARD = 2020;

	public static final int FAULT_SENSOR = 2015;
	public static final int FAULT_SENSOR_LOWPOWER = 2025;
	public static final int FAULT_SENSOR_OFFLINE = 2035;
	public static final int FALUT_SECHOST_LOWPOWER = 2030;
	public static final int FAULT_NAS = 2021;
	public static final int FAULT_LOCK_LOWPOWER = 2040;
	public static final int FAULT_LOCK_LOWPOWER_INFO = 2041;
	public static final int FAULT_LOCK_POWER_LOST_FAST = 2042;
	public static final int FAULT_LOCK_SIGNAL = 2050;

	public static final int GAS_NORMAL = 2510;
	public static final int GAS_CO = 2515;
	public static final int GAS_LNG = 2520;
	
	public static final int SMOKE_NORMAL = 3010;

	public static final int BREAKIN_DOORLOCK = 3510;
	public static final int BREAKIN_IRDA = 3515;
	public static final int BREAKIN_LOCK_OPEN = 3520;
	public static final int BREAKIN_LOCK_OPEN_1 = 3521;
	
	public static final int WARN_HOST_DISARM = 4015;
	public static final int WARN_OFFLINE = 4018;
	public static final int WARN_LOCK_ATTACK = 4024;
	public static final int WARN_LOCK_PASS_ATTACK = 4025;
	public static final int WARN_LOCK_NOT_HOME = 4026;
	public static final int WARN_LOCK_OPEN_INSIDE = 4027;

	public static final int ADMIN_PASSWORD = 4110;
	public static final int WIFI_PASSWORD = 4210;
	public static final int FAMILY_CONCERN = 4310;
	
	/**
	 * DETECTION_PERSON, 5011, lies between motion and sound by value although it is declared after
	 * both.
	 */
	public static final int DETECTION_MOTION = 5010;
	public static final int DETECTION_SOUND = 5015;
	public static final int DETECTION_PERSON = 5011;

	public static final int HOMEHOST_INFRARED = 5111;
	
	public static final int INTERACT_VIDEO = 6010;

	/**
	 * Lock codes share the 70xx range; the variants ending in 1 or 2 keep the same category when
	 * divided by 100.
	 */
	public static final int LOCK_OPEN_RECORD = 7010;
	public static final int LOCK_OPEN_RECORD_1 = 7011;
	public static final int LOCK_OPEN_RECORD_2 = 7012;
	public static final int LOCK_NOT_SECURED = 7015;
	public static final int LOCK_ALARM = 7020;
	public static final int LOCK_ALARM_SENSOR = 7021;
	public static final int LOCK_GO_HOME = 7030;
	
	public static final int NOTICE_NORMAL = 9010;
	public static final int NOTICE_STORPAY = 9015;
	public static final int NOTICE_WITH_URL = 9018;
	public static final int NOTICE_SHARED_DEVICE = 9020;
	public static final int NOTICE_SHARE_CANCELLED = 9030;

	public static final int ADVERT = 9510;
}
