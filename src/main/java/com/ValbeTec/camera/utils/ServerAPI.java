/*
 * Chooses the gateway host that requests go to, and holds the relative paths of the server's
 * endpoints. HOSTNAME starts from the host saved under "server" in CoverityFile's preferences. If
 * none is saved, it starts from a serverList entry chosen by an index saved in the "server_ip"
 * preferences. changeServerIp moves through the list one entry at a time until it returns to the
 * start index, and saveServerIp stores the current index so the next class load resumes there.
 * Callers build a URL as HOSTNAME, then a path constant, then a query string.
 */
package com.ValbeTec.camera.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.utils.CoverityFile;

import java.util.ArrayList;

public class ServerAPI {
    /**
     * Both hosts are read from requestUrl once, when the class loads, and cannot change
     * afterwards.
     */
    public static final String M3U8Host = AppApplication.requestUrl.optString("m3u8.ztehome.com.cn");

    public static final String HOSTNAME_DEV = AppApplication.requestUrl.optString("dev-app.ztehome.com.cn");

    /**
     * The index the rotation started from; changeServerIp compares against it modulo the list
     * size. It stays 0 when HOSTNAME came from the stored "server" entry, because loadServerHost
     * is not called then.
     */
    public static int baseServerIndex;
    /**
     * The current candidate index; it only grows, and is wrapped by the list size wherever it
     * picks a host.
     */
    public static int serverIndex;
    /**
     * Fallback gateways in rotation order; the four entries fix the modulus used by loadServerHost
     * and changeServerIp.
     */
    public static final ArrayList<String> serverList;

    static {
        // This block must stay above the block that sets HOSTNAME: static blocks run in text
        // order, and loadServerHost reads serverList.
        serverList = new ArrayList<>();
        serverList.add(AppApplication.requestUrl.optString("app-gw.ztehome.com.cn"));
        serverList.add(AppApplication.requestUrl.optString("app-gw-ct.ztehome.com.cn"));
        serverList.add(AppApplication.requestUrl.optString("app-gw-un.ztehome.com.cn"));
        serverList.add(AppApplication.requestUrl.optString("app-gw-cm.ztehome.com.cn"));
    }

    /**
     * The shared base URL for requests; this initialiser runs before the block below, which then
     * overwrites it.
     */
    public static String HOSTNAME = "";

    static {
        // A saved "server" host takes priority over the list; a null preferences object or an
        // empty value falls through to the saved index.
        SharedPreferences sharedPreferences = CoverityFile.getInstance().MyServerHost();
        if(sharedPreferences != null)  HOSTNAME = sharedPreferences.getString("server", "");
        if(HOSTNAME.isEmpty()) HOSTNAME = loadServerHost();
    }

    public static String loadServerHost() {
        // Reads the index saved by saveServerIp, or 0 when none is stored, and makes it both the
        // rotation start and the current position.
        int index = AppApplication.getInstance().getSharedPreferences("server_ip",Context.MODE_PRIVATE).getInt("ip_index", 0);
        baseServerIndex = index;
        serverIndex = index;
        // Wrapping lets a stored index beyond the list size still pick a host: with four hosts, a
        // saved 5 selects entry 1.
        return serverList.get(index%serverList.size());
    }

    /**
     * Moves HOSTNAME to the next gateway and returns true, or returns false once every entry has
     * been tried. With four hosts and a start of 1, the first three calls pick entries 2, 3 and 0.
     * The fourth call computes 5 % 4 = 1, which matches the start, so it returns false and leaves
     * HOSTNAME unchanged.
     */
    public static boolean changeServerIp() {
        serverIndex++;
        if(baseServerIndex%serverList.size() != serverIndex%serverList.size()){
            HOSTNAME = serverList.get(serverIndex%serverList.size());
            return true;
        } else return false;
    }

    /**
     * Stores the raw, unwrapped serverIndex, which loadServerHost wraps when it reads it back;
     * commit writes synchronously before returning.
     */
    public static void saveServerIp() {
        SharedPreferences.Editor editor = AppApplication.getInstance().getSharedPreferences("server_ip",Context.MODE_PRIVATE).edit();
        editor.putInt("ip_index",serverIndex);
        editor.commit();
    }

