/*
 * Simulates the router's connected-device, blacklist and family-watch functions from the JSON that
 * ZTERouterSDK.getVertualRouterData returns. The constructor copies the "accessDevice",
 * "blackDevice", "familyList" and "familyConcern" sections into fields. The load methods rebuild
 * the inherited lists of maps from those JSON arrays. Mutating calls edit the JSON objects, reload
 * the affected lists and then report success (true) to their listener. One shared instance lives
 * in a static field, is created by getInstance and is dropped by clear.
 */
package lib.zte.router.virtualBusiness;

import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEAccessDevice;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCPEAccessDevice extends CPEAccessDevice {
	/**
	 * Shared instance, created on the first getInstance call; after clear() the next call re-reads
	 * the virtual data.
	 */
	public static VirtualCPEAccessDevice instance;
	/**
	 * Raw family-watch entries. Each has an "enable" flag, and only enabled entries reach
	 * m_FamilyConcernDataList.
	 */
	public JSONArray familyList;
	/**
	 * Holds the "enable" flag and the "notifyInterval" value that loadFamilyConcern copies into
	 * inherited fields.
	 */
	public JSONObject familyConcern;
	
	public VirtualCPEAccessDevice(CPEDevice device) {
		super(device);
		// Each section is optional, and an absent key leaves its field and list untouched. If a
		// key is present with the wrong type, the field keeps its prior value and the load still
		// runs on it.
		if(ZTERouterSDK.getVertualRouterData().has("accessDevice")){
			JSONObject simpleObj = ZTERouterSDK.getVertualRouterData();
			try {
				this.m_ListAccessDevs = simpleObj.getJSONArray("accessDevice");
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			loadAccessDevices();
		}
		if(ZTERouterSDK.getVertualRouterData().has("blackDevice")){
			JSONObject simpleObj = ZTERouterSDK.getVertualRouterData();
			try {
				this.m_ListBlack = simpleObj.getJSONArray("blackDevice");
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			loadBlackDevices();
		}
		// The family list is loaded after both device sections because loadFamilyList resolves
		// each alias through getAlias, which reads m_ListAccessDevs and m_ListBlack.
		if(ZTERouterSDK.getVertualRouterData().has("familyList")){
			JSONObject simpleObj = ZTERouterSDK.getVertualRouterData();
			try {
				this.familyList = simpleObj.getJSONArray("familyList");
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			loadFamilyList();
		}
		if(ZTERouterSDK.getVertualRouterData().has("familyConcern")){
			JSONObject simpleObj = ZTERouterSDK.getVertualRouterData();
			try {
				this.familyConcern = simpleObj.getJSONObject("familyConcern");
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			loadFamilyConcern();
		}
	}

	/**
	 * Clears accessDeviceDataList and rebuilds it. An entry that lacks any key read here, or has a
	 * non-integer online time, throws JSONException and is skipped whole, so the list can be
	 * shorter than the array.
	 */
	private void loadAccessDevices(){
		accessDeviceDataList.clear();
		if(m_ListAccessDevs != null){
			for (int i = 0; i < this.m_ListAccessDevs.length(); i++) {
				try {
					JSONObject accessDev = (JSONObject) this.m_ListAccessDevs.get(i);
					if (accessDev != null) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("instName", accessDev.getString("instName"));
						map.put("accessDeviceName", accessDev.getString("accessDeviceName"));
						map.put("accessDeviceIP", accessDev.getString("accessDeviceIP"));
						map.put("accessDeviceUpSpeed", accessDev.getString("accessDeviceUpSpeed"));
						map.put("accessDeviceDownSpeed", accessDev.getString("accessDeviceDownSpeed"));
						// The logo is derived from the MAC address, and the type string is mapped
						// to a drawable id by the SDK.
						map.put("accessDeviceLogo", convertLogo(accessDev.getString("detailMacAddrValue")));
						map.put("accessDeviceType", ZTERouterSDK.getDrawableID(accessDev.getString("accessDeviceType")));
						// The online time is read as an integer and stored in the form
						// convertOnlineDuration produces.
						map.put("detailOnlineTimeValue", convertOnlineDuration(accessDev.getInt("detailOnlineTimeValue")));
						map.put("detailLastLoginTimeValue", accessDev.getString("detailLastLoginTimeValue"));
						map.put("detailMacAddrValue", accessDev.getString("detailMacAddrValue"));
						map.put("detailTotalFlowValue", accessDev.getString("detailTotalFlowValue"));
						// The menu flag starts at false each time the list is rebuilt.
						map.put("isMenuShow", false);
						map.put("ifType", accessDev.getInt("ifType"));
						this.accessDeviceDataList.add(map);
					}
				} catch (JSONException e1) {
					if (LogSwitch.isLogOn)
						e1.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Works like loadAccessDevices, but stores the name, logo and MAC under blackDeviceName,
	 * blackDeviceLogo and blackDeviceMac. The source keys stay the same as for access devices.
	 */
	private void loadBlackDevices(){
		blackDataList.clear();
		if(m_ListBlack != null){
			for (int i = 0; i < this.m_ListBlack.length(); i++) {
				try {
					JSONObject accessDev = (JSONObject) this.m_ListBlack.get(i);
					if (accessDev != null) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("instName", accessDev.getString("instName"));
					map.put("blackDeviceName", accessDev.getString("accessDeviceName"));
					map.put("accessDeviceIP", accessDev.getString("accessDeviceIP"));
					map.put("accessDeviceUpSpeed", accessDev.getString("accessDeviceUpSpeed"));
					map.put("accessDeviceDownSpeed", accessDev.getString("accessDeviceDownSpeed"));
					map.put("blackDeviceLogo", convertLogo(accessDev.getString("detailMacAddrValue")));
					map.put("accessDeviceType", ZTERouterSDK.getDrawableID(accessDev.getString("accessDeviceType")));
					map.put("detailOnlineTimeValue", convertOnlineDuration(accessDev.getInt("detailOnlineTimeValue")));
					map.put("detailLastLoginTimeValue", accessDev.getString("detailLastLoginTimeValue"));
					map.put("blackDeviceMac", accessDev.getString("detailMacAddrValue"));
					map.put("detailTotalFlowValue", accessDev.getString("detailTotalFlowValue"));
					map.put("isMenuShow", false);
					map.put("ifType", accessDev.getInt("ifType"));
					this.blackDataList.add(map);
					}
				} catch (JSONException e) {
					if (LogSwitch.isLogOn)
						e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * If "enable" is missing, nothing changes. If only "notifyInterval" is missing, the flag is
	 * updated and the old interval is kept.
	 */
	private void loadFamilyConcern() {
		if (familyConcern != null) {
			try {
				this.enableAccessFamilyNotify = familyConcern.getBoolean("enable");
				this.notifyInterval = familyConcern.getInt("notifyInterval");
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		}
	}

	/**
	 * Keeps only entries whose "enable" is true. Each alias is looked up by MAC on every rebuild,
	 * so a rename shows up on the next load.
	 */
	private void loadFamilyList(){
		m_FamilyConcernDataList.clear();
		if (this.familyList != null) {
			for (int i = 0; i < familyList.length(); i++) {
				try {
					JSONObject family = (JSONObject) familyList.get(i);
					if (family != null && family.getBoolean("enable")) {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("instName",family.getString("instName"));
						map.put("alias", getAlias(family.getString("MACAddress")));
						map.put("MACAddress", family.getString("MACAddress"));
						map.put("DeviceLogo", convertLogo(family.getString("MACAddress")));
						m_FamilyConcernDataList.add(map);
					}
				} catch (JSONException e) {
					if (LogSwitch.isLogOn)
						e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * The device argument is used only when no instance exists; later calls ignore it and return
	 * the shared one.
	 */
	public static VirtualCPEAccessDevice getInstance(CPEDevice device){
		if (instance == null) {
			instance = new VirtualCPEAccessDevice(device);
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}
	
	@Override
	public boolean listAccessDevices(GetAccessDeviceListener listener) {
		// Speeds are regenerated on each call: download 0–1022 KB/s and upload 0–511 KB/s. For
		// example, nextInt(1023) returning 640 gives "640KB/s". The maps are changed in place, so
		// the next loadAccessDevices restores the speeds stored in the JSON.
		Random rd = new Random();
		for(int i=0;i<accessDeviceDataList.size();i++){
			Map<String, Object> map = accessDeviceDataList.get(i);
			map.put("accessDeviceDownSpeed", rd.nextInt(1023)+"KB/s");
			map.put("accessDeviceUpSpeed", rd.nextInt(512)+"KB/s");
			map.put("onlineDuration", 2943);
		}
		if(listener != null)
			listener.onGetAccessDevice();
		return true;
	}

	@Override
	public void getFamilyConcernSetting(GetFamilyConcernSettingListener listener) {
		loadFamilyConcern();
		if(listener != null)
			listener.onGetFamilyConcernSetting(this, RouterToolStatus.SUPPORT);
	}

	@Override
	public void setFamilyConcernSetting(String enable, String interval,	SetFamilyConcernSettingListener listener) {
		// Without a familyConcern section nothing is stored, yet the listener is still told the
		// call succeeded. Boolean.valueOf treats any text other than "true" (in any case) as
		// false.
		if(this.familyConcern != null){
			try {
				familyConcern.put("enable", Boolean.valueOf(enable));
				familyConcern.put("notifyInterval", Integer.valueOf(interval));
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			loadFamilyConcern();
		}
		if(listener != null)
			listener.onSetFamilyConcernSetting(true);
	}

	@Override
	public void getFamilyConcernList(ListFamilyConcernGeListener listener) {
		loadFamilyList();
		if(listener != null)
			listener.onFamilyConcernList(this, RouterToolStatus.SUPPORT);
		
	}

	@Override
	public void addFamilyConcern(String macAddr, String alias,AddFamilyConcernListener listener) {
		// The MAC is matched ignoring case, and the first match is re-enabled and its instName
		// reported. An unknown MAC adds no entry and reports an empty instName.
		String instName = "";
		for(int i=0;this.familyList != null && i<this.familyList.length();i++){
			try {
				JSONObject family = (JSONObject)this.familyList.get(i);
				if(family.getString("MACAddress").equalsIgnoreCase(macAddr)){
					family.put("enable", true);
					instName = family.getString("instName");
					break;
				}
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		}
		// changeDeviceName ends with loadFamilyList, which publishes the newly enabled entry. It
		// runs even when no entry matched.
		changeDeviceName(macAddr, alias);
		if(listener != null)
			listener.onAddFamilyConcern(true, instName);
	}

	@Override
	public void delFamilyConcern(String instName,DelFamilyConcernListener listener) {
		// The entry is disabled rather than removed, so addFamilyConcern can enable it again by
		// MAC.
		for(int i=0;this.familyList != null && i<this.familyList.length();i++){
			try {
				JSONObject family = (JSONObject) this.familyList.get(i);
				if(family.getString("instName").equalsIgnoreCase(instName)){
					family.put("enable", false);
					break;
				}
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		}
		loadFamilyList();
		if(listener != null)
			listener.onDelFamilyConcern(true);
	}

	@Override
	public void listBlack(GetBlackListener listener) {
		if(listener != null)
			listener.onGetBlack();
	}

	@Override
	public void listBlack(ListBlackListener listener) {
		if(listener != null){
			listener.onListBlack();
		}
	}

	@Override
	public void addBlack(String Instance, String macAddr,AddBlackListener listener) {
		try {
			// Moves the first device whose MAC matches (ignoring case) from the access JSON into
			// the blacklist JSON. The Instance argument is not read. The device is appended before
			// the access array is replaced by the result of JsonArrayRemove. The loop then stops,
			// because the indices no longer line up.
			for(int i=0;i<this.m_ListAccessDevs.length();i++){
				JSONObject accessDev = (JSONObject) this.m_ListAccessDevs.get(i);
				if(accessDev.getString("detailMacAddrValue").equalsIgnoreCase(macAddr)){
					this.m_ListBlack.put(this.m_ListAccessDevs.get(i));
					loadBlackDevices();
					this.m_ListAccessDevs = ZUtil.JsonArrayRemove(this.m_ListAccessDevs, i);
					loadAccessDevices();
					break;
				}
			}
		} catch (JSONException e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
		if(listener != null)
			listener.onAddBlack(true,true);
	}

	@Override
	public void delBlack(String instName, DelBlackListener listener) {
		try {
			// Reverse of addBlack. Here the match is on instName and is case-sensitive, unlike the
			// MAC comparisons elsewhere.
			for(int i=0;i<this.m_ListBlack.length();i++){
				JSONObject blackDev = (JSONObject) this.m_ListBlack.get(i);
				if(blackDev.getString("instName").equals(instName)){
					this.m_ListAccessDevs.put(this.m_ListBlack.get(i));
					loadAccessDevices();
					this.m_ListBlack = ZUtil.JsonArrayRemove(this.m_ListBlack, i);
					loadBlackDevices();
					break;
				}
			}
		} catch (JSONException e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
		if(listener != null)
			listener.onDelBlack(true);
	}

	public void changeDeviceName(String macAddr, String alias){
		// The access list is searched first, and the blacklist only if no access device matched.
		// Both lists are rebuilt whenever the MAC is non-empty. The family list is always rebuilt,
		// so an empty MAC only refreshes it.
		boolean got = false;
		if(!TextUtils.isEmpty(macAddr)){
			if(this.m_ListAccessDevs != null){
				for(int i=0;i<this.m_ListAccessDevs.length();i++){
					JSONObject dev = null;
					try {
						dev = (JSONObject)this.m_ListAccessDevs.get(i);
						if(dev.getString("detailMacAddrValue").equalsIgnoreCase(macAddr)){
							dev.put("accessDeviceName", alias);
							got = true;
							break;
						}
					} catch (JSONException e) {
						if (LogSwitch.isLogOn)
							e.printStackTrace();
					}
				}
			}
			loadAccessDevices();
			if(this.m_ListBlack != null && !got){
				for(int i=0;i<this.m_ListBlack.length();i++){
					JSONObject dev = null;
					try {
						dev = (JSONObject)this.m_ListBlack.get(i);
						if(dev.getString("detailMacAddrValue").equalsIgnoreCase(macAddr)){
							dev.put("accessDeviceName", alias);
							break;
						}
					} catch (JSONException e) {
						if (LogSwitch.isLogOn)
							e.printStackTrace();
					}
				}
			}
			loadBlackDevices();
		}
		loadFamilyList();
	}

	@Override
	public void setInstRename(String alias, String mac, String device, SetInstRenameListener listener) {
		changeDeviceName(mac, alias);
		if(listener != null)
			listener.onSetInstRename();
	}

	@Override
	public void checkRouterSupportPhoneBackup(ListUsbDevicesListener listener) {
		// Phone backup is always reported as unsupported.
		listener.onGetUsbDevice(RouterToolStatus.NOSUPPORT);
	}

	@Override
	public void addBlackData(int position) {
		
	}

	@Override
	public void delBlackData(int position) {
		
	}

	/**
	 * Searches access devices first, then the blacklist. The first MAC match (ignoring case)
	 * supplies the name, and "" is returned when nothing matches.
	 */
	public String getAlias(String macAddr){
		if(this.m_ListAccessDevs != null){
			for(int i=0;i<this.m_ListAccessDevs.length();i++){
				JSONObject dev;
				try {
					dev = (JSONObject)this.m_ListAccessDevs.get(i);
					if(dev.getString("detailMacAddrValue").equalsIgnoreCase(macAddr)){
						return dev.getString("accessDeviceName");
					}
				} catch (JSONException e) {
					if (LogSwitch.isLogOn)
						e.printStackTrace();
				}
			}
		}
		if(this.m_ListBlack != null){
			for(int i=0;i<this.m_ListBlack.length();i++){
				JSONObject dev;
				try {
					dev = (JSONObject)this.m_ListBlack.get(i);
					if(dev.getString("detailMacAddrValue").equalsIgnoreCase(macAddr)){
						return dev.getString("accessDeviceName");
					}
				} catch (JSONException e) {
					if (LogSwitch.isLogOn)
						e.printStackTrace();
				}
			}
		}
		return "";
	}
}
