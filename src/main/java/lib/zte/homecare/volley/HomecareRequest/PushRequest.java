/*
 * Builds and sends message-center requests for device nicknames and push registration. Each method
 * collects parameters in a map, wraps the caller's ZResponse in a ResponseHandler, and appends a
 * query string from the native CylaRo helper to a URL made from the message-center base and an
 * endpoint path. The query is computed from that path, the message-center server key read from
 * ZTEHomecareSDK's sign-in info, and the parameters, so sign-in data must exist before any call.
 * The bulk nickname call posts a JSON body and uses getPostBusinessQuery with that body. A lazily
 * created instance is shared through getInstence.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.peltelin.LogSwitch;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.AliPush;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushRequest extends BaseRequest {
    public static PushRequest pushRequest;
    /**
     * Creates the shared instance on the first call and returns that same one afterwards.
     */
    public static PushRequest getInstence() {
        if (pushRequest == null) {
            pushRequest = new PushRequest();
        }
        return pushRequest;
    }

    /**
     * Each endpoint path is passed both to getServerURL and to the native query builder, so one
     * string drives both the URL and the query.
     */
    public static final String SetMessageNickName = "/api/v3/userenv/change-nickname";
    public static final String SetAllMessageNickName = "/api/v3/userenv/set-userenv";
    public static final String SetPushSetting = "/api/v3/userenv/set-pushtoken";

    /**修改消息中心设备别名*/
    public void setMessageNickNameChange(String oid, String nickname, @NonNull ZResponse ZResponse) {
        Map<String, String> param = new HashMap<>();
        param.put("oid",oid);
        param.put("nickname",nickname);
        ResponseHandler responseHandler = new ResponseHandler(ZResponse);
        // Sent as a GET; oid and nickname travel only in the query that CylaRo builds with the
        // message-center key.
        sendGetRequest(getServerURL(BaseRequest.getMessageCenterUrl(), SetMessageNickName)
                + CylaRo.getInstence().getBusinessQuery(SetMessageNickName
                , ZTEHomecareSDK.getSigninfo().getServerkeys().getMessagecenter(), param)
                , responseHandler);
    }
    /** 设置消息中心显示设备别名*/
    public void setAllMessageNickName(final List devs, @NonNull ZResponse ZResponse) {
        // Any exception, from building the JSON or from reading sign-in info, is caught at the end
        // and printed only when logging is on; a failure before sending means no request goes out.
        try{
            JSONObject sendMessage = new JSONObject();
            JSONArray jsDevs = new JSONArray();
            sendMessage.put("uid",ZTEHomecareSDK.getSigninfo().getUser().getUid());
            JSONObject jsDev;
            // Elements that are not ZDevHost are skipped silently, and an empty list still sends
            // an empty devices array. For example, [hostA, "x"] yields one entry holding hostA's
            // oid and name.
            for (Object obj:devs) {
                if (obj instanceof ZDevHost){
                    ZDevHost dev = (ZDevHost) obj;
                    jsDev = new JSONObject();
                    jsDev.put("oid",dev.getOid());
                    jsDev.put("nickname",dev.getName());
                    jsDevs.put(jsDev);
                }
            }
            sendMessage.put("devices",jsDevs);

            // The parameter map stays empty; the query is computed over the path and the
            // serialized body.
            Map<String, String> param = new HashMap<>();
            ResponseHandler responseHandler = new ResponseHandler(ZResponse);
            // The body posted is the same JSONObject whose string form was given to the query
            // builder.
            sendPostRequest(getServerURL(BaseRequest.getMessageCenterUrl(), SetAllMessageNickName)
                            + CylaRo.getInstence().getPostBusinessQuery(SetAllMessageNickName
                            , ZTEHomecareSDK.getSigninfo().getServerkeys().getMessagecenter()
                            , sendMessage.toString(), param)
                    , sendMessage ,responseHandler);
        }catch (Exception e){if(LogSwitch.isLogOn) e.printStackTrace();}
    }

    /**
     * 设置消息推送
     *
     * @param isOpen 是否接收推送（true/false）
     * @param thirdToken 推送token
     * @param thirdModel 推送类型，为空时使用ali
     */
    public void setPushSetting(Boolean isOpen, String thirdToken, String thirdModel, @NonNull ZResponse ZResponse) {
        Map<String, String> param = new HashMap<>();
        // acceptpush is sent only when isOpen is given; null omits it entirely.
        if (isOpen != null) {
            param.put("acceptpush", isOpen ? "true" : "false");
        }
        // A token is sent when push is on or isOpen is null, with null becoming an empty string.
        // For example, isOpen=false sends only osname and model; isOpen=null with a null token
        // sends pushtoken="", osname and model.
        if (isOpen == null || isOpen) {
            param.put("pushtoken", thirdToken == null ? "" : thirdToken);
        }
        param.put("osname", "android");
        // A null or empty model defaults to "ali".
        param.put("model", TextUtils.isEmpty(thirdModel)?"ali":thirdModel);
        ResponseHandler responseHandler = new ResponseHandler(ZResponse);
        // Only for flavour 0 is the handler told to parse the response as AliPush; other flavours
        // keep the handler's default.
        if (ZResponse!=null&&ZResponse.getFlavour()== 0)
            responseHandler.setListType(new TypeToken<AliPush>(){}.getType());
        sendGetRequest(getServerURL(BaseRequest.getMessageCenterUrl(), SetPushSetting)
                + CylaRo.getInstence().getBusinessQuery(SetPushSetting
                , ZTEHomecareSDK.getSigninfo().getServerkeys().getMessagecenter(), param), responseHandler);
    }

}
