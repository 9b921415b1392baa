/*
 * Schedules, checks and cancels Handler messages by string key. Only "cl" is recognised, mapped to
 * codes 5 and 6, and any other key does nothing.
 */
package com.talletia.smartlock.sdk;

import android.os.Handler;
import android.os.Message;

import java.util.Map;

/**
 * handle 消息管理
 * 
 */
public class Msg {

	/**
	 * 看是否存在消息
	 * 
	 * @param what
	 * @return
	 */
	public static boolean hasWhat(Handler handler, String what) {
		if (handler == null || what == null) {
			return false;
		}
		boolean f = false;// true发送了
		if ("cl".equals(what)) {
			// Only the timeout message is checked, so this is true until the timeout fires or is
			// removed.
			f = handler.hasMessages(6);
			return f;
		}
		return false;
	}

	/**
	 * 移除消息
	 * 
	 * @param what
	 */
	public static void remove(Handler handler, String what) {
		if (handler == null || what == null) {
			return;
		}
		if ("cl".equals(what)) {
			if (handler.hasMessages(5)) {
				handler.removeMessages(5);
			}
			if (handler.hasMessages(6)) {
				handler.removeMessages(6);
			}
		}
	}

	/**
	 * 发送消息：5 为重发，6 为超时
	 * 
	 * @param mc
	 * @param what
	 */
	public static void send(Handler handler, String what, Map<String, Object> mc) {
		if (handler == null || what == null) {
			return;
		}
		// Clearing first makes a repeated send restart both timers instead of queuing a second
		// pair.
		remove(handler, what);
		if ("cl".equals(what)) {
			Message msg = handler.obtainMessage();
			msg.obj = mc;
			msg.what = 5;
			handler.sendMessageDelayed(msg, DelayTime.RESEND_UDP_TIME);
			handler.sendEmptyMessageDelayed(6,
					DelayTime.CL_TIMEOUT_TIME);
		}

	}
}
