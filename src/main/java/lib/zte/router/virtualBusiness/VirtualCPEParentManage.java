/*
 * Simulates parental-control rules from the "parentControl" section of the virtual router data.
 * The raw rules live in parentRulList, and the inherited parentInfoDataList is rebuilt from them.
 * Add, edit and delete change that array, reload the list and report success. Aliases are read
 * from, and renames sent to, the VirtualCPEAccessDevice singleton. getInstance(null) builds that
 * singleton with a null device if none exists yet.
 */
package lib.zte.router.virtualBusiness;

import com.peltelin.LogSwitch;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import lib.zte.router.ZTERouterSDK;
import lib.zte.router.business.CPEDevice;
import lib.zte.router.business.CPEParentManage;
import lib.zte.router.util.RouterToolStatus;
import lib.zte.router.util.ZUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VirtualCPEParentManage extends CPEParentManage {
	/**
	 * Shared instance, created by getInstance and dropped by clear.
	 */
	public static VirtualCPEParentManage instance;
	/**
	 * The "parentList" array. Each rule is keyed by an instName of the form "Device.PCUser.N".
	 */
	public JSONArray parentRulList;
	/**
	 * Also supplies the version data read by GetParentVersion.
	 */
	public JSONObject parentJson;
	public VirtualCPEParentManage(CPEDevice device) {
		super(device);
		if(ZTERouterSDK.getVertualRouterData().has("parentControl")){
			JSONObject simpleObj = ZTERouterSDK.getVertualRouterData();
			try {
				this.parentJson = simpleObj.getJSONObject("parentControl");
				// If "parentList" is missing, parentJson is still set while parentRulList stays
				// null, so version data remains available.
				this.parentRulList = parentJson.getJSONArray("parentList");
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
			loadParentRules();
		}
	}

	/**
	 * A rule missing any key read here is skipped. Values read with get() keep their JSON type,
	 * for example a Boolean or a String for parentEnable.
	 */
	private void loadParentRules(){
		this.parentInfoDataList.clear();
		if(this.parentRulList != null){
			for(int i=0;i<this.parentRulList.length();i++){
				Map<String, Object> map = new HashMap<String, Object>();
				JSONObject children;
				try {
					children = (JSONObject)parentRulList.get(i);
					map.put("instName", children.getString("instName"));
					map.put("parentName", children.getString("parentName"));
					map.put("parentEnable", children.get("parentEnable"));
					map.put("parentMode", children.get("parentMode"));
					map.put("parentMac", children.getString("parentMac"));
					map.put("parentDeviceLogo", convertLogo(children.getString("parentMac")));
					map.put("parentWeek", children.get("parentWeek"));
					map.put("parentBeginTime", children.get("parentBeginTime"));
					map.put("parentEndTime", children.get("parentEndTime"));
					// The alias comes from the access-device data at load time, not from the
					// "Alias" value stored in the rule.
					map.put("Alias", VirtualCPEAccessDevice.getInstance(null).getAlias(children.getString("parentMac")));
					this.parentInfoDataList.add(map);
				} catch (JSONException e) {
					if (LogSwitch.isLogOn)
						e.printStackTrace();
				}
			}
		}
	}
	
	public static VirtualCPEParentManage getInstance(CPEDevice device) {
		if (instance == null) {
			instance = new VirtualCPEParentManage(device);
		}
		return instance;
	}

	public static void clear() {
		instance = null;
	}

	@Override
	public void getParentList(GetParentListListener listener) {
		loadParentRules();
		if(listener != null)
			listener.onGetParentList();
	}

	@Override
	public void AddParentInst(String parentName, Map<String, String> params, AddorEditParentListener listener) {
		String strOld = "";
		// This default is reported when params is null, and in that case no rule is added.
		String instName = "Device.PCUser.0";
		
		if(this.parentRulList != null)
			strOld = this.parentRulList.toString();
		JSONObject newChildren = null;
		if(params != null){
			newChildren = new JSONObject();
			try {
				// first free index not already present in the serialized rule list
				int index = 1;
				while(strOld.indexOf("Device.PCUser."+index) >= 0){
					index++;
				}
				// With rules 1 and 2 present, index becomes 3. The check is a substring search, so
				// an existing "Device.PCUser.12" also marks 1 as taken.
				instName = "Device.PCUser."+index;
				SimpleDateFormat dateformat3 = new SimpleDateFormat("yyyyMMddhhmmss");
				  String Date3 = dateformat3.format(new Date());
				newChildren.put("instName", instName);
				// parentName stores the current time in the format above, not the parentName
				// argument.
				newChildren.put("parentName", Date3);
				newChildren.put("parentMac", params.get("ChildId"));
				newChildren.put("parentMode", params.get("FilterMode"));
				newChildren.put("Alias", params.get("Alias"));
				// The rename also makes the access-device singleton rebuild its device and family
				// lists.
				VirtualCPEAccessDevice.getInstance(null).changeDeviceName(params.get("ChildId"), params.get("Alias"));
				newChildren.put("parentWeek", params.get("Week"));
				// Hour and minute are joined with a colon, so "8" and "30" give "8:30". A missing
				// key becomes the text "null".
				newChildren.put("parentBeginTime", params.get("StartHour") + ":" + params.get("StartMin"));
				newChildren.put("parentEndTime", params.get("EndHour") + ":" + params.get("EndMin"));
				newChildren.put("parentEnable", Boolean.valueOf(params.get("Enable")));
				newChildren.put("parentDeviceLogo", convertLogo(params.get("ChildId")));
				if(this.parentRulList == null)
					this.parentRulList = new JSONArray();
				this.parentRulList.put(newChildren);
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		}
		loadParentRules();
		if(listener != null)
			listener.onAddorEdit(true, instName);
	}

	@Override
	public void DelParentInst(String instName,DelParentInstListener listener) {
		// A rule is matched by instName ignoring case. An unknown instName changes nothing but
		// still reports true.
		if(this.parentRulList != null){
			for(int i=0;i<this.parentRulList.length();i++){
				JSONObject children;
				try {
					children = (JSONObject)this.parentRulList.get(i);
					if(children.getString("instName").equalsIgnoreCase(instName)){
						this.parentRulList = ZUtil.JsonArrayRemove(this.parentRulList, i);
						loadParentRules();
						break;
					}
				} catch (JSONException e) {
					if (LogSwitch.isLogOn)
						e.printStackTrace();
				}
			}
		}
		if(listener != null)
			listener.onDelParentInst(true);
	}

	@Override
	public void EditParentInst(Map<String, Map<String, String>> data, AddorEditParentListener listener) {
		String instName = "";
		Map<String, String> params = null;
		// Only the first key the iterator returns is used as the instName, and its map holds the
		// changes.
		if(data != null){
			Iterator iter = data.keySet().iterator();
			if(iter.hasNext()){
				instName = (String) iter.next();
				params = data.get(instName);
			}
		}
		JSONObject newChildren = null;
		int i;
		// If nothing matches, the loop leaves newChildren pointing at the last rule inspected,
		// which is why it is reset below.
		for(i=0;this.parentRulList != null && i<this.parentRulList.length();i++){
			try {
				newChildren = (JSONObject)this.parentRulList.get(i);
				if(newChildren.getString("instName").equalsIgnoreCase(instName))
					break;
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		}
		// no matching rule
		if(this.parentRulList == null || i >= this.parentRulList.length())
			newChildren = null;
		// Only keys present in params change the rule, and everything else keeps its stored value.
		if(params != null && newChildren != null){
			try {
				SimpleDateFormat dateformat3 = new SimpleDateFormat("yyyyMMddhhmmss");
				  String Date3 = dateformat3.format(new Date());
				newChildren.put("instName", instName);
				if(params.containsKey("ChildId"))
					newChildren.put("parentMac", params.get("ChildId"));
				if(params.containsKey("FilterMode"))
					newChildren.put("parentMode", params.get("FilterMode"));
				if(params.containsKey("Alias")){
					newChildren.put("Alias", params.get("Alias"));
					// When ChildId is absent, the rule's stored MAC is used, and the family view is
					// still rebuilt.
					VirtualCPEAccessDevice.getInstance(null).changeDeviceName(newChildren.optString("parentMac", null), params.get("Alias"));
				}
				if(params.containsKey("Week"))
					newChildren.put("parentWeek", params.get("Week"));
				// A begin time is set only when both hour and minute are given; a lone hour is
				// ignored.
				if(params.containsKey("StartHour") && params.containsKey("StartMin"))
					newChildren.put("parentBeginTime", params.get("StartHour") + ":" + params.get("StartMin"));
				if(params.containsKey("EndHour") && params.containsKey("EndMin"))
					newChildren.put("parentEndTime", params.get("EndHour") + ":" + params.get("EndMin"));
				if(params.containsKey("Enable"))
					newChildren.put("parentEnable", Boolean.valueOf(params.get("Enable")));
				// The name is refreshed to the current time on every edit, even when no other key
				// is present.
				newChildren.put("parentName", Date3);
				if(params.containsKey("ChildId"))
					newChildren.put("parentDeviceLogo", convertLogo(params.get("ChildId")));
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		}
		loadParentRules();
		if(listener != null)
			listener.onAddorEdit(true, instName);
	}

	@Override
	public void GetParentVersion(GetVersiontListener listener) {
		Map<String, String> map = new HashMap<String,String>();
		// The version comes from parentControl.enableModel. If it is absent, the listener gets an
		// empty map, still with SUPPORT.
		if(this.parentJson != null && this.parentJson.has("enableModel")){
			try {
				map.put("ParentCtrlVersion", this.parentJson.getJSONObject("enableModel").getString("ParentCtrlVersion"));
			} catch (JSONException e) {
				if (LogSwitch.isLogOn)
					e.printStackTrace();
			}
		}
		if(listener != null)
			listener.onGetVersion(map, RouterToolStatus.SUPPORT);
	}
}
