package lib.zte.router.util;

import com.peltelin.LogSwitch;

import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 报文示例：
 "method": "get.params",
 "id": 0,
 "params": [{
 "InstName": "LANDevice.1.LANEthernetInterfaceConfig.1",
 "ParamList": ["MAC", "Status", "MaxBitRate", "LastChange"]
 }, {
 "InstName": "LANDevice.1.LANEthernetInterfaceConfig.2",
 "ParamList": ["MAC", "Status", "MaxBitRate", "LastChange"]
 }, {
 "InstName": "LANDevice.1.LANWLANConfiguration.2",
 "ParamList": ["SSIDAdvertisementEnabled", "BeaconType"]
 }]

*上述报文中params的值和以下示例含义等价。
*List<String> paramNameList = new ArrayList<String>();
* paramNameList.add("MAC");
* paramNameList.add("Status");
* paramNameList.add("MaxBitRate");
* paramNameList.add("LastChange");
*Map<String, List<String>> mapParams = new HashMap<String, List<String>>();
* mapParams.put("LANDevice.1.LANEthernetInterfaceConfig.1", paramNameList);
 */
public class ZGetParmRequest {
	
	/**
	 * A null or empty map gives an empty array. Each entry becomes one {"InstName", "ParamList"}
	 * object, in the map's iteration order; a null name list throws.
	 */
	public static JSONArray parseGetParm(Map<String, List<String>> mapInstParaReq) {
		
		//报文中组装params，格式：InstName-ParamList.
		JSONArray paramArray = new JSONArray();
		
		if (mapInstParaReq != null && mapInstParaReq.size() > 0) {
			for(Map.Entry<String, List<String>> mapEntry : mapInstParaReq.entrySet()) {
				
				//[i] InstName
				// [j] ParamList, Name.
				List<String> paramNameList = mapEntry.getValue();
				JSONArray paramNames = new JSONArray();
                for (String name : paramNameList) {
                    paramNames.put(name);
                }

				JSONObject pair = new JSONObject();
				try {
					//key: InstName.
					//value: paramNames.
					pair.put("InstName", mapEntry.getKey());
					pair.put("ParamList", paramNames);
				} catch (Exception e) {
					if (LogSwitch.isLogOn) {
						e.printStackTrace();
					}
				}
				// Appended even if a put failed, so the object may lack one or both keys.
				paramArray.put(pair);
			}
		}
		return paramArray;
	}
}
