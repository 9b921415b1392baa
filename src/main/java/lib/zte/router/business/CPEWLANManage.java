/*
 * Reads and changes a router's Wi-Fi settings through a CPEDevice: 2.4G and 5G SSIDs, guest SSIDs,
 * radio power, one-key optimize and the Wi-Fi schedule. Each tryGet* method clears the cached
 * state, stores its listener and sends a parameter read whose reply reaches a parse method through
 * a Handler bound to a ZCallback. Each trySet* method builds an instance-path-to-parameter map,
 * sends or stages it, and often first registers a Wi-Fi status callback with WiFiManage, because a
 * change can drop the phone's own connection. Whichever of the network reply and the status
 * callback comes first reports to the listener and nulls it. Name and password changes can then
 * start ReconnectWifiThread to rejoin with the new credentials.
 */
package lib.zte.router.business;

import android.os.Handler;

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
import lib.zte.router.util.WiFiStatusChangeCallback;
import lib.zte.router.util.ZBoolean;
import lib.zte.router.util.ZCallback;
import lib.zte.router.util.ZError;
import lib.zte.router.util.ZException;
import lib.zte.router.util.ZGetParmResponse;
import lib.zte.router.util.ZNetResult;
import lib.zte.router.util.ZNotify;
import lib.zte.router.util.ZResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every listener field holds a single pending caller. Each try* method overwrites the previous
 * one, and the callbacks null the field after reporting, so a result is delivered at most once. A
 * late reply to an earlier request reaches whatever listener the latest call stored.
 */
public class CPEWLANManage {
	public GetWLANInfoListener wlanInfoListener = null;
	public GetWLANScheduleInfoListener wlanScheduleInfoListener = null;
	/**
	 * Shared by ssidNamePasswordCallback and ReconnectWifiThread. Both read and clear it while
	 * holding the lock on this CPEWLANManage instance.
	 */
	public SetWLANSSIDListener ssidNamePasswordListener = null;
	public SetWLANSSIDListener ssidEnableListener = null;
	public SetWLANSSIDListener guestSsidNamePasswordListener = null;
	public SetWLANSSIDListener guestSsidEnableListener = null;
	public SetWLANSSIDListener powerUpEnableListener = null;
	public SetWLANSSIDListener oneKeyOptimizeListener = null;
	public SetWLANSSIDListener scheduleListener = null;
	public GetWLANPowerListener wlanPowerInfoListener = null;
	public SetWLANPowerListener wlanPowerSetListener = null;
	public SetWANWLANListener wanWlanSetListener = null;
	public GetWANWLANListener wanWlanGetListener = null;
	/**
	 * Set to true by parseWifiInfo once a Device.Wlan reply carries a parameter map. clearWifi
	 * does not reset it, and nothing else shown resets it either.
	 */
	public boolean initialized = false;
	public CPEDevice m_CPEDevice = null;
	/**
	 * Radio objects built by parseWifiInfo from the SSID path up to ".SSID". trySetOneKeyOptimize
	 * and trySetPowerUpEnable leave out a band whose radio is null, and clearWifi nulls both.
	 */
	public WLANRadio m_2GRadio = null;
	public WLANRadio m_5GRadio = null;
	/**
	 * SSID snapshots filled by parseWifiInfo. The set methods for a band return false while its
	 * field is null, so a tryGetWLANInfo reply must have arrived first and no clearWifi may have
	 * run since.
	 */
	public RadioSSID m_2GSSID = null;
	public RadioSSID m_5GSSID = null;
	public RadioSSID m_2GGuestSSID = null;
	public RadioSSID m_5GGuestSSID = null;

	/**
	 * Filled by parseWlanPowerInfo from Device.WiFi.Radio.1 and Radio.2 respectively. clearWifi
	 * leaves them alone, so an old value survives a failed read.
	 */
	public T_WLANPowerCfg m_WlanPower = null;
	public T_WLANPowerCfg m_Wlan5GPower = null;

	/**
	 * Filled by parseWlanScheduleInfo. clearWifi nulls it, so it is null until a schedule reply
	 * parses completely.
	 */
	public T_WLANScheduleCfg m_WLANSchedule = null;

	
	/**
	 * Replaced by a new list each time parseWlanList gets a successful reply. Radios are added one
	 * per array element.
	 */
	public List<WLANRadio> WLANRadioList = null;

	/**
	 * At most one reconnect runs at a time, because NamePasswordChangeCallback cancels a live
	 * thread before it starts a new one.
	 */
	public ReconnectWifiThread reconnectThread = null;
	public CPEWLANManage(CPEDevice Dev){
		m_CPEDevice = Dev;
	}
	/**
	 * Rejoins the Wi-Fi with the new SSID name and password after the phone lost its connection.
	 * It then reports the outcome to ssidNamePasswordListener with isDirectBroadcast false.
	 */
	public class ReconnectWifiThread extends Thread
	{
	    public String ssid = null;
	    public String password = null;
	    /**
	     * Checked under the outer lock just before reporting. A cancelled thread therefore never
	     * reports, even if its reconnect completes.
	     */
	    public boolean cancelled = false;
	    
	    public ReconnectWifiThread(String ssid, String pwd){
	        this.ssid = ssid;
	        this.password = pwd;
	    }
	    
	    /**
	     * The flag alone stops the report. The interrupt can also end a blocking wait inside the
	     * reconnect, which lands in the InterruptedException branch.
	     */
	    public void cancel(){
	        this.cancelled = true;
	        interrupt();
	    }
	    
	    @Override
	    public synchronized void run() {
	        try {
	            // The Wi-Fi lock taken here is released after the try block, on a normal return
	            // and after either catch branch.
	            WiFiManage.getInstance().acquireWifiLock();
	            boolean connSuccess = WiFiManage.getInstance().reConnectWifi(ssid, password);
	            // Same lock as ssidNamePasswordCallback uses. Whichever of the two enters first
	            // reports and nulls the listener, and the other then finds it null and stays
	            // silent.
	            synchronized (CPEWLANManage.this) {
	                if (!cancelled && ssidNamePasswordListener != null){
	                    if(connSuccess) {
	                    	ssidNamePasswordListener.onSetWLANSSID(true, false);
	                    	ssidNamePasswordListener = null;
	                    } else {
	                    	ssidNamePasswordListener.onSetWLANSSID(false, false);
	                    	ssidNamePasswordListener = null;
	                    }
	                }
	            }
	        } catch (InterruptedException ex){
	            // Restores the interrupt status. No report is made on this path, so a cancelled
	            // reconnect leaves the listener untouched.
	            Thread.currentThread().interrupt();
	        } catch (Exception ex){
	            if (LogSwitch.isLogOn) {
					ex.printStackTrace();
				}
	        } 
	        
	        WiFiManage.getInstance().releaseWifiLock();
	    }
	}
	
	/**
	 * Reports a guest name or password change from the phone's Wi-Fi state alone. A lost
	 * connection gives (true, true) and a still-connected phone gives (false, true). It starts no
	 * reconnect: the name and password passed to the parent are stored but not read here, and it
	 * returns true on every call.
	 */
	public class GuestNamePasswordChangeCallback extends NamePasswordChangeCallback {
		public GuestNamePasswordChangeCallback(SetWLANSSIDListener ssidListener,
				String newSSIDName, String newPassword) {
			super(ssidListener, newSSIDName, newPassword);
		}
		
		@Override
		public boolean OnWiFiStatusChange(int apState, boolean connectStatus) {
			if (guestSsidNamePasswordListener != null) {
				guestSsidNamePasswordListener.onSetWLANSSID(!connectStatus, true);
			}
			// Nulling the outer field means guestSsidNamePasswordCallback finds no listener if the
			// network reply arrives after this.
			CPEWLANManage.this.guestSsidNamePasswordListener = null;
			return true;
		}
	};
	
	/**
	 * Status callback for a main-SSID name or password change. It holds its own copy of the
	 * listener plus the credentials to rejoin with, and acts on the first status change it
	 * receives.
	 */
	public class NamePasswordChangeCallback extends WiFiStatusChangeCallback {
		/**
		 * Set on the first call and never cleared, so later calls return false at once. Each
		 * trySetWLANSSIDNamePassword call builds a fresh instance, which gives each request one
		 * attempt.
		 */
		public boolean handling = false;
		public String m_NewSSIDName = null;
		public String m_NewPassword = null;
		public SetWLANSSIDListener m_SetSSIDNamePasswordListener = null;
		
		public void setListener(SetWLANSSIDListener ssidListener) {
			m_SetSSIDNamePasswordListener = ssidListener;    		
		}
		
		public NamePasswordChangeCallback(SetWLANSSIDListener ssidListener,
				String newSSIDName, String newPassword) {
			setListener(ssidListener);
			setNewSSIDNamePassword(newSSIDName, newPassword);
		}
		
		/**
		 * Both values must be non-null, or the stored pair stays as it was (null after
		 * construction) and OnWiFiStatusChange later starts no reconnect. The constructor ignores
		 * the returned flag.
		 */
		public boolean setNewSSIDNamePassword(String ssidName, String newPassword) {
			if (ssidName == null || newPassword == null) {
				return false;
			}
			m_NewSSIDName = ssidName;
			m_NewPassword = newPassword;
			return true;
		}
		