    /**
     * server api
     */
    public static final String SignUp = "/api/signup";
    public static final String SignIn = "/api/signin";
    public static final String MobileBox = "/api/sso/login";
    public static final String Challenge = "/api/challenge";
    public static final String GetStreamTokenUrl = "/api/get-stream-token/v2";
    public static final String GetServerInfo = "/api/get-server-info";
    public static final String KeepAlive = "/api/keep-alive";
    public static final String SignOut = "/api/signout";
    public static final String FindPassword = "/api/reset-password";
    public static final String ChangePassword = "/api/change-password";
    public static final String SignupMobile = "/api/signup-mobile";
    public static final String ResetPasswordMobile = "/api/reset-password-mobile";
    public static final String HostsList = "/api/list-hosts";
    public static final String HostsUnbind = "/api/unbind-host";
    public static final String CameraList = "/api/list-camera";
    public static final String CameraListState = "/api/list-camera-state";
    /**
     * Same path as GetCapability below, so both names reach one endpoint.
     */
    public static final String GetFWVersion = "/api/get-host-capability-model";
    public static final String CameraBind = "/api/bind-camera";
    public static final String UnbindCamera = "/api/unbind-camera";
    public static final String PtzCtrl = "/api/ptz-ctrl";
    public static final String TurnView = "/api/turn-view-setting";
    public static final String Reset = "/api/reset-camera";
    public static final String Restart = "/api/restart-camera";
    public static final String AddUserLog = "/api/add-user-log";
    public static final String ListUserLogs = "/api/list-user-logs";
    public static final String RemoveUserLogs = "/api/remove-user-logs";
    public static final String GetCloudPkgs = "/api/cloud/get-storage-pkgs";
    public static final String GetCloudPayInfo = "/api/cloud/get-storage-payinfo";
    public static final String GetCloudPkgType = "/api/get-cloud-storage-curpkgs";
    public static final String GetCameraTsGroup = "/api/cloud/get-camera-tsgroups";
    public static final String GetTsGroup = "/api/cloud/get-camera-tsgroups/v2";
    public static final String GetTsInfo = "/api/cloud/get-camera-tsinfos";
    public static final String GetCameraSnap = "/api/get-camera-snapshot";
    public static final String SetCloudSetting = "/api/set-cloud-storage-setting";
    public static final String GetCapability = "/api/get-host-capability-model";
    public static final String SetStorageSetting = "/api/set-storage-setting";
    public static final String FormatTFCard = "/api/set-format-sdc";
    public static final String SetMediaSetting = "/api/set-media-setting";
    public static final String SetRtmpStatus = "/api/set-rtmp-status";
    public static final String EditSubUser = "/api/edit-sub-user";
    public static final String ListSubUser = "/api/list-sub-users";
    public static final String SetPushSetting = "/api/set-push-setting";
    public static final String SetCameraView = "/api/set-camera-view";
    public static final String GetOSSToken = "/api/get-ossupload-token";
    public static final String GetRscuploadToken = "/api/get-rscupload-token";
    public static final String SetCameraViewAngle = "/api/set-camera-viewangle";

    /**
     * Action names used as plain values, unlike the surrounding constants, which are "/api/"
     * paths.
     */
    public interface ChallengeAction {
        String SignUP = "signup";
        String Login = "login";
        String ResetPassword = "resetpassword";
        String ChangePassword = "changepassword";
        String NewSubPassword = "newsubpassword";
    }

    public static final String SendCameraVoice = "/api/send-camera-voice";
    public static final String GetLocalStroeRelay = "/api/get-local-stor-sync-channel";
    public static final String SetMotiondetectSetting = "/api/set-motiondetect-setting";
    public static final String GetCameraDiagnose = "/api/get-camera-diagnose";
    public static final String SetAutotrackSetting = "/api/set-autotrack-setting";
    public static final String SetCameraBaseSetting = "/api/set-base-setting";
    public static final String ListCameraCautions = "/api/list-camera-cautions";
    public static final String RemoveCameraCautions = "/api/remove-camera-cautions";
    public static final String NotifyCameraCaution = "/api/notify-camera-caution";
    //Sensors Defence
    public static final String ListSensorInfo = "/api/list-sensor-infos";
    public static final String UpsertSensorInfo = "/api/upsert-sensor-info";
    public static final String ListSensorTypeStat = "/api/list-sensor-type-stats";
    public static final String ListSensorLog = "/api/list-sensor-logs";
    public static final String SetSensorDefence = "/api/set-sensor-defence";
    public static final String ListSecHost = "/api/sechost/list-sechost";
    public static final String SetDefence = "/api/sechost/set-sechost-defence";

    //EMCDetail
    public static final String ListEMCSummary = "/api/emc/list-emc-summary";
    public static final String ListEMCDetail = "/api/emc/list-emc-detail";
    public static final String SetEmcRead = "/api/emc/set-emc-read";
    public static final String RemoveEmc = "/api/emc/remove-emc";

    public static final String SetCameraFwrefresh = "/api/set-camera-fwrefresh";
    public static final String BindSecHost = "/api/sechost/bind-sechost";
    public static final String UnbindSecHost = "/api/sechost/unbind-sechost";
    public static final String SetDevParam = "/api/sechost/set-dev-param";
    public static final String SetSecHostTest = "/api/sechost/set-sechost-test";

    public static final String EnableSubUser = "/api/enable-sub-user";
    public static final String SetHelloVideoEnable = "/api/ivideo/set-ivideo-status";
    public static final String GetHelloVideo = "/api/ivideo/list";
    public static final String SetHelloVideoRead = "/api/ivideo/read";
    public static final String DelHelloVideo = "/api/ivideo/remove";

    //videosquare
    public static final String GetVideoSquareList = "/api/vsquare/list-pubcams";
    public static final String GetVideoSquareInfo = "/api/vsquare/get-pubcam";

    @Deprecated
    public static final String GetAppRelease = "/api/get-app-release";
}
