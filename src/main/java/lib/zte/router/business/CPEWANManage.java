/*
 * Reads and changes a router's internet (WAN) connection settings, runs WAN type detection, reads
 * and sets the speed-diagnosis setting, and sends the setWanBridge and setWanWifiUp requests, all
 * through the CPEDevice passed to the constructor. Each request builds a map from an instance name
 * such as "Device.Connect.1" to the parameter names or values wanted. It hands that map to the
 * device along with a Handler, which is created once from the RouterWorkThread instance around one
 * of the ZCallback fields. When the reply arrives, the callback parses it, updates shared state
 * such as m_CPEWAN or envWANType, and reports to the listener saved by the last request of that
 * kind. Detection takes two steps: a write to "Device.Detect" starts it, then a repeating Runnable
 * reads it back until a result shows up or the poll budget runs out.
 */
package lib.zte.router.business;

import android.os.Handler;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.router.ZTERouterSDK;
import lib.zte.router.logic.RouterWorkThread;
import lib.zte.router.logic.SmartAPI;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;

/**
 * 路由器 上网方式设置 管理类
 */
public class CPEWANManage {

	/**
	 * Localized messages loaded once per instance; the timeout text is shown when a callback gets
	 * no result or no response, and the business text is the prefix for a router error id in
	 * notifyBusinessError.
	 */
	public String serverTimeoutMsg = ZTERouterSDK.getString("zsdk_router_server_timeout");
	public String businessErrorMsg = ZTERouterSDK.getString("zsdk_router_business_error");
	
	public CPEDevice device = null;	
	/**
	 * Detection poll state: pollHandler is created on first use and kept, pollRunnable is dropped
	 * on each stop and rebuilt on the next start, and pollCount counts the reads of the current
	 * round.
	 */
	public Runnable pollRunnable = null;
	public Handler pollHandler = null;
	public int pollCount = 0;
	
	/**
	 * Last parsed WAN state, written only by handleWANConfigResult. envWANType holds the last
	 * detected type and is written only when a read shows Status "1", so a later round that finds
	 * nothing still reports the old value.
	 */
	public CPEWAN m_CPEWAN = null;
	public WANDetectType envWANType = null;
	
	/**
	 * One listener per operation; each request overwrites the one stored by the previous request
	 * of that kind, so only the latest caller hears about a reply.
	 */
	public GetWANConfigListener getWANConfigListener = null;
	public GetWANTypeListener getWANTypeListener = null;
	public SetWANConfigListener setWANConfigListener = null;
	public GetWanSpeedListener getWanSpeedListener = null;
	public SetWanSpeedListener setWanSpeedListener = null;

	/**
	 * 上网方式
	 */
	public enum WANType {
		UnKnown(0),
		PPPoE(1),
		DHCP(2),
		Static(3);
		
		public int value = 0;
		private WANType(int value) {		
			this.value = value;
		}
		public int getWANTypeValue() {
			return value;
		}
        /**
         * Maps a router number to a constant by position in values(), so it is correct only while
         * each value equals its ordinal; e.g. 3 gives Static, while 4 or -1 gives null rather than
         * throwing. This int overload is separate from the built-in valueOf(String).
         */
        public static WANType valueOf(int value) {
        	if (value >= WANType.values().length || value < 0)
        		return null;
        	return WANType.values()[value];        	
        }
	}
	
	/**
	 * 端口类型
	 */
	public enum WANDetectType {
		DetUnKnown(0),
		DetNetError(1),
		DetNoLine(2),
		DetDHCP(3),
		DetPPPoE(4),
		DetStatic(5);
		
		public int value = 0;
		private WANDetectType(int value) {		
			this.value = value;
		}
		public int getWANDetectTypeValue() {
			return value;
		}  
        	  
        /**
         * Same position lookup as WANType.valueOf: 0 to 5 map to DetUnKnown through DetStatic, and
         * anything else gives null.
         */
        public static WANDetectType valueOf(int value) {
        	if (value >= WANDetectType.values().length || value < 0)
        		return null;
        	return WANDetectType.values()[value];        	
        }
	}
	
