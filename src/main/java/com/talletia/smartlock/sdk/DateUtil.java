/*
 * Returns the current wall-clock time as decimal epoch milliseconds.
 */
package com.talletia.smartlock.sdk;

import java.util.Date;

public class DateUtil {
	
	/**
	 * 获取时间戳
	 */
	public static synchronized String getTimeStamp() {
		return new Date().getTime()+"";
	}

}
