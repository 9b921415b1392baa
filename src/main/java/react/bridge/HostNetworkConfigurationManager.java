/*
 * Sets up a wireless host by sending JSON-RPC requests to port 8001 of the current Wi-Fi gateway,
 * and routes replies back through one shared Handler by message type. scanWiFi sends scanssid as
 * type 5; a zero result code starts a DeviceJoinTask, whose reply comes back as type 6 and is
 * stored in wifiList before the list listener is called. wirelessHostConnectWiFi sends setregister
 * with a network's SSID and password as type 0. phoneConnectHost joins the phone to a network, and
 * ConnectivityChangeReceiver confirms it. Each listener field holds only the latest callback
 * passed in, so a new call replaces the previous one.
 */
package react.bridge;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Parcelable;

import com.peltelin.LogSwitch;
import com.talletia.smartlock.DeviceJoinTask;
import com.talletia.smartlock.MessageData;
import com.talletia.smartlock.WifiOperator;
import com.talletia.smartlock.WirelessHostOperate;
import com.talletia.smartlock.activity.BindLockActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.Log.NewLog;

import org.json.JSONException;
import org.json.JSONObject;

public class HostNetworkConfigurationManager {

	/**
	 * Holds the params object from the last type 6 reply; it becomes null when that reply has no
	 * params.
	 */
	public JSONObject wifiList = new JSONObject();

