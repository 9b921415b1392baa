/*
 * Holds the service's base address and the fixed endpoint paths of its API, plus the action names
 * used by the challenge step. HOSTNAME is settled once, in the static initializer, when the class
 * is initialised. It takes the "server" value saved by the server-switching package when that
 * package is installed and its signature matches this app's, and otherwise uses HOSTNAME_PRODUCT.
 * Every path constant starts with /api/ and holds no scheme or host. Because the initializer calls
 * AppApplication.getAppContext(), that context must already be available by the time HOSTNAME is
 * first read.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.welvitor.homecare.AppApplication;

public class ServerAPI {

	/**
	 * The static block never touches this host, so it stays the same whichever server HOSTNAME
	 * ends up pointing at.
	 */
	public static final String M3U8Host = "http://m3u8.vendor.example";
	public static final String HOSTNAME_DEV = "http://dev-camera.vendor.example:8000";
	/**
	 * Fallback base address, used when the switching package is absent, its signature does not
	 * match, or its stored value is empty.
	 */
	public static final String HOSTNAME_PRODUCT = "https://app-camera.vendor.example";

	/**
	 * Not final: after the static block it holds either the switcher's stored value or
	 * HOSTNAME_PRODUCT, and any other code may still reassign it.
	 */
	public static String HOSTNAME = "";


    /**
     * Assigned as soon as the switching package's context opens, before the signature check, but
     * read only once that check passes.
     */
    private static SharedPreferences   serverPreferences;


    /**
     * Interface fields are implicitly public static final, so these action names act as plain
     * string constants.
     */
    public  interface ChallengeAction{
		String Login = "login";
		String SignUP = "signup";
		String ResetPassword = "resetpassword";
		String ChangePassword = "changepassword";
		String NewSubPassword = "newsubpassword";
	}

	// The server address may be overridden by a separate server-switching app signed like this one; otherwise the product server is used.
	static {
        // Only NameNotFoundException is caught, which createPackageContext throws when the
        // switching package is not installed. HOSTNAME then stays empty and the fallback below
        // applies.
        try {
           // CONTEXT_IGNORE_SECURITY lets this process open the other package's context; the
           // signature check below then decides whether its data is used.
           Context context =  AppApplication.getAppContext().createPackageContext("com.homecare.changeserver.changeserver", Context.CONTEXT_IGNORE_SECURITY);
            // Both the preferences file name and the key read below are "server".
            serverPreferences = context.getSharedPreferences("server", Context.MODE_WORLD_READABLE);
            // Example: with the switcher installed but signed with another key, checkSignatures
            // returns something other than SIGNATURE_MATCH. HOSTNAME stays "" and becomes
            // HOSTNAME_PRODUCT below.
            if (AppApplication.getAppContext().getPackageManager().checkSignatures(AppApplication.getAppContext().getPackageName(), "com.homecare.changeserver.changeserver") == PackageManager.SIGNATURE_MATCH) {
                // The default "" makes a missing key behave the same as having no override.
                HOSTNAME = serverPreferences.getString("server", "");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Reached in every case that does not throw: package absent, signature mismatch, or an
        // empty stored value all end here with "".
        if("".equals(HOSTNAME)){
            HOSTNAME = HOSTNAME_PRODUCT;
        }
    }


	/**
	 * From here on every constant is a path only; the base address lives in HOSTNAME.
	 */
	public static final String GetServerInfo = "/api/get-server-info";

	public static final String SignUp =  "/api/signup"; //注册

	public static final String Challenge = "/api/challenge"; //获取salt

	public static final String SignIn = "/api/signin";  //登录

	public static final String SignOut ="/api/signout";  //登出

	public static final String ChangePassword = "/api/change-password"; //修改密码

	public static final String FindPassword = "/api/reset-password";  //找回密码

	public static final String CameraList = "/api/list-camera"; //获取camera设备列表

	public static final String CameraBind = "/api/bind-camera";   //绑定camera

	public static final String UnbindCamera = "/api/unbind-camera";       //解绑camera

	public static final String Reset = "/api/reset-camera";   //重置camera

	public static final String Restart = "/api/restart-camera";  //重启camera

	public static final String SetCameraView = "/api/set-camera-view";   //请求p2p连接

	public static final String TurnView = "/api/turn-view-setting";  //p2p turn sdp交换

	public static final String KeepAlive = "/api/keep-alive";  // 心跳

	public static final String SetCameraFwrefresh = "/api/set-camera-fwrefresh";//固件升级通知

	public static final String ListCameraCautions = "/api/list-camera-cautions";  //获取多条caution

	public static final String RemoveCameraCautions = "/api/remove-camera-cautions";  //清除caution

	public static final String SendCameraVoice = "/api/send-camera-voice";//camera发送音频


    public static final String UpsertSensorInfo = "/api/upsert-sensor-info";//新增或更新探测器信息

    public static final String SetCameraBaseSetting = "/api/set-base-setting";//更新设备基本配置信息

    public static final String SetMediaSetting = "/api/set-media-setting";//更新设备媒体配置信息

    public static final String ListSensorInfo = "/api/list-sensor-infos";//获取探测器列表

    public static final String ListSensorLog = "/api/list-sensor-logs";//获取探测器记录

    public static final String ListSensorTypeStat = "/api/list-sensor-type-stats";//按类型统计探测器信息

    public static final String SetMotiondetectSetting = "/api/set-motiondetect-setting";//侦测设置

    public static final String SetSensorDefence = "/api/set-sensor-defence";//安防设置，布防/撤防/开启/关闭算法

	public static final String SetPushSetting = "/api/set-push-setting";//推流设置

	public static final String SetRtmpStatus = "/api/set-rtmp-status";//推流状态设置

	public static final String SetCameraViewAngle = "/api/set-camera-viewangle";//视角场景设置

	public static final String GetCameraTsGroup = "/api/cloud/get-camera-tsgroups";//无线组网报警信息获取
	/**
	 * Same path as GetCameraTsGroup with a /v2 suffix; both constants stay available to callers.
	 */
	public static final String GetTsGroup = "/api/cloud/get-camera-tsgroups/v2";

	public static final String GetTsInfo = "/api/cloud/get-camera-tsinfos";//无线组网报警详情获取

	public static final String SetAutotrackSetting = "/api/set-autotrack-setting";//自动转动设置

	public static final String GetCloudPkgs = "/api/cloud/get-storage-pkgs";//获取可用套餐

	public static final String GetCloudPkgType = "/api/get-cloud-storage-curpkgs";//获取当前套餐信息

	public static final String SetCloudSetting = "/api/set-cloud-storage-setting";//云存套餐配置

	public static final String ListUserLogs = "/api/list-user-logs";//log信息获取
	public static final String AddUserLog = "/api/add-user-log";//添加日志
	public static final String RemoveUserLogs = "/api/remove-user-logs";//删除日志


    public static final String ListSecHost = "/api/sechost/list-sechost";//获取绑定的安防主机

    public static final String BindSecHost = "/api/sechost/bind-sechost";//绑定安防主机

    public static final String UnbindSecHost = "/api/sechost/unbind-sechost";//解绑安防主机

    public static final String SetDevParam = "/api/sechost/set-dev-param";//安防主机参数设置

    public static final String SetSecHostTest = "/api/sechost/set-sechost-test";//安防主机测试


	public static final String GetHelloVideo = "/api/ivideo/list";//hellovideo列表
	public static final String SetHelloVideoEnable = "/api/ivideo/set-ivideo-status";//hellovideo开关
	public static final String DelHelloVideo = "/api/ivideo/remove";//hellovideo删除
	public static final String SetHelloVideoRead = "/api/ivideo/read";//hellovideo已读

	public static final String GetCameraDiagnose = "/api/get-camera-diagnose";//视频诊断


	public static final String GetFWVersion = "/api/get-host-capability-model";//获取支持的固件版本

	public static final String  GetRscuploadToken = "/api/get-rscupload-token";//获取文件上传token

	public static final String GetCloudPayInfo = "/api/cloud/get-storage-payinfo";//连续包月信息获取

	public static final String CameraListState = "/api/list-camera-state";//获取camera简易列表

	public static final String GetLocalStroeRelay = "/api/get-local-stor-sync-channel";

	/**
	 * Version 2 path, marked by the same /v2 suffix convention as GetTsGroup.
	 */
	public static final String GetStreamTokenUrl = "/api/get-stream-token/v2";

	public static final String FormatTFCard = "/api/set-format-sdc";//格式化sd卡

	public static final String MobileBox = "/api/sso/login";//手机盒子登录接口

	public static final String EnableSubUser = "/api/enable-sub-user";//开,禁用子账号
	public static final String ListSubUser = "/api/list-sub-users";//获取子账号
	public static final String EditSubUser = "/api/edit-sub-user";//修改或添加子账号
	public static final String GetVideoSquareList = "/api/vsquare/list-pubcams";//视频广场列表
	public static final String GetVideoSquareInfo = "/api/vsquare/get-pubcam";//视频广场详情
	
	public static final String ResetPasswordMobile = "/api/reset-password-mobile";//重置密码
	public static final String SignupMobile = "/api/signup-mobile";//注册用户
	
	public static final String ListEMCDetail = "/api/emc/list-emc-detail";//获取检测器详细记录
	public static final String ListEMCSummary = "/api/emc/list-emc-summary";//获取检测器概览记录
	public static final String SetDefence = "/api/sechost/set-sechost-defence";//设置布防状态
	public static final String NotifyCameraCaution = "/api/notify-camera-caution";//设置报警通知
	
	
	public static final String SetStorageSetting = "/api/set-storage-setting";//设置设备存储配置
	/**
	 * The annotation leaves the value unchanged, so existing references still compile, each with a
	 * deprecation warning.
	 */
	@Deprecated
	public static final String GetAppRelease = "/api/get-app-release";//获取app最新版本号
	public static final String PtzCtrl = "/api/ptz-ctrl";//设置云台角度
	
	public static final String GetCameraSnap = "/api/get-camera-snapshot";//获取截图


}
