/*
 * Collects static camera helpers for the app. It maps serial numbers and model type strings to
 * integer platform codes, and derives 16-byte session keys through the native CylaRo call from a
 * camera's id, Wi-Fi MAC and a random id. It also reads mode, firmware and cloud-quality details
 * from a Camera object. Requests that change shade, sleep-lock or cloud-storage settings go
 * through HttpAdapterManger with the DevHost looked up from AppApplication.devHostPresenter. Time
 * helpers turn a timezone key into an offset through lib.zte.homecare.utils.Utils.timezoneOffset,
 * whose values are read as seconds, and the realtime picture helpers share one file name,
 * realtime_picture.jpg, in each device's directory from AppApplication.fileIO.
 */
package com.welvitor.homecare.utils;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.httpRequestAdapter.HttpAdapterManger;
import com.talletia.smartlock.sdk.StringUtil;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CameraSettingsActivity;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.Log.LogUtils;
import com.welvitor.homecare.utils.eventbus.RefreshDeviceListMessage;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;

import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.entity.DevData.Camera.CameraState;
import lib.zte.homecare.entity.DevData.Camera.StorageTrigger;
import lib.zte.homecare.entity.VideoQualityCapability;
import lib.zte.homecare.volley.ResponseListener;
import lib.zte.homecare.volley.ZResponse;
import lib.zte.homecare.znative.CylaRo;

public class CameraUtils {

    /**
     * Minimum firmware per device type, stored as {hardware, software}, each compared part by part
     * as major.minor.
     * ensureDeviceFirmwareVersion reads it, and types missing from this map are never treated as
     * outdated.
     */
    public static final HashMap<String, Float[]> minFirmwareVersions = new HashMap<>();

    static {
        // Only C520 has a minimum here, hardware 1 and software 4.2; ensureDeviceFirmwareVersion
        // passes these two entries to isBelow separately.
        minFirmwareVersions.put("C520", new Float[]{1f, 4.2f});
    }


    /**
     * Reads a three-character code that must start at index 4 of the serial and returns its
     * platform code from 0 to 6; for example "ABCD0125" gives indexOf("012") == 4 and so 3.
     * Because indexOf returns the first occurrence, a code that also appears before index 4 does
     * not match there. Empty or null input and serials with no listed code give 0.
     */
    public static int getCameraPlatformBySerialNum(String serialnum) {
        if (TextUtils.isEmpty(serialnum)) {
            return 0;
        } else {
            // The codes are tested in order and the first one found at index 4 wins; since each
            // code is three characters, only one of them can start there.
            return 4 == serialnum.indexOf("012") ? 3 : (4 == serialnum.indexOf("013") ? 3 :
                    (4 == serialnum.indexOf("001") ? 2 : (4 == serialnum.indexOf("002") ? 2 : (4 == serialnum
                            .indexOf("003") ? 2 : (4 == serialnum.indexOf("006") ? 2 : (4 ==
                            serialnum.indexOf("007") ? 2 : (4 == serialnum.indexOf("008") ? 2 : (4 == serialnum.indexOf("009") ? 2 : (4 == serialnum
                            .indexOf("011") ? 2 : (4 == serialnum.indexOf("014") ? 2 : (4 == serialnum
                            .indexOf("010") ? 1 : (4 == serialnum.indexOf("004") ? 4 : (4 == serialnum
                            .indexOf("005") ? 4 : (4 == serialnum.indexOf("018") ? 4 : (4 == serialnum
                            .indexOf("015") ? 4 : (4 == serialnum.indexOf("017") ? 5 : (4 == serialnum
                            .indexOf("030") ? 6 : 0)))))))))))))))));
        }
    }


    /**
     * Maps a model type string to the same platform codes by prefix, checked top to bottom so the
     * first matching branch wins. HS320V2 is kept out of code 1 by the explicit negative check and
     * falls through to code 4; for example "HS320V2X" returns 4 while "HS320X" returns 1. Null,
     * empty or unknown types give 0.
     */
    public static int getCameraPlatform(String type) {
        if (TextUtils.isEmpty(type)) return 0;

        if (type.startsWith("HS521") || type.startsWith("HS522")) {
            return 3;
        } else if (type.startsWith("C520") || type.startsWith("C520L") || type.startsWith("C520P") || type.startsWith("C520V21") || type.startsWith("C520PV11") || type.startsWith("HS560")) {
            return 2;
        } else if (type.startsWith("HS320") && !type.startsWith("HS320V2")) {
            return 1;
        } else if (type.startsWith("C320") || type.startsWith("HS320V2") || type.startsWith("HS321")) {
            return 4;
        } else if (type.startsWith("HS580")) {
            return 5;
        } else if (type.startsWith("HS562")) {
            return 6;
        } else {
            return 0;
        }
    }


