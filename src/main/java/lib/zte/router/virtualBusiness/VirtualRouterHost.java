/*
 * Looks up the "router" and "routerHost" sections of the virtual router JSON through two static
 * methods. Each method returns the nested object when it is present and readable, and otherwise a
 * new empty JSONObject. Callers therefore never get null, and writes to that empty object are not
 * kept anywhere.
 */
package lib.zte.router.virtualBusiness;

import com.peltelin.LogSwitch;

import lib.zte.router.ZTERouterSDK;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("unused")
public class VirtualRouterHost {
    public static JSONObject getRouter(){
        if(ZTERouterSDK.getVertualRouterData().has("router")){
            try {
                return ZTERouterSDK.getVertualRouterData().getJSONObject("router");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        return new JSONObject();
    }

    public static JSONObject getRouterHost(){
        if(ZTERouterSDK.getVertualRouterData().has("routerHost")){
            try {
                return ZTERouterSDK.getVertualRouterData().getJSONObject("routerHost");
            } catch (JSONException e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        }
        return new JSONObject();
    }
}
