/*
 * Reports an ad display event by POSTing a JSON body to the ad-stat server's report path. The
 * server's answer goes to the caller's ZResponse through a ResponseHandler. The base URL comes
 * from the SDK's server info, so that info must be loaded before the call.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ZResponse;

import org.json.JSONException;
import org.json.JSONObject;

/*-----------------------------------------------------------------------
@class desc 广告状态上报
------------------------------------------------------------------------*/
public class AdvRequest extends BaseRequest {
    public static final String SetAdvStat = "/api/ad-stat/v1/report";

    private String getAdStatUrl() {

        return  ZTEHomecareSDK.getServerInfo().getAdstaturl();
    }

    /**
     * --------------------------------------------------------------------|
     *@method_desc 统计广告展示上报
     *---------------------------------------------------------------------|
     */
    public void sendAdvState(String title, String url, Integer opened, Boolean showed, String emid, @NonNull ZResponse zResponse) {
        JSONObject jsonObject = new JSONObject();
        try {
            // title, url and emid are added only when non-empty, so the server sees the key
            // missing rather than an empty string.
            if (!TextUtils.isEmpty(title)) {
                jsonObject.put("title", title);
            }
            if (!TextUtils.isEmpty(url)) {
                jsonObject.put("url", url);
            }
            if (!TextUtils.isEmpty(emid)) {
                jsonObject.put("emid", emid);
            }
            // The device model is sent with all spaces removed, so a model "AB 12" is sent as
            // "AB12".
            jsonObject.put("udev", Build.MODEL.replace(" ",""));
            // With Android's JSONObject, a null opened or showed removes the key instead of
            // writing a null value.
            jsonObject.put("opened", opened);
            jsonObject.put("showed", showed);
        } catch (JSONException e) {
            // A JSON failure is only logged, and the request is still sent with whatever fields
            // were already added.
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        sendPostRequest(getAdStatUrl() + SetAdvStat, jsonObject,responseHandler);
    }
}