    /**
     * 获取sessionKey
     */
    public static byte[] getBytesSessionKey(String serial, String mac, String randomid) {
        // Returns null when any input is empty or the native call throws. The key comes from a
        // 16-byte derivation done in CylaRo.
        if (TextUtils.isEmpty(serial) || TextUtils.isEmpty(mac) || TextUtils.isEmpty(randomid)) {
            return null;
        }
        // Stays null when the native call throws, so callers must handle a null key.
        byte[] bytesSessionKey = null;
        try {
            // A 16-byte buffer and the length 16 are passed together to getSectetKey, and the
            // array that call returns is what this method hands back.
            byte sessionKey[] = new byte[16];
            bytesSessionKey = CylaRo.getInstence().getSectetKey(serial, mac, randomid, sessionKey, 16);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return bytesSessionKey;
    }

    /**
     * Same derivation as the String overload of getBytesSessionKey, with the bytes turned into a
     * hex string by StringUtil.bytes2HexString. Returns null for any empty input and stays null if
     * anything in the try throws.
     */
    public static String getHexSessionKey(String serial, String mac, String randomid) {
        if (TextUtils.isEmpty(serial) || TextUtils.isEmpty(mac) || TextUtils.isEmpty(randomid)) {
            return null;
        }
        String sessionKey = null;
        try {
            byte key[] = new byte[16];
            sessionKey = StringUtil.bytes2HexString(CylaRo.getInstence().getSectetKey(serial, mac, randomid, key, 16));
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return sessionKey;
    }

    /**
     * Takes the serial and MAC from the camera itself: its oid and its CameraState Wi-Fi MAC,
     * trimmed and upper-cased, so the same camera gives the same inputs whatever case they were
     * stored in. A null camera or empty randomid returns null; a missing camera state or oid
     * throws inside the try and also yields null.
     */
    public static byte[] getBytesSessionKey(Camera mCamera, String randomid){
        if(mCamera == null || TextUtils.isEmpty(randomid)){
            return null;
        }
        byte[] bytesSessionKey = null;
        try {
            byte sessionKey[] = new byte[16];
            bytesSessionKey = CylaRo.getInstence().getSectetKey(mCamera.getOid().toUpperCase(),
                    StringUtil.trim(mCamera.getCameraState().getWlanmac()).toUpperCase(), randomid, sessionKey, 16);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
        }
        return bytesSessionKey;
    }

    /**
     * Hex form of the Camera overload of getBytesSessionKey. Unlike the String overload it returns
     * an empty string, not null, for a null camera, an empty randomid or any exception in the try.
     */
    public static String getHexSessionKey(Camera mCamera, String randomid){
        if(mCamera == null || TextUtils.isEmpty(randomid)){
            return "";
        }
        String sessionKey = "";
            try {
                byte key[] = new byte[16];
                sessionKey = StringUtil.bytes2HexString(CylaRo.getInstence().getSectetKey(mCamera.getOid().toUpperCase(),
                        StringUtil.trim(mCamera.getCameraState().getWlanmac()).toUpperCase(), randomid, key, 16));
            } catch (Exception e) {
                if (LogSwitch.isLogOn) {
                    e.printStackTrace();
                }
            }
        return sessionKey;
    }

    /**
     * Any null along getCapAbility().getFeatures() is caught and reported as a null result, the
     * same as a null camera.
     */
    public static int[] getCameraModekey(Camera mCamera) {
        if (mCamera == null) {
            return null;
        }
        try {
            int[] newModekey = mCamera.getCapAbility().getFeatures().getNewModekey();
            // fall back to the old mode keys when no new ones are reported
            return newModekey == null ? mCamera.getCapAbility().getFeatures().getModekey() : newModekey;
        } catch (Exception e) {
            if (LogSwitch.isLogOn) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Opens CameraSettingsActivity for the device with the given id, passing the Camera held as
     * the host's reside user data and its SD card status as extras. Does nothing when no host is
     * registered for devId. The reside user data is cast to Camera, so the id must belong to a
     * camera host.
     */
    public static void finishToCameraSetting(Context context, String devId) {
        DevHost host = AppApplication.devHostPresenter.getDevHost(devId);
        if (host != null) {
            Camera camera = (Camera) host.getResideUserData();
            CameraState cameraState = camera.getCameraState();

            Intent intent = new Intent(context, CameraSettingsActivity.class);
            intent.putExtra("camera", camera);
            intent.putExtra("sdstatus", cameraState.getSdstatus());
            context.startActivity(intent);
        }
    }


    public static boolean ensureDeviceFirmwareVersion(String type, String version) {
        try {
            String[] versions = version.toUpperCase().replace("T", ".").replace("V", "").split("\\.");
            // Parsing here makes a non-numeric part throw, as does a version with fewer than four
            // parts; a null version already throws on the line above.
            float hardver = Float.parseFloat(versions[0] + "." + versions[1]);
            float softver = Float.parseFloat(versions[2] + "." + versions[3]);

            Float[] ver = minFirmwareVersions.get(type);
            if (ver != null && (com.ValbeTec.camera.utils.CameraUtils.isBelow(versions[0], versions[1], ver[0])
                    || com.ValbeTec.camera.utils.CameraUtils.isBelow(versions[2], versions[3], ver[1]))) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            // Any parse or lookup failure is reported through ExceptionHandler, and the firmware
            // is then treated as outdated.
            ExceptionHandler.handleError(AppApplication.getAppContext(), e);
            return true;
        }
    }


    /**
     * Maps the quality codes FD, HD, SD and LD to localized labels, from best down to low; any
     * other code, or empty input, gives an empty string.
     */
    public static String getVideoQuality(String vdqulity) {
        if (TextUtils.isEmpty(vdqulity))
            return "";
        String ret = "";
        switch (vdqulity) {
            case "FD":
                ret = AppApplication.getInstance().getString(R.string.videoplayer_menu_quality_best);
                break;
            case "HD":
                ret = AppApplication.getInstance().getString(R.string.videoplayer_menu_quality_high);
                break;
            case "SD":
                ret = AppApplication.getInstance().getString(R.string.videoplayer_menu_quality_normal);
                break;
            case "LD":
                ret = AppApplication.getInstance().getString(R.string.videoplayer_menu_quality_low);
                break;
            default:
                break;

        }
        return ret;
    }


    /**
     * Formats currentTime in a zone whose raw offset matches the timezone key's offset. The offset
     * from timezoneOffset is in seconds and is multiplied by 1000 because TimeZone.getAvailableIDs
     * takes milliseconds; for example 28800 becomes 28800000, eight hours, and the first matching
     * zone ID is used. If the key is empty or unknown, has no matching zone, or throws, the date
     * is formatted in the device's default zone instead.
     */
    public static String getAssignTimezoneDate(String timezone, long currentTime, String dateFormat) {
        String date = "";
        // The pattern is parsed before any check, so an invalid dateFormat throws out of this
        // method rather than being caught below.
        SimpleDateFormat format = new SimpleDateFormat(dateFormat);
        if(!TextUtils.isEmpty(timezone)){
            Date curDate   =   new Date(currentTime);
            if(lib.zte.homecare.utils.Utils.timezoneOffset.containsKey(timezone)){
                try {
                    String[] zoneids = TimeZone.getAvailableIDs(Integer.valueOf(lib.zte.homecare.utils.Utils.timezoneOffset.get(timezone)) * 1000);
                    if(zoneids != null && zoneids.length > 0 && !TextUtils.isEmpty(zoneids[0])){
                        format.setTimeZone(TimeZone.getTimeZone(zoneids[0]));
                        date = format.format(curDate);
                    }
                } catch (Exception e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }
            }
        }
        // Fallback for every path above that did not produce a date.
        if(TextUtils.isEmpty(date)){
            date = format.format(currentTime);
        }
        return date;
    }

    /**
     * Same lookup as getAssignTimezoneDate, returning the first zone ID with that raw offset.
     * Returns an empty string when the key is empty or unknown, no zone matches, or its offset
     * fails to parse.
     */
    public static String getTimezoneId(String timezone){
        String timezoneid = "";
        if(!TextUtils.isEmpty(timezone)){
            if(lib.zte.homecare.utils.Utils.timezoneOffset.containsKey(timezone)){
                try {
                    String[] zoneids = TimeZone.getAvailableIDs(Integer.valueOf(lib.zte.homecare.utils.Utils.timezoneOffset.get(timezone)) * 1000);
                    if(zoneids != null && zoneids.length > 0 && !TextUtils.isEmpty(zoneids[0])){
                        timezoneid = zoneids[0];
                    }
                } catch (Exception e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }
            }
        }
        return timezoneid;
    }

    /**
     * Sleep mode is newmodebtndef value 3; a missing camera state counts as not sleeping.
     */
    public static boolean isSleepMode(Camera mCamera){
        if(mCamera == null){
            return false;
        }
        boolean isSleepMode = false;
        try {
            isSleepMode = mCamera.getCameraState().getNewmodebtndef() == 3;
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        return isSleepMode;
    }

    /**
     * Shade mode is newmodebtndef value 4; a missing camera state counts as not shaded.
     */
    public static boolean isShadeMode(Camera mCamera){
        if(mCamera == null){
            return false;
        }
        boolean isShadeMode = false;
        try {
            isShadeMode = mCamera.getCameraState().getNewmodebtndef() == 4;
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        return isShadeMode;
    }

    /**
     * Sends the shade request when newModeBtnDef is 4 and the anylock request for any other value,
     * with flag sent as 1 or 0. A true result only means the request was handed off without
     * throwing; the server's answer arrives through listener. A null camera returns false without
     * sending anything.
     */
    public static boolean setCameraSleepOrCover(Camera mCamera, int newModeBtnDef, boolean flag, ResponseListener listener){
        if(mCamera == null){
            return false;
        }
        boolean isSleepMode = false;
        try {
            if (4 == newModeBtnDef) {
                HttpAdapterManger.getCameraRequest().setCover(AppApplication.devHostPresenter.getDevHost(mCamera.getOid()), flag ? 1 : 0,
                        new ZResponse("/api/v3/set-shade", listener));
            } else {
                HttpAdapterManger.getCameraRequest().setAnyLock(AppApplication.devHostPresenter.getDevHost(mCamera.getOid()), flag ? 1 : 0,
                        new ZResponse("/api/v3/set-anylock", listener));
            }
            isSleepMode = true;
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        return isSleepMode;
    }

    /**
     * One shared SecureRandom serves every media key.
     */
    private static final SecureRandom MEDIA_KEY_RANDOM = new SecureRandom();

    /**
     * Builds a 16-character key of decimal digits, each drawn from 0 to 9, so leading zeros are
     * kept and the key must stay a string.
     */
    public static String createMediakey(){
        StringBuilder mediakey = new StringBuilder(16);
        for (int i = 0; i < 16; i++) {
            mediakey.append(MEDIA_KEY_RANDOM.nextInt(10));
        }
        return mediakey.toString();
    }

    /**
     * Shifts the current epoch time by the gap between the key's offset and the device's raw
     * offset, so that formatting the result in the device zone shows the wall time of the target
     * zone. For example, a device at +1 hour (3600000 ms) and a key offset of 28800 s give
     * zoneDiff 3600000 - 28800000 = -25200000, which adds 7 hours. getRawOffset leaves out
     * daylight saving, and an empty or unknown key returns the unshifted time.
     */
    public static long getCurrentTime(String timezoneid){
        long currenttime = System.currentTimeMillis();
        if(!TextUtils.isEmpty(timezoneid)){
            if(lib.zte.homecare.utils.Utils.timezoneOffset.containsKey(timezoneid)){
                try {
                    // The 1000L literal keeps the multiplication in long arithmetic.
                    long zoneoffetTimezoneId = Integer.valueOf(lib.zte.homecare.utils.Utils.timezoneOffset.get(timezoneid)) * 1000L;
                    int zoneoffet = TimeZone.getDefault().getRawOffset();
                    long zoneDiff = zoneoffet - zoneoffetTimezoneId;
                    currenttime = currenttime - zoneDiff;
                } catch (Exception e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }
            }
        }
        return currenttime;
    }

    /**
     * True only when the camera reports no new mode keys and its capability type starts with
     * HS562; any exception while reading leaves the result false.
     */
    public static boolean isSleepToShade(Camera mCamera){
        if(mCamera == null){
            return false;
        }
        boolean isNewModeKey = false;
        try {
            if(mCamera.getCapAbility().getFeatures().getNewModekey() == null){
                isNewModeKey = mCamera.getCapAbility().getType().startsWith("HS562");
            }
        } catch (Exception e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }
        return isNewModeKey;
    }

    /**
     * Turns cloud storage on for the camera while keeping its priority strategy and the enabled
     * state, day parts and weekdays of its first three triggers. Triggers 0, 1 and 2 must exist,
     * since List.get throws otherwise. Quality comes from getCloudDefaultQuality, so a channel the
     * camera lists is sent. Returns the boolean from setNewCloudSetting, or false for a null
     * camera.
     */
    public static boolean setCloudEnable(Camera camera, ResponseListener listener){
        if (camera == null) return false;
        StorageTrigger timeperiodTrigger = camera.getCloudStorageSetting().getTriggers().get(0);
        StorageTrigger allDayTrigger = camera.getCloudStorageSetting().getTriggers().get(1);
        StorageTrigger autoCruiseTrigger = camera.getCloudStorageSetting().getTriggers().get(2);
        int pristrategys = camera.getCloudStorageSetting().getPristrategy();
        int quality = getCloudDefaultQuality(camera);

        boolean timeperiodEnable = timeperiodTrigger.getEnabled();
        boolean alldayEnable = allDayTrigger.getEnabled();
        boolean autocruiseEnable = autoCruiseTrigger.getEnabled();
        // Day parts and weekdays come only from triggers 1 and 2; trigger 0 contributes only its
        // enabled state.
        String timeedays =  allDayTrigger.getDaypart();
        String timeetime =  autoCruiseTrigger.getDaypart();
        String timeeweekdays =  allDayTrigger.getWeekdays();
        String timeetimeweekdays =  autoCruiseTrigger.getWeekdays();

        // When none of the three triggers is on, the time-period trigger is switched on, so the
        // enabled setting always has an active trigger.
        if(!timeperiodEnable && !alldayEnable && !autocruiseEnable){
            timeperiodEnable = true;
        }

        return HttpAdapterManger.getCameraRequest().setNewCloudSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), camera.getType(),
                true, pristrategys, String.valueOf(quality) , timeperiodEnable, alldayEnable, autocruiseEnable,
                timeedays , timeetime, timeeweekdays , timeetimeweekdays,
                new ZResponse("/api/v3/set-cloud-storage-setting", listener));
    }

    /**
     * Picks the cloud recording quality to send. With a capability list, the stored quality is
     * kept when some entry has that channel, and otherwise the first entry's channel is used; for
     * example channels [3, 4] with stored 2 give 3. Without a list the stored value is clamped to
     * 2..4, so 5 becomes 4 and 0 becomes 2. A null camera gives 2.
     */
    public static int getCloudDefaultQuality(Camera camera){
        if(camera == null){
            return 2;
        }
        List<VideoQualityCapability> list = camera.getCapAbility().getFeatures().getVideoQualityCapability();
        int cloudquality = camera.getCloudStorageSetting().getQuality();
        boolean isHas = false;
        if(list != null && !list.isEmpty()){
            for(VideoQualityCapability quality : list){
                if(quality.getChannel() == cloudquality){
                    isHas = true;
                    break;
                }
            }
            if(!isHas){
                cloudquality = list.get(0).getChannel();
            }
        }else {
            if(cloudquality > 4){
                cloudquality = 4;
            }
            if(cloudquality < 2){
                cloudquality = 2;
            }
        }
        return cloudquality;
    }

    /**
     * Sends the same request as setCloudEnable, but finds the camera from the host id as a
     * CameraHost, and on success posts a RefreshDeviceListMessage on the default EventBus so
     * device lists reload. Returns quietly when the id is empty or no host or camera is found, and
     * gives the caller no result.
     */
    public static void setCloudenable(String host){
        if(TextUtils.isEmpty(host)) return;
        final DevHost devHost = AppApplication.devHostPresenter.getDevHost(host, CameraHost.class);
        if(devHost == null) return;
        final Camera camera = (Camera)devHost.getResideUserData();
        if (camera == null) return;
        StorageTrigger timeperiodTrigger = (StorageTrigger) camera.getCloudStorageSetting().getTriggers().get(0);
        StorageTrigger allDayTrigger = (StorageTrigger) camera.getCloudStorageSetting().getTriggers().get(1);
        StorageTrigger autoCruiseTrigger = (StorageTrigger) camera.getCloudStorageSetting().getTriggers().get(2);
        int pristrategys = camera.getCloudStorageSetting().getPristrategy();
        int quality = getCloudDefaultQuality(camera);

        boolean timeperiodEnable = timeperiodTrigger.getEnabled();
        boolean alldayEnable = allDayTrigger.getEnabled();
        boolean autocruiseEnable = autoCruiseTrigger.getEnabled();
        String timeedays =  allDayTrigger.getDaypart();
        String timeetime =  autoCruiseTrigger.getDaypart();
        String timeeweekdays =  allDayTrigger.getWeekdays();
        String timeetimeweekdays =  autoCruiseTrigger.getWeekdays();

        if(!timeperiodEnable && !alldayEnable && !autocruiseEnable){
            timeperiodEnable = true;
        }

        HttpAdapterManger.getCameraRequest().setNewCloudSetting(AppApplication.devHostPresenter.getDevHost(camera.getOid()), camera.getType(),
                true, pristrategys, String.valueOf(quality) , timeperiodEnable, alldayEnable, autocruiseEnable,
                timeedays , timeetime, timeeweekdays , timeetimeweekdays,
                new ZResponse("/api/v3/set-cloud-storage-setting", new ResponseListener() {
                    @Override
                    public void onSuccess(String devoid, Object data) {
                        EventBus.getDefault().post(new RefreshDeviceListMessage(false, false, false));
                    }

                    @Override
                    public void onError(String s, int stateCode) {

                    }
                }));
    }


    /**
     * Writes the bitmap as a JPEG at quality 100 to the device's fixed realtime picture path,
     * first deleting any file already there. The stream is flushed only when compress reports
     * success and is closed in finally; failures are only logged, so the caller cannot tell
     * whether the file was written.
     */
    public static void saveBitmap(Bitmap bitmap, String devoid){
        File path = new File(AppApplication.fileIO.getRealTimePictureDirectory(devoid)
                + "/realtime_picture.jpg");
        if(path.exists()){
            path.delete();
        }
        FileOutputStream fOut = null;
        try {
            fOut = new FileOutputStream(path);
            if(bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut)){
                fOut.flush();
            }
        } catch (FileNotFoundException e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        } catch (IOException e) {
            if(LogSwitch.isLogOn){
                e.printStackTrace();
            }
        }finally {
            if(null != fOut){
                try {
                    fOut.close();
                } catch (IOException e) {
                    if(LogSwitch.isLogOn){
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Promotes the newest realtime picture in the device directory to realtime_picture.jpg when it
     * was modified within the last 5 minutes (5 * 60 * 1000 = 300000 ms). The existing target file
     * is deleted before the rename into its name. Returns false for an empty or missing directory,
     * when no matching file is found, or when the file is older.
     */
    public static boolean renameImage(String devoid){
        String path = AppApplication.fileIO.getRealTimePictureDirectory(devoid);
        String imgPath = path + File.separator + "realtime_picture.jpg";
        File directory=new File(AppApplication.fileIO.getRealTimePictureDirectory(devoid));
        File[] files=directory.listFiles();
        if(files != null && files.length > 0) {
            File lastFile = FileUtils.getLatestFile(path, "realtime_picture");
            if(null != lastFile){
                if(System.currentTimeMillis() - lastFile.lastModified() < 5 * 60 * 1000){
                    LogUtils.logd("gpr", "rename time is ok");
                    lib.zte.homecare.utils.Utils.deleteFile(imgPath);
                    lastFile.renameTo(new File(imgPath));
                    return true;
                }else {
                    LogUtils.logd("gpr", "rename time is not ok");
                }
            }else {
                LogUtils.logd("gpr", "rename lastFile is not find");
            }
        }
        return false;
    }

    /**
     * Builds the same path that saveBitmap writes and renameImage targets; all three must keep the
     * file name in step.
     */
    public static String getRealtimeImgUrl(String devoid){
        return AppApplication.fileIO.getRealTimePictureDirectory(devoid) + "/realtime_picture.jpg";
    }
}
