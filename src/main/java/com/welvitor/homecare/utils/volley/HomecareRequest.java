/*
 * Builds query-string URLs for a camera and security-host backend and queues them as JSON
 * requests. Each request method fills a fresh HashMap of parameters, most often with the session
 * token AppApplication.access_token under "sid". It passes the map to getQuery, which adds
 * time-zone, app-type and locale fields and URL-encodes the values, then appends that string to
 * the host-and-path prefix from getServerURL. The URL goes into a request subclass, response
 * caching is switched off, and the request joins the queue held by AppApplication's myVolley under
 * this class's tag. A User-Agent string is built once when the class loads, and the zone offset is
 * computed on the first getQuery call and then shared by all later calls.
 */
package com.welvitor.homecare.utils.volley;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.ExceptionHandler;
import com.welvitor.homecare.utils.ServerAPI;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import unnamed.ChallengeRequest;
import unnamed.ListSharedCameraRequest;
import unnamed.GetSharedCameraRequest;
import unnamed.ListCameraRequest;
import unnamed.ListCameraStatusRequest;
import unnamed.AddUserLogRequest;
import unnamed.PtzControlRequest;
import unnamed.KeepAliveRequest;
import unnamed.TurnViewRequest;
import unnamed.SetMediaRequest;
import unnamed.SetAutoTrackRequest;
import unnamed.LoginRequest;
import unnamed.DiagnoseCameraRequest;
import unnamed.GetTokenRequest;
import unnamed.SignOutRequest;
import unnamed.GetSnapShotRequest;
import unnamed.BindCameraRequest;
import unnamed.GetServerInfoRequest;
import unnamed.SetStorageSettingRequest;
import unnamed.SetMotiondetectSettingRequest;
import unnamed.ListSecHostListener;
import unnamed.ListSecHostRequest;
import unnamed.SignupMobileRequest;
import unnamed.SetSecParamRequest;
import unnamed.SetDefenceRequest;
import unnamed.SetSecHostTestRequest;
import unnamed.FormatTFCardRequest;
import unnamed.ListEmcSummaryRequest;
import unnamed.ListEmDetailRequest;
import unnamed.BindSecHostRequest;
import unnamed.UnBindSecHostRequest;
import unnamed.SetRtmpStatusRequest;
import unnamed.SetCloudSettingRequest;
import unnamed.ResetPasswordMobileRequest;
import unnamed.GetCameraTsGroupRequest;
import unnamed.GetTsInfoRequest;
import unnamed.GetCloudPkgsRequest;
import unnamed.GetPayInfoRequest;
import unnamed.GetCloudPkgTypeRequest;
import unnamed.GetTsGroupsRequest;
import unnamed.LoginMobileBoxRequest;
import unnamed.ListHelloVideoRequest;
import unnamed.SetIVideoStatusRequest;
import unnamed.SetIVideoReadRequest;
import unnamed.DelHelloVideoRequest;
import unnamed.GetLocalRsyncRelayRequest;
import unnamed.GetFWVersionRequest;
import unnamed.CameraRomUpdateRequest;
import unnamed.ChangePasswordRequest;
import unnamed.NotifyCautionRequest;
import unnamed.RemoveCameraCautionsRequest;
import unnamed.ListCameraCautionsRequest;

public class HomecareRequest {
    /**
     * Passed as the tag of every queued request, so all requests from this class share one tag
     * value.
     */
    private static final String logTag = HomecareRequest.class.getSimpleName();
    /**
     * Stays empty when the static initializer cannot read the package info, so callers of
     * getUserAgent can receive "" rather than null.
     */
    private static String userAgent = "";

    /**
     * The value -1 marks "not yet computed", and getQuery replaces it on first use. The field is
     * public and static, so any code that assigns it changes the "localtz" sent by all later
     * requests.
     */
    public static long timeOffsetInSecond = -1;

