/*
 * Builds and queues signed requests for camera endpoints. A public method checks the device,
 * starts a parameter map holding its oid, and adds optional values through put, which leaves out
 * nulls. Booleans become "1" or "0" through flag. It then calls get, cloudGet or post. get sends
 * to the camera's own server, or to the account server when the camera has none. cloudGet sends to
 * the cloud storage server. Both end in send, which appends a query signed by CylaRo with the
 * device's ak and hands it to the inherited sendGetRequest. When a Type is given, the reply
 * handler is told to parse into that entity. The boolean results say only whether a request was
 * queued, and they are false when the device is null.
 */
package lib.zte.homecare.volley.HomecareRequest;

import android.text.TextUtils;

import com.android.volley.toolbox.JsonObjectRequest;
import com.google.gson.reflect.TypeToken;
import com.peltelin.LogSwitch;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lib.zte.homecare.entity.CameraTFStatus;
import lib.zte.homecare.entity.CloudOSSToken;
import lib.zte.homecare.entity.CloudOrder;
import lib.zte.homecare.entity.CloudPayValidity;
import lib.zte.homecare.entity.CloudPkgArray;
import lib.zte.homecare.entity.NetworkDiagnResult;
import lib.zte.homecare.entity.RscuploadToken;
import lib.zte.homecare.entity.RsyncLocalStroeRelay;
import lib.zte.homecare.entity.SharedCamera;
import lib.zte.homecare.entity.DevData.Camera.CameraCloudCalender;
import lib.zte.homecare.entity.DevData.Camera.CameraCloudStorageValiditys;
import lib.zte.homecare.entity.DevData.Camera.CameraOssx;
import lib.zte.homecare.entity.DevData.Camera.CameraToken;
import lib.zte.homecare.entity.DevHost.ZDevHost;
import lib.zte.homecare.volley.ResponseHandler;
import lib.zte.homecare.volley.ServerAPI;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*-----------------------------------------------------------------------
@class desc 摄像机相关接口 (/api/v3/...), signed with the camera's ak; the cloud storage
 ones go to the cloud storage server.
------------------------------------------------------------------------*/
public class CameraRequest extends BaseRequest {
    /**
     * Each constant is appended to the host to form the url and is also passed as the api name to
     * the query signer, so changing a path changes both the address and the signed text.
     */
    public static final String GetHostInfo = "/api/v3/get-host-info";
    public static final String GetSnapShot = "/api/v3/get-camera-snapshot";
    public static final String GetStreamToken = "/api/v3/get-stream-token";
    public static final String GetSharedCamera = "/api/v3/vsquare/get-pubcam";
    public static final String GetLocalRsyncRelay = "/api/v3/get-local-stor-sync-channel";
    public static final String GetTFStatus = "/api/v3/get-sdc-state";
    public static final String GetDiagnoseResult = "/api/v3/get-diagnose-result";
    public static final String StartDiagnoseTest = "/api/v3/start-diagnose-test";
    public static final String GetOSSToken = "/api/v3/get-ossupload-token";
    public static final String GetRscUploadToken = "/api/v3/get-rscupload-token";
    public static final String ReportSyslog = "/api/v3/report-camera-syslog";
    public static final String SetViewAngle = "/api/v3/set-camera-viewangle";
    public static final String RemoveViewAngles = "/api/v3/remove-camera-viewangles";
    public static final String SendCameraVoice = "/api/v3/send-camera-voice";
    public static final String SetVoiceReminder = "/api/v3/set-voice-reminder";
    public static final String SetWifiStrength = "/api/v3/set-wifistrength";
    public static final String SetIVideoStatus = "/api/v3/set-ivideo-status";
    public static final String SetFwRefresh = "/api/v3/set-camera-fwrefresh";
    public static final String SetFormatSdc = "/api/v3/set-format-sdc";
    public static final String SendSdcCmd = "/api/v3/send-sdc-cmd";
    public static final String SetAlarmSetting = "/api/v3/set-alarm-setting";
    public static final String SetAnyLock = "/api/v3/set-anylock";
    public static final String SetShade = "/api/v3/set-shade";
    public static final String ResetCamera = "/api/v3/reset-camera";
    public static final String RestartCamera = "/api/v3/restart-camera";
    public static final String SetServiceEnabled = "/api/v3/set-service-enabled";
    public static final String SetMediaSetting = "/api/v3/set-media-setting";
    public static final String SetModebtnDef = "/api/v3/set-modebtn-def";
    public static final String SetMotiondetectSetting = "/api/v3/set-motiondetect-setting";
    public static final String SetCloudStorageSetting = "/api/v3/set-cloud-storage-setting";
    public static final String SetAlarmSusceptiveness = "/api/v3/set-alarm-susceptiveness";
    public static final String SetSusceptiveness = "/api/v3/set-susceptiveness";
    public static final String RemoveLocalStor = "/api/v3/remove-local-stor";
    public static final String SetStorageSetting = "/api/v3/set-storage-setting";
    public static final String SetTimezone = "/api/v3/set-timezone";
    /**
     * The seven /cloud/ paths are sent only through cloudGet, so they always go to the cloud
     * storage server, whatever url the camera reports.
     */
    public static final String GetCloudCalendar = "/api/v3/cloud/get-storage-calendar";
    public static final String RemoveCloudCalendar = "/api/v3/cloud/remove-storage-calendar";
    public static final String GetCloudCurPkgs = "/api/v3/cloud/get-cloud-storage-curpkgs";
    public static final String GetCloudPkgs = "/api/v3/cloud/get-storage-pkgs";
    public static final String GetPayInfo = "/api/v3/cloud/get-storage-payinfo";
    public static final String GetPayValidity = "/api/v3/cloud/get-storage-validity";
    public static final String CardPay = "/api/v3/cloud/card-pay";