	public GetWiFiListListener getWiFiListListener;
	public HostConnectWiFiListener hostConnectWiFiListener;
	public ConnectHostWiFiListener connectHostWiFiListener;

	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that constructs
	 * this manager and every reply is handled there; that thread must have a looper.
	 */
	public final Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// The host's answer to setregister: result code 0 means it joins the home Wi-Fi; no
			// reply ("error") or another code is a failure.
			case 0:
				boolean joined = false;
				try {
					joined = new JSONObject((String) msg.obj).optJSONObject("result").optInt("code") == 0;
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
				if (hostConnectWiFiListener != null) {
					hostConnectWiFiListener.onConnectWiFi(joined);
				}
				break;
			// Here msg.obj is already a JSONObject, unlike the String replies of types 0 and 5.
			// The listener is called even when parsing fails, and then it gets the list held
			// before.
			case 6:
				try {
					JSONObject oJsonObject = (JSONObject) msg.obj;
					NewLog.debug("debug", oJsonObject.toString(2));
					setWifiList(oJsonObject.optJSONObject("params"));
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
				if (getWiFiListListener != null) {
					getWiFiListListener.onGetWiFiList(getWifiList());
				}
				break;
			// A nonzero code or an unparsable reply ends the scan here, and the list listener is
			// never called.
			case 5:
				try {
					JSONObject oJsonObject = new JSONObject((String) msg.obj);
					NewLog.debug("debug", oJsonObject.toString(2));
					int code = oJsonObject.optJSONObject("result").optInt(
							"code");
					if (0 == code) {
						MessageData jdbcMsgD = new MessageData();
						// The join task gets up to 10 tries and posts its result back to this
						// handler as type 6; udpWait is set to true before the task starts.
						jdbcMsgD.setTryTimes(10);
						jdbcMsgD.setType(6);
						jdbcMsgD.setHandler(handler);
						BindLockActivity.udpWait = true;
						DeviceJoinTask deviceJoinTask = new DeviceJoinTask();
						deviceJoinTask.execute(jdbcMsgD);
					}
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};

	/**
	 * 设置 第一次连接网络的 ssid;
	 */
	public String ssid = "";

	/**
	 * 获取第一次连接网络的ssid
	 */
	private String getSsid() {
		return ssid;
	}

	/**
	 * ipInt 转 ip地址String
	 * 
	 * @param i
	 */
	public String intToIp(int i) {
		// Takes the lowest byte as the first octet, so 0x0101A8C0 becomes 192.168.1.1.
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF) + "." + ((i >> 16) & 0xFF)
				+ "." + (i >> 24 & 0xFF);
	}

	/**
	 * 手机连接 Host wifi
	 * 
	 * @param ssid
	 * @param pwd
	 * @param wifiCipherType
	 */
	public boolean phoneConnectHost(String ssid, String pwd,
			WifiOperator.WifiCipherType wifiCipherType,
			ConnectHostWiFiListener connectHostWiFiListener) {
		// The SSID is kept so ConnectivityChangeReceiver can recognise this network. The result of
		// addNetWorkAndConnect is returned unchanged, and the connection itself is reported later
		// through the listener.
		this.ssid = ssid;
		this.connectHostWiFiListener = connectHostWiFiListener;
		return WifiOperator.getInstance().addNetWorkAndConnect(ssid, pwd,
				wifiCipherType);
	}

	/**
	 * 获取 host wifi 列表
	 */
	public void scanWiFi(GetWiFiListListener getWiFiListListener) {
		this.getWiFiListListener = getWiFiListListener;
		WifiManager wifiManager = (WifiManager) AppApplication.getAppContext()
				.getSystemService(Context.WIFI_SERVICE);
		// The request goes to the DHCP gateway of the Wi-Fi the phone is on, so it reaches the
		// host only while the host is that gateway.
		String gateway = intToIp(wifiManager.getDhcpInfo().gateway);
		MessageData msgData = new MessageData(gateway,
				8001);
		msgData.setType(5);
		msgData.setHandler(handler);
		// 添加消息内容
		JSONObject msgContent = new JSONObject();
		try {
			msgContent.put("jsonrpc", "2.0");
			// Both the request id and the message type are 5, which the handler case for the reply
			// uses.
			msgContent.put("id", "5");
			msgContent.put("method", "scanssid");
		} catch (JSONException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}

		msgData.setMsgContent(msgContent.toString());

		WirelessHostOperate wirelessHostOperate = new WirelessHostOperate();
		wirelessHostOperate.execute(msgData);
	}

	/**
	 * Host wifi 连接 指定的 wifi
	 * 
	 * @param ssid
	 * @param pwd
	 */
	public void wirelessHostConnectWiFi(String ssid, String pwd,
			HostConnectWiFiListener hostConnectWiFiListener) {
		this.hostConnectWiFiListener = hostConnectWiFiListener;
		WifiManager wifiManager = (WifiManager) AppApplication.getAppContext()
				.getSystemService(Context.WIFI_SERVICE);
		String gateway = intToIp(wifiManager.getDhcpInfo().gateway);
		MessageData msgData = new MessageData(gateway,
				8001);
		// The host's reply (or "error" when none came) reaches handleMessage as type 0.
		msgData.setType(0);
		msgData.setHandler(handler);
		JSONObject msgContent = new JSONObject();
		try {
			msgContent.put("jsonrpc", "2.0");
			msgContent.put("id", "0");
			msgContent.put("method", "setregister");
			JSONObject params = new JSONObject();
			// The network's credentials travel in params; if a put throws, the partly built
			// message is still sent.
			params.put("password", pwd);
			params.put("ssid", ssid);
			msgContent.put("params", params);
		} catch (JSONException e) {
			if (LogSwitch.isLogOn) {
				e.printStackTrace();
			}
		}
		msgData.setMsgContent(msgContent.toString());
		WirelessHostOperate wirelessHostOperate = new WirelessHostOperate();
		wirelessHostOperate.execute(msgData);
	}

	/**
	 * Reports only success. onConnectHost(true) fires when a connected Wi-Fi network's extra info
	 * equals the saved SSID in double quotes, so ssid Home matches "Home". Disconnects and other
	 * networks never call the listener. Being an inner class, it reads the enclosing manager's
	 * ssid and listener.
	 */
	public class ConnectivityChangeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				Parcelable parcelableExtra = intent
						.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
				if (null != parcelableExtra) {
					NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
					NetworkInfo.State state = networkInfo.getState();
					boolean isConnected = state == NetworkInfo.State.CONNECTED;
					if (isConnected) {
						if (ConnectivityManager.TYPE_WIFI == networkInfo
								.getType()) {
							if (("\"" + getSsid() + "\"").equals(
									networkInfo.getExtraInfo())) {
								if (getConnectHostWiFiListener() != null)
									getConnectHostWiFiListener()
											.onConnectHost(true);
							}
							// Logs every connected Wi-Fi event, whether it matched or not.
							NewLog.debug("laty", "type: "
									+ networkInfo.getTypeName() + "  extra: "
									+ networkInfo.getExtraInfo() + " state: "
									+ state + " detailState: "
									+ networkInfo.getDetailedState());
						}
					}
				}
			}
		}
	}

	/**
	 * Receives the stored params object from a type 6 reply, which may be null.
	 */
	public interface GetWiFiListListener {
		void onGetWiFiList(JSONObject wifiList);
	}

	public interface ConnectHostWiFiListener {
		void onConnectHost(boolean isConnect);
	}

	/**
	 * Receives true only when the host's setregister reply has result code 0.
	 */
	public interface HostConnectWiFiListener {
		void onConnectWiFi(boolean isConnect);
	}

	private JSONObject getWifiList() {
		return wifiList;
	}

	private JSONObject setWifiList(JSONObject wifiList) {
		return this.wifiList = wifiList;
	}

	private ConnectHostWiFiListener getConnectHostWiFiListener() {
		return connectHostWiFiListener;
	}
	
}
