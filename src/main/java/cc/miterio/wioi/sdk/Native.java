/*
 * Bridges Java to the native library "wioi": its native methods forward calls into it, and
 * onNativeCallback receives byte arrays back. Callbacks tagged 1 go to skipFields, which only
 * walks over two length-prefixed fields. Callbacks tagged 2 go to dispatchPacket, which reads a
 * device id and a packet, picks a handler by the packet's action code and reports to static
 * CmdListenerManage methods. Parse errors are swallowed and printed only when LogSwitch.isLogOn is
 * set.
 */
package cc.miterio.wioi.sdk;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.sdk.CmdListenerManage;
import com.talletia.smartlock.sdk.StringUtil;

import org.json.JSONObject;

public class Native {
	static {
		// Runs once when the class is first used, so the native methods are linked before any
		// instance calls them.
		System.loadLibrary("wioi");
	}

	public native int serverInitilize(String nickname, String remark);

	public native void nativeInitilize(String zgbFilePath);

	public native int wioiLoginDevice(String id, String discoverId);

	public native int wioiQueryAllDeice(int type);

	public native int wioiQueryDeice(String id);

	public native int wioiUninit();

	public native int initDevices(String path);

	public native int wioiSendPackage(String date, int packageLen, String id);

	public native int wioiSendPayload(String payLoad, String action, int payLoadId);

	/**
	 * Reads a two-byte length and copies that many bytes, then does the same for a second field;
	 * the copies stay in locals. A length past the end of the array makes System.arraycopy throw,
	 * which onNativeCallback catches.
	 */
	private void skipFields(byte[] result) {
		int i = 0;
		byte[] date;
		int Len = StringUtil.byte2Int2(result, i);
		i += 2;
		date = new byte[Len];
		System.arraycopy(result, i, date, 0, Len);
		i += Len;// 跳过date域
		int packageLen = StringUtil.byte2Int2(result, i);
		i += 2;
		byte[] packageDate = new byte[packageLen];
		System.arraycopy(result, i, packageDate, 0, packageLen);// 跳过packageDate域
	}

	private void dispatchPacket(byte[] result) {
		try {

			int i = 0;
			int Len = StringUtil.byte2Int2(result, i);
			i += 2;
			// Layout is a two-byte id length, the id bytes rendered as hex, a two-byte packet
			// length, then the packet bytes; i advances past each part in that order.
			String deiceId = StringUtil.bytesToHexString(result, i, Len);
			if (deiceId == null) {
				return;
			}
			deiceId = deiceId.trim();
			if (LogSwitch.isLogOn)
				System.out.println(deiceId);
			i += Len;// 跳过id域
			int packageLen = StringUtil.byte2Int2(result, i);
			i += 2;
			byte[] packageDate = new byte[packageLen];
			System.arraycopy(result, i, packageDate, 0, packageLen);
			// The action code at the start of the packet selects a branch below; an unmatched code
			// does nothing.
			String action = StringUtil.bytesToString(packageDate, 2, 0);
			if (LogSwitch.isLogOn)
				System.out.println(action);
			if (action.equals("qa")) {// 表示设备回复找设备
				// A payload id of 1 is ignored; otherwise byte 9 gives the type, and the four
				// bytes from offset 10 give an id read as hex and parsed base 16.
				int payloadId = packageDate[2] & 0xff;
				if (payloadId == 1) {
					return;
				}
				String deviceName = StringUtil.bytesToString(packageDate, 6, 3);
				deviceName = deviceName.trim();
				int type = packageDate[9] & 0xff;
				String discriminativeId = StringUtil.bytesToHexString(packageDate, 10, 4);
				if (discriminativeId == null) {
					return;
				}
				long did = Long.parseLong(discriminativeId, 16);
				CmdListenerManage.setOnFindDevice(deiceId, deviceName, type, did);

			} else if (action.equals("ld")) {// 登陆设备
				int errCode = packageDate[2] & 0xff;
				CmdListenerManage.setOnLoginDevice(deiceId, errCode);
			} else if ("p1".equals(action)) {
				// The first three packet bytes are skipped, so a packet of length 10 forwards the
				// 7 bytes at offsets 3 to 9.
				int realLength = packageLen - 3;
				byte[] realdate = new byte[realLength];
				System.arraycopy(packageDate, 3, realdate, 0, realLength);
				CmdListenerManage.setDeviceProperty(deiceId, "p1", realdate);
			} else if ("p3".equals(action)) {
				int realLength = packageLen - 3;
				byte[] realdate = new byte[realLength];
				System.arraycopy(packageDate, 3, realdate, 0, realLength);
				// Decoded with the platform default charset; only an object under key "L" is acted
				// on, and its "a", "b" and "c" fields go to onDeviceJoin.
				String value = new String(realdate);
				// 设备上下线
				JSONObject jsonObjectTemp = new JSONObject(value);
				if (jsonObjectTemp.has("L")) {
					jsonObjectTemp = jsonObjectTemp.getJSONObject("L");
					String deviceId = jsonObjectTemp.getString("a");
					int offline = jsonObjectTemp.getInt("b");
					int net = jsonObjectTemp.getInt("c");

					CmdListenerManage.onDeviceJoin(deviceId, offline, net);
				} 
			} else if ("rs".equals(action)) {
				int payloadId = packageDate[2] & 0xff;
				if (LogSwitch.isLogOn)
					System.out.println(payloadId);
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}

	}

	public void onNativeCallback(byte[] result, int from) {
		try {
			if (from == 1)
			{
				skipFields(result);
			}
			if (from == 2) {// 回调里面的是设备传给手机控制端的命令格式
				dispatchPacket(result);
			}
		} catch (Exception e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
	}
}