    static {
        // Runs once, when the class is first used, and reads AppApplication's context at that
        // moment, so the application context must already exist before any request method is
        // called.
        try {
            PackageManager manager = AppApplication.getAppContext().getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    AppApplication.getAppContext().getPackageName(), 0);
            String version = info.versionName;
            // Produces a string shaped like "Homecare/<versionName> (<device model>;Android
            // <release>)". For example, version "2.1", model "Pixel 5" and release "11" give
            // "Homecare/2.1 (Pixel 5;Android 11)".
            userAgent = "Homecare" + "/" + version + " (" + Build.MODEL +";Android " + Build.VERSION.RELEASE + ")";

        } catch (PackageManager.NameNotFoundException e) {
            // The exception is only printed, so a failed lookup leaves userAgent as "".
            e.printStackTrace();
        }
    }

    /**
     * Returns the string cached by the static initializer without rebuilding it, so the value
     * never reflects changes made after the class loaded.
     */
    public static String getUserAgent() {
        return userAgent;
    }

    /**
     * Uses the hostname from the fully qualified lib ServerAPI class, not from the imported
     * ServerAPI. The trailing "?" lets callers append getQuery's output directly. For example, op
     * "/api/signin" becomes "<host>/api/signin?".
     */
    public static String getServerURL(String op) {
        return lib.zte.homecare.volley.ServerAPI.getHOSTNAME() + op + "?";
    }

    /**
     * Adds fields to the caller's map in place and returns the joined "key=value" pairs without a
     * leading separator. Keys are appended raw, and only the values go through URLEncoder with
     * UTF-8. Entries come out in HashMap iteration order, so the parameter order in the URL is not
     * the order the callers inserted them.
     */
    public static String getQuery(Map<String, String> parameters) {
        // Calendar.ZONE_OFFSET is the raw zone offset in milliseconds and leaves out daylight
        // saving. UTC+8 gives 28800000 ms, which is stored as 28800 seconds. The value is cached,
        // so a later time-zone change on the device is not picked up.
        if (timeOffsetInSecond == -1) {
            timeOffsetInSecond = Calendar.getInstance().get(Calendar.ZONE_OFFSET) / 1000;
        }
        StringBuilder builder = new StringBuilder();

        // Always overwrites any "localtz" a caller put into the map.
        parameters.put("localtz", "" + timeOffsetInSecond);
        // Only a caller that already set "apptype" keeps its own value; otherwise "3" is sent.
        // None of the request methods shown set it.
        if (!parameters.containsKey("apptype")) {
            parameters.put("apptype", "3");
        }

        // A non-empty country code gets a leading underscore so it can be joined to the language
        // code. An empty country stays empty.
        String country = AppApplication.getInstance().getResources().getConfiguration().locale.getCountry();
        if (!TextUtils.isEmpty(country)) {
            country = "_" + country;
        }

        // The result has the form language or language_COUNTRY. For example, a Chinese locale for
        // China gives "zh_CN", and a language with no country gives "en".
        parameters.put("locale", AppApplication.getInstance().getResources().getConfiguration().locale.getLanguage()
                + country);

        // URLEncoder.encode throws NullPointerException on a null value, so every value in the map
        // must be non-null when it reaches this loop. That includes "sid", which most callers take
        // straight from AppApplication.access_token.
        for (Map.Entry<String, String> entry : parameters.entrySet()) {
            try {
                // Each pair gets a leading "&", even the first. For example, {cid=a b} produces
                // "&cid=a+b", because URLEncoder turns spaces into "+".
                builder.append("&").append(entry.getKey()).append("=").append(URLEncoder.encode(entry.getValue(), "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                // Reports a failed encoding to ExceptionHandler after printing it. The loop then
                // moves on to the next entry, so that one pair is left out of the query.
                ExceptionHandler.handleError(AppApplication.getAppContext(), e);
            }
        }
        // Drops the leading "&" added by the first append. The builder is never empty at this
        // point, because "localtz" and "locale" are always added before the loop.
        return builder.toString().substring(1);
    }

    /**
     * The devtype argument is sent as "action", not as a "devtype" field.
     */
    public static void challenge(String username, String devtype, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", username);

        parameters.put("action", devtype);
        // Unlike most methods here, this one adds "sid" only when a token exists, so it can be
        // called before sign-in without a null value reaching getQuery.
        if (!TextUtils.isEmpty(AppApplication.access_token)) {
            parameters.put("sid", AppApplication.access_token);
        }
        // The same responseHandler is passed as both callback arguments of the request
        // constructor.
        JsonObjectRequest jsonObjectRequest = new ChallengeRequest(getServerURL("/api/challenge") + getQuery(parameters),
                null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        // Volley's DefaultRetryPolicy here means a 10000 ms timeout, one retry and a backoff
        // multiplier of 1.0, so the retry also waits up to 10000 ms.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Only username, phrase and the fixed device fields go into the query.
     */
    public static void login(String username, String phrase, String str_ch, String str_rc, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", username);
        parameters.put("phrase", phrase);
        parameters.put("osname","android");
        // Spaces are removed from the device model before it is sent. For example, "Pixel 5" is
        // sent as "Pixel5".
        parameters.put("udev",android.os.Build.MODEL.replace(" ", ""));
        JsonObjectRequest jsonObjectRequest = new LoginRequest(getServerURL("/api/signin") + getQuery(parameters),
                null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The phone number is sent as "username", and stt_vc is sent as "vcode".
     */
    public static void signupMobile(String phone, String stt_vc, String password, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", phone);
        parameters.put("vcode", stt_vc);
        parameters.put("password", password);
        JsonObjectRequest jsonObjectRequest = new SignupMobileRequest(getServerURL("/api/signup-mobile") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Sends the same three fields as signupMobile, but to the reset-password endpoint.
     */
    public static void resetPasswordMobile(String phone, String stt_vc, String password, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", phone);
        parameters.put("vcode", stt_vc);
        parameters.put("password", password);
        JsonObjectRequest jsonObjectRequest = new ResetPasswordMobileRequest(getServerURL("/api/reset-password-mobile") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Null firmware identifiers are replaced with "", which keeps getQuery from hitting a null
     * value during encoding. The other fields are passed through as given.
     */
    public static void cameraRomUpdate(String cid, String fwrlsid, String str_fwrlsver, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", cid);
        parameters.put("fwrlsid", fwrlsid == null ? "" : fwrlsid);
        parameters.put("fwrlsver", str_fwrlsver == null ? "" : str_fwrlsver);
        JsonObjectRequest jsonObjectRequest = new CameraRomUpdateRequest(getServerURL("/api/set-camera-fwrefresh") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The current secret in stt_vc goes out as "phrase" and the new one as "newphrase". Unlike the
     * signup and reset calls, this one also sends the session "sid".
     */
    public static void changePassword(String phone, String stt_vc, String password, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("username", phone);
        parameters.put("phrase", stt_vc);
        parameters.put("newphrase", password);
        parameters.put("sid", AppApplication.access_token);
        JsonObjectRequest jsonObjectRequest = new ChangePasswordRequest(getServerURL("/api/change-password") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Identifies the caution only by "ccid"; no camera id is sent.
     */
    public static void notifyCaution(String ccid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("ccid", ccid);
        parameters.put("sid", AppApplication.access_token);
        JsonObjectRequest jsonObjectRequest = new NotifyCautionRequest(getServerURL("/api/notify-camera-caution") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * All four values go into the map unchecked, so each must be non-null for getQuery to encode
     * it.
     */
    public static void removeCameraCautions(String cid, String ccid, String state, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", cid);
        parameters.put("ccid", ccid);
        parameters.put("state", state);
        JsonObjectRequest jsonObjectRequest = new RemoveCameraCautionsRequest(getServerURL("/api/remove-camera-cautions") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * ts_start is passed through as a string exactly as given, so its format is whatever the
     * caller supplies.
     */
    public static void listCameraCautions(String cid, String ts_start, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", cid);
        parameters.put("ts_start", ts_start);
        JsonObjectRequest jsonObjectRequest = new ListCameraCautionsRequest(getServerURL("/api/list-camera-cautions") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The gws argument is sent under the key "cid".
     */
    public static void listSharedCamera(String gws, String cooper, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", gws);
        JsonObjectRequest jsonObjectRequest = new ListSharedCameraRequest(getServerURL("/api/vsquare/list-pubcams") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The key argument is sent under the key "oid".
     */
    public static void getSharedCamera(String key, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", key);
        JsonObjectRequest jsonObjectRequest = new GetSharedCameraRequest(getServerURL("/api/vsquare/get-pubcam") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Uses the same 10000 ms, one-retry policy as challenge. Every other method here keeps the
     * request's default retry policy.
     */
    public static void listCamera(ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        JsonObjectRequest jsonObjectRequest = new ListCameraRequest(getServerURL("/api/list-camera") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(10000, 1, 1.0f));
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * str_cids is sent as a single "cids" value, and any separators inside it are percent-encoded
     * by getQuery.
     */
    public static void listCameraStatus(String str_cids, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cids", str_cids);
        JsonObjectRequest jsonObjectRequest = new ListCameraStatusRequest(getServerURL("/api/list-camera-state") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Both longs are turned into decimal strings. For example, dursec 90 is sent as "90".
     */
    public static void addUserLog(String cid, String cname, long dursec, long visittime, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", cid);
        parameters.put("cname", cname);
        parameters.put("dursec", "" + dursec);
        parameters.put("visittime", "" + visittime);
        JsonObjectRequest jsonObjectRequest = new AddUserLogRequest(getServerURL("/api/add-user-log") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The integer action code is sent as its decimal string.
     */
    public static void ptzControl(String cid, int action, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", cid);
        parameters.put("action", action + "");
        JsonObjectRequest jsonObjectRequest = new PtzControlRequest(getServerURL("/api/ptz-ctrl") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Sends only the session token and the fields that getQuery adds.
     */
    public static void keepAlive(ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        JsonObjectRequest jsonObjectRequest = new KeepAliveRequest(getServerURL("/api/keep-alive") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The oid argument is sent as "cid", and seq is sent as a decimal string.
     */
    public static void turnView(String oid, int seq, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", oid);
        parameters.put("seq", "" + seq);
        JsonObjectRequest jsonObjectRequest = new TurnViewRequest(getServerURL("/api/turn-view-setting") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Each setting is optional, and only non-null ones are added. For example, setMedia(oid, null,
     * 1, null, null, null, h) sends nightmode=1 and none of the other four settings.
     */
    public static void setMedia(String oid, Integer brightness, Integer nightmode, Integer quality, Integer mirror, Integer volume, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", oid);
        if (nightmode != null) {
            parameters.put("nightmode", "" + nightmode);
        }
        if (brightness != null) {
            parameters.put("brightness", "" + brightness);
        }
        if (quality != null) {
            parameters.put("quality", "" + quality);
        }
        if (mirror != null) {
            parameters.put("mirror", "" + mirror);
        }
        if (volume != null) {
            parameters.put("volume", "" + volume);
        }
        JsonObjectRequest jsonObjectRequest = new SetMediaRequest(getServerURL("/api/set-media-setting") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The enable flag is sent as an integer string, such as "1" or "0", not as a boolean word.
     */
    public static void setAutoTrack(String oid, int enable, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", oid);
        parameters.put("enable", "" + enable);
        JsonObjectRequest jsonObjectRequest = new SetAutoTrackRequest(getServerURL("/api/set-autotrack-setting") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * This endpoint takes the camera id under "oid", while many camera calls above use "cid".
     */
    public static void diagnoseCamera(String oid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        JsonObjectRequest jsonObjectRequest = new DiagnoseCameraRequest(getServerURL("/api/get-camera-diagnose") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * reqtype and quality are sent as decimal strings to the v2 stream-token endpoint.
     */
    public static void getToken(String oid, int reqtype, int quality, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", oid);
        parameters.put("reqtype", "" + reqtype);
        parameters.put("quality", "" + quality);
        JsonObjectRequest jsonObjectRequest = new GetTokenRequest(getServerURL("/api/get-stream-token/v2") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Sends the current token as "sid". This method does not clear AppApplication.access_token.
     */
    public static void signOut(ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        JsonObjectRequest jsonObjectRequest = new SignOutRequest(getServerURL("/api/signout") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Only the session and the camera id are sent; the snapshot content comes back through
     * responseHandler.
     */
    public static void getSnapShot(String oid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", oid);
        JsonObjectRequest jsonObjectRequest = new GetSnapShotRequest(getServerURL("/api/get-camera-snapshot") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The sn argument is sent as "regcode", and oid is sent as "cid".
     */
    public static void bindCamera(String oid, String sn, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("regcode", sn);
        parameters.put("cid", oid);
        JsonObjectRequest jsonObjectRequest = new BindCameraRequest(getServerURL("/api/bind-camera") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Takes no arguments beyond the handler and sends only "sid".
     */
    public static void getServerInfo(ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        JsonObjectRequest jsonObjectRequest = new GetServerInfoRequest(getServerURL("/api/get-server-info") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Booleans become "true" or "false" through string concatenation. Every String argument goes
     * into the map unchecked, so a null daypart, weekdays, fwversion, type, devtype, path or
     * quality would reach URLEncoder as null.
     */
    public static void setStorageSetting(String oid, String quality, boolean enabled1, boolean enabled2, boolean wholeday,
                                         boolean write_on_trigger, int mode, String daypart1, String daypart2,
                                         String weekdays1, String weekdays2, String devtype, String type, String fwversion, String path, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("quality", quality);
        parameters.put("cid", oid);
        parameters.put("enabled1", "" + enabled1);
        parameters.put("daypart1", daypart1);
        parameters.put("weekdays1", weekdays1);
        parameters.put("enabled2", "" + enabled2);
        parameters.put("daypart2", daypart2);
        parameters.put("weekdays2", weekdays2);
        parameters.put("wholeday", "" + wholeday);
        parameters.put("mode", "" + mode);
        parameters.put("write_on_trigger", "" + write_on_trigger);
        parameters.put("fwversion", fwversion);
        parameters.put("type", type);
        parameters.put("devtype", devtype);
        parameters.put("path", path);
        JsonObjectRequest jsonObjectRequest = new SetStorageSettingRequest(getServerURL("/api/set-storage-setting") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The id argument is sent as "cid". The sensitivity integer is sent as "susceptiveness", and
     * the two schedule slots use the same key names as setStorageSetting.
     */
    public static void setMotiondetectSetting(String devtype, String id, boolean enabled1, boolean enabled2, boolean wholeday,
                                              String daypart1, String daypart2, String weekdays1, String weekdays2,
                                              String fwversion, int susceptiveness, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("cid", id);
        parameters.put("enabled1", "" + enabled1);
        parameters.put("daypart1", daypart1);
        parameters.put("weekdays1", weekdays1);
        parameters.put("enabled2", "" + enabled2);
        parameters.put("daypart2", daypart2);
        parameters.put("weekdays2", weekdays2);
        parameters.put("wholeday", "" + wholeday);
        parameters.put("susceptiveness", "" + susceptiveness);
        parameters.put("fwversion", fwversion);
        parameters.put("devtype", devtype);
        JsonObjectRequest jsonObjectRequest = new SetMotiondetectSettingRequest(getServerURL("/api/set-motiondetect-setting") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Takes no handler. The result goes to a new ListSecHostListener, and null is passed where the
     * other methods pass their error callback.
     */
    public static void listSecHost() {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        JsonObjectRequest jsonObjectRequest = new ListSecHostRequest(getServerURL("/api/sechost/list-sechost") + getQuery(parameters), null, new ListSecHostListener(), null);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Concatenating devtype with "" turns a null devtype into the text "null" instead of a null
     * value. The sn field is included only when it is non-null, while key, value and valtype are
     * always added.
     */
    public static void setSecParam(String devtype, String oid, String sn, String key, String value, String valtype, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("devtype", "" + devtype);
        parameters.put("oid", oid);
        if (sn != null) {
            parameters.put("sn", sn);
        }
        parameters.put("key", key);
        parameters.put("value", value);
        parameters.put("valtype", valtype);
        JsonObjectRequest jsonObjectRequest = new SetSecParamRequest(getServerURL("/api/sechost/set-dev-param") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Both odm and status are sent as decimal strings.
     */
    public static void setDefence(String key, int odm, int status, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", key);
        parameters.put("odm", "" + odm);
        parameters.put("status", "" + status);
        JsonObjectRequest jsonObjectRequest = new SetDefenceRequest(getServerURL("/api/sechost/set-sechost-defence") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The status argument is sent under the key "action", not "status" as in setDefence.
     */
    public static void setSecHostTest(String key, int odm, int status, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", key);
        parameters.put("odm", "" + odm);
        parameters.put("action", "" + status);
        JsonObjectRequest jsonObjectRequest = new SetSecHostTestRequest(getServerURL("/api/sechost/set-sechost-test") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The oid argument is sent as "cid", together with the firmware version and device type.
     */
    public static void formatTFCard(String oid, String fwversion, String devtype, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("fwversion", fwversion);
        parameters.put("cid", oid);
        parameters.put("devtype", devtype);
        JsonObjectRequest jsonObjectRequest = new FormatTFCardRequest(getServerURL("/api/set-format-sdc") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * odm is converted to a decimal string, and oid is passed through unchanged.
     */
    public static void listEmcSummary(int odm, String oid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("odm", "" + odm);
        parameters.put("oid", oid);
        JsonObjectRequest jsonObjectRequest = new ListEmcSummaryRequest(getServerURL("/api/emc/list-emc-summary") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Only odm and cate (when non-null) and oid and emid (when non-empty) are included. "show" is
     * always sent: true gives "list", and false gives "signle" exactly as written. A timestamp is
     * sent as "ts" only when it is given.
     */
    public static void listEmDetail(Integer odm, String oid, Integer cate, String emid, boolean show, Long timestamp, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        if (odm != null) {
            parameters.put("odm", "" + odm);
        }
        if (!TextUtils.isEmpty(oid)) {
            parameters.put("oid", oid);
        }
        if (cate != null) {
            parameters.put("cate", "" + cate);
        }
        if (!TextUtils.isEmpty(emid)) {
            parameters.put("emid", emid);
        }
        parameters.put("show", show ? "list" : "signle");
        if (timestamp != null) {
            parameters.put("ts", "" + timestamp);
        }
        JsonObjectRequest jsonObjectRequest = new ListEmDetailRequest(getServerURL("/api/emc/list-emc-detail") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The odm argument is already a String here and is sent unchanged, while sn is sent as
     * "regcode".
     */
    public static void bindSecHost(String oid, String odm, String sn, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("regcode", sn);
        parameters.put("oid", oid);
        parameters.put("odm", odm);
        JsonObjectRequest jsonObjectRequest = new BindSecHostRequest(getServerURL("/api/sechost/bind-sechost") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Sends only the session and the host id.
     */
    public static void unBindSecHost(String oid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        JsonObjectRequest jsonObjectRequest = new UnBindSecHostRequest(getServerURL("/api/sechost/unbind-sechost") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The action integer is sent as a decimal string.
     */
    public static void setRtmpStatus(String oid, int action, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("action", "" + action);
        JsonObjectRequest jsonObjectRequest = new SetRtmpStatusRequest(getServerURL("/api/set-rtmp-status") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * enabled is sent as "true" or "false", and pristrategy as a decimal string.
     */
    public static void setCloudSetting(String oid, boolean enabled, int pristrategy, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("enabled", "" + enabled);
        parameters.put("pristrategy", "" + pristrategy);
        JsonObjectRequest jsonObjectRequest = new SetCloudSettingRequest(getServerURL("/api/set-cloud-storage-setting") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * streamts is sent as a decimal string to the first-version tsgroups endpoint.
     */
    public static void getCameraTsGroup(String oid, long streamts, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("streamts", "" + streamts);
        JsonObjectRequest jsonObjectRequest = new GetCameraTsGroupRequest(getServerURL("/api/cloud/get-camera-tsgroups") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Concatenating stream with "" makes a null stream arrive as the text "null".
     */
    public static void getTsInfo(String oid, String stream, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("stream", "" + stream);
        JsonObjectRequest jsonObjectRequest = new GetTsInfoRequest(getServerURL("/api/cloud/get-camera-tsinfos") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Sends only the session token.
     */
    public static void getCloudPkgs(ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        JsonObjectRequest jsonObjectRequest = new GetCloudPkgsRequest(getServerURL("/api/cloud/get-storage-pkgs") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * devtype is fixed to "android" whatever the device type, and pkgid is passed through.
     */
    public static void getPayInfo(String oid, String pkgid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("pkgid", pkgid);
        parameters.put("devtype", "android");
        JsonObjectRequest jsonObjectRequest = new GetPayInfoRequest(getServerURL("/api/cloud/get-storage-payinfo") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Sends the fixed devtype "android" along with the host id.
     */
    public static void getCloudPkgType(String oid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("devtype", "android");
        JsonObjectRequest jsonObjectRequest = new GetCloudPkgTypeRequest(getServerURL("/api/get-cloud-storage-curpkgs") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * from is a day count back from today and is unboxed, so it must not be null. "date" is 0 when
     * from is 0 and 1 otherwise.
     */
    public static void getTsGroups(String oid, Long from, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("date", (from == 0 ? 0 : 1) + "");
        // 基准时间
        Calendar today = Calendar.getInstance(); // 今天
        // Clearing the hour, minute, second and millisecond fields moves the calendar to local
        // midnight at the start of today, which is the reference point for both bounds.
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // startts is midnight minus from days, in seconds. With from = 1 it is yesterday's
        // midnight, and with from = 0 it is today's midnight.
        parameters.put("startts", String.valueOf(today.getTimeInMillis() / 1000
                - from * 24 * 60 * 60));
        // endts is one day after startts. With from = 1 it is today's midnight, and with from = 0
        // it is midnight at the end of today, so each call covers exactly 86400 seconds.
        parameters.put("endts", String.valueOf(today.getTimeInMillis() / 1000
                - (from - 1) * 24 * 60 * 60));
        JsonObjectRequest jsonObjectRequest = new GetTsGroupsRequest(getServerURL("/api/cloud/get-camera-tsgroups/v2") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Sends no "sid". The str_ch argument goes out as "token", and "target" is fixed to "cm".
     */
    public static void loginMobileBox(String str_ch, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("target", "cm");
        parameters.put("token", str_ch);
        JsonObjectRequest jsonObjectRequest = new LoginMobileBoxRequest(getServerURL("/api/sso/login") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * limit and ts are sent as decimal strings through Integer.toString and Long.toString.
     */
    public static void listhellovideo(String oid, int limit, long ts, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("limit", Integer.toString(limit));
        parameters.put("ts", Long.toString(ts));
        JsonObjectRequest jsonObjectRequest = new ListHelloVideoRequest(getServerURL("/api/ivideo/list") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * enabled is sent as an integer string, such as "1".
     */
    public static void SetiVideoStatus(String oid, String devtype, int enabled, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("enabled", String.valueOf(enabled));
        parameters.put("devtype", devtype);
        JsonObjectRequest jsonObjectRequest = new SetIVideoStatusRequest(getServerURL("/api/ivideo/set-ivideo-status") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * The mid argument is sent unchanged.
     */
    public static void SetiVideoRead(String oid, String mid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        parameters.put("mid", mid);
        JsonObjectRequest jsonObjectRequest = new SetIVideoReadRequest(getServerURL("/api/ivideo/read") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    public static void DelHelloVideo(String oid, String emids, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        // The key is not encoded, so its embedded "=" and "&" produce two query fields,
        // "rmtype=emids" and "emids=<encoded emids>". This holds only if nothing else changes how
        // getQuery writes keys.
        parameters.put("rmtype=emids&emids", emids);
        JsonObjectRequest jsonObjectRequest = new DelHelloVideoRequest(getServerURL("/api/ivideo/remove") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    public static void GetLocalRsyncRelay(String oid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        // The "type" field is fixed to "rsync".
        parameters.put("type", "rsync");
        JsonObjectRequest jsonObjectRequest = new GetLocalRsyncRelayRequest(getServerURL("/api/get-local-stor-sync-channel") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

    /**
     * Asks the capability-model endpoint using only the session and the host id.
     */
    public static void getFWVersion(String oid, ResponseHandler responseHandler) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("sid", AppApplication.access_token);
        parameters.put("oid", oid);
        JsonObjectRequest jsonObjectRequest = new GetFWVersionRequest(getServerURL("/api/get-host-capability-model") + getQuery(parameters), null, responseHandler, responseHandler);
        jsonObjectRequest.setShouldCache(false);
        AppApplication.getInstance().myVolley.addToRequestQueue(jsonObjectRequest, logTag);
    }

}
