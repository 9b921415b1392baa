/*
 * Category codes for events; each is the leading two digits of the EMAction codes in that
 * category, so an action code divided by 100 gives its category, e.g. 7021 / 100 = 70 = LOCK.
 */
package com.welvitor.homecare.entity.emc;

public interface EMCate
{
	public static final int UPGRADE = 10;
	public static final int SOS = 12;
	public static final int FAULT = 20;
	public static final int GAS = 25;
	public static final int SMOKE = 30;
	public static final int BREAKIN = 35;
	public static final int WARN = 40;
	public static final int ADMIN_PASSWORD = 41;
	public static final int WIFI_PASSWORD = 42;
	public static final int FAMILY_CONCERN = 43;
	public static final int DETECTION = 50;
	public static final int HOMEHOST = 51;
	public static final int INTERACT = 60;
	public static final int LOCK = 70;
	public static final int NOTICE = 90;
	public static final int ADVERT = 95;
}