		/**
		 * With connectStatus true, the throw inside the try is caught below, the listener gets
		 * (false, false) and a new ZException propagates. With false, the listener gets (true,
		 * true), since the change cut the link. If credentials are known, a ReconnectWifiThread
		 * then rejoins and reports through the outer ssidNamePasswordListener field.
		 */
		@Override
		public boolean OnWiFiStatusChange(int apState, boolean connectStatus) throws ZException {
			try {
				if (handling) {
					return false;
				}
				handling = true;
				
				// The phone still being connected is treated as the change not taking effect. The
				// throw routes this into the catch block's failure report.
				if (connectStatus) {
					throw new ZException(ZTERouterSDK.getString("zsdk_router_cpe_wlan_mgr_auto_fault"));
				}
				
				if (m_SetSSIDNamePasswordListener != null) {
					m_SetSSIDNamePasswordListener.onSetWLANSSID(true, true);
				}
				
				if (connectStatus) {
					m_SetSSIDNamePasswordListener.onSetWLANSSID(true, false);
					m_SetSSIDNamePasswordListener = null;
					throw new ZException(ZTERouterSDK.getString("zsdk_router_cpe_wlan_mgr_has_connect"));
				}
				// The name and password come from the reconnect target computed in
				// trySetWLANSSIDNamePassword. If either is null, only the (true, true) report
				// above is made.
				if (m_NewSSIDName != null && m_NewPassword != null) {
					if (reconnectThread != null && reconnectThread.isAlive()) {
						reconnectThread.cancel();
					}
					reconnectThread = new ReconnectWifiThread(m_NewSSIDName, m_NewPassword);
				    reconnectThread.start();
				}
				return true;
			} catch (Exception ex) 
			{
				if (LogSwitch.isLogOn) {
					ex.printStackTrace();
				}
				// Every exception inside the try, including the connected case, reports (false,
				// false) and nulls the listener. It then rethrows one generic ZException, so the
				// original exception's message does not reach the caller.
				m_SetSSIDNamePasswordListener.onSetWLANSSID(false, false);
				m_SetSSIDNamePasswordListener = null;
				throw new ZException(ZTERouterSDK.getString("zsdk_router_cpe_wlan_mgr_auto_fault"));
			}
		}
	}
	
	
	/**
	 * Each handler is created on first use by its getter through
	 * RouterWorkThread.getMyHandler(callback) and then cached. Repeated requests of one kind
	 * therefore deliver to the same callback object.
	 */
	public Handler listWiFiHandler = null;
	public Handler getWlanPowerHandler = null;
	public Handler powerSetHandler = null;
	/**
	 * These two are built inline by trySetWLANPowerInfo and trySetWLANGuestSSIDEnable rather than
	 * by a getter, and are passed to WiFiManage for status changes.
	 */
	private Handler powerSetStatusHandler = null;
	private Handler guestSsidEnableStatusHandler = null;
	public Handler wanWlanHandler = null;
	public Handler wanWlanGuardHandler = null;
	
