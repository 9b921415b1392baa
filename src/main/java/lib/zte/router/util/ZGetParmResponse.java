package lib.zte.router.util;

import com.peltelin.LogSwitch;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 响应：
 {
 "id": 0,
 "result": [
 {
 "InstName": "LANDevice.1.LANEthernetInterfaceConfig.1",
 "ParamList": [
 {
 "Name": "Status",
 "Value": "Up"
 },
 {
 "Name": "MAC",
 "Value": "44-D9-E7-09-D1-A0"
 },
 {
 "Name": "MaxBitRate",
 "Value": "Auto"
 },
 {
 "Name": "LastChange",
 "Value": "5434"
 }
 ]
 },
 {
 "InstName": "LANDevice.1.LANEthernetInterfaceConfig.2",
 "ParamList": [
 {
 "Name": "Status",
 "Value": "Down"
 },
 {
 "Name": "MAC",
 "Value": "44-D9-E7-09-D1-A1"
 },
 {
 "Name": "MaxBitRate",
 "Value": "Auto"
 },
 {
 "Name": "LastChange",
 "Value": "0"
 }
 ]
 },
 {
 "InstName": "LANDevice.1.LANWLANConfiguration.2",
 "ParamList": [
 {
 "Name": "SSIDAdvertisementEnabled",
 "Value": "Disabled"
 },
 {
 "Name": "BeaconType",
 "Value": "11i"
 }
 ]
 }
 ]
 }
 *解析后的内容存储到如下结构中
    Map<String, Map<String, String>>   mapParamList;
 **/

public class ZGetParmResponse extends ZResponse {
	//parm list which store into struct.
	// k:   InstName； Map<Name, Value>
	public Map<String, Map<String, String>> instParmList = new HashMap<String, Map<String, String>>();

    public ZGetParmResponse(boolean resultOK, ZError error) {
        super(resultOK, error);
    }

	/**
	 * Returns null for null input, a JSON error, a failed result parse, or an error reply without
	 * an "error" object. Otherwise an error reply yields a response with an empty instParmList.
	 */
	public static ZGetParmResponse parseResponse(JSONObject response) {
		if (response == null)
			return null;
		try {
			boolean resultOK = ZResponse.parseResult(response);
			ZError error = null;
			if (resultOK == true) {
			} else {
				JSONObject errorObj = response.getJSONObject("error");
				if (errorObj != null) {
					error = ZError.parseError(errorObj);
				}
			}
			ZGetParmResponse getParmRsp = new ZGetParmResponse(resultOK, error);
			if (resultOK == true) {
				Map<String, Map<String, String>> map = getParmRsp.parseResultList(response);
				if (map == null)
					return null;
			}
			return getParmRsp;

		} catch (JSONException e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
		return null;
	}
	
	public Map<String, Map<String, String>> getInstParmList() {
		return this.instParmList;
	}
	
	/**
	 * Fills and returns the instParmList field, so repeated calls merge by InstName and a later
	 * duplicate InstName replaces the earlier one. On any missing key it returns null, but entries
	 * already added stay.
	 */
	public Map<String, Map<String, String>> parseResultList(JSONObject response) {
		// result[i]: InstName, ParamList
		// ParamList[j]: Name & Value
		try {
			JSONArray resultArray = response.getJSONArray("result");
			Map<String, Map<String, String>>   mapParamList = new HashMap<String, Map<String, String>>();
			if (resultArray != null) {
				for (int i = 0; i < resultArray.length(); i++) {
					JSONObject pairObj = resultArray.getJSONObject(i);
					//InstName
					String instName = pairObj.getString("InstName");

					//ParamList
					JSONArray paramList = pairObj.getJSONArray("ParamList");
					// Stays null for an empty ParamList, so that instance maps to null rather than
					// to an empty map.
					Map<String, String> nameValueMap = null;
					//Put Name，Value
					if (paramList.length() > 0) {
						nameValueMap = new HashMap<String, String>();
					}
					for (int j = 0; j < paramList.length(); j++) {

					    //[j] k：name，value
						JSONObject nameValueObj = paramList.getJSONObject(j);
						// Items lacking Name or Value are skipped, a JSON null Value becomes a
						// Java null, and a repeated Name keeps the last value.
						if (nameValueObj.has("Name") && nameValueObj.has("Value")) {
							if (nameValueObj.isNull("Value")) {
								nameValueMap.put(nameValueObj.getString("Name"), null);
							} else {
								nameValueMap.put(nameValueObj.getString("Name"), nameValueObj.getString("Value"));
							}
						}
					}

                    //InstName-<Name,Value>
					instParmList.put(instName, nameValueMap);
				}
			}
			return instParmList;
		} catch (Exception e) {
			if (LogSwitch.isLogOn)
				e.printStackTrace();
		}
		return null;
	}
}