	/**
	 * 端口状态
	 */
	public enum WANStatus {
		UN_SET(0),
		IN_CONNECTING(1),
		IN_AUTHENTICATION(2),
		HAVE_CONNECTED(3),
		WAIT_DISCONNECT(4),
		IN_DISCONNECT(5),
		HAVE_DISCONNECT(6),
		ON_DEMAND_CONNECT(7);
		
		public int value = 0;		
		private WANStatus(int value) {			
			this.value = value;
		}
		public int getStatusValue() {
			return this.value;
		}
        /**
         * Position lookup: 0 to 7 map to UN_SET through ON_DEMAND_CONNECT, and anything else gives
         * null.
         */
        public static WANStatus valueOf(int value) {
        	if (value >= WANStatus.values().length || value < 0)
        		return null;
        	return WANStatus.values()[value];        	
        }
	}
	
	/**
	 * 是否连接外网
	 */
	public enum WANV4Status {
		DISCONNECTED(0),
		CONNECTED(1);
		
		public int value = 0;
		private WANV4Status(int value) {			
			this.value = value;
		}
		public int getStatusValue() {
			return this.value;
		}
        /**
         * Position lookup: only 0 and 1 map to a constant; any other number gives null.
         */
        public static WANV4Status valueOf(int value) {
        	if (value >= WANV4Status.values().length || value < 0)
        		return null;
        	return WANV4Status.values()[value];        	
        }
	}
	
	/**
	 * 端口状态错误条件
	 */
	public enum WANErrorDesc {
		ERROR_NONE(0),
		ERROR_ISP_TIME_OUT(1),
		ERROR_USER_DISCONNECT(2),
		ERROR_NO_CARRIER(3),
		ERROR_AUTHENTICATION_FAILURE(4),
		ERROR_UNKNOWN(5);
		
		public int value = 0;
		private WANErrorDesc(int value) {
			this.value = value;
		}
		public int getWANErrorValue() {
			return value;
		}
        /**
         * Position lookup: 0 to 5 map to ERROR_NONE through ERROR_UNKNOWN, and anything else gives
         * null.
         */
        public static WANErrorDesc valueOf(int value) {
        	if (value >= WANErrorDesc.values().length || value < 0)
        		return null;
        	return WANErrorDesc.values()[value];        	
        }
	}
	
	/**
	 * Holder for one WAN connection's settings and state as read from or written to
	 * "Device.Connect.1"; fields not set by the chosen constructor start null.
	 */
	public static class CPEWAN {
		
		public WANType wanType;
		public WANStatus wanStatus;
		public WANV4Status wanV4Status;
		public WANErrorDesc wanErrorDesc;
		
		public String userName = null, password = null;
		public String ipAddress = null, subnetMask = null, gateway = null, 
									dns1 = null, dns2 = null;
		
		public CPEWAN(WANType type) {
			this.wanType = type;
		}
		
		public CPEWAN(WANType type, WANStatus wanStatus, WANV4Status wanV4Status, WANErrorDesc wanErrorDesc) {
			this.wanType = type;
			this.wanStatus = wanStatus;
			this.wanV4Status = wanV4Status;
			this.wanErrorDesc = wanErrorDesc;
		}
		
		/**
		 * Builds an entry with credentials and no state; status, V4 status and error fields stay
		 * null.
		 */
		public CPEWAN(WANType type, String userName, String password) {
			this(type);
			this.setUserName(userName);
			this.setPasswrod(password);
		}
		
		public WANType getWANType() {
			return wanType;
		}
		
		public void setWANType(WANType type) {
			this.wanType = type;
		}
		
		public WANStatus getWANStatus() {
			return wanStatus;
		}
		
		public void setWANStatus(WANStatus wanStatus) {
			this.wanStatus = wanStatus;
		}
		
		public WANV4Status getWANV4Status() {
			return wanV4Status;			
		}
		
		public void setWANV4Status(WANV4Status wanV4Status) {
			this.wanV4Status = wanV4Status;
		}
		
		public WANErrorDesc getWANErrorDesc() {
			return wanErrorDesc;
		}
		
