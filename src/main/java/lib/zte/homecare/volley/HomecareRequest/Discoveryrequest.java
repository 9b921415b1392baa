/*
 * Fetches the discovery page data with one GET to the server info's app_act base URL. The device
 * locale is added as a query parameter, and the result goes to the caller's ZResponse through a
 * ResponseHandler.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.support.annotation.NonNull;

import com.android.volley.toolbox.JsonObjectRequest;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ZResponse;

/*-----------------------------------------------------------------------
@class desc 获取发现页url
------------------------------------------------------------------------*/
public class Discoveryrequest extends BaseRequest {
    public static final String GetDiscoveryInfo = "/api/v1/marketall";
    public static Discoveryrequest discoveryRequest;

    /**
     * Creates the shared instance on the first call and returns the one in the public static
     * field.
     */
    public static Discoveryrequest getInstence() {
        if (discoveryRequest == null)
            discoveryRequest = new Discoveryrequest();

        return discoveryRequest;
    }

    /**
     * --------------------------------------------------------------------|
     *@method_desc 获取发现页
     *---------------------------------------------------------------------|
     */
    public JsonObjectRequest getDiscovery(@NonNull ZResponse zResponse) {
        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        // Language and country are always joined with "_", so "zh" and "CN" give locale=zh_CN, and
        // an empty country gives "zh_".
        String url = ZTEHomecareSDK.getServerInfo().getApp_act() + GetDiscoveryInfo + "?locale=" + ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getLanguage() + "_" + ZTEHomecareSDK.getContext().getResources().getConfiguration().locale.getCountry();
        return sendGetRequest(url,responseHandler);
    }
}