    private static CameraRequest cameraRequest;

    /**
     * The instance is created lazily on the first call and then reused. It holds no per-request
     * state.
     */
    public static CameraRequest getInstence() {
        if (cameraRequest == null) {
            cameraRequest = new CameraRequest();
        }
        return cameraRequest;
    }

    /** The camera's own server when it has one, else the account server. */
    private static String hostOf(ZDevHost dev) {
        // TextUtils.isEmpty treats null and "" alike, so a camera without its own url falls back
        // to ServerAPI.getHOSTNAME().
        return TextUtils.isEmpty(dev.getUrl()) ? ServerAPI.getHOSTNAME() : dev.getUrl();
    }

    private static Map<String, String> oidParams(ZDevHost dev) {
        // Each call gets a fresh map, so callers may add keys without affecting other requests.
        // oid is always the first parameter.
        Map<String, String> params = new HashMap<>();
        params.put("oid", dev.getOid());
        return params;
    }

    private static void put(Map<String, String> params, String key, Object value) {
        // Null values are left out so that the server keeps its current setting.
        if (value != null) {
            // String.valueOf turns an Integer 3 into "3". A null value adds nothing, so the key is
            // missing from the signed query rather than sent as "null".
            params.put(key, String.valueOf(value));
        }
    }

    private static String flag(boolean value) {
        // The booleans in this class are sent as "1" or "0", never as "true" or "false".
        return value ? "1" : "0";
    }

    private static ResponseHandler handler(ZResponse zResponse, Type type) {
        ResponseHandler responseHandler = new ResponseHandler(zResponse);
        // The list type is set only when a Type was passed and the ZResponse has the TREATED
        // flavour. Otherwise the handler is built with no type.
        if (type != null && zResponse != null && zResponse.getFlavour() == ZResponse.TREATED) {
            responseHandler.setListType(type);
        }
        return responseHandler;
    }

    /** Signed GET on the camera's server; false when there is no device. */
    private boolean get(String host, ZDevHost dev, String api, Map<String, String> params, ZResponse zResponse, Type type) {
        // The result is true whenever send returned a request object. It is not the outcome of the
        // server call, which arrives later through zResponse.
        return send(host, dev, api, params, zResponse, type) != null;
    }

    private JsonObjectRequest send(String host, ZDevHost dev, String api, Map<String, String> params, ZResponse zResponse, Type type) {
        if (dev == null) {
            return null;
        }
        // The signature covers the api path, the device's ak and every entry in params. All
        // parameters must therefore be in the map before this point, because anything added later
        // would be unsigned.
        return sendGetRequest(getServerURL(host, api)
                + CylaRo.getInstence().getBusinessQuery(api, dev.getAk(), params), handler(zResponse, type));
    }

    private boolean get(ZDevHost dev, String api, Map<String, String> params, ZResponse zResponse, Type type) {
        // The null check short-circuits before hostOf, which reads dev.getUrl().
        return dev != null && get(hostOf(dev), dev, api, params, zResponse, type);
    }