		public void setWANErrorDesc(WANErrorDesc wanErrorDesc) {
			this.wanErrorDesc = wanErrorDesc;
		}
		

		public void setUserName(String userName) {
			this.userName = userName;
		}
		
		public String getUserName() {
			return userName;
		}
		
		/**
		 * Stores the password that getPassword returns and that trySetWANConfig sends for PPPoE.
		 */
		public void setPasswrod(String password) {
			this.password = password;
		}
		
		public String getPassword() {
			return password;
		}
		
		public String getIPAddress() {
			return ipAddress;
		}

		public void setIPAddress(String ipAddress) {
			this.ipAddress = ipAddress;
		}

		public String getSubnetMask() {
			return subnetMask;
		}

		public void setSubnetMask(String subnetMask) {
			this.subnetMask = subnetMask;
		}

		public String getGateway() {
			return gateway;
		}

		public void setGateway(String gateway) {
			this.gateway = gateway;
		}

		public String getDns1() {
			return dns1;
		}

		public void setDns1(String dns1) {
			this.dns1 = dns1;
		}

		public String getDns2() {
			return dns2;
		}

		public void setDns2(String dns2) {
			this.dns2 = dns2;
		}


	}
	
	public interface GetWANConfigListener {
		void onGetWANConfig(CPEWAN wan);
	}
	
	public interface GetWANTypeListener {
		void onGetWANType(WANDetectType type);
	}
	
	public interface SetWANConfigListener {
		void onSetWANConfigResult(boolean result, String err_code);
	}
	
	public interface GetWanSpeedListener{
		void onGetWanSpeed(int level, int status);
	}
	// 速度检测设置接口
	public interface SetWanSpeedListener{
		void onSetWanSpeed(boolean result);/*速度检测设置结果*/
	}
	
	/**
	 * Initialize 
	 * param device
	 */
	public CPEWANManage(CPEDevice device) {
		this.device = device;
	}
	
	/**
	 * Get current WAN   
	 * return m_CPEWAN
	 */
	public CPEWAN getCurWAN() {
		// Returns the state from the last handled config reply without contacting the router; it
		// is null before any reply or after a failed one.
		return m_CPEWAN;
	}
	
	/**
	 * Get env WAN type   
	 * return envWANType
	 */
	public WANDetectType getEnvWANType() {
		// Returns the last detected type, or null if no detection round has yet seen Status "1".
		return envWANType;
	}
	
	/**
	 *  Try to get WAN config info
	 *  param listener
	 */
	public void tryGetWANConfigStatus(GetWANConfigListener listener) {
		
		// Requests all eleven fields of "Device.Connect.1"; getWANConfigCallback parses the reply
		// and then calls the listener with m_CPEWAN, even when that value is stale or null.
		this.getWANConfigListener = listener;
		
		Map<String, List<String>> parmInstMap = new HashMap<String, List<String>>(); 
		String instName = "Device.Connect.1";		
		List<String> parmList = new ArrayList<String>();
		parmList.add("Type");
		parmList.add("Status");
		parmList.add("V4Status");
		parmList.add("Username");
		parmList.add("Password");
		parmList.add("ErrorDesc");
		parmList.add("IPAddress");
		parmList.add("SubnetMask");
		parmList.add("Gateway");
		parmList.add("Dns1");
		parmList.add("Dns2");
		parmInstMap.put(instName, parmList);
		
		device.callGetParmMethod(parmInstMap, getOnGetWANConfigCBHandler());
	}
	
	
	public ZCallback getWANConfigCallback = new ZCallback() {
		public void handleMessage(ZNetResult result) {		
			// Parsing runs first so the listener sees the updated m_CPEWAN; the listener is called
			// on every reply, whatever its outcome.
			handleWANConfigResult(result);			
			if (getWANConfigListener != null)
				getWANConfigListener.onGetWANConfig(m_CPEWAN);
		}
	};
		
	public Handler onGetWANConfigHandler = null;
	public Handler getOnGetWANConfigCBHandler() {
		
		if (onGetWANConfigHandler == null) {
			// Created once and reused, so every config read reports through the same callback.
			onGetWANConfigHandler = RouterWorkThread.getInstance().getMyHandler(getWANConfigCallback);
		}
		
		return onGetWANConfigHandler;
	}
	
