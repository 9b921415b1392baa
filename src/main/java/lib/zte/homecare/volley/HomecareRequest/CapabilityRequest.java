/*
 * Fetches capability definitions for a dt and ct pair from the backend with GET requests. Both
 * methods wrap the caller's ZResponse in a ResponseHandler and, for TREATED responses, give the
 * handler a target type. The generic call uses the server info's hcm URL with dt and ct as path
 * segments. The router call uses the ServerAPI host and puts oid, the current locale, the access
 * token and the client id in the query.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.DevData.Camera.CameraModel;
import lib.zte.homecare.entity.DevData.Router.RouterCapAbility;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ServerAPI;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

/*-----------------------------------------------------------------------
@class desc 获得后管定义的不同设备的相关能力属性
------------------------------------------------------------------------*/
public class CapabilityRequest extends BaseRequest {
    public static final String GetDevCapability = "/api/ability";
    public static CapabilityRequest capabilityRequest;

    /**
     * Returns the instance held in the public static field, creating it on the first call.
     */
    public static CapabilityRequest getInstence() {
        if(capabilityRequest == null)
            capabilityRequest = new CapabilityRequest();

        return capabilityRequest;
    }

    /**
     * --------------------------------------------------------------------|
     *@method_desc 获取设备能力属性列表
     *---------------------------------------------------------------------|
     */
    public JsonObjectRequest getDevCapability(String dt, String ct, @NonNull ZResponse zResponse) {
        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        // Only the TREATED flavour gets a target type set, so an UNTREATED ZResponse leaves the
        // handler without one.
        if (zResponse != null && zResponse.getFlavour() == ZResponse.TREATED) {
            Type type = new TypeToken<CameraModel>() {
            }.getType();
            responseHandler.setListType(type);
        }
        return sendGetRequest(ZTEHomecareSDK.getServerInfo().getHcmurl()+ GetDevCapability + "/"+ dt + "/" + ct,responseHandler);
    }

    /**
     * --------------------------------------------------------------------|
     *@method_desc 获取路由器在当前语言下的能力属性列表
     *---------------------------------------------------------------------|
     */
    public JsonObjectRequest getRouterCapability(String dt, String ct, String oid, @NonNull ZResponse zResponse) {
        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        if (zResponse != null && zResponse.getFlavour() == ZResponse.TREATED) {
            Type type = new TypeToken<RouterCapAbility>() {
            }.getType();
            responseHandler.setListType(type);
        }
        // Builds the locale as the language plus "_country" when a country exists: "zh" with "CN"
        // gives "zh_CN", and with no country it gives just "zh".
        String country = ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            country = "_" + country;
        }
        String language = ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getLanguage() + country;
        // A fixed "/5" segment follows dt and ct, so dt "a" and ct "b" give host +
        // "/api/ability/a/b/5?oid=...".
        String url = ServerAPI.getHOSTNAME() + GetDevCapability+"/"+dt + "/" + ct + "/5?oid=" + oid + "&locale=" + language+ "&access_token=" + ZTEHomecareSDK.getAccessToken()+ "&clientid=" + CylaRo.getInstence().getClientID();
        return sendGetRequest(url,responseHandler);
    }

}
