/*
 * Builds and sends the client's HTTP calls for camera, smart-key and speaker binding, account
 * sign-up, sign-in and tokens, privacy consent and camera sharing. Each method fills a string map
 * with parameters and wraps the caller's ZResponse in a ResponseHandler. It asks the CylaRo
 * singleton to turn the map into a query string, appends that to the URL that BaseRequest's
 * getServerURL builds from one of the path constants, and dispatches it with BaseRequest's send
 * methods. Results reach the caller only through the response callback. The one shared state is
 * the static instance; login-related calls also read credentials from CylaRo and ZTEHomecareSDK at
 * call time.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.ConversionDevice;
import lib.zte.homecare.entity.DevData.Camera.CameraModel;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.entity.Login.BlockPuzzle;
import lib.zte.homecare.entity.Login.Challenage;
import lib.zte.homecare.entity.Login.Oauth;
import lib.zte.homecare.entity.Login.SigninInfo;
import lib.zte.homecare.entity.ServerInfo;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONObject;

/**
 * The constants below are paths relative to the server URL; each is passed to getServerURL, and
 * some are also passed to CylaRo.getLoginMessage, so changing one string changes both the URL and
 * that query.
 */
public class OssxRequest extends BaseRequest {

    //加密摄像头OSSX发现与绑定相关接口
    public static final String Getinterrogate = "/api/interrogate";

    public static final String OSSXKeepAlive = "/api/keep-alive";

    public static final String OssXNickNameChange = "/api/upsert-hostname";

    public static final String BridgedNameChange = "/api/upsert-bridgedname";

    public static final String XsnToOid = "/api/allocate-sechost-xsn";

    public static final String CameraBind = "/api/bind-camera";

    public static final String SetVerifyCode = "/api/verifycode";

    public static final String ResetPasswordMobile = "/api/reset-password-mobile";

    public static final String SignupMobile = "/api/signup-mobile";

    public static final String CancelMobile = "/api/cancel-mobile-user";

    public static final String BindSecHost = "/api/bind-sechost";

    public static final String SignIn = "/api/signin";

    public static final String ChangePassword = "/api/change-password";

    public static final String SignUp = "/api/signup";

    public static final String FindPassword = "/api/reset-password";

    public static final String Challenge = "/api/challenge";

    /**
     * In type positions such as TypeToken<Oauth>, the name still means the imported entity class,
     * because Java resolves field names and type names separately.
     */
    public static final String Oauth = "/oauth/token";

    public static final String FreshToken = "/api/access_token/refresh";

    public static final String SignOut = "/api/signout";

    public static final String HomehostBind = "/api/bind-homehost";

    public static final String CancelMail = "/api/cancel-mail-user";

    public static final String SetCancelMail = "/api/cancel-send-email";

    // 根据用户id查询设备
    public static final String HostsList = "/api/list-hosts";

    // 解绑设备
    public static final String HostsUnbind = "/api/unbind-host";

    public static final String GetBlockPuzzle = "/api/blockPuzzle";


    // --------获取OSSX服务分块信息--------
    public static final String GetServerInfo = "/api/server-info";

    // --------获取设备信息--------
    public static final String GetOSSXDevInfo = "/api/host-info";

    // --------隐私协议--------
    public static final String GetPrivacyUpdate = "/api/privacy/check";

    /**
     * Both setPrivacyUpdateState overloads post to this path with the same parameters.
     */
    public static final String SetPrivacyUpdate = "/api/privacy/set";


    // --------分享摄像头（旧）--------
    public static final String BindInviteCamera = "/api/bind-invite-camera";

    public static final String AcceptShareCamera = "/api/accept-invite-camera";

    /**
     * Used two ways: unBindInviteCamera sends it as a GET with query parameters, and
     * cancelShareCameraForAll sends it as a DELETE with the oid as a path parameter.
     */
    public static final String UnbindInviteCamera = "/api/unbind-invite-camera";

    /**
     * The trailing slash lets deleteAllShareCamera append the oid directly. For example, oid "abc"
     * gives "/api/unbind-invite-camera/abc".
     */
    public static final String DeleteAllShareCamera = "/api/unbind-invite-camera/";

    public static final String DeleteShareCamera = "/api/delete-invite-camera";