	/**
	 * Parse the result
	 * @param result
	 */
	private void handleWANConfigResult(ZNetResult result) {
				
		// Only an OK transport result is parsed; any other result type clears m_CPEWAN in the
		// final branch.
		if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {		
			
			ZGetParmResponse parmResponse = null;
			String type = null, status = null, v4Status = null, 
					   errDesc = null, userName = null, passwrod = null,
					   ipAddr = null, subnetMask = null, gateway = null,
					   dns1 = null, dns2 = null;
			
			try {
				
				// Parse or lookup failures, including a missing "Device.Connect.1" map, are caught
				// below and leave the locals null, which sends control to the else branch.
				parmResponse = ZGetParmResponse.parseResponse(result.response);
				
				if (parmResponse != null && parmResponse.getResult()) {
					
					String instName = "Device.Connect.1";
					Map<String, String> map = parmResponse.getInstParmList().get(instName);
					type = map.get("Type");
					status = map.get("Status");
					v4Status = map.get("V4Status");
					errDesc = map.get("ErrorDesc");
					userName = map.get("Username");
					passwrod = map.get("Password");
					ipAddr = map.get("IPAddress");
					subnetMask = map.get("SubnetMask");
					gateway = map.get("Gateway");
					dns1 = map.get("Dns1");
					dns2 = map.get("Dns2");
					
				}
			} catch (Exception e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			
			// A full entry needs these four numbers; the credential and address fields are
			// optional and copied as they are, possibly null.
			if (type != null && status != null && v4Status != null && errDesc != null) {
								
				CPEWAN wan;
				try {
					// Each number is looked up by position, so an out-of-range value such as Type
					// "7" yields a null enum field rather than an error. A non-numeric value
					// returns early and keeps the previous m_CPEWAN.
					wan = new CPEWAN(WANType.valueOf(Integer.parseInt(type)),
						 WANStatus.valueOf(Integer.parseInt(status)),
						 WANV4Status.valueOf(Integer.parseInt(v4Status)), 
						 WANErrorDesc.valueOf(Integer.parseInt(errDesc)));
				} catch (NumberFormatException e) {
					if (LogSwitch.isLogOn)
						e.printStackTrace();
					return;
				}
				wan.setUserName(userName);
				wan.setPasswrod(passwrod);
				wan.setIPAddress(ipAddr);
				wan.setSubnetMask(subnetMask);
				wan.setGateway(gateway);
				wan.setDns1(dns1);
				wan.setDns2(dns2);
				
				m_CPEWAN = wan;
				
			} else {
				
				// without a parsed error the previous WAN info is kept
				if (parmResponse == null || parmResponse.getError() == null) {
					return;
				}
				
				// Router error code "-32002" produces an entry of type UnKnown (valueOf(0)) with
				// every other field null; any other error code clears the state.
				ZError error = parmResponse.getError();
				if (error != null) {
					if (error.getCode().equals("-32002")) {
						m_CPEWAN = new CPEWAN(WANType.valueOf(0));
					} else 
						m_CPEWAN = null;
				}
				
			}
			
		} else {
			m_CPEWAN = null;
		}
	}
	
	/**
	 * 显示业务相关错误消息
	 * @param response
	 */
	private void notifyBusinessError(ZResponse response) {
		// Sends businessErrorMsg through ZNotify only when the response carries an error; with a
		// non-empty Business id "X", the text becomes businessErrorMsg followed directly by "X",
		// with no separator.
		ZError error = response != null ? response.getError() : null;
		if (error != null) {
			String errorMsg = businessErrorMsg;
			errorMsg = !TextUtils.isEmpty(error.getErrorId("Business")) ? errorMsg + error.getErrorId("Business") : errorMsg;
			ZNotify.Notify(errorMsg);
		}
	}
	
	
	/**
	 * Try to get the WAN Type of the env
	 * @param listener
	 */
	public void tryGetWANType(GetWANTypeListener listener) {
		
		// Writes Status "0" to "Device.Detect" to start detection. The write's reply decides
		// whether polling starts, and the listener is called only when a round ends through
		// stopPollPollGetWANType.
		this.getWANTypeListener = listener;
		
		Map<String, Map<String, String>> params = new HashMap<String, Map<String,String>>();
		
		String name = "Device.Detect";
		Map<String, String> parmMap = new HashMap<String, String>();
		
		parmMap.put("Status", "0");
		
		params.put(name, parmMap);
		
		device.callSetParmMethod(params, getOnStartGetWANTypeCBHandler());
		
	}
	
	public ZCallback startPollCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult result) {
			
			ZResponse response = ZResponse.parseResponse(result.response);
			
			// An accepted write starts polling. A rejected or null response ends the round at
			// once, which still calls the listener with whatever envWANType already holds.
			if (response != null && response.getResult()) {
				startPollPollGetWANType();
			} else {
				stopPollPollGetWANType();
			}
			
		}
	};
	
	public Handler startGetWANTypeHandler = null;
	public Handler getOnStartGetWANTypeCBHandler() {
		if (startGetWANTypeHandler == null) {
			startGetWANTypeHandler = RouterWorkThread.getInstance().getMyHandler(startPollCallback);
		}
		
		return startGetWANTypeHandler;
	}
	
	public void startPollPollGetWANType() {
		
		try {
			// The handler and Runnable are reused if present. A start while a round is still
			// running resets the count and posts the same Runnable a second time.
			if (pollHandler == null)
				pollHandler = RouterWorkThread.getInstance().getMyHandler();
			
			if (pollRunnable == null) 
				pollRunnable = new Runnable() {
					
					// With the 1 s first delay, reads go out at about 1, 4, 7 … 28 s (ten reads),
					// and the eleventh run at about 31 s stops the round and reports to the
					// listener. A reply showing Status "1" can stop it earlier.
					public void run() {
						
						// poll at most 10 times, every 3 seconds
						if (pollCount < 10) {
							
							pollCount++;
							runPollPollGetWANType();
							pollHandler.postDelayed(this, 3000);
							
						} else {
							stopPollPollGetWANType();
						}
					}
				};
					
			// Counting restarts at 0 on every start, giving each round a full budget of ten reads.
			pollCount = 0;
			pollHandler.postDelayed(pollRunnable, 1000);
		} catch (Exception e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
		
	}
	
	public void runPollPollGetWANType() {
		
		// Reads Type and Status of "Device.Detect"; replies arrive on runGetWANTypeCallback's
		// handler independently of the poll timer, so a reply may come after later reads are
		// already sent.
		Map<String, List<String>> parmInstMap = new HashMap<String, List<String>>(); 
		String instName = "Device.Detect";
		
		List<String> parmList = new ArrayList<String>();
		parmList.add("Type");
		parmList.add("Status");
		parmInstMap.put(instName, parmList);
		
		device.callGetParmMethod(parmInstMap, getOnRunGetWANTypeCBHandler());
		
	}
	
	public ZCallback runGetWANTypeCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult result) {
			
			onRunGetWANType(result);
			
		}
	};
	
	public Handler getOnRunGetWANTypeCBHandler() {
		if (runGetWANTypeHandler == null) {
			runGetWANTypeHandler = RouterWorkThread.getInstance().getMyHandler(runGetWANTypeCallback);
		}
		
		return runGetWANTypeHandler;
	}
	
	public Handler runGetWANTypeHandler = null;
	
	/**
	 * Returns envWANType for an OK result, which is the previous detected value when this reply
	 * has not reached Status "1", and null for any other result type; runGetWANTypeCallback
	 * ignores the return value.
	 */
	public WANDetectType onRunGetWANType(ZNetResult result) {
		
		WANDetectType type = null;
		
		if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
		
			try {
				ZGetParmResponse response = ZGetParmResponse.parseResponse(result.response);
				
				if (response != null && response.getResult()) {
					
					String instName = "Device.Detect";
					Map<String, String> map = response.getInstParmList().get(instName);
				
					String status = map.get("Status"), typeStr = map.get("Type");
					
					 // Only Status "1" counts as finished. A null Status or non-numeric Type
					 // throws into the catch below and polling continues, while an out-of-range
					 // Type stores null and still ends the round.
					 if (status.equals("1")) {
						 
						 Integer.parseInt(typeStr);
						 type = WANDetectType.valueOf(Integer.parseInt(typeStr));
						 
						 envWANType = type;
						 
						 stopPollPollGetWANType();
					 }
					
				}
				
			} catch (Exception e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		
			return envWANType;
		}
		return null;
	}
	
	/**
	 * Cancels pending runs and drops the Runnable so the next start builds a fresh one, then
	 * reports envWANType. It is reached from a rejected start, a finished detection or an
	 * exhausted budget, and calls the listener each time; if polling never started, only the
	 * listener call happens.
	 */
	public void stopPollPollGetWANType() {
		if (pollHandler != null) {
			try {
				pollHandler.removeCallbacks(pollRunnable);
			} catch (Exception e) {
				
			}
			pollRunnable = null;
		}
		
		if (getWANTypeListener != null) {
			getWANTypeListener.onGetWANType(envWANType);
		}
	}
	

	
	/**
	 * Always sends Type; PPPoE adds Username and Password, Static adds the five address fields,
	 * and DHCP or UnKnown send Type alone. Both wan and its type must be non-null, since
	 * getWANType() is dereferenced first.
	 */
	public void trySetWANConfig(CPEWAN wan, SetWANConfigListener listener) {
		
		this.setWANConfigListener = listener;
		
		Map<String, Map<String, String>> params = new HashMap<String, Map<String,String>>();
		
		String name = "Device.Connect.1";
		Map<String, String> parmMap = new HashMap<String, String>();
		
		parmMap.put("Type", String.valueOf(wan.getWANType().getWANTypeValue()));
		
		if (wan.getWANType() == WANType.PPPoE) {			
			parmMap.put("Username", wan.getUserName());
			parmMap.put("Password", wan.getPassword());
		} else if (wan.getWANType() == WANType.Static) {
			parmMap.put("IPAddress", wan.getIPAddress());
			parmMap.put("SubnetMask", wan.getSubnetMask());
			parmMap.put("Gateway", wan.getGateway());
			parmMap.put("Dns1", wan.getDns1());
			parmMap.put("Dns2", wan.getDns2());
		} else if (wan.getWANType() == WANType.DHCP) {		
			
		}
		
		params.put(name, parmMap);
		
		device.callSetParmMethod(params, getOnSetWANConfigCBHandler());
		
	}
	
	public ZCallback setWANConfigCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult result) {
			
			// The listener gets the success flag together with the code read from the ZNetResult
			// itself, not from the parsed response body.
			boolean isSuccess = onSetWANConfigResult(result);
			
			if (setWANConfigListener != null) {
				setWANConfigListener.onSetWANConfigResult(isSuccess, result.getCode());
			}
		}
	};
	
	public Handler setWANConfigHandler = null;
	public Handler getOnSetWANConfigCBHandler() {
		if (setWANConfigHandler == null) {
			setWANConfigHandler = RouterWorkThread.getInstance().getMyHandler(setWANConfigCallback);
		}
		
		return setWANConfigHandler;
	}
	
	/**
	 * True only for an OK result whose body parses and reports success; timeouts and other result
	 * types give false.
	 */
	public boolean onSetWANConfigResult(ZNetResult result) {
		
		boolean isSuccess = false;
		
		if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
		
			ZResponse response = ZResponse.parseResponse(result.response);
			
			isSuccess = response != null && response.getResult();
			
		}
		
		return isSuccess;
	}
	/**
	 *  获得宽带带宽信息
	 */
	public void getWanSpeed(GetWanSpeedListener listener){
		// Reads the "level" parameter of "Device.SpeedDiag"; the outcome reaches the listener as a
		// level plus a RouterToolStatus value.
		getWanSpeedListener = listener;
		Map<String, List<String>> parmInstMap = new HashMap<String, List<String>>(); 
		String instName = "Device.SpeedDiag";
		List<String> parmList = new ArrayList<String>();
			parmList.add("level");
			parmInstMap.put(instName, parmList);
		device.callGetParmMethod(parmInstMap,onGetWanSpeedHandler() );
	}
	
	/**
	 * 接收并解析来自服务器的响应
	 */
	public ZCallback getWanSpeedCallback = new ZCallback() {
		@Override
		public void handleMessage(ZNetResult result) throws ZException {
			// Defaults that reach the listener unchanged only when there is no result or no
			// response: level 4 and ERROR.
			int level = 4;
			int status = RouterToolStatus.ERROR;
			if (result == null || result.response == null) {
				// 服务器错误
				LogUtils.logd("RouterSecurityManage", "response null!");
				ZNotify.Notify(serverTimeoutMsg);
				if(getWanSpeedListener != null)
				{
					getWanSpeedListener.onGetWanSpeed(level,status);
				}
			} else {
				if(result != null && result.response != null){
					// only a missing "Device.SpeedDiag" instance means unsupported
					boolean success = true;
					// Non-OK results and null or failed responses leave success true and report
					// SUPPORT with level 4, and a non-numeric level is caught and also reports 4.
					// Only an OK reply lacking the instance gives NOSUPPORT; e.g. level "2" gives
					// (2, SUPPORT).
					if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
						ZGetParmResponse response = ZGetParmResponse.parseResponse(result.response);
						if (response == null || !response.getResult()) {
						} else{
							Map<String, Map<String, String>> map = response.getInstParmList();
							try {
								if(map != null){
									Map<String, String> instList = map.get("Device.SpeedDiag");
									if(instList != null){
										String levels = instList.get("level");
										level = Integer.valueOf(levels);
									}else{
										success = false;
									}
								}
							} catch (Exception e) {
								if(LogSwitch.isLogOn){
									e.printStackTrace();
								}
							}
						}
					}
					if(getWanSpeedListener != null)
					{
						if(success){
							status = RouterToolStatus.SUPPORT;
						}else{
							 status= RouterToolStatus.NOSUPPORT;
						}
						getWanSpeedListener.onGetWanSpeed(level,status);
					}
				}
			}
		}
	};
	/**
	 * 获取宽带带宽回调处理
	 */
	public Handler onGetWanSpeedHandler = null;
	public Handler onGetWanSpeedHandler(){
		if(onGetWanSpeedHandler == null) {
			onGetWanSpeedHandler = RouterWorkThread.getInstance().getMyHandler(getWanSpeedCallback);
		}
		return onGetWanSpeedHandler;
	}
	
	/**
	 * Writes the given string as the "enable" parameter of "Device.SpeedDiag", not as "level"; the
	 * reply goes to setWanSpeedCallback.
	 */
	public void setWanSpeedInfo(String level,SetWanSpeedListener listener){
		this.setWanSpeedListener = listener;
		
		Map<String, Map<String, String>> parmInstMap = new HashMap<String, Map<String, String>>(); 
		String instName = "Device.SpeedDiag";		
		Map<String, String> parmMap = new HashMap<String, String>();
		parmMap.put("enable", level);
		parmInstMap.put(instName, parmMap);
		device.callSetParmMethod(parmInstMap, onSetWanSpeedHandler());
	}
	public Handler onSetWanSpeedHandler = null;
	public Handler onSetWanSpeedHandler(){
		if(onSetWanSpeedHandler == null){
			onSetWanSpeedHandler = RouterWorkThread.getInstance().getMyHandler(setWanSpeedCallback);
		}
		return onSetWanSpeedHandler;
	}
	public ZCallback setWanSpeedCallback = new ZCallback() {
		@Override
		public void handleMessage(ZNetResult result) throws ZException {
			// No result or no response counts as a timeout and reports false; otherwise the parsed
			// result decides, and a failure also shows the router's business error.
			boolean success = false;
			if (result == null || result.response == null) {
				// 服务器错误
				ZNotify.Notify(serverTimeoutMsg);
				if(setWanSpeedListener != null)
				{
					setWanSpeedListener.onSetWanSpeed(false);
				}
			} else {
				if(result != null && result.response != null){
					ZResponse response = ZResponse.parseResponse(result.response);		
					success = response != null && response.getResult();
                      if(!success){
                    	  notifyBusinessError(response);
                      }
				}
				if(setWanSpeedListener != null)
				{
					setWanSpeedListener.onSetWanSpeed(success);
				}
				
			}
		}
	};
	
	//广电设备  开通 功能
	public void setWanBridge(SetWanSpeedListener listener,JSONArray reqDatas){
		// Sends the caller's JSON request array through the device's JSONArray overload with the
		// extra arguments 10, false and false; replies go to bridgeCallback.
		this.bridgeListener =  listener;
		device.callSetParmMethod(reqDatas, onSetBridgeHandler(), 10,false,false);
	}
	public SetWanSpeedListener bridgeListener = null;
	public Handler setBridgeHandler = null;
	public ZCallback bridgeCallback = new ZCallback() {
		@Override
		public void handleMessage(ZNetResult result) throws ZException {

			boolean success = false;
			// The listener is cleared only after a parsed reply; the TCP-timeout path and the
			// no-response path keep it on this field.
			if(result != null && result.response != null){
				// a TCP timeout is taken as success
				if(result != null && result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP && result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT){
					// This timeout check sits inside the non-null response test, so a TCP timeout
					// with no response body takes the else branch and reports false instead.
					success =true;
					 if(bridgeListener != null)
					 {
						 bridgeListener.onSetWanSpeed(success);
					 }
					return;
				}
				if(result != null && result.response != null){
					ZResponse response = ZResponse.parseResponse(result.response);
					success = response != null && response.getResult();
					if(!success){
						notifyBusinessError(response);
					}
				}
				if(bridgeListener != null)
				{
					bridgeListener.onSetWanSpeed(success);
				}
				bridgeListener = null;
			}else{
				ZNotify.Notify(serverTimeoutMsg);
				if(bridgeListener != null)
				{
					bridgeListener.onSetWanSpeed(false);
				}
			}

		}
	};
	public Handler onSetBridgeHandler(){
		if(setBridgeHandler == null){
			setBridgeHandler = RouterWorkThread.getInstance().getMyHandler(bridgeCallback);
		}
		return setBridgeHandler;
	}
	//无线中继的开通
	public void setWanWifiUp(SetWanSpeedListener listener,JSONArray reqDatas){
		// Same flow as setWanBridge but with its own listener, handler and callback, so a bridge
		// request and a relay request can be pending together without overwriting each other's
		// listener.
		this.setWifiUpListener =  listener;
		device.callSetParmMethod(reqDatas, onSetWifiUpHandler(), 10,false,false);
	}
	public SetWanSpeedListener setWifiUpListener = null;
	public Handler setWifiUpHandler = null;
	public ZCallback wifiUpCallback = new ZCallback() {
		@Override
		public void handleMessage(ZNetResult result) throws ZException {

			boolean success = false;
			// Mirrors bridgeCallback: a TCP timeout with a response body counts as success, a
			// parsed reply otherwise decides and then clears setWifiUpListener, and no response
			// reports false after the timeout notice.
			if(result != null && result.response != null){
				// a TCP timeout is taken as success
				if(result != null && result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP && result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT){
					success =true;
					if(setWifiUpListener != null)
					{
						setWifiUpListener.onSetWanSpeed(success);
					}
					return;
				}
				if(result != null && result.response != null){
					ZResponse response = ZResponse.parseResponse(result.response);
					success = response != null && response.getResult();
					if(!success){
						notifyBusinessError(response);
					}
				}
				if(setWifiUpListener != null)
				{
					setWifiUpListener.onSetWanSpeed(success);
				}
				setWifiUpListener = null;
			}else{
				ZNotify.Notify(serverTimeoutMsg);
				if(setWifiUpListener != null)
				{
					setWifiUpListener.onSetWanSpeed(false);
				}
			}

		}
	};
	public Handler onSetWifiUpHandler(){
		if(setWifiUpHandler == null){
			setWifiUpHandler = RouterWorkThread.getInstance().getMyHandler(wifiUpCallback);
		}
		return setWifiUpHandler;
	}

}