    private boolean cloudGet(ZDevHost dev, String api, Map<String, String> params, ZResponse zResponse, Type type) {
        // Uses the same signing and sending path as get, but the host is always the inherited
        // cloud server url.
        return dev != null && get(getCloudServerUrl(), dev, api, params, zResponse, type);
    }

    /** Signed POST; the body text enters the signature, so the body must not change afterwards. */
    private boolean post(ZDevHost dev, String api, Map<String, String> params, JSONObject body, ZResponse zResponse) {
        if (dev == null) {
            return false;
        }
        // Unlike send, this passes the body text and the query params to getPostBusinessQuery. The
        // handler is given no Type, so POST replies are never parsed into an entity. It returns
        // true as soon as the request is handed off.
        sendPostRequest(getServerURL(hostOf(dev), api)
                + CylaRo.getInstence().getPostBusinessQuery(api, dev.getAk(), body.toString(), params), body, handler(zResponse, null));
        return true;
    }

    /*------------------------------ 设备信息 ------------------------------*/

    /** Returns the queued request (null without a device) so the caller can cancel it. */
    public JsonObjectRequest getCamerHostInfo(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return null;
        // This calls send directly instead of get, so the request object is returned and the
        // caller can cancel it. The reply is parsed as CameraOssx.
        return send(hostOf(dev), dev, GetHostInfo, oidParams(dev), zResponse, new TypeToken<CameraOssx>() {}.getType());
    }

    public boolean getSnapShot(ZDevHost dev, int type, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // type is an int, so it is always sent, unlike the optional String parameters elsewhere.
        params.put("type", String.valueOf(type));
        return get(dev, GetSnapShot, params, zResponse, null);
    }

    /** 获取视频流token */
    public boolean getToken(ZDevHost dev, int reqtype, int stream, int index, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // All three stream parameters are primitive ints and always sent. The reply is typed as
        // CameraToken.
        params.put("reqtype", String.valueOf(reqtype));
        params.put("stream", String.valueOf(stream));
        params.put("index", String.valueOf(index));
        return get(dev, GetStreamToken, params, zResponse, new TypeToken<CameraToken>() {}.getType());
    }

    public boolean getSharedCamera(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return false;
        // Only oid is sent. The reply is parsed into a SharedCamera.
        return get(dev, GetSharedCamera, oidParams(dev), zResponse, new TypeToken<SharedCamera>() {}.getType());
    }

    public boolean GetLocalRsyncRelay(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return false;
        // Only oid is sent. The reply is parsed into RsyncLocalStroeRelay.
        return get(dev, GetLocalRsyncRelay, oidParams(dev), zResponse, new TypeToken<RsyncLocalStroeRelay>() {}.getType());
    }

    public boolean getTFStatus(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return false;
        // Only oid is sent. The reply is parsed into CameraTFStatus.
        return get(dev, GetTFStatus, oidParams(dev), zResponse, new TypeToken<CameraTFStatus>() {}.getType());
    }

    public boolean getNetworkDiagnResult(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return false;
        // Only oid is sent. The reply is parsed into NetworkDiagnResult.
        return get(dev, GetDiagnoseResult, oidParams(dev), zResponse, new TypeToken<NetworkDiagnResult>() {}.getType());
    }

    public boolean setNetworkDiagnStart(ZDevHost dev, String type, String fwversion, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // type and fwversion are optional. Passing null for either leaves it out of the query.
        put(params, "type", type);
        put(params, "fwversion", fwversion);
        return get(dev, StartDiagnoseTest, params, zResponse, null);
    }

    /*------------------------------ 上传 ------------------------------*/

    public boolean getOSSToken(ZDevHost dev, String account, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // account is optional. The reply is parsed as CloudOSSToken.
        put(params, "account", account);
        return get(dev, GetOSSToken, params, zResponse, new TypeToken<CloudOSSToken>() {}.getType());
    }

    public boolean getMediaUrl(ZDevHost dev, String restype, String filename, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // restype and filename are optional. The reply is parsed as RscuploadToken.
        put(params, "restype", restype);
        put(params, "filename", filename);
        return get(dev, GetRscUploadToken, params, zResponse, new TypeToken<RscuploadToken>() {}.getType());
    }

    public boolean getSyslogUrl(ZDevHost dev, String url, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // The url is put into the signed query as a plain parameter. Any encoding is left to the
        // signer.
        put(params, "url", url);
        return get(dev, ReportSyslog, params, zResponse, null);
    }

