/*
 * Logs in to a device and reports the result through onDeviceLogin. deviceLogin registers as a
 * login listener, then on a new thread schedules the "cl" messages and sends the command.
 * handleMsg resends on message 5 and reports -1 on message 6, while onLoginDevice cancels the
 * pending messages and forwards the device's result.
 */
package com.talletia.smartlock.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 设备登录类
 * 
 */
public class DeviceLoginAction extends BaseAction implements ICmdListener.CLListener {
	public onDeviceLogin deviceLoginListener;

	public DeviceLoginAction(Context context) {
	}

	public String uid;

	/**
	 * 设备登录
	 * 
	 * @param uid
	 *            设备UID
	 * @param pwd
	 *            设备密码
	 * @param mode
	 *            未使用
	 */
	public void deviceLogin(final String uid, final String pwd, final int mode) {
		// Registered before the command goes out so that an early reply can reach onLoginDevice.
		CmdListenerManage.getInstance().addClListener(this);
		this.uid = uid;
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> mc = new HashMap<String, Object>();
				// 重发时从消息中取出
				mc.put("uid", uid);
				mc.put("pwd", pwd);
				sendMsg(mc, "cl");
				sendClCmd(uid, pwd);// 发送登录指令
			}

			

		}.start();

	}

	@Override
	public void handleMsg(Map<String, Object> mc, int msg) {
		switch (msg) {
		case 5:// 重发
			if (hasWhat("cl")) {
				if (mc != null) {
					String uid = (String) mc.get("uid");
					String pwd = (String) mc.get("pwd");
					this.sendClCmd(uid, pwd);// 重发登录指令
				}
			} 
			break;
		case 6:// 超时
			if(deviceLoginListener != null){
				deviceLoginListener.deviceLogin(-1, uid);
			}
			break;
		}

	}

	@Override
	public void mFinish() {
		CmdListenerManage.getInstance().removeClListener(this);
	}

	@Override
	public void onLoginDevice(String uid, int result) {
		removeMsg("cl");
		if (deviceLoginListener != null) {
			deviceLoginListener.deviceLogin(result, uid);
		}
	}

	/**
	 * 设备登录回调监听接口
	 * 
	 * 
	 */
	public static interface onDeviceLogin {
		/**
		 * 
		 * @param result
		 *            0-成功，其它值-失败
		 * @param uid
		 */
		public void deviceLogin(int result, String uid);
	}

	public void setDeviceLoginListener(onDeviceLogin listener) {
		this.deviceLoginListener = listener;
	}
}
