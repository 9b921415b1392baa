/*
 * Timeouts and retry intervals for device commands, all in milliseconds; Msg.send uses
 * RESEND_UDP_TIME and CL_TIMEOUT_TIME to schedule the login resend and timeout.
 */
package com.talletia.smartlock.sdk;

/**
 * 延迟时间管理类
 * 
 */
public class DelayTime {
	public static final int DF_TIMEOUT_UDP_TIME = 15000;
	public static final int LSTIMEOUT_UDP_TIME = 30000;// ms
	public static final int TIMEOUT_UDP_TIME = 2500;// ms
	/**
	 * Shorter than CL_TIMEOUT_TIME (5000), so a login resend posted at 3000 ms fires before its
	 * 5000 ms timeout.
	 */
	public static final int RESEND_UDP_TIME = 3000;// ms
	public static final int READ_TABLES_TIMEOUT_UDP = 5000;
	public static final int TQUERY_ALL_COUNTDOWNS_RESEND_TIMEOUT = 5000;
	public static final int QUERY_ALL_COUNTDOWNS_RESEND_TIME = 3000;
	// 重传轮询时间
	public static final int CHECK_PACKETS_LOSE_TIMEOUT_UDP = 4000;

	// 读表分包超时时间
	public static final int READ_TABLES_TIMEOUT_TCP = 8000;
	// 重传轮询时间
	public static final int RCHECK_PACKETS_LOSE_TIMEOUT_TCP = 6000;
	// 超时时间
	public static final int TIMEOUT_TCP_TIME = 5000;
	// 重传时间
	public static final int RESEND_TCP_TIME = 3000;

	// 登录超时时间
	public static final int CL_TIMEOUT_TIME = 5 * 1000;

	// 心跳时间
	public static final int HB_TIME = 5 * 1000;

	// 重连时间
	public static final int RECONNECT_TIME = 10 * 1000;
}
