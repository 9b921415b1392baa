/*
 * Sends a pass-through property command to one device and matches the reply to it. deviceProperty
 * records the device, type and operate code, registers with CmdListenerManage and, on a new
 * thread, schedules the "dp" message and sends the payload. onDeviceProperty accepts only a reply
 * from the same device, of the same type and carrying the same Timestamp, then cancels the pending
 * message and calls the listener method for that type with state 0. Message 272 instead reports
 * state -1.
 */
package com.talletia.smartlock.sdk;

import android.content.Context;

import com.peltelin.LogSwitch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备私有属性类
 * 
 * 
 */
public class DevicePropertyAction extends BaseAction implements ICmdListener.DPListener {
	public onDeviceProperty listener;
	// 设备ID
	public String deviceId;
	// 时间戳
	public String timestamp;
	// 设备属性类型
	public String propertyType;

	public DevicePropertyAction(Context context) {
	}

	/**
	 * 设备私有类属性 设置、获取功能
	 * 
	 * @param deviceId
	 *            设备ID
	 * @param proType
	 *            属性类型 p1 设置、p2 获取、p4
	 * @param operateCode
	 *            时间戳
	 * @param payload
	 *            要发送的指令
	 */
	public void deviceProperty(final String deviceId, final String proType,
			final String operateCode, final String payload) {
		CmdListenerManage.getInstance().addDpListener(this);
		this.deviceId = deviceId;
		this.timestamp = operateCode;
		this.propertyType = proType;
		new Thread() {
			@Override
			public void run() {
				Map<String, Object> mc = new HashMap<String, Object>();
				mc.put("payload", payload);
				sendMsg(mc, "dp");
				send(payload, deviceId, 0);
			}
		}.start();
	}

	@Override
	public void handleMsg(Map<String, Object> mc, int msg) {
		switch (msg) {
		// Only p1, p2 and p4 are reported; any other type times out without a callback.
		case 272:// 超时
			if (listener != null) {
				if ("p1".equals(propertyType)) {
					listener.devicePropertySet(-1, deviceId, null);
				}
				if ("p2".equals(propertyType)) {
					listener.devicePropertyGet(-1, deviceId, null);
				}
				if ("p4".equals(propertyType)) {
					listener.devicePropertyP4(-1, deviceId, null);
				}
			}
			break;
		}
	}

	@Override
	public void mFinish() {
		CmdListenerManage.getInstance().removeDpListener(this);
	}

	@Override
	public void onDeviceProperty(String mDeviceId, String PT, byte[] strValues) {
		// deviceProperty must have run first, because a null deviceId or propertyType makes these
		// equals calls throw.
		if (this.deviceId.equals(mDeviceId)
				&& this.propertyType.equals(PT)) {
			// Decoded with the platform default charset.
			String payload = new String(strValues);
			try {
				JSONObject obj = new JSONObject(payload);
				// A reply with a different Timestamp, or none, is ignored and leaves the pending
				// message in place.
				if (obj.has("Timestamp")
						&& obj.getString("Timestamp").equals(timestamp)) {
					removeMsg("dp");
					if (listener != null) {
						if ("p1".equals(PT)) {
							listener.devicePropertySet(0, mDeviceId, obj);
						}
						if ("p2".equals(PT)) {
							listener.devicePropertyGet(0, mDeviceId, obj);
						}
						if ("p4".equals(PT)) {
							listener.devicePropertyP4(0, mDeviceId, obj);
						}
					}
				}
			} catch (JSONException e) {
				// A payload that is not a JSON object gets no callback and is at most logged.
				if (LogSwitch.isLogOn) {
					e.printStackTrace();
				}
			}
		}

	}

	/**
	 * 
	 * 设备属性设置回调
	 * 
	 * 
	 */
	public static interface onDeviceProperty {
		public void devicePropertySet(int state, String uid, JSONObject values);

		public void devicePropertyGet(int state, String uid, JSONObject values);

		public void devicePropertyP4(int state, String uid, JSONObject values);
	}

	/**
	 * 设备属性设置回调监听
	 * 
	 * @param listener
	 */
	public void setDeviceProperty(onDeviceProperty listener) {
		this.listener = listener;
	}

}
