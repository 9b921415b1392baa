/*
 * Static registry of the server host name and the relative API paths used with it. The host name
 * starts as null and is set by initInstance from the default server info, or directly through
 * setHOSTNAME; callers read it with getHOSTNAME.
 */
package lib.zte.homecare.volley;

import android.content.Context;
import android.content.SharedPreferences;

import lib.zte.homecare.entity.ServerInfo;

public class ServerAPI
{
    /**
     * Shared mutable state: whichever setHOSTNAME call runs last sets the host for every caller.
     */
    public static String HOSTNAME;
    public static SharedPreferences preferences;
    
    public static String getHOSTNAME()
    {
        return HOSTNAME;
    }
    
    public static void setHOSTNAME(String hOSTNAME)
    {
        HOSTNAME = hOSTNAME;
    }
    
    /**
     * GetCapability and GetFWVersion hold the same path, so both constants reach one endpoint.
     */
    public static final String GetCapability = "/api/get-host-capability-model";
    
    public static final String GetFWVersion = "/api/get-host-capability-model";
    
    /**
     * Takes the host from the default server info; until this or setHOSTNAME runs, getHOSTNAME
     * returns null.
     */
    public static void initInstance(Context context)
    {
        setHOSTNAME(ServerInfo.getDefaultServerInfo().optString("ossx.ztehome.com.cn"));
    }
    
    public static final String MobileBox = "/api/sso/login";
    
    /**
     * Kept but deprecated, so the compiler warns wherever it is used.
     */
    @Deprecated
    public static final String GetAppRelease = "/api/get-app-release";
    
    /**
     * User log endpoints: add, list and remove.
     */
    public static final String AddUserLog = "/api/add-user-log";
    
    public static final String ListUserLogs = "/api/list-user-logs";
    
    public static final String RemoveUserLogs = "/api/remove-user-logs";
    
    public static final String KeepAlive = "/api/keep-alive";
    
    /**
     * Sub-user management paths: list, edit and enable.
     */
    public static final String ListSubUser = "/api/list-sub-users";
    
    public static final String EditSubUser = "/api/edit-sub-user";
    
    public static final String EnableSubUser = "/api/enable-sub-user";
    
    /**
     * Security host paths sit under /api/sechost/, except unbinding, which uses /api/unbind-host.
     */
    public static final String ListSecHost = "/api/sechost/list-sechost";
    
    public static final String SetDefence = "/api/sechost/set-sechost-defence";
    
    public static final String SetDevParam = "/api/sechost/set-dev-param";
    
    public static final String SetSecHostTest = "/api/sechost/set-sechost-test";
    
    public static final String UnbindSecHost = "/api/unbind-host";
    
    /**
     * Sensor paths for info, logs, type statistics, defence and upsert.
     */
    public static final String ListSensorInfo = "/api/list-sensor-infos";
    
    public static final String ListSensorLog = "/api/list-sensor-logs";
    
    public static final String ListSensorTypeStat = "/api/list-sensor-type-stats";
    
    public static final String SetSensorDefence = "/api/set-sensor-defence";
    
    public static final String UpsertSensorInfo = "/api/upsert-sensor-info";
    
    /**
     * Camera paths; the transport-stream group path sits under /api/cloud/ instead.
     */
    public static final String CameraList = "/api/list-camera";
    
    public static final String CameraListState = "/api/list-camera-state";
    
    public static final String GetCameraDiagnose = "/api/get-camera-diagnose";
    
    public static final String GetCameraTsGroup = "/api/cloud/get-camera-tsgroups";
    
    public static final String ListCameraCautions = "/api/list-camera-cautions";
    
    public static final String NotifyCameraCaution = "/api/notify-camera-caution";
    
    public static final String RemoveCameraCautions = "/api/remove-camera-cautions";
    
    public static final String SetCameraView = "/api/set-camera-view";
    
    public static final String UnbindCamera = "/api/unbind-camera";
    
    /**
     * The video list, remove and read-mark paths share the /api/ivideo/ prefix.
     */
    public static final String GetHelloVideo = "/api/ivideo/list";
    
    public static final String DelHelloVideo = "/api/ivideo/remove";
    
    public static final String SetHelloVideoRead = "/api/ivideo/read";
    
    /**
     * Public camera list under /api/vsquare/; ResponseHandler mutes the toast for code 2001 only
     * on /api/v3/vsquare/get-pubcam, which is a different path.
     */
    public static final String GetVideoSquareList = "/api/vsquare/list-pubcams";
}