    public boolean setCameraViewAngle(ZDevHost dev, String viewurl, String seq, Integer encryptmethod, String mediakey, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "viewurl", viewurl);
        put(params, "seq", seq);
        // encryptmethod is a boxed Integer so that null can leave it out. With viewurl "u" and seq
        // "2" only, the query holds oid, viewurl and seq.
        put(params, "encryptmethod", encryptmethod);
        put(params, "mediakey", mediakey);
        return get(dev, SetViewAngle, params, zResponse, null);
    }

    /** seqs: comma separated list of the angles to remove. */
    public boolean removeCameraViewAngles(ZDevHost dev, String seqs, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // A null seqs sends only oid.
        put(params, "seqs", seqs);
        return get(dev, RemoveViewAngles, params, zResponse, null);
    }

    public boolean setCameraVoice(ZDevHost dev, String voiceurl, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // A null voiceurl sends only oid.
        put(params, "voiceurl", voiceurl);
        return get(dev, SendCameraVoice, params, zResponse, null);
    }

    /*------------------------------ 设置 ------------------------------*/

    public boolean SetVoiceSetting(ZDevHost dev, int enabled, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // enabled is an int here and passed through as given, not converted with flag.
        params.put("enabled", String.valueOf(enabled));
        return get(dev, SetVoiceReminder, params, zResponse, null);
    }

    public boolean SetWifienhanced(ZDevHost dev, int enabled, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // As in SetVoiceSetting, the int is sent unchanged.
        params.put("enabled", String.valueOf(enabled));
        return get(dev, SetWifiStrength, params, zResponse, null);
    }

    public boolean SetiVideoStatus(ZDevHost dev, String type, int enabled, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // type may be left out with null, while enabled, as a primitive, is always sent.
        put(params, "type", type);
        params.put("enabled", String.valueOf(enabled));
        return get(dev, SetIVideoStatus, params, zResponse, null);
    }

    /** newversion null: only the release id is sent. */
    public boolean cameraRomUpdate(ZDevHost dev, String releaseid, String newversion, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "releaseid", releaseid);
        // Null for either value leaves that key out. Both null sends only oid.
        put(params, "newversion", newversion);
        return get(dev, SetFwRefresh, params, zResponse, null);
    }

    public boolean formatTFCard(ZDevHost dev, String fwversion, String type, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // Both values are optional strings.
        put(params, "fwversion", fwversion);
        put(params, "type", type);
        return get(dev, SetFormatSdc, params, zResponse, null);
    }

    /** cmd: "format" or "unmount". */
    public boolean setTFSetting(ZDevHost dev, String cmd, String type, String fwversion, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // cmd, type and fwversion are each left out when null.
        put(params, "cmd", cmd);
        put(params, "type", type);
        put(params, "fwversion", fwversion);
        return get(dev, SendSdcCmd, params, zResponse, null);
    }

    /** The setting object is posted as JSON (Gson form of the model). */
    public boolean setAlarmSetting(ZDevHost dev, Object alarmSetting, ZResponse zResponse) {
        if (dev == null) return false;
        JSONObject body;
        try {
            // The model is turned into JSON text with Gson and parsed back as a JSONObject. If the
            // text is not a JSON object, the request is still posted with an empty body and only
            // oid in the query.
            body = new JSONObject(new com.google.gson.Gson().toJson(alarmSetting));
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
            body = new JSONObject();
        }
        return post(dev, SetAlarmSetting, oidParams(dev), body, zResponse);
    }

    public boolean setAnyLock(ZDevHost dev, int enabled, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // enabled is sent as the given int.
        params.put("enabled", String.valueOf(enabled));
        return get(dev, SetAnyLock, params, zResponse, null);
    }

    public boolean setCover(ZDevHost dev, int enabled, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // enabled is sent as the given int.
        params.put("enabled", String.valueOf(enabled));
        return get(dev, SetShade, params, zResponse, null);
    }

    public boolean setCameraReset(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return false;
        // Only oid is sent. The reply is untyped.
        return get(dev, ResetCamera, oidParams(dev), zResponse, null);
    }

    public boolean setCameraRestart(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return false;
        // Only oid is sent. The reply is untyped.
        return get(dev, RestartCamera, oidParams(dev), zResponse, null);
    }

    public boolean setLiveSwitching(ZDevHost dev, String service, String enabled, String type, String fwversion, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "service", service);
        // enabled is a String here and is sent as the caller gives it, not through flag. A null
        // value leaves it out.
        put(params, "enabled", enabled);
        put(params, "type", type);
        put(params, "fwversion", fwversion);
        return get(dev, SetServiceEnabled, params, zResponse, null);
    }

    /** Only the values that are not null are changed. */
    public boolean setMedia(ZDevHost dev, Integer quality, Integer infrared, Integer wdr, Integer flip, Integer micvolume, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // Only the non-null values are added. For example, quality 2 with all others null gives
        // the query oid plus quality=2.
        put(params, "quality", quality);
        put(params, "infrared", infrared);
        put(params, "wdr", wdr);
        put(params, "flip", flip);
        put(params, "micvolume", micvolume);
        return get(dev, SetMediaSetting, params, zResponse, null);
    }

    public boolean setModebtnDef(ZDevHost dev, int mode, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        params.put("mode", String.valueOf(mode));
        return get(dev, SetModebtnDef, params, zResponse, null);
    }

    /** Three triggers: 0 all day, 1 and 2 time periods (daypart "hhmm-hhmm", weekdays). */
    public boolean setMotiondetectSetting(ZDevHost dev, String type, boolean enabled, boolean trigger1, boolean trigger2,
                                          boolean trigger0, String daypart1, String daypart2, String weekdays1, String weekdays2,
                                          String fwversion, ZResponse zResponse) {
        // The booleans arrive in the order trigger1, trigger2, trigger0 but are mapped to their
        // keys by name, so callers must follow the parameter order, not the key numbering.
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "type", type);
        // All four switches are primitives, so each is always sent as "1" or "0". The dayparts,
        // weekdays, type and fwversion are optional.
        params.put("enabled", flag(enabled));
        params.put("trigger0", flag(trigger0));
        params.put("trigger1", flag(trigger1));
        params.put("trigger2", flag(trigger2));
        put(params, "daypart1", daypart1);
        put(params, "daypart2", daypart2);
        put(params, "weekdays1", weekdays1);
        put(params, "weekdays2", weekdays2);
        put(params, "fwversion", fwversion);
        return get(dev, SetMotiondetectSetting, params, zResponse, null);
    }

    public boolean setNewCloudSetting(ZDevHost dev, String type, boolean enabled, int pristrategy, String quality,
                                      boolean trigger0, boolean trigger1, boolean trigger2, String daypart1, String daypart2,
                                      String weekdays1, String weekdays2, ZResponse zResponse) {
        // Here the trigger arguments come in the order 0, 1, 2, unlike setMotiondetectSetting. The
        // request goes to the device's server through get, not cloudGet.
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "type", type);
        params.put("enabled", flag(enabled));
        // pristrategy is always sent. quality and the schedule strings are optional.
        params.put("pristrategy", String.valueOf(pristrategy));
        put(params, "quality", quality);
        params.put("trigger0", flag(trigger0));
        params.put("trigger1", flag(trigger1));
        params.put("trigger2", flag(trigger2));
        put(params, "daypart1", daypart1);
        put(params, "daypart2", daypart2);
        put(params, "weekdays1", weekdays1);
        put(params, "weekdays2", weekdays2);
        return get(dev, SetCloudStorageSetting, params, zResponse, null);
    }

    public boolean setNewSensitivitySetting(ZDevHost dev, int motion, int sound, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        params.put("motion", String.valueOf(motion));
        params.put("sound", String.valueOf(sound));
        return get(dev, SetAlarmSusceptiveness, params, zResponse, null);
    }

    public boolean setSusceptiveness(ZDevHost dev, int level, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        params.put("level", String.valueOf(level));
        return get(dev, SetSusceptiveness, params, zResponse, null);
    }

    /** Removes the listed files of one day (yyyyMMdd) from the camera's card. */
    public boolean setRemoveLocalStor(ZDevHost dev, String date, Object files, String type, String fwversion, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "date", date);
        put(params, "type", type);
        put(params, "fwversion", fwversion);
        JSONObject body = new JSONObject();
        try {
            // A JSONArray is used as it is. Anything else goes through Gson, and if its JSON form
            // is not an array this throws. The body then has no files entry but is still posted.
            body.put("files", files instanceof JSONArray ? files : new JSONArray(new com.google.gson.Gson().toJson(files)));
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
        return post(dev, RemoveLocalStor, params, body, zResponse);
    }

    /** Same, with no reply wanted. */
    public boolean setRemoveLocalStor(ZDevHost dev, String date, Object files, String type, String fwversion) {
        // Passes a null ZResponse. handler then skips the type step because zResponse is null.
        return setRemoveLocalStor(dev, date, files, type, fwversion, null);
    }

    /** enabled null: leave the recording switch as it is. */
    public boolean setStorageSetting(ZDevHost dev, String quality, Boolean enabled, boolean trigger1, boolean trigger2,
                                     boolean trigger0, boolean writeontrigger, int recordmode, String daypart1, String daypart2,
                                     String weekdays1, String weekdays2, String type, String storetype, String fwversion,
                                     String naspath, boolean dlna, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "quality", quality);
        // Boolean null leaves enabled out of the query. Any other value becomes "1" or "0".
        if (enabled != null) params.put("enabled", flag(enabled));
        params.put("trigger0", flag(trigger0));
        params.put("trigger1", flag(trigger1));
        params.put("trigger2", flag(trigger2));
        // writeontrigger, recordmode and dlna are primitives and always sent. The other strings
        // are added only when not null.
        params.put("writeontrigger", flag(writeontrigger));
        params.put("recordmode", String.valueOf(recordmode));
        put(params, "daypart1", daypart1);
        put(params, "daypart2", daypart2);
        put(params, "weekdays1", weekdays1);
        put(params, "weekdays2", weekdays2);
        put(params, "type", type);
        put(params, "storetype", storetype);
        put(params, "fwversion", fwversion);
        put(params, "naspath", naspath);
        params.put("dlna", flag(dlna));
        return get(dev, SetStorageSetting, params, zResponse, null);
    }

    public boolean setTimezone(ZDevHost dev, Integer timezone, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // A null timezone sends only oid.
        put(params, "timezone", timezone);
        return get(dev, SetTimezone, params, zResponse, null);
    }

    /*------------------------------ 云存储 ------------------------------*/

    public boolean getCloudCalendar(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return false;
        // A calendar read sent to the cloud storage server and parsed as CameraCloudCalender.
        return cloudGet(dev, GetCloudCalendar, oidParams(dev), zResponse, new TypeToken<CameraCloudCalender>() {}.getType());
    }

    public boolean removeCloudCalendar(ZDevHost dev, String date, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "date", date);
        // The date is optional. The reply is untyped.
        return cloudGet(dev, RemoveCloudCalendar, params, zResponse, null);
    }

    /** all: also packages that are not current. */
    public boolean getCloudPkgType(ZDevHost dev, boolean all, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // all is always sent, as "1" or "0". The reply is typed as CameraCloudStorageValiditys.
        params.put("all", flag(all));
        return cloudGet(dev, GetCloudCurPkgs, params, zResponse, new TypeToken<CameraCloudStorageValiditys>() {}.getType());
    }

    public boolean getCloudPkgs(ZDevHost dev, ZResponse zResponse) {
        if (dev == null) return false;
        // Only oid is sent. The reply is parsed as CloudPkgArray.
        return cloudGet(dev, GetCloudPkgs, oidParams(dev), zResponse, new TypeToken<CloudPkgArray>() {}.getType());
    }

    public boolean getPayInfo(ZDevHost dev, String pkgid, ZResponse zResponse) {
        // Fills in a fixed default paymethod and delegates to the four-argument form.
        return getPayInfo(dev, pkgid, "alipay", zResponse);
    }

    public boolean getPayInfo(ZDevHost dev, String pkgid, String paymethod, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "pkgid", pkgid);
        // A null pkgid or paymethod is left out. The reply is typed as CloudOrder.
        put(params, "paymethod", paymethod);
        return cloudGet(dev, GetPayInfo, params, zResponse, new TypeToken<CloudOrder>() {}.getType());
    }

    public boolean getPayValidity(ZDevHost dev, String orderno, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        // A null orderno is left out. The reply is typed as CloudPayValidity.
        put(params, "orderno", orderno);
        return cloudGet(dev, GetPayValidity, params, zResponse, new TypeToken<CloudPayValidity>() {}.getType());
    }

    public boolean setCardPay(ZDevHost dev, String cardno, String cardpwd, ZResponse zResponse) {
        if (dev == null) return false;
        Map<String, String> params = oidParams(dev);
        put(params, "cardno", cardno);
        // Both values go into the signed cloud query only when not null. The reply is untyped.
        put(params, "cardpwd", cardpwd);
        return cloudGet(dev, CardPay, params, zResponse, null);
    }
}