    // --------分享摄像头（新）--------
    public static final String ShareCameraByAccount = "/api/share-camera-username";

    public static final String UnbindShareCameraByAccount = "/api/unbind-invite-camera-username";

    public static final String GetShareCarmerInvitaion = "/api/share-camera-merge";

    public static final String GetShareUsers = "/api/get-shared-info-new";


    /**
     * Lazily created shared instance; it is public and not final, so other code can read it or
     * replace it.
     */
    public static OssxRequest ossxRequest;

    /**
     * The first call creates the instance, and every later call returns that same object as long
     * as nothing reassigns the field.
     */
    public static OssxRequest getInstence() {
        if (ossxRequest == null) {
            ossxRequest = new OssxRequest();
        }
        return ossxRequest;
    }

    /**
     * 1.绑定加密摄像头
     */
    public boolean bindCamera(String oid, String regCode, @NonNull ZResponse response) {
        // odm is fixed to "1" here, while bindSecHost takes odm from the caller.
        Map<String, String> map = new HashMap<>();
        map.put("regcode", regCode);
        map.put("oid", oid);
        map.put("odm", "1");
        ResponseHandler responseHandler = new ResponseHandler(response);
        // @NonNull is not enforced at run time, so the null check still guards getFlavour. The
        // parse type is set only when the flavour is 0; other flavours keep whatever the handler
        // does by default.
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<CameraModel>() {
            }.getType());
        }
        // This call and bindHomehost use the sendGetRequest overload with the extra 270000
        // argument; the other calls use the shorter overload.
        sendGetRequest(getServerURL(CameraBind) + CylaRo.getInstence().getLandingQuery(map), 270000, responseHandler);
        // Every boolean method here returns true right after queuing the request, so the return
        // value says nothing about success; the outcome arrives through the response.
        return true;
    }

    /**
     * 1.查询已经绑定的加密摄像头信息
     */
    public boolean getShareUsers(String oid, @NonNull ZResponse response) {
        // No parse type is set, so the handler's default handling applies to this reply.
        Map<String, String> map = new HashMap<>();
        map.put("oid", oid);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(GetShareUsers) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.查询摄像头公网特征
     */
    public boolean Getinterrogate(String oid, int odm, String action, @NonNull ZResponse response) {
        // The oid argument goes under the key "username", and odm is turned into text by string
        // concatenation, so 3 becomes "3" under "x".
        Map<String, String> map = new HashMap<>();
        map.put("username", oid);
        map.put("x", odm + "");
        map.put("_ak", CylaRo.getInstence().getloginAK());
        map.put("action", action);
        ResponseHandler responseHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<Challenage>() {
            }.getType());
        }
        // getLoginMessage receives the endpoint path as well as the map, unlike getLandingQuery
        // and getQuery; getBlockPuzzle follows the same pattern with "_ak".
        sendGetRequest(getServerURL(Getinterrogate) + CylaRo.getInstence().getLoginMessage(Getinterrogate, map), responseHandler);
        return true;
    }

    /**
     * 1.加密摄像头心跳保活
     */
    public boolean OssxKeepAlive(String oid, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<>();
        map.put("oid", oid);
        ResponseHandler returnHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(OSSXKeepAlive) + CylaRo.getInstence().getLandingQuery(map), returnHandler);
        return true;
    }

    /**
     * 1.更新加密摄像头昵称
     */
    public boolean OssxSetNickName(String oid, String name, String odm, @NonNull ZResponse response) {
        // The caller passes odm as a string and it is sent unchanged; no parse type is set.
        Map<String, String> map = new HashMap<>();
        map.put("oid", oid);
        map.put("odm", odm);
        map.put("name", name);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(OssXNickNameChange) + CylaRo.getInstence().getLandingQuery(map),
                responseHandler);
        return true;
    }

    /**
     * 1.更新加密摄像头局域网昵称
     */
    public boolean SetBridgedName(String oid, String odm, String bridgedi, String name, @NonNull ZResponse response) {
        // Same as OssxSetNickName, plus the bridgedi key that selects which bridged entry gets the
        // name.
        Map<String, String> map = new HashMap<>();
        map.put("oid", oid);
        map.put("odm", odm);
        map.put("bridgedi", bridgedi);
        map.put("name", name);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(BridgedNameChange) + CylaRo.getInstence().getLandingQuery(map),
                responseHandler);
        return true;
    }

    /**
     * 1.根据序列号转换摄像头
     */
    public boolean XsnToOid(String xsn, String devType, @NonNull ZResponse response) {
        // A fresh millisecond timestamp is taken on each call and sent as "_ts", so two calls for
        // the same xsn produce different queries.
        long ts = System.currentTimeMillis();
        Map<String, String> map = new HashMap<String, String>();
        map.put("xsn", xsn);
        map.put("devType", devType);
        map.put("_ts", ts + "");
        ResponseHandler returnHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            returnHandler.setListType(new TypeToken<ConversionDevice>() {
            }.getType());
        }
        sendGetRequest(getServerURL(XsnToOid) + CylaRo.getInstence().getLandingQuery(map), returnHandler);
        return true;
    }

    /**
     * 1.绑定芝麻钥匙
     */
    public boolean bindSecHost(String oid, String odm, String regCode, @NonNull ZResponse response) {
        // Unlike bindCamera and bindHomehost, odm comes from the caller, and the shorter
        // sendGetRequest overload is used.
        Map<String, String> map = new HashMap<>();
        map.put("regcode", regCode);
        map.put("oid", oid);
        map.put("odm", odm);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(BindSecHost) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.绑定音箱
     */
    public boolean bindHomehost(String oid, String regCode, @NonNull ZResponse response) {
        // odm is fixed to "6", and the same 270000 overload as bindCamera is used.
        Map<String, String> map = new HashMap<>();
        map.put("regcode", regCode);
        map.put("oid", oid);
        map.put("odm", "6");
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(HomehostBind) + CylaRo.getInstence().getLandingQuery(map), 270000,
                responseHandler);
        return true;
    }


    /**
     * 1.用户登录
     */
    public boolean login(@NonNull ZResponse response) {
        // The access token is read from ZTEHomecareSDK when the call is made, so it must already
        // hold the token this request should carry. The query is built with getQuery, not
        // getLandingQuery.
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", ZTEHomecareSDK.getAccessToken());
        ResponseHandler responseHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<SigninInfo>() {
            }.getType());
        }
        sendGetRequest(getServerURL(SignIn) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.获取登录挑战码
     */
    public boolean challenge(String username, String action, @NonNull ZResponse response) {
        // The reply is parsed into the same Challenage type that Getinterrogate uses.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("action", action);
        ResponseHandler responseHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<Challenage>() {
            }.getType());
        }
        sendGetRequest(getServerURL(Challenge) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.修改密码
     */
    public boolean changePassword(String oldPassword, String newPassword, String export_zlogin, @NonNull ZResponse response) {
        // Values go under keys by position: the first argument as "username", the second as
        // "phrase" and the third as "newphrase". Callers must pass them in that order.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", oldPassword);
        map.put("phrase", newPassword);
        map.put("newphrase", export_zlogin);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(ChangePassword) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.创建邮箱用户
     */
    public boolean createEmailAccount(String username, @NonNull ZResponse response) {
        // Only the username is sent, and the query is built with getQuery.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(SignUp) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;

    }

    /**
     * 1.修改密码
     */
    public boolean changeEmailPassword(String username, @NonNull ZResponse response) {
        // Sends the username to the FindPassword path, which is the same map shape as
        // createEmailAccount on a different endpoint.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(FindPassword) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.取消注册用户(邮箱)
     */
    public boolean cancelMailUser(String actionCode, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("activecode", actionCode);
        ResponseHandler responseHandler = new ResponseHandler(response);
        // Sent as a DELETE with a null body, so the activation code travels only in the query
        // string; cancelMobileUser does the same with "vcode".
        sendDeleteRequest(getServerURL(CancelMail) + CylaRo.getInstence().getLandingQuery(map), null, responseHandler);
        return true;
    }

    /**
     * 1.取消注册用户(手机)
     */
    public boolean cancelMobileUser(String vCode, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("vcode", vCode);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendDeleteRequest(getServerURL(CancelMobile) + CylaRo.getInstence().getLandingQuery(map), null, responseHandler);
        return true;
    }

    /**
     * 1.获取随机验证码
     */
    public boolean getBlockPuzzle(String username, @NonNull ZResponse response) {
        // The "_ak" value comes from CylaRo, and the query is built by getLoginMessage with the
        // endpoint path.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("_ak", CylaRo.getInstence().getloginAK());
        ResponseHandler responseHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<BlockPuzzle>() {
            }.getType());
        }
        sendGetRequest(getServerURL(GetBlockPuzzle) + CylaRo.getInstence().getLoginMessage(GetBlockPuzzle, map), responseHandler);
        return true;
    }


    /**
     * 1.获取信任关系access_token
     */
    public boolean oauth(String username, String password, @NonNull ZResponse response) {
        // The client id and secret come from CylaRo; grant_type is "password" and scope is "read",
        // both fixed.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("client_id", CylaRo.getInstence().getClientID());
        map.put("client_secret", CylaRo.getInstence().getClientSecret());
        map.put("grant_type", "password");
        map.put("scope", "read");
        map.put("password", password);
        ResponseHandler responseHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<Oauth>() {
            }.getType());
        }
        // This is a POST with an empty JSON body; every credential, including the password, is
        // carried in the query string built by getQuery.
        sendPostRequest(getServerURL(Oauth) + CylaRo.getInstence().getQuery(map), new JSONObject(), responseHandler);
        return true;
    }

    /**
     * 1.刷新登录态
     */
    public boolean refreshToken(String export_z_token, String refreshToken, String export_save_hour,
                                @NonNull ZResponse response) {
        // The query is built only from the access and refresh tokens under the keys "accessToken"
        // and "refreshToken".
        Map<String, String> map = new HashMap<String, String>();
        map.put("accessToken", export_z_token);
        map.put("refreshToken", refreshToken);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(FreshToken) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.恢复注册密码
     */
    public boolean resetPasswordMobile(String username, String otp, String password,
                                       @NonNull ZResponse response) {
        // The otp argument is sent under the key "vcode".
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", username);
        map.put("vcode", otp);
        map.put("password", password);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(ResetPasswordMobile) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.根据用户id查询设备
     */
    public boolean listHosts(@NonNull ZResponse response) {
        // The map is empty, so the query is whatever getLandingQuery produces for no parameters;
        // the reply is parsed as ZDevHost when the flavour is 0.
        Map<String, String> map = new HashMap<>();
        ResponseHandler responseHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<ZDevHost>() {
            }.getType());
        }
        sendGetRequest(getServerURL(HostsList) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.注册取消用户邮件
     */
    public boolean setCancelMailUser(@NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        // The access token is read from ZTEHomecareSDK at call time, as in login.
        map.put("access_token", ZTEHomecareSDK.getAccessToken());
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(SetCancelMail) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.登出
     */
    public boolean signOut(@NonNull ZResponse response) {
        // The map is empty, so the query contains only what getLandingQuery adds for an empty map.
        Map<String, String> map = new HashMap<String, String>();
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(SignOut) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
        return true;
    }


    /**
     * 1.注册取消验证码
     */
    public boolean setMobileVerifyCode(String vCode, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("access_token", ZTEHomecareSDK.getAccessToken());
        // The vCode argument is sent under the key "action".
        map.put("action", vCode);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(SetVerifyCode) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.创建手机注册用户
     */
    public boolean signupMobile(String export_zlogin, String password, String otp, @NonNull ZResponse response) {
        // Values go under keys by position: the first argument as "username", the second as
        // "vcode" and the third as "password". Callers must pass them in that order.
        Map<String, String> map = new HashMap<String, String>();
        map.put("username", export_zlogin);
        map.put("vcode", password);
        map.put("password", otp);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(SignupMobile) + CylaRo.getInstence().getQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.解绑加密摄像头
     */
    public boolean unbindCamera(String did, int oid, @NonNull ZResponse response) {
        // The string did goes under "oid", and the int named oid goes under "odm" as text, so 1
        // becomes "1".
        Map<String, String> map = new HashMap<>();
        map.put("oid", did);
        map.put("odm", "" + oid);
        // getRawOffset is the zone's standard offset in milliseconds, ignoring daylight saving,
        // and integer division turns it into whole seconds. For example, UTC+8 gives 28800000 /
        // 1000 = 28800, and UTC-5 gives -18000. The other applocaltz lines compute it the same
        // way.
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(HostsUnbind) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
        return true;
    }

    /**
     * 1.解绑芝麻钥匙 & 音箱
     */
    public boolean unbindHosts(String did, int oid, @NonNull ZResponse response) {
        // Same endpoint and key mapping as unbindCamera, but applocaltz is not sent.
        Map<String, String> map = new HashMap<>();
        map.put("oid", did);
        map.put("odm", "" + oid);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(HostsUnbind) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
        return true;
    }


    /********************************DeviceInfo********************************/

    /**
     * 获取OSSX服务分块信息
     *
     * @param response
     */
    public void getServerInfo(@NonNull ZResponse response) {
        // Returns nothing; the empty map goes through getQuery, and the reply is parsed as
        // ServerInfo when the flavour is 0.
        HashMap<String, String> map = new HashMap<>();
        ResponseHandler responseHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<ServerInfo>() {
            }.getType());
        }
        sendGetRequest(getServerURL(GetServerInfo) + CylaRo.getInstence().getQuery(map), responseHandler);
    }

    /**
     * 7.获取设备信息
     *
     * @param deviceId
     * @param odm
     * @param response
     * @return
     */
    public JsonObjectRequest getOssxDevinfo(String deviceId, String odm, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", deviceId);
        map.put("odm", odm);
        ResponseHandler responseHandler = new ResponseHandler(response);
        if (response != null && response.getFlavour() == 0) {
            responseHandler.setListType(new TypeToken<ZDevHost>() {
            }.getType());
        }
        // Returns the Volley request that sendGetRequest gives back, so the caller can keep it,
        // for example to cancel it later.
        return sendGetRequest(getServerURL(GetOSSXDevInfo) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
    }

    /**
     * 1.获取视频隐私协议状态
     */
    public void getPrivacyUpdateState(boolean forceLoad, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        // forceLoad is sent as "1" or "0" under "manual".
        map.put("manual", forceLoad ? "1" : "0");
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(GetPrivacyUpdate) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
    }

    /**
     * 1.设置视频隐私协议状态
     */
    public void setPrivacyUpdateState(boolean agree, String version, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        map.put("agree", agree ? "1" : "0");
        map.put("version", version);
        ResponseHandler responseHandler = new ResponseHandler(response);
        // Sent as a POST with a null body; every value is in the query string.
        sendPostRequest(getServerURL(SetPrivacyUpdate) + CylaRo.getInstence().getLandingQuery(map), null, responseHandler);
    }

    /**
     * 1.设置视频隐私协议状态（不关心返回结果）
     */
    public void setPrivacyUpdateState(boolean agree, String version) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        map.put("agree", agree ? "1" : "0");
        map.put("version", version);
        // The handler wraps a null response, so no result reaches any caller, and no parse type is
        // set.
        ResponseHandler responseHandler = new ResponseHandler(null);
        sendPostRequest(getServerURL(SetPrivacyUpdate) + CylaRo.getInstence().getLandingQuery(map), null, responseHandler);
    }


    /*********************************ShareUser_RESTFul********************************/

    /**
     * 绑定分享邀请
     *
     * @param code
     * @param response
     */
    public void bindInviteCamera(String code, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("invite_code", code);
        ResponseHandler responseHandler = new ResponseHandler(response);
        // The invite code is the only parameter added here.
        sendGetRequest(getServerURL(BindInviteCamera) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
    }

    public void acceptShareCamera(String masterUsername, String oid, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        // An empty or null masterUsername leaves the key out entirely. Otherwise a value
        // containing "@" or already starting with "0086" is kept as is, and any other value gets
        // the prefix: "12345" becomes "008612345".
        if (!TextUtils.isEmpty(masterUsername)) {
            // 非邮箱且未带国家码的账号视为手机号，补上 0086
            map.put("masterUsername", masterUsername.contains("@") || masterUsername.startsWith("0086") ? masterUsername : ("0086" + masterUsername));
        }
        map.put("oid", oid);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(AcceptShareCamera) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
    }

    /**
     * 解除分享邀请
     */
    public void unBindInviteCamera(String code, String slaveUid, String oid, @NonNull ZResponse response) {
        // Each of the three identifiers is added only when it is non-empty, so a caller can unbind
        // by any combination of them; applocaltz is always sent.
        Map<String, String> map = new HashMap<String, String>();
        if (!TextUtils.isEmpty(code)) {
            map.put("invite_code", code);
        }
        if (!TextUtils.isEmpty(slaveUid)) {
            map.put("slave_uid", slaveUid);
        }
        if (!TextUtils.isEmpty(oid)) {
            map.put("oid", oid);
        }
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(UnbindInviteCamera) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
    }

    /**
     * 1.取消对摄像头的所有分享
     */
    public void cancelShareCameraForAll(String oid, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<>();
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        ResponseHandler responseHandler = new ResponseHandler(response);
        // The oid becomes part of the path through getServerURLWithPathParam rather than the
        // query, and the request is a DELETE with a null body.
        sendDeleteRequest(getServerURLWithPathParam(UnbindInviteCamera, oid) + CylaRo.getInstence().getLandingQuery(map), null,
                responseHandler);
    }

    /*********************************ShareUser_JSONAPI********************************/

    /**
     * 取消摄像头的某个分享（旧）
     *
     * @param slaveUid
     * @param ossid
     * @param response
     */
    public void deleteShareCamera(String ossid, String slaveUid, @NonNull ZResponse response) {
        // The oid and slave uid go into the query of a DELETE with a null body, together with
        // applocaltz.
        Map<String, String> map = new HashMap<String, String>();
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        map.put("slave_uid", slaveUid);
        map.put("oid", ossid);
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendDeleteRequest(getServerURL(DeleteShareCamera) + CylaRo.getInstence().getLandingQuery(map), null, responseHandler);
    }

    /**
     * 取消摄像头的所有分享（新）
     *
     * @param ossid
     * @param response
     */
    public void deleteAllShareCamera(String ossid, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        map.put("oid", ossid);
        ResponseHandler responseHandler = new ResponseHandler(response);
        // The oid appears twice: appended to the path after the trailing slash of
        // DeleteAllShareCamera, and again in the query under "oid".
        sendDeleteRequest(getServerURL(DeleteAllShareCamera + ossid) + CylaRo.getInstence().getLandingQuery(map), null,
                responseHandler);
    }

    /**
     * 指定检验方式的分享
     *
     * @param ossid
     * @param uidType
     * @param uidStr
     * @param response
     */
    public void shareCameraByAccount(String ossid, String uidType, String uidStr, @NonNull ZResponse response) {
        // share_type is added whether or not it is empty. The account string gets the same
        // "@"/"0086" rule as acceptShareCamera, but under "slaveUsername".
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", ossid);
        map.put("share_type", uidType);
        if (!TextUtils.isEmpty(uidStr)) {
            map.put("slaveUsername", uidStr.contains("@") || uidStr.startsWith("0086") ? uidStr : ("0086" + uidStr));
        }
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(ShareCameraByAccount) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
    }


    /**
     * The uidType argument is sent under "slave_uid" only when non-empty. The account goes under
     * "slaveUsername" after the same prefix rule.
     */
    public void unbindShareCameraByAccount(String ossid, String uidType, String uidStr, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", ossid);
        if (!TextUtils.isEmpty(uidType)) {
            map.put("slave_uid", uidType);
        }
        map.put("applocaltz", String.valueOf(TimeZone.getDefault().getRawOffset()/1000));
        if (!TextUtils.isEmpty(uidStr)) {
            map.put("slaveUsername", uidStr.contains("@") || uidStr.startsWith("0086") ? uidStr : ("0086" + uidStr));
        }
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(UnbindShareCameraByAccount) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
    }

    /**
     * The uid goes under "username" after the same "@"/"0086" prefix rule and is left out when
     * empty; oid is always sent.
     */
    public void getShareCarmerInvitaion(String ossid, String uid, @NonNull ZResponse response) {
        Map<String, String> map = new HashMap<String, String>();
        map.put("oid", ossid);
        if (!TextUtils.isEmpty(uid)) {
            map.put("username", uid.contains("@") || uid.startsWith("0086") ? uid : ("0086" + uid));
        }
        ResponseHandler responseHandler = new ResponseHandler(response);
        sendGetRequest(getServerURL(GetShareCarmerInvitaion) + CylaRo.getInstence().getLandingQuery(map), responseHandler);
    }
}