	/**
	 * Passes the raw ZNetResult on without parsing it. The listener is not nulled, so each reply
	 * to a later configRouter call also reaches it.
	 */
	public ZCallback setWanWlanCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			if (wanWlanSetListener != null) {
				wanWlanSetListener.onSetWANWLANListener(Result);
			}
		}
	};
	
	public ZCallback getWanWlanCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			if (wanWlanGetListener != null) {
				wanWlanGetListener.onGetWANWLANListener(Result);
			}
		}
	};
	
	/**
	 * Maps the reply to a status. A null result or response gives ERROR. A successful parse gives
	 * SUPPORT, and any other case gives NOSUPPORT, for example an OK reply without TxPower for
	 * Radio.1. The listener is kept for later reads.
	 */
	public ZCallback getWlanPowerCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			if (Result != null && Result.response != null) {
				boolean parseSuc = parseWlanPowerInfo(Result);
				if (wlanPowerInfoListener != null) {
					wlanPowerInfoListener.onGetWLANPowerInfo(CPEWLANManage.this, parseSuc ? RouterToolStatus.SUPPORT : RouterToolStatus.NOSUPPORT);
				}
			}else{
				if (wlanPowerInfoListener != null) {
					wlanPowerInfoListener.onGetWLANPowerInfo(CPEWLANManage.this, RouterToolStatus.ERROR);
				}
			}
		}
	};
	
	/**
	 * Reply to a request sent with getOnListWiFiCBHandler. parseWlanList rebuilds WLANRadioList
	 * and notifies wlanInfoListener.
	 */
	public ZCallback listWiFiCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) {
			parseWlanList(Result);
		}
	};
	
	public Handler getWiFiInfoHandler = null;
	/**
	 * Reply to tryGetWLANInfo. parseWifiInfo fills the SSID and radio fields and then notifies
	 * wlanInfoListener.
	 */
	public ZCallback getWiFiInfoCallback = new ZCallback() {
	public void handleMessage(ZNetResult Result) {
			parseWifiInfo(Result);
		}
	};
	
	public Handler getWlanScheduleHandler = null;
	public ZCallback getWlanScheduleCallback = new ZCallback() {
		public void handleMessage(ZNetResult Result) {
			parseWlanScheduleInfo(Result);
		}
	};
	
	public Handler ssidNamePasswordHandler = null;
	public ZCallback ssidNamePasswordCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			// The success flag is computed first. A TCP timeout then returns early without
			// unregistering or reporting, which leaves the listener set and the status callback
			// registered to decide the outcome from the Wi-Fi state.
			boolean set_suc = isSetWlanSsidOk(Result);
			if (Result != null) {
				if (Result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
					if (Result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
						return;
					}
				}
			}
			
			// Unregistering matters because the status callback reports through its own copy of
			// the listener, so nulling the field below would not stop a second report.
			WiFiManage.getInstance().unregWiFiStatusChangeCallback(ssidNamePasswordStatusHandler);
			
			// Same lock as ReconnectWifiThread, so a reply and a finished reconnect cannot both
			// report.
			synchronized (CPEWLANManage.this) {
				if (ssidNamePasswordListener != null) {
					ssidNamePasswordListener.onSetWLANSSID(set_suc, false);
					ssidNamePasswordListener = null;
				}
			}
		}
	};
	
	/**
	 * Replaced on every trySetWLANSSIDNamePassword call, so the unregister in
	 * ssidNamePasswordCallback reaches the latest status handler only.
	 */
	public Handler ssidNamePasswordStatusHandler = null;
	public Handler guestSsidNamePasswordStatusHandler = null;
	
	public Handler ssidEnableHandler = null;
	/**
	 * No status callback is registered for an SSID enable request, so this callback has nothing to
	 * unregister. It reports to the ssidEnableListener field.
	 */
	public ZCallback ssidEnableCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			boolean set_suc = isSetWlanSsidOk(Result);			
			if (Result != null) {
				if (Result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
					if (Result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
						return;
					}
				}
			}	
			
			if (ssidEnableListener != null) {
				ssidEnableListener.onSetWLANSSID(set_suc, false);
				ssidEnableListener = null;
			}
		}
	};
	
	public Handler guestSsidNamePasswordHandler = null;
	public ZCallback guestSsidNamePasswordCallback = new ZCallback() {
		@Override
		public void handleMessage(ZNetResult result) 
		{
			// Same timeout rule as the main SSID callback. On any other outcome it unregisters the
			// guest status handler first, so a later disconnect cannot report again.
			boolean set_suc = isSetWlanSsidOk(result);
			if (result != null) {
				if (result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
					if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
						return;
					}
				}
			}		
			
			WiFiManage.getInstance().unregWiFiStatusChangeCallback(guestSsidNamePasswordStatusHandler);
			
			if (guestSsidNamePasswordListener != null) {
				guestSsidNamePasswordListener.onSetWLANSSID(set_suc, false);
				guestSsidNamePasswordListener = null;
			}
		}
	};
	
	public Handler guestSsidEnableHandler = null;
	public ZCallback guestSsidEnableCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			// A TCP timeout leaves guestSsidEnableStatusCallback registered to report. Any other
			// reply unregisters it and reports the router's verdict.
			boolean set_suc = isSetWlanSsidOk(Result);
			
			if (Result != null) {
				if (Result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
					if (Result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
						return;
					}
				}
			}
			
			WiFiManage.getInstance().unregWiFiStatusChangeCallback(guestSsidEnableStatusHandler);
			
			if (guestSsidEnableListener != null) {
				guestSsidEnableListener.onSetWLANSSID(set_suc, false);
				guestSsidEnableListener = null;
			}
		}
	};
	
	/**
	 * A lost connection (connectStatus false) counts as the change having taken effect and is
	 * reported with isDirectBroadcast true. The listener is nulled, so the network reply that
	 * follows is not reported. The same pattern holds in the power-up, one-key, power and schedule
	 * status callbacks.
	 */
	public WiFiStatusChangeCallback guestSsidEnableStatusCallback = new WiFiStatusChangeCallback() {
		
		@Override
		public boolean OnWiFiStatusChange(int apState, boolean connectStatus) {
			if (guestSsidEnableListener != null) {
				guestSsidEnableListener.onSetWLANSSID(!connectStatus, true);
				guestSsidEnableListener = null;
			}
			return false;
		}
	};
	
	public Handler powerUpEnableHandler = null;
	public ZCallback powerUpEnableCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			// Unlike the other set callbacks, this one does not unregister
			// powerUpEnableStatusHandler. Once the listener is nulled here, a later status change
			// finds it null and reports nothing.
			boolean set_suc = isPowerUpEnableOk(Result);
			
			if (Result != null) {
				if (Result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
					if (Result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
						return;
					}
				}
			}
			
			if (powerUpEnableListener != null) {
				powerUpEnableListener.onSetWLANSSID(set_suc, false);
				powerUpEnableListener = null;
			}
		}
	};
	
	public Handler powerUpEnableStatusHandler = null;
	public WiFiStatusChangeCallback powerUpEnableStatusCallback = new WiFiStatusChangeCallback() {
		
		@Override
		public boolean OnWiFiStatusChange(int apState, boolean connectStatus) {
			if (powerUpEnableListener != null) {
				powerUpEnableListener.onSetWLANSSID(!connectStatus, true);
				powerUpEnableListener = null;
			}
			return false;
		}
	};
	
	public Handler oneKeyOptimizeHandler = null;
	public ZCallback oneKeyOptimizeCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			// A TCP timeout leaves oneKeyOptimizeStatusCallback to decide. Otherwise the status
			// handler is unregistered and the router's verdict is reported.
			boolean set_suc = isOneKeyOptimizeOk(Result);
			
			if (Result != null) {
				if (Result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
					if (Result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
						return;
					}
				}
			}
			
			WiFiManage.getInstance().unregWiFiStatusChangeCallback(oneKeyOptimizeStatusHandler);
			
			if (oneKeyOptimizeListener != null) {
				oneKeyOptimizeListener.onSetWLANSSID(set_suc, false);
				oneKeyOptimizeListener = null;
			}
		}
	};
	
	public Handler oneKeyOptimizeStatusHandler = null;
	/**
	 * Same rule as guestSsidEnableStatusCallback, except that it returns true.
	 */
	public WiFiStatusChangeCallback oneKeyOptimizeStatusCallback = new WiFiStatusChangeCallback() {
		
		@Override
		public boolean OnWiFiStatusChange(int apState, boolean connectStatus) {
			if (oneKeyOptimizeListener != null) {
				oneKeyOptimizeListener.onSetWLANSSID(!connectStatus, true);
				oneKeyOptimizeListener = null;
			}
			return true;
		}
	};
	
	
	public ZCallback setWlanPowerCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			// Reports through onSetWLANPowerInfo with isCallByWiFiBroadCast false. A TCP timeout
			// instead leaves setWlanPowerStatusCallback registered to report.
			boolean set_suc = isWlanPowerSetOk(Result);
			
			if (Result != null) {
				if (Result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
					if (Result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
						return;
					}
				}
			}
			
			WiFiManage.getInstance().unregWiFiStatusChangeCallback(powerSetStatusHandler);
			
			if (wlanPowerSetListener != null) {
				wlanPowerSetListener.onSetWLANPowerInfo(set_suc, false);
				wlanPowerSetListener = null;
			}
		}
	};
	
	/**
	 * Reports a lost connection as a successful power change with isCallByWiFiBroadCast true.
	 */
	public WiFiStatusChangeCallback setWlanPowerStatusCallback = new WiFiStatusChangeCallback() {
		
		@Override
		public boolean OnWiFiStatusChange(int apState, boolean connectStatus) {
			if (wlanPowerSetListener != null) {
				wlanPowerSetListener.onSetWLANPowerInfo(!connectStatus, true);
				wlanPowerSetListener = null;
			}
			return false;
		}
	};
	
	public Handler wlanScheduleHandler = null;
	public ZCallback wlanScheduleCallback = new ZCallback() {
		
		@Override
		public void handleMessage(ZNetResult Result) 
		{
			// The same timeout, unregister and report order as the other set callbacks, applied to
			// trySetWLANSchedule.
			boolean set_suc = isWlanScheduleSetOk(Result);
			
			if (Result != null) {
				if (Result.getSendType() == SmartAPI.SEND_TYPE.SEND_TCP) {
					if (Result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {
						return;
					}
				}
			}
			
			WiFiManage.getInstance().unregWiFiStatusChangeCallback(wlanScheduleStatusHandler);
			
			if (scheduleListener != null) {
				scheduleListener.onSetWLANSSID(set_suc, false);
				scheduleListener = null;
			}
		}
	};
	
	public Handler wlanScheduleStatusHandler = null;
	public WiFiStatusChangeCallback wlanScheduleStatusCallback = new WiFiStatusChangeCallback() {
		
		@Override
		public boolean OnWiFiStatusChange(int apState, boolean connectStatus) {
			if (scheduleListener != null) {
				scheduleListener.onSetWLANSSID(!connectStatus, true);
				scheduleListener = null;
			}
			return true;
		}
	};
	
	/**
	 * Returns true only when the transport was OK, the router reply succeeded and Radio.1 has a
	 * TxPower. Radio.2's values do not affect the result.
	 */
	private boolean parseWlanPowerInfo(ZNetResult result) {
		boolean ret = false;
		
		if (result.resultTpe != ZNetResult.RESULT_TYPE.RESULT_OK) {
			return ret;
		}
		ZGetParmResponse response = ZGetParmResponse.parseResponse(result.response);
		// A failed or unparseable reply leaves ret false and both power configs unchanged.
		if (response == null || response.getResult() != true) {
			
		} else {
			Map<String, Map<String, String>> InstParmMap = response.getInstParmList();
			if (InstParmMap == null) {
				return false;
			}
			
			try {
				// A missing instance makes tmpMap null. The resulting exception is caught, and the
				// result keeps whatever ret already held.
				Map<String, String> tmpMap = InstParmMap.get("Device.WiFi.Radio.1");
				T_WLANPowerCfg wlanPowerCfg = new T_WLANPowerCfg();
				wlanPowerCfg.PowerUpEnable = Boolean.valueOf(tmpMap.get("PowerUpEnable"));
				wlanPowerCfg.TxPower = tmpMap.get("TxPower");
				// For example, Radio.1 returning PowerUpEnable "true" and TxPower "100" gives
				// PowerUpEnable true and ret true. Boolean.valueOf is true only for "true" in any
				// case, so a missing key gives false.
				ret = wlanPowerCfg.TxPower != null;
				m_WlanPower = wlanPowerCfg;

				// If Radio.2 is missing, the exception is caught after Radio.1 was stored and ret
				// stays true. m_Wlan5GPower then keeps its previous value.
				tmpMap = InstParmMap.get("Device.WiFi.Radio.2");
				wlanPowerCfg = new T_WLANPowerCfg();
				wlanPowerCfg.PowerUpEnable = Boolean.valueOf(tmpMap.get("PowerUpEnable"));
				wlanPowerCfg.TxPower = tmpMap.get("TxPower");
				m_Wlan5GPower = wlanPowerCfg;
			} catch (Exception ex) {
				if (LogSwitch.isLogOn) {
					ex.printStackTrace();
				}
			}
		}
		
		return ret;
	}
	
	/**
	 * Expects a non-null result. Only a non-OK transport reports ERROR; every other path ends in
	 * SUPPORT.
	 */
	private void parseWlanScheduleInfo(ZNetResult result) {
		if (result.resultTpe != ZNetResult.RESULT_TYPE.RESULT_OK) {
			if (wlanScheduleInfoListener != null) {
				wlanScheduleInfoListener.onGetWLANScheduleInfo(CPEWLANManage.this, RouterToolStatus.ERROR);
			}
			return;
		}
		ZGetParmResponse response = ZGetParmResponse.parseResponse(result.response);
		if (response == null || response.getResult() != true) {
			
		} else {
			Map<String, Map<String, String>> InstParmMap = response.getInstParmList();
			if (InstParmMap != null) {
				try {
					Map<String, String> tmpMap = InstParmMap.get("Device.WiFi");
					T_WLANScheduleCfg wlanScheduleCfg = new T_WLANScheduleCfg();
					// TimerEnable is read as an integer. A missing or non-numeric value makes
					// parseInt throw, which is caught, and m_WLANSchedule stays null because
					// clearWifi ran before the request.
					wlanScheduleCfg.TimerEnable = ZBoolean.valueOf(Integer.parseInt(tmpMap.get("TimerEnable"))).getValue();
					wlanScheduleCfg.StartTime = Integer.parseInt(tmpMap.get("StartTime"));
					wlanScheduleCfg.EndTime = Integer.parseInt(tmpMap.get("EndTime"));
					m_WLANSchedule = wlanScheduleCfg;
				} catch (Exception ex) {
					if (LogSwitch.isLogOn) {
						ex.printStackTrace();
					}
				}
			}
		}
		
		// SUPPORT is sent even when the router reply failed or could not be parsed. The listener
		// must check m_WLANSchedule for null.
		if (wlanScheduleInfoListener != null) {
			wlanScheduleInfoListener.onGetWLANScheduleInfo(CPEWLANManage.this, RouterToolStatus.SUPPORT);
		}
	}
	
	/**
	 * Reads the Device.Wlan reply into four SSID slots. Each slot holds an instance path plus its
	 * values, and the two main bands also get a WLANRadio. Each slot is parsed in its own try, so
	 * one bad slot does not stop the others.
	 */
	private void parseWifiInfo(ZNetResult result) {
		if (result.resultTpe != ZNetResult.RESULT_TYPE.RESULT_OK) {
			if (wlanInfoListener != null) {
				wlanInfoListener.onGetWLANInfo(CPEWLANManage.this, RouterToolStatus.ERROR);
			}
			return;
		}
		ZGetParmResponse response = ZGetParmResponse.parseResponse(result.response);
		if (response == null || response.getResult() != true) {
			
		} else {
			Map<String, Map<String, String>> InstParmMap = response.getInstParmList();
			if (InstParmMap != null) {
				// This lookup sits outside every try. If the reply has no Device.Wlan entry, the
				// exception propagates out of the callback.
				Map<String, String> tmpMap = InstParmMap.get("Device.Wlan");
				String InstancePathTemp = tmpMap.get("WiFi2G");
				if (InstancePathTemp != null && InstancePathTemp.length() > 0) {	
					try {
						// The RadioSSID constructor also sends its own read for this path. When
						// that reply arrives, it overwrites Name, pd, Enable and the rates set
						// here.
						RadioSSID ssid = new RadioSSID(InstancePathTemp, m_CPEDevice);
						ssid.Name = tmpMap.get("WiFi2GSSID");
						ssid.pd = tmpMap.get("WiFi2GPassword");
						ssid.Enable = ZBoolean.valueOfStr(tmpMap.get("WiFi2GEnable")).getValue();
						// The presence flag separates a router that lacks the WiFi2GPowerUpEnable
						// key from one that reports it as false.
						if (tmpMap.get("WiFi2GPowerUpEnable") != null) {
							ssid.hasWiFi2GPowerUpEnable = true;
							ssid.WiFi2GPowerUpEnable = ZBoolean.valueOfStr(tmpMap.get("WiFi2GPowerUpEnable")).getValue();
						}else{
							ssid.hasWiFi2GPowerUpEnable = false;
						}
						m_2GSSID = ssid;
					} catch (Exception e1) {
						if (LogSwitch.isLogOn) {
							e1.printStackTrace();
						}
					}
					
					try {
						// The radio path is the SSID path cut before ".SSID", for example
						// "X.Radio.1.SSID.2" becomes "X.Radio.1". If ".SSID" is absent or at
						// position 0, the index becomes 0 and the radio gets an empty path.
						int index = InstancePathTemp.indexOf(".SSID");
						if (index <= 0) {
							index = 0;
						}
						String tmp = InstancePathTemp.substring(0, index);
						m_2GRadio = new WLANRadio(tmp, m_CPEDevice);
					} catch (Exception ex) {
						if (LogSwitch.isLogOn) {
							ex.printStackTrace();
						}
					}
				} else {
					// An absent or empty path clears both the SSID and its radio, so set methods
					// for this band return false.
					m_2GSSID = null;
					m_2GRadio = null;
				}
				
				InstancePathTemp = tmpMap.get("WiFi5G");
				if (InstancePathTemp != null && InstancePathTemp.length() > 0) {
					try {
						RadioSSID ssid = new RadioSSID(InstancePathTemp, m_CPEDevice);
						ssid.Name = tmpMap.get("WiFi5GSSID");
						ssid.pd = tmpMap.get("WiFi5GPassword");
						ssid.Enable = ZBoolean.valueOfStr(tmpMap.get("WiFi5GEnable")).getValue();
						m_5GSSID = ssid;
					} catch (Exception ex) {
						if (LogSwitch.isLogOn) {
	                       ex.printStackTrace();
						}
					}
					
					try {
						int index = InstancePathTemp.indexOf(".SSID");
						if (index <= 0) {
							index = 0;
						}
						String tmp = InstancePathTemp.substring(0, index);
						m_5GRadio = new WLANRadio(tmp, m_CPEDevice);
					} catch (Exception ex) {
						if (LogSwitch.isLogOn) {
							ex.printStackTrace();
						}
					}
				}else{
					m_5GSSID = null;
					m_5GRadio = null;
				}
				
				InstancePathTemp = tmpMap.get("WiFi2GGuest");
				if (InstancePathTemp != null && InstancePathTemp.length() > 0) {
					try {
						RadioSSID ssid = new RadioSSID(InstancePathTemp, m_CPEDevice);
						ssid.Name = tmpMap.get("WiFi2GGuestSSID");
						ssid.pd = tmpMap.get("WiFi2GGuestPassword");
						ssid.Enable = ZBoolean.valueOfStr(tmpMap.get("WiFi2GGuestEnable")).getValue();
						// The guest rates go through parseInt. A missing or non-numeric rate
						// throws before the assignment below, so the guest slot stays null even
						// though its name and password were read.
						ssid.MaxDownRate = Integer.parseInt(tmpMap.get("WiFi2GGuestDownRate"));
						ssid.MaxUpRate = Integer.parseInt(tmpMap.get("WiFi2GGuestUpRate"));
						m_2GGuestSSID = ssid;
					} catch (Exception ex) {
						if (LogSwitch.isLogOn) {
							ex.printStackTrace();
						}
					}
				}else{
					m_2GGuestSSID = null;
				}
				
				InstancePathTemp = tmpMap.get("WiFi5GGuest");
				if (InstancePathTemp != null && InstancePathTemp.length() > 0) {
					try {
						RadioSSID ssid = new RadioSSID(InstancePathTemp, m_CPEDevice);
						ssid.Name = tmpMap.get("WiFi5GGuestSSID");
						ssid.pd = tmpMap.get("WiFi5GGuestPassword");
						ssid.Enable = ZBoolean.valueOfStr(tmpMap.get("WiFi5GGuestEnable")).getValue();
						ssid.MaxDownRate = Integer.parseInt(tmpMap.get("WiFi5GGuestDownRate"));
						ssid.MaxUpRate = Integer.parseInt(tmpMap.get("WiFi5GGuestUpRate"));
						m_5GGuestSSID = ssid;
					} catch (Exception e1) {
						if (LogSwitch.isLogOn) {
							e1.printStackTrace();
						}
					}
				}else{
					m_5GGuestSSID = null;
				}
				
				// Set whenever a parameter map was present, however many of the four slots parsed.
				initialized = true;
			}
		}
		
		// SUPPORT is reported even when the router reply failed or carried no map. Callers should
		// check the SSID fields and IsInit.
		if (wlanInfoListener != null) {
			wlanInfoListener.onGetWLANInfo(CPEWLANManage.this, RouterToolStatus.SUPPORT);
		}
	}
	
	/**
	 * A null result or response returns without any listener call.
	 */
	private void parseWlanList(ZNetResult result) {
		if (result == null) {
			return;
		}
		if (result.response == null) {
			return;
		}
		
		ZResponse response = ZResponse.parseResponse(result.response);
		// On a router failure it logs, posts a notification with the error code and message, and
		// returns without calling the listener.
		if (response.getResult() != true) {
			LogUtils.logd("pxc", "fail onListWiFiResult");
			ZError zError = response.getError();
			if (zError != null) {
				ZNotify.Notify("onListWiFiResult fail" + zError.getCode() + "："+ zError.getMessage());
			}
			return;
		}
		try {
			// Each array element must be a JSON object, and its JSON text becomes a radio instance
			// path. Each WLANRadio sends its own read. A non-object element throws JSONException:
			// the radios built so far stay in the list and the listener is not called.
			JSONArray WlanArray = result.response.getJSONArray("result");
			WLANRadioList = new ArrayList<WLANRadio>();
			for (int i = 0; i < WlanArray.length(); i++) {
				JSONObject ForwardArrayItem = WlanArray.getJSONObject(i);
				String InstancePathTemp = ForwardArrayItem.toString();
				WLANRadio radio = new WLANRadio(InstancePathTemp, m_CPEDevice);
				WLANRadioList.add(radio);
			}
			if (wlanInfoListener != null) {
				wlanInfoListener.onGetWLANInfo(CPEWLANManage.this, RouterToolStatus.SUPPORT);
			}
		} catch (JSONException ex) {
			if (LogSwitch.isLogOn) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Each of these helpers returns the router's result flag when the transport was OK, and false
	 * on a timeout or any other result type. Only isSetWlanSsidOk accepts a null result.
	 */
	private boolean isOneKeyOptimizeOk(ZNetResult result){
		if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) { 
			return ZResponse.parseResponse(result.response).getResult();
		}
		return false;
	}
	
	private boolean isPowerUpEnableOk(ZNetResult result){
		if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) { 
			return ZResponse.parseResponse(result.response).getResult();
		}
		return false;
	}
	
	/**
	 * A null result and a timeout both give false. The callbacks check for the TCP timeout
	 * separately, before they report.
	 */
	private boolean isSetWlanSsidOk(ZNetResult result) {
		if (result != null) {
			if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) {
				return ZResponse.parseResponse(result.response).getResult();
			} else if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_TIMEOUT) {

			}
		}
		return false;
	}
	
	private boolean isWlanScheduleSetOk(ZNetResult result){
		if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) { 
			return ZResponse.parseResponse(result.response).getResult();
		}
		return false;
	}
	
	private boolean isWlanPowerSetOk(ZNetResult result){
		if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) { 
			return ZResponse.parseResponse(result.response).getResult();
		}
		return false;
	}
	
	private boolean isGuestSsidOk(ZNetResult result){
		if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) { 
			return ZResponse.parseResponse(result.response).getResult();
		}
		return false;
	}

	/**
	 * Each constant's value equals its ordinal (2.4G is 0, 5G is 1). valueOf(int) indexes values()
	 * and relies on that.
	 */
	public enum FrequencyBands {
		FB2_4G(0),//2g
		FB5G(1);//5g

		public int value = 0;

		private FrequencyBands(int value) {
			this.value = value;
		}

		public int getFrequencyBandsValue() {
			return value;
		}

		/**
		 * Overloads the enum's String valueOf. For example valueOf(1) gives FB5G, while valueOf(2)
		 * or valueOf(-1) gives null.
		 */
		public static FrequencyBands valueOf(int value) { 
			if (value >= values().length || value < 0) {
				return null;
			}
			return values()[value];
		}
	}
	
	/**
	 * A non-static inner class, so it can only be created from a CPEWLANManage instance, as
	 * parseWlanPowerInfo does.
	 */
	public class T_WLANPowerCfg {
		public boolean PowerUpEnable;
		public String TxPower;
	}
	
	public static class T_WLANScheduleCfg {
		/**
		 * Defaults to true. parseWlanScheduleInfo overwrites all three fields before it publishes
		 * the object.
		 */
		public boolean TimerEnable = true;
		public int StartTime;
		public int EndTime;
	}
	
	/**
	 * Name, pd, Upstream and Downstream left null are skipped by setNamePassword. Enable is a
	 * primitive, so it autoboxes to a non-null Boolean and is always sent, true by default.
	 */
	public static class T_SSIDCfg {
		public boolean Enable = true;
		public String Name = null;
		public String pd = null;
		public String Upstream = null;
		public String Downstream = null;
	}


	
	public class RadioSSID {
		public String instancePath = null;
		public CPEDevice device = null;
		public String Name;
		public String pd;
		public boolean Enable;
		public Integer MaxUpRate;
		public Integer MaxDownRate;

		/**
		 * Filled only by parseWifiInfo for the 2.4G main SSID. hasWiFi2GPowerUpEnable is false
		 * when the router left that key out.
		 */
		public boolean hasWiFi2GPowerUpEnable;
		public boolean WiFi2GPowerUpEnable;

		public SetWLANSSIDListener namePasswordListener = null;
		public SetWLANSSIDListener enableListener = null;

		/**
		 * Created on first use and cached.
		 */
		public Handler getOnSetNamePasswordCBHandler() {
			if (namePasswordHandler == null) {
				namePasswordHandler = RouterWorkThread.getInstance()
						.getMyHandler(namePasswordCallback);
			}
			return namePasswordHandler;
		}

		public Handler namePasswordHandler = null;
		/**
		 * Reports to namePasswordListener but does not null it, so every reply through this
		 * handler reaches the same listener.
		 */
		public ZCallback namePasswordCallback = new ZCallback() {
			public void handleMessage(ZNetResult Result) {
				boolean bSetOk = isNamePasswordOk(Result);
				if (namePasswordListener != null) {
					namePasswordListener.onSetWLANSSID(bSetOk, false);
				}
			}
		};
		
		public Handler getOnSetEnableCBHandler() {
			if (enableHandler == null) {
				enableHandler = RouterWorkThread.getInstance().getMyHandler(enableCallback);
			}
			return enableHandler;
		}

		public Handler enableHandler = null;
		public ZCallback enableCallback = new ZCallback() {
			public void handleMessage(ZNetResult Result) {
				boolean bSetOk = isEnableOk(Result);
				if (enableListener != null) {
					enableListener.onSetWLANSSID(bSetOk, false);
				}
			}
		};

		/**
		 * Sends the parameter read immediately. Name, pd and the rest keep their defaults until
		 * getParasCallback runs.
		 */
		public RadioSSID(String SSIDInstancePath, CPEDevice Dev){
			instancePath = SSIDInstancePath;
			device = Dev;
			GetSSIDParas();
		}

		/**
		 * Requests five parameters under this SSID's own instance path. The reply is matched back
		 * by that same path in getParasCallback.
		 */
		public void GetSSIDParas(){
			Map<String, List<String>> requestList = new HashMap<String, List<String>>();
			List<String> paramList = new ArrayList<String>();
			paramList.add("Name");
			paramList.add("Password");
			paramList.add("Enable");
			paramList.add("MaxUpRate");
			paramList.add("MaxDownRate");
			
			requestList.put(instancePath, paramList);
			
			device.callGetParmMethod(requestList, RouterWorkThread.getInstance().getMyHandler(getParasCallback));
		}

		/**
		 * Only hands the change to device.addSetParm. The caller sends it afterwards, as
		 * trySetWLANSSIDEnable does with callSetParmMethodRunning.
		 */
		public void setEnable(boolean enable, SetWLANSSIDListener listener) {
			enableListener = listener;
			Map<String, Map<String, String>> requestList = new HashMap<String, Map<String, String>>();
			Map<String, String> paramList = new HashMap<String, String>();
			paramList.put("Enable", ZBoolean.valueOf(enable).toString());
			requestList.put(instancePath, paramList);
			device.addSetParm(requestList);
		}

		/**
		 * Only non-null arguments are written. For example name "Home", password null and enable
		 * TRUE give Name and Enable only. With all arguments null, an empty map is still added
		 * under the path.
		 */
		public void setNamePassword(Boolean enable, String name, String password, String upstream, String downstream, SetWLANSSIDListener listener){
			namePasswordListener = listener;
			Map<String, Map<String, String>> requestList = new HashMap<String, Map<String, String>>();
			Map<String, String> paramList = new HashMap<String, String>();
			if(name != null) {
				paramList.put("Name", name);
			}
			if(password != null) {
				paramList.put("Password", password);
			}
			if(upstream != null) {
				paramList.put("MaxUpRate", upstream);
			}
			if(downstream != null) {
				paramList.put("MaxDownRate", downstream);
			}
			if(enable != null) {
				paramList.put("Enable", ZBoolean.valueOf(enable).toString());
			}
			requestList.put(instancePath, paramList);
			device.addSetParm(requestList);
		}

		/**
		 * Returns the last path segment including its dot, for example "X.SSID.1" gives ".1". A
		 * path ending in "." gives "". The path must contain a dot, because lastIndexOf returns -1
		 * otherwise and substring(-1) throws.
		 */
		public String getId() {
			int pos = instancePath.lastIndexOf(".");
			if (pos < instancePath.length() - 1) {
				return instancePath.substring(pos);
			}
			return "";
		}

		public ZCallback getParasCallback = new ZCallback() {

			// The reply is checked twice: first as a plain ZResponse, which notifies on failure,
			// then as a parameter response keyed by instancePath.
			public void handleMessage(ZNetResult Result) {
				if (Result != null) {
					if (Result.response != null) {
						ZResponse response = ZResponse.parseResponse(Result.response);
						if (response.getResult() != true) {
							LogUtils.logd("pxc", "fail m_OnGetSSIDParasCB");
							ZError zError = response.getError();
							if (zError != null) {
								ZNotify.Notify("m_OnGetSSIDParasCB fail" + zError.getCode() + "："+ zError.getMessage());
							}
							return;
						}
						try {
							ZGetParmResponse response1 = ZGetParmResponse
									.parseResponse(Result.response);
							if (response1 == null || response1.getResult() != true) {

							} else {
								Map<String, Map<String, String>> InstParmMap = response1
										.getInstParmList();
								if (InstParmMap != null) {
								Map<String, String> tmpMap = InstParmMap
										.get(instancePath);
								Name = tmpMap.get("Name");
								pd = tmpMap.get("Password");
								Enable = ZBoolean.valueOfStr(tmpMap.get("Enable")).getValue();
								// The rates are parsed last. If either is missing or non-numeric,
								// Name, pd and Enable are already updated while both rates keep
								// their previous values.
								MaxUpRate = Integer.parseInt(tmpMap.get("MaxUpRate"));
								MaxDownRate = Integer.parseInt(tmpMap.get("MaxDownRate"));
								}
							}
						} catch (Exception ex) {
							if (LogSwitch.isLogOn) {
								ex.printStackTrace();
							}
						}

					}
				}
			}
		};
		
		private boolean isEnableOk(ZNetResult result) {
			if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) { 
				return ZResponse.parseResponse(result.response).getResult();
			}
			return false;
		}
		
		private boolean isNamePasswordOk(ZNetResult result) {
			if (result.resultTpe == ZNetResult.RESULT_TYPE.RESULT_OK) { 
				return ZResponse.parseResponse(result.response).getResult();
			}
			return false;
		}
	}

	//WLAN无线基本功能参数
	public class WLANRadio {
		public String instancePath = null;
		public CPEDevice device = null;
		public boolean OneKeyOptimize = false;
		public boolean PowerUpEnable = false;//可配置
		public int Channel = 0;
		public boolean GuestEnable;
		public FrequencyBands frequencyBands;
		/**
		 * ListSSID appends to this list and never clears it, so calling ListSSID twice adds every
		 * SSID again.
		 */
		public List<RadioSSID> SSIDRadioList = new ArrayList<RadioSSID>();

		/**
		 * Sends the radio parameter read at once. The fields keep their defaults until
		 * getParasCallback fills them.
		 */
		public WLANRadio(String RadioInstancePath, CPEDevice Dev) {
			instancePath = RadioInstancePath;
			device = Dev;
			GetRadioParas();
		}

		public void GetRadioParas() {
			Map<String, List<String>> requestList = new HashMap<String, List<String>>();
			List<String> paramList = new ArrayList<String>();
			paramList.add("PowerUpEnable");
			paramList.add("Channel");
			paramList.add("GuestEnable");
			paramList.add("FrequencyBands");
			requestList.put(instancePath, paramList);
			device.callGetParmMethod(requestList, RouterWorkThread.getInstance().getMyHandler(getParasCallback));
		}

		/**
		 * The reply goes to listSsidCallback, which builds one RadioSSID per returned element, and
		 * each of those sends its own read.
		 */
		public void ListSSID() {
			device.callListInstMethod(instancePath, RouterWorkThread.getInstance()
					.getMyHandler(listSsidCallback));
		}

		public ZCallback getParasCallback = new ZCallback() {

			public void handleMessage(ZNetResult Result) {
				if (Result != null) {
					if (Result.response != null) {
						ZResponse response = ZResponse.parseResponse(Result.response);
						if (response.getResult() != true) {
							LogUtils.logd("pxc", "fail m_OnGetRadioParasCB");
							ZError zError = response.getError();
							if (zError != null) {
								ZNotify.Notify("m_OnGetRadioParasCB fail" + zError.getCode() + "："
										+ zError.getMessage());
							}
							return;
						}
						try {
							ZGetParmResponse response1 = ZGetParmResponse
									.parseResponse(Result.response);
							if (response1 == null || response1.getResult() != true) {

							} else {
								Map<String, Map<String, String>> InstParmMap = response1
										.getInstParmList();
								if (InstParmMap != null) {
							    Map<String, String> tmpMap = InstParmMap
										.get(instancePath);
								// A failed parseInt on Channel or FrequencyBands leaves the fields
								// after it unchanged while the booleans above are already updated.
								PowerUpEnable = ZBoolean.valueOfStr(tmpMap.get("PowerUpEnable")).getValue();
								GuestEnable = ZBoolean.valueOfStr(tmpMap.get("GuestEnable")).getValue();
								Channel = Integer.parseInt(tmpMap.get("Channel"));
								// The band arrives as an integer index, for example "1" gives
								// FB5G. An index outside 0 and 1 gives null instead of throwing.
								frequencyBands = FrequencyBands.valueOf(Integer.parseInt(tmpMap.get("FrequencyBands")));
								}
							}
						} catch (Exception ex) {
							if (LogSwitch.isLogOn) {
								ex.printStackTrace();
							}
						}

					}
				}
			}
		};

		public ZCallback listSsidCallback = new ZCallback() {

			public void handleMessage(ZNetResult Result) {
				if (Result != null) {
					if (Result.response != null) {
						ZResponse response = ZResponse.parseResponse(Result.response);
						if (response.getResult() != true) {
							LogUtils.logd("pxc", "fail m_OnListSSIDCB");
							ZError zError = response.getError();
							if (zError != null) {
							    ZNotify.Notify("m_OnListSSIDCB fail" + zError.getCode() + "："
											+ zError.getMessage());
							}
							return;
						}
						try {
							JSONArray WlanSsidArray = Result.response
									.getJSONArray("result");
							for (int i = 0; i < WlanSsidArray.length(); i++) {
								JSONObject ForwardArrayItem = WlanSsidArray
										.getJSONObject(i);
								// Like parseWlanList, it uses each element's JSON text as the SSID
								// path. A non-object element ends the loop with the SSIDs added so
								// far.
								String InstPath = ForwardArrayItem.toString();
								RadioSSID ssid = new RadioSSID(InstPath, device);
								SSIDRadioList.add(ssid);
							}
						} catch (JSONException ex) {
							if (LogSwitch.isLogOn) {
								ex.printStackTrace();
							}
						}

					}
				}
			}
		};

		/**
		 * Picks the SSID whose getId is ".1". It returns null when the list is empty or has no
		 * such SSID.
		 */
		public RadioSSID getDefaultSSIDRadio() {
			if (SSIDRadioList != null) {
				if (SSIDRadioList.size() > 0) {
					for (RadioSSID ssid : SSIDRadioList) {
						if (ssid.getId().equals(".1")) {
							return ssid;
						}
					}
				}
			}
			return null;
		}
		
		public FrequencyBands getFrequencyBands() {
			return frequencyBands;
		}
		
		public void setFrequencyBands(FrequencyBands frequencyBands){
			this.frequencyBands = frequencyBands;
		}

		
		/**
		 * Puts a fresh map under this radio's path, replacing any existing entry for that path,
		 * and returns the same map for chaining. Two radios with equal paths, for example both
		 * empty, end up with a single entry.
		 */
		public Map<String, Map<String, String>> trySetOneKeyOptimize(Map<String, Map<String, String>> requestList, boolean enable) {
			Map<String, String> paramList = new HashMap<String, String>();
			paramList.put("OneKeyOptimize", ZBoolean.valueOf(enable).toString());
			LogUtils.logd("", "OneKeyOptimize set " + String.valueOf(enable));
			requestList.put(instancePath, paramList);
			return requestList;
		}

		/**
		 * Same replace-and-return rule as trySetOneKeyOptimize, with the PowerUpEnable parameter.
		 */
		public Map<String, Map<String, String>> trySetPowerUpEnable(Map<String, Map<String, String>> requestList, boolean enable){
			Map<String, String> paramList = new HashMap<String, String>();
			paramList.put("PowerUpEnable", ZBoolean.valueOf(enable).toString());
			requestList.put(instancePath, paramList);
			return requestList;
		}
	}
	
	public interface GetWANWLANListener {
		public void onGetWANWLANListener(ZNetResult result);
	}
	
	public interface SetWANWLANListener {
		public void onSetWANWLANListener(ZNetResult result);
	}
	
	/**
	 * isDirectBroadcast is true when a Wi-Fi status callback produced the report. Network replies
	 * and ReconnectWifiThread pass false.
	 */
	public interface SetWLANSSIDListener{
		public void onSetWLANSSID(Boolean isSuc, boolean isDirectBroadcast);
	}
	
	public interface GetWLANInfoListener {
		public void onGetWLANInfo(CPEWLANManage wlanManage, int status);
	}
	
	public interface ListWLANDevSSIDRadioListener {
		public void onListWLANDevSSIDRadio(List<RadioSSID> List);
	}

	public interface GetWLANDevParmListener {
		public void onGetWLANDevParm(WLANRadio radio);
	}
	
	public interface GetWLANScheduleInfoListener {
		public void onGetWLANScheduleInfo(CPEWLANManage wlanManage, int status);
	}
	
	public interface GetWLANPowerListener {
		public void onGetWLANPowerInfo(CPEWLANManage wlanManage, int status);
	}
	
	/**
	 * isCallByWiFiBroadCast is true from setWlanPowerStatusCallback and false from
	 * setWlanPowerCallback.
	 */
	public interface SetWLANPowerListener {
		public void onSetWLANPowerInfo(Boolean isSuc,boolean isCallByWiFiBroadCast);
	}
	
	public boolean IsInit(){
		return initialized;
	}
	
	public Handler SetWlanPowerCBHandler(){
		if (powerSetHandler == null) {
			powerSetHandler = RouterWorkThread.getInstance().getMyHandler(setWlanPowerCallback);
		}
		return powerSetHandler;
	}
	
	/**
	 * Leaves m_WlanPower, m_Wlan5GPower, WLANRadioList and initialized untouched. Every tryGet*
	 * method calls this first.
	 */
	public void clearWifi() {
		m_2GRadio = null;
		m_5GRadio = null;
		m_5GSSID = null;
		m_2GSSID = null;
		m_2GGuestSSID = null;
		m_5GGuestSSID = null;
		m_WLANSchedule = null;
	}
	
	/**
	 * Replaces the set listener and returns whatever callSetParmMethod returns. The reply goes to
	 * setWanWlanCallback unparsed.
	 */
	public boolean configRouter(JSONArray obj, SetWANWLANListener onSetWANWLANListener) {
		wanWlanSetListener = onSetWANWLANListener;
		return this.m_CPEDevice.callSetParmMethod(obj,
				onSetWanWlanHandler(), 10 , false, false);
	}
	
	public Handler getOnGetWiFiInfoCBHandler(){
		if(getWiFiInfoHandler == null){
			getWiFiInfoHandler 	= RouterWorkThread.getInstance().getMyHandler(getWiFiInfoCallback);
		}
		return getWiFiInfoHandler;
	}
	
	public Handler getOnListWiFiCBHandler(){
		if(listWiFiHandler == null){
			listWiFiHandler 	= RouterWorkThread.getInstance().getMyHandler(listWiFiCallback);
		}
		return listWiFiHandler;
	}	

	public Handler getOnSetOneKeyOptimizeCBHandler(){
		if(oneKeyOptimizeHandler == null){
			oneKeyOptimizeHandler = RouterWorkThread.getInstance().getMyHandler(oneKeyOptimizeCallback);
		}
		return oneKeyOptimizeHandler;
	}
	
	public Handler getOnSetOneKeyOptimizeChangeCBHandler(){
		if(oneKeyOptimizeStatusHandler == null){
			oneKeyOptimizeStatusHandler = RouterWorkThread.getInstance().getMyHandler(oneKeyOptimizeStatusCallback);
		}
		return oneKeyOptimizeStatusHandler;
	}
	
	public Handler getOnSetPowerUpEnableCBHandler(){
		if(powerUpEnableHandler == null){
			powerUpEnableHandler = RouterWorkThread.getInstance().getMyHandler(powerUpEnableCallback);
		}
		return powerUpEnableHandler;
	}
	
	public Handler getOnSetPowerUpEnableStatusChangeCBHandler(){
		if(powerUpEnableStatusHandler == null){
			powerUpEnableStatusHandler = RouterWorkThread.getInstance().getMyHandler(powerUpEnableStatusCallback);
		}
		return powerUpEnableStatusHandler;
	}
	
	public Handler getOnSetWLANGuestSSIDEnableCBHandler(){
		if(guestSsidEnableHandler == null){
			guestSsidEnableHandler 	= RouterWorkThread.getInstance().getMyHandler(guestSsidEnableCallback);
		}
		return guestSsidEnableHandler;
	}
	
	public Handler getOnSetWLANGuestSSIDNamePasswordCBHandler(){
		if(guestSsidNamePasswordHandler == null){
			guestSsidNamePasswordHandler 	= RouterWorkThread.getInstance().getMyHandler(guestSsidNamePasswordCallback);
		}
		return guestSsidNamePasswordHandler;
	}
	
	public Handler getOnSetWLANSSIDEnableCBHandler(){
		if(ssidEnableHandler == null){
			ssidEnableHandler 	= RouterWorkThread.getInstance().getMyHandler(ssidEnableCallback);
		}
		return ssidEnableHandler;
	}
	
	public Handler getOnSetWLANSSIDNamePasswordCBHandler(){
		if(ssidNamePasswordHandler == null){
			ssidNamePasswordHandler 	= RouterWorkThread.getInstance().getMyHandler(ssidNamePasswordCallback);
		}
		return ssidNamePasswordHandler;
	}
	
	public Handler getOnSetWLANScheduleCBHandler(){
		if(wlanScheduleHandler == null){
			wlanScheduleHandler 	= RouterWorkThread.getInstance().getMyHandler(wlanScheduleCallback);
		}
		return wlanScheduleHandler;
	}
	
	public Handler getOnSetWLANScheduleChangeCBHandler(){
		if (wlanScheduleStatusHandler == null) {
			wlanScheduleStatusHandler = RouterWorkThread.getInstance().getMyHandler(wlanScheduleStatusCallback);
		}
		return wlanScheduleStatusHandler;
	}
	
	/**
	 * Replaces the get listener. The reply goes to getWanWlanCallback unparsed.
	 */
	public boolean getRouter(JSONArray obj, GetWANWLANListener onGetWANWLANListener) {
		wanWlanGetListener = onGetWANWLANListener;
		return this.m_CPEDevice.callGetParmMethod(obj,
				onGetWanWlanHandler(), 10, false, false);
	}
	
	public Handler onGetWLANPowerCBHandler(){
		if (getWlanPowerHandler == null) {
			getWlanPowerHandler = RouterWorkThread.getInstance().getMyHandler(getWlanPowerCallback);
		}
		return getWlanPowerHandler;
	}
	
	public Handler onGetWLANScheduleInfoCBHandler(){
		if (getWlanScheduleHandler == null) {
			getWlanScheduleHandler = RouterWorkThread.getInstance().getMyHandler(getWlanScheduleCallback);
		}
		return getWlanScheduleHandler;
	}
	
	public Handler onGetWanWlanHandler(){
		if (wanWlanGuardHandler == null) {
			wanWlanGuardHandler = RouterWorkThread.getInstance().getMyHandler(getWanWlanCallback);
		}
		return wanWlanGuardHandler;
	}
	
	public Handler onSetWanWlanHandler(){
		if (wanWlanHandler == null) {
			wanWlanHandler = RouterWorkThread.getInstance().getMyHandler(setWanWlanCallback);
		}
		return wanWlanHandler;
	}


	/**
	 * Clears the cached state first, so the set methods return false until parseWifiInfo fills the
	 * fields from this request's reply.
	 */
	public void tryGetWLANInfo(GetWLANInfoListener listener) {
		clearWifi();
		wlanInfoListener = listener;
		
		Map<String, List<String>> requestList = new HashMap<String, List<String>>();
		List<String> paramList = new ArrayList<String>();
		paramList.add("WiFi2G");
		paramList.add("WiFi2GEnable");
		paramList.add("WiFi2GSSID");
		paramList.add("WiFi2GPassword");
		paramList.add("WiFi2GPowerUpEnable");
		paramList.add("WiFi5G");
		paramList.add("WiFi5GEnable");
		paramList.add("WiFi5GSSID");
		paramList.add("WiFi5GPassword");
		paramList.add("WiFi2GGuest");
		paramList.add("WiFi2GGuestEnable");
		paramList.add("WiFi2GGuestSSID");
		paramList.add("WiFi2GGuestPassword");
		paramList.add("WiFi2GGuestDownRate");
		paramList.add("WiFi2GGuestUpRate");
		paramList.add("WiFi5GGuest");
		paramList.add("WiFi5GGuestEnable");
		paramList.add("WiFi5GGuestSSID");
		paramList.add("WiFi5GGuestPassword");
		paramList.add("WiFi5GGuestDownRate");
		paramList.add("WiFi5GGuestUpRate");
		
		requestList.put("Device.Wlan", paramList);
		m_CPEDevice.callGetParmMethod(requestList, getOnGetWiFiInfoCBHandler());
	}
	
	/**
	 * clearWifi here also drops the SSID and radio fields, so SSID and band set methods return
	 * false until tryGetWLANInfo is run again. One parameter list serves both radios.
	 */
	public void tryGetWLANPowerInfo(GetWLANPowerListener listener){
		clearWifi();
		wlanPowerInfoListener = listener;
		
		Map<String, List<String>> requestList = new HashMap<String, List<String>>();
		List<String> paramList = new ArrayList<String>();
		paramList.add("PowerUpEnable");
		paramList.add("TxPower");
		requestList.put("Device.WiFi.Radio.1", paramList);
		requestList.put("Device.WiFi.Radio.2", paramList);
		
		m_CPEDevice.callGetParmMethod(requestList, onGetWLANPowerCBHandler());
		
	}
	
	/**
	 * Like tryGetWLANPowerInfo, this clears the SSID and radio fields as well as the schedule.
	 */
	public void tryGetWLANScheduleInfo (GetWLANScheduleInfoListener listener) {
		clearWifi();
		wlanScheduleInfoListener = listener;
		
		Map<String, List<String>> requestList = new HashMap<String, List<String>>();
		List<String> paramList = new ArrayList<String>();
		paramList.add("TimerEnable");
		paramList.add("StartTime");
		paramList.add("EndTime");
		requestList.put("Device.WiFi", paramList);
		
		m_CPEDevice.callGetParmMethod(requestList, onGetWLANScheduleInfoCBHandler());
	}

	/**
	 * Combines both radios into one request. If both are null, an empty map is sent. The status
	 * callback is registered before sending, so a disconnect caused by the change is caught.
	 */
	public boolean trySetOneKeyOptimize(boolean enable, SetWLANSSIDListener listener) {
		oneKeyOptimizeListener = listener;
		
		Map<String, Map<String, String>> requestList = new HashMap<String, Map<String, String>>();
		if (m_2GRadio != null) {
			requestList = m_2GRadio.trySetOneKeyOptimize(requestList, enable);
		}
		if (m_5GRadio != null) {
			requestList = m_5GRadio.trySetOneKeyOptimize(requestList, enable);
		}	
		WiFiManage.getInstance().regWiFiStatusChangeCallback(getOnSetOneKeyOptimizeChangeCBHandler(), true);
		return m_CPEDevice.callSetParmMethod(requestList, getOnSetOneKeyOptimizeCBHandler());
	}
	
	/**
	 * Same combine, register and send order as trySetOneKeyOptimize. The reply's callback does not
	 * unregister the status handler.
	 */
	public boolean trySetPowerUpEnable(boolean enable, SetWLANSSIDListener listener){
		powerUpEnableListener = listener;
		
		Map<String, Map<String, String>> requestList = new HashMap<String, Map<String, String>>();
		if (m_2GRadio != null) {
			requestList = m_2GRadio.trySetPowerUpEnable(requestList, enable);
		}
		if (m_5GRadio != null) {
			requestList = m_5GRadio.trySetPowerUpEnable(requestList, enable);
		}
		WiFiManage.getInstance().regWiFiStatusChangeCallback(getOnSetPowerUpEnableStatusChangeCBHandler(), true);
		return m_CPEDevice.callSetParmMethod(requestList, getOnSetPowerUpEnableCBHandler());
	}
	
	/**
	 * The listener is stored before the band check, so a false return still replaces
	 * guestSsidEnableListener. A null band makes the switch throw NullPointerException.
	 */
	public boolean trySetWLANGuestSSIDEnable(FrequencyBands frequencyBand, boolean enable, SetWLANSSIDListener listener){
		guestSsidEnableListener = listener;
		RadioSSID guestSsidRadio = null;
		switch (frequencyBand) {
		case FB2_4G:
			if (m_2GGuestSSID != null) {
				guestSsidRadio = m_2GGuestSSID;
			}else{
				return false;
			}
			break;
		case FB5G:
			if(m_5GGuestSSID != null){
				guestSsidRadio = m_5GGuestSSID;
			}else{
				return false;
			}
			break;
		default:
			return false;
		}

		guestSsidRadio.setEnable(enable, listener);
		// The handler is made on first use and registered on every call.
		if (guestSsidEnableStatusHandler == null) {
			guestSsidEnableStatusHandler = RouterWorkThread.getInstance().getMyHandler(guestSsidEnableStatusCallback);
		}
		WiFiManage.getInstance().regWiFiStatusChangeCallback(guestSsidEnableStatusHandler, true);
		return m_CPEDevice.callSetParmMethodRunning(getOnSetWLANGuestSSIDEnableCBHandler());
	}
	
	/**
	 * Only stages the change on the guest SSID and returns true. Nothing is sent until the
	 * T_SSIDCfg overload calls callSetParmMethodRunning.
	 */
	public boolean trySetWLANGuestSSIDNamePassword(FrequencyBands frequencyBand, Boolean enable, String name, String password, String upstream, String downstream, SetWLANSSIDListener listener){
		RadioSSID guestSsidRadio = null;
		switch (frequencyBand) {
		case FB2_4G:
			if (m_2GGuestSSID != null) {
				guestSsidRadio = m_2GGuestSSID;
			}else{
				return false;
			}
			break;
		case FB5G:
			if(m_5GGuestSSID != null){
				guestSsidRadio = m_5GGuestSSID;
			}else{
				return false;
			}
			break;
		default:
			return false;
		}
		guestSsidRadio.setNamePassword(enable, name, password, upstream, downstream, listener);
		return true;
	}
	
	/**
	 * The same parameter map goes under both radio paths, so both radios receive identical
	 * PowerUpEnable and TxPower values.
	 */
	public boolean trySetWLANPowerInfo(boolean PowerUpEnable, String TxPower, SetWLANPowerListener listener){
		wlanPowerSetListener = listener;
		
		Map<String, Map<String, String>> requestList = new HashMap<String, Map<String, String>>();
		Map<String, String> paramList = new HashMap<String, String>();
		paramList.put("PowerUpEnable", ZBoolean.valueOf(PowerUpEnable).toString());
		paramList.put("TxPower", TxPower);
		
		requestList.put("Device.WiFi.Radio.1", paramList);
		requestList.put("Device.WiFi.Radio.2", paramList);
		
		if (powerSetStatusHandler == null) {
			powerSetStatusHandler = RouterWorkThread.getInstance().getMyHandler(setWlanPowerStatusCallback);
		}
		WiFiManage.getInstance().regWiFiStatusChangeCallback(powerSetStatusHandler, true);
		return m_CPEDevice.callSetParmMethod(requestList, SetWlanPowerCBHandler());
	}
	
	/**
	 * The listener is stored only on the chosen RadioSSID. The reply comes to ssidEnableCallback,
	 * which reports to the ssidEnableListener field.
	 */
	public boolean trySetWLANSSIDEnable(FrequencyBands frequencyBand, boolean enable, SetWLANSSIDListener listener){
		RadioSSID ssidRadio = null;
		switch (frequencyBand) {
		case FB2_4G:
			if (m_2GSSID != null) {
				ssidRadio = m_2GSSID;
			}else{
				return false;
			}
			break;
		case FB5G:
			if(m_5GSSID != null){
				ssidRadio = m_5GSSID;
			}else{
				return false;
			}
			break;
		default:
			return false;
		}

		ssidRadio.setEnable(enable, listener);
		return m_CPEDevice.callSetParmMethodRunning(getOnSetWLANSSIDEnableCBHandler());
	}
	
	/**
	 * Only stages the change and returns true. The T_SSIDCfg overload sends it.
	 */
	public boolean trySetWLANSSIDNamePassword(FrequencyBands frequencyBand, Boolean enable, String name, String password, String upstream, String downstream, SetWLANSSIDListener listener){
		RadioSSID ssidRadio = null;
		switch (frequencyBand) {
		case FB2_4G:
			if (m_2GSSID != null) {
				ssidRadio = m_2GSSID;
			}else{
				return false;
			}
			break;
		case FB5G:
			if(m_5GSSID != null){
				ssidRadio = m_5GSSID;
			}else{
				return false;
			}
			break;
		default:
			return false;
		}
		
		ssidRadio.setNamePassword(enable, name, password, upstream, downstream, listener);
        return true;
	}
	
	/**
	 * Only non-null arguments are written. TimerEnable is sent in integer form, matching the
	 * parseInt in parseWlanScheduleInfo, and the same map goes to both addSetParm and
	 * callSetParmMethod.
	 */
	public boolean trySetWLANSchedule(Boolean timerEnable, Integer starttime, Integer endtime, SetWLANSSIDListener listener){
		scheduleListener = listener;
		Map<String, Map<String, String>> requestList = new HashMap<String, Map<String, String>>();
		Map<String, String> paramList = new HashMap<String, String>();
		if(timerEnable != null) {
			paramList.put("TimerEnable", ZBoolean.valueOf(timerEnable.booleanValue()).toIntegerString());
		}
		if(starttime != null) {
			paramList.put("StartTime", starttime.toString());
		}
		if(endtime != null) {
			paramList.put("EndTime", endtime.toString());
		}
		requestList.put("Device.WiFi", paramList);
		m_CPEDevice.addSetParm(requestList);
		
		WiFiManage.getInstance().regWiFiStatusChangeCallback(getOnSetWLANScheduleChangeCBHandler(), true);
		return m_CPEDevice.callSetParmMethod(requestList,  getOnSetWLANScheduleCBHandler());
	}
	
	/**
	 * Stages both guest bands with null per-SSID listeners, picks the credentials of the guest
	 * network the phone is on, registers the status callback, and sends all staged changes at
	 * once.
	 */
	public boolean trySetWLANGuestSSIDNamePassword(T_SSIDCfg _2gParams, T_SSIDCfg _5gParams, SetWLANSSIDListener listener){
		guestSsidNamePasswordListener = listener;
		if (_2gParams != null) {
			trySetWLANGuestSSIDNamePassword(FrequencyBands.FB2_4G, _2gParams.Enable, _2gParams.Name, _2gParams.pd, _2gParams.Upstream, _2gParams.Downstream, null);
		}
		if (_5gParams != null) {
			trySetWLANGuestSSIDNamePassword(FrequencyBands.FB5G, _5gParams.Enable, _5gParams.Name, _5gParams.pd, _5gParams.Upstream, _5gParams.Downstream, null);
		}
		
		// The first and last characters are stripped, for example "\"Guest\"" (7 characters)
		// becomes "Guest". A value shorter than 2 characters is kept as it is.
		String tryConnSSID = WiFiManage.getInstance().getSSID();
		if (tryConnSSID != null && tryConnSSID.length() >= 2) {
			tryConnSSID = tryConnSSID.substring(1,tryConnSSID.length() - 1);
		}
		String tryConnSSIDName = null;
		String tryConnSSIDPwd = null;
		// If the phone is on neither guest network, the name and password stay null and no
		// reconnect target is set. The 2.4G comparison is skipped when m_2GGuestSSID is null, and
		// a match needs _2gParams non-null.
		if (tryConnSSID != null) {
			if (m_2GGuestSSID != null && tryConnSSID.equals(m_2GGuestSSID.Name)) {
				tryConnSSIDName = _2gParams.Name != null ? _2gParams.Name : m_2GGuestSSID.Name;
				tryConnSSIDPwd = _2gParams.pd != null ? _2gParams.pd : m_2GGuestSSID.pd;
			}else if(m_5GGuestSSID != null && m_5GGuestSSID.Name != null && tryConnSSID.equals(m_5GGuestSSID.Name)){
				tryConnSSIDName = _5gParams.Name != null ? _5gParams.Name : m_5GGuestSSID.Name;
				tryConnSSIDPwd = _5gParams.pd != null ? _5gParams.pd : m_5GGuestSSID.pd;
			}
		}
		// The status handler is built only on the first call, so the name and password from later
		// calls are never stored in it. The callback still reads the current
		// guestSsidNamePasswordListener field.
		WiFiManage.getInstance().regWiFiStatusChangeCallback(getOnSetWLANGuestSSIDNamePasswordStatusChangeCBHandler(guestSsidNamePasswordListener, tryConnSSIDName, tryConnSSIDPwd), true);
		return m_CPEDevice.callSetParmMethodRunning(getOnSetWLANGuestSSIDNamePasswordCBHandler());
	}

	public Handler getOnSetWLANGuestSSIDNamePasswordStatusChangeCBHandler(SetWLANSSIDListener listener, String ssid, String pwd) {
		if(guestSsidNamePasswordStatusHandler == null){
			NamePasswordChangeCallback namePasswordChangeCallback = new GuestNamePasswordChangeCallback(listener, ssid, pwd);
			guestSsidNamePasswordStatusHandler = RouterWorkThread.getInstance().getMyHandler(namePasswordChangeCallback);
		}
		return guestSsidNamePasswordStatusHandler;
	}
	
	/**
	 * Builds a new callback and handler on every call and replaces the field.
	 */
	public Handler getOnSetWLANSSIDNamePasswordStatusChangeCBHandler(SetWLANSSIDListener ssidListener, String newSSIDName, String newPassword) {
		NamePasswordChangeCallback namePasswordChangeCallback = new NamePasswordChangeCallback(
				ssidListener, newSSIDName, newPassword);
		ssidNamePasswordStatusHandler = RouterWorkThread.getInstance().getMyHandler(namePasswordChangeCallback);
		return ssidNamePasswordStatusHandler;
	}
	
	/**
	 * Stages the 2.4G and 5G changes, works out which credentials the phone should rejoin with,
	 * registers a fresh status callback holding them, and sends the staged changes.
	 */
	public boolean trySetWLANSSIDNamePassword(T_SSIDCfg _2gParams, T_SSIDCfg _5gParams, SetWLANSSIDListener listener){
		ssidNamePasswordListener = listener;
		if (_2gParams != null) {
			trySetWLANSSIDNamePassword(FrequencyBands.FB2_4G, _2gParams.Enable, _2gParams.Name, _2gParams.pd, _2gParams.Upstream, _2gParams.Downstream, null);
		}
		if (_5gParams != null) {
			trySetWLANSSIDNamePassword(FrequencyBands.FB5G, _5gParams.Enable, _5gParams.Name, _5gParams.pd, _5gParams.Upstream, _5gParams.Downstream, null);
		}
		
		String tryConnSSID = WiFiManage.getInstance().getSSID();
		if (tryConnSSID != null && tryConnSSID.length() >= 2) {
			tryConnSSID = tryConnSSID.substring(1,tryConnSSID.length() - 1);
		}
		// The reconnect target comes from the 2.4G settings, falling back to the stored 2.4G name
		// and password, or from the 5G ones when the phone is on the 5G network (and its name is not
		// the 2.4G one). With neither settings nor a stored SSID for that band no target is set.
		boolean on5G = m_5GSSID != null && tryConnSSID != null && tryConnSSID.equals(m_5GSSID.Name)
				&& (m_2GSSID == null || !tryConnSSID.equals(m_2GSSID.Name));
		// For example, with the phone on "Home5", a stored 5G name "Home5" and a 2.4G name "Home",
		// on5G is true and the 5G params are used. If both bands are named "Home", on5G is false
		// and the 2.4G params are used.
		T_SSIDCfg params = on5G ? _5gParams : _2gParams;
		RadioSSID stored = on5G ? m_5GSSID : m_2GSSID;
		String tryConnSSIDName = params != null && params.Name != null ? params.Name : stored != null ? stored.Name : null;
		String tryConnSSIDPwd = params != null && params.pd != null ? params.pd : stored != null ? stored.pd : null;
		
		// The status callback is registered before the send, so a disconnect caused by the change
		// reaches NamePasswordChangeCallback.
		WiFiManage.getInstance().regWiFiStatusChangeCallback(getOnSetWLANSSIDNamePasswordStatusChangeCBHandler(ssidNamePasswordListener, tryConnSSIDName, tryConnSSIDPwd), true);
		return m_CPEDevice.callSetParmMethodRunning(getOnSetWLANSSIDNamePasswordCBHandler(), 2, true);
	}

}
