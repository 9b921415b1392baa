/*
 * Sends GET requests to a single router device's own server. The URL is built from the device's
 * url, and the CylaRo query is keyed with the device's ak rather than a shared server key. Both
 * methods send the device oid plus the phone model with spaces removed as udev. A lazily created
 * instance is shared through getInstence.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.os.Build;
import android.support.annotation.NonNull;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.entity.DevData.Router.Router;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

public class RouterRequest extends BaseRequest {
    public static RouterRequest routerRequest;

    public static RouterRequest getInstence() {
        if (routerRequest == null) {
            routerRequest = new RouterRequest();
        }
        return routerRequest;
    }

    public static final String GetRouterDev = "/api/v2/getrotdev";

    /** 获取路由器设备 */
    public JsonObjectRequest getRouterDev(@NonNull ZDevHost dev, @NonNull ZResponse ZResponse) {
        Map<String, String> param = new HashMap<>();
        param.put("oid", dev.getOid());
        // Spaces are stripped, so a model "Pixel 7" is sent as "Pixel7".
        param.put("udev", Build.MODEL.replace(" ",""));

        ResponseHandler responseHandler = new ResponseHandler(ZResponse);
        // For flavour 0 the response is parsed as a Router entity.
        if (ZResponse != null && ZResponse.getFlavour() == 0)
            responseHandler.setListType(new TypeToken<Router>(){}.getType());
        // Returns the built request so the caller can keep it; keepRouterLive discards it instead.
        return sendGetRequest(getServerURL(dev.getUrl(), GetRouterDev)
                + CylaRo.getInstence().getBusinessQuery(GetRouterDev
                , dev.getAk(), param), responseHandler);
    }

    public static final String RouterKeepLive = "/api/keeplive";

    /**
     * Same oid and udev parameters as getRouterDev, sent to the keep-alive path with no response
     * type set.
     */
    public void keepRouterLive(@NonNull ZDevHost dev, @NonNull ZResponse ZResponse) {
        Map<String, String> param = new HashMap<>();
        param.put("oid", dev.getOid());
        param.put("udev", Build.MODEL.replace(" ",""));

        ResponseHandler responseHandler = new ResponseHandler(ZResponse);
        sendGetRequest(getServerURL(dev.getUrl(), RouterKeepLive)
                + CylaRo.getInstence().getBusinessQuery(RouterKeepLive
                , dev.getAk(), param), responseHandler);
    }

}
