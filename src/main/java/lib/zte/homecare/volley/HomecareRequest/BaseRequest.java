/*
 * Holds the URL builders and the HTTP helpers that the request classes here extend. Callers build
 * a URL ending in "?", append their own query string, and pass it with a ResponseHandler to one of
 * the send methods. Each send method turns off Volley's response cache, sets a retry policy, tags
 * the request with TAG and queues it on the MyVolley queue. It then returns the request to the
 * caller. The same ResponseHandler is registered as both the success and the error listener, so it
 * sees every outcome.
 */
package lib.zte.homecare.volley.HomecareRequest;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.volley.MyJsonObjectRequest;
import lib.zte.homecare.volley.MyVolley;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ServerAPI;

import org.json.JSONObject;

public class BaseRequest {
    public static final String TAG = "BaseRequest";

    /**
     * 管家服务器域名
     */
    public static String getServerURL(String url) {
        // The trailing "?" lets callers append "key=value" pairs directly, so "/api/x" becomes
        // host + "/api/x?".
        return ServerAPI.getHOSTNAME() + url + "?";
    }

    /**
     * 获取云存储服务器URL
     */
    public String getCloudServerUrl(){
        return ZTEHomecareSDK.getServerInfo().getCloudstorageurl();
    }

    /**
     * 获取消息中心URL
     */
    public static String getMessageCenterUrl() {
        return ZTEHomecareSDK.getServerInfo().getEmcurl();
    }

    /**
     * 获取云服务器domain url
     */
    public static String getServerURL(String domain,String api){
        if(domain.startsWith("https://") || domain.startsWith("http://")){
            return domain + api + "?";
        }
        else{
            return "https://" + domain + api + "?";
        }
    }

    /**
     * 获取url
     */
    public static String getServerURLWithPathParam(String url, String sn) {
        // The sn is inserted as a path segment, so "/api/x" with sn "A1" gives host +
        // "/api/x/A1?".
        return ServerAPI.getHOSTNAME() + url + "/" + sn + "?";
    }



    /**
     * --------------------------------------------------------------------|
     *@method_desc  GET请求
     * 使用requestqueue进行管理
    *0表示GET，1表示POST，2表示PUT，
     *3表示DELETE，4表示HEAD，5表示OPTIONS，6表示TRACE，7表示PATCH
     *
     *@Params 第一个参数为http的method，第二个参数为URL
     *---------------------------------------------------------------------|
     */
    public JsonObjectRequest sendGetRequest(String url,ResponseHandler responseHandler) {
        JsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.GET, url, null,responseHandler,responseHandler);
        jsonObjectRequest.setShouldCache(false);
        // The timeout is 10000 ms with one retry. Volley grows the timeout by the 1.0 multiplier,
        // so the retry waits up to 20000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        MyVolley.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
        return jsonObjectRequest;
    }
    public JsonObjectRequest sendGetRequest(String url, int timeout, ResponseHandler responseHandler) {
        // This builds a plain Volley JsonObjectRequest with a null body, which Volley sends as
        // GET. The caller's timeout replaces the fixed 10000 ms.
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(url, null,responseHandler,responseHandler);
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        MyVolley.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
        return jsonObjectRequest;
    }

    public JsonObjectRequest sendDeleteRequest(String url, JSONObject entity,ResponseHandler responseHandler) {
        // Unlike the GET helpers, DELETE can carry a JSON entity as its body.
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.DELETE, url, entity,responseHandler,responseHandler);
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        MyVolley.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
        return jsonObjectRequest;
    }

    public JsonObjectRequest sendPostRequest(String url, JSONObject body,ResponseHandler responseHandler) {
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, url, body,responseHandler,responseHandler);
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        MyVolley.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
        return jsonObjectRequest;
    }
    public JsonObjectRequest sendPostRequest(String url,int timeout, JSONObject body,ResponseHandler responseHandler) {
        MyJsonObjectRequest jsonObjectRequest = new MyJsonObjectRequest(Request.Method.POST, url, body,responseHandler,responseHandler);
        jsonObjectRequest.setShouldCache(false);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(timeout, 1, 1.0f));
        MyVolley.getInstance().addToRequestQueue(jsonObjectRequest,TAG);
        return jsonObjectRequest;
    }

}
