/*
 * Keeps the app's settings in three SharedPreferences files: a common file shared by every
 * account, a server-info file holding serialized objects keyed by class name, and a per-user file
 * whose name is the prefix plus the Blowfish-encrypted last logged-in UID. The singleton's
 * constructor opens the first two and then calls getLastUID, which opens the user file when a UID
 * was saved; setLastUID switches it when an account logs in. Methods that read userPreferences
 * therefore depend on one of those two calls having found a user, and only some of them check for
 * null. The last UID, the lock pattern and the EMC counter keys are encrypted with the same
 * Blowfish key, and canGetEMCTime keeps a rolling window of request timestamps.
 */
package com.welvitor.homecare.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.peltelin.LogSwitch;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.utils.Log.NewLog;
import com.welvitor.homecare.utils.Utils;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;

import lib.zte.base.utils.Base64;
import lib.zte.homecare.entity.DevData.Camera.Camera;
import lib.zte.homecare.znative.CylaRo;

import org.json.JSONArray;
import org.json.JSONException;

public class MyPreferenceManager {

    /**
     * 用户配置文件名称
     */
    public static final String userPreferencePrefix = "homecare_preference_";

    /**
     * Name of the common file, whose keys are shared by all accounts on the device.
     */
    public static final String preferenceName = "homecare_preference";
    /**
     * Holds only the Base64 object blobs written by saveClassObject and read by readClassObject.
     */
    public static final String serverInfoPreferenceName = "homecare_serverinfo";

    /**
     * Created lazily by getInstance; because every SharedPreferences field is static, a second
     * construction reopens the files and reloads userPreferences.
     */
    public static MyPreferenceManager _instance;
    /**
     * Stays null until getLastUID finds a saved UID or setLastUID runs, and then points at the
     * current account's file.
     */
    public static SharedPreferences userPreferences;
    public static SharedPreferences commonPreferences;
    public static SharedPreferences serverInfoPreferences;

    /**
     * commonPreferences must be assigned before getLastUID runs, because that call reads LAST_UID
     * from it.
     */
    public MyPreferenceManager() {
        commonPreferences = AppApplication.getInstance().getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
        serverInfoPreferences = AppApplication.getInstance().getSharedPreferences(serverInfoPreferenceName, Context.MODE_PRIVATE);
        getLastUID();
    }

    public static MyPreferenceManager getInstance() {
        if (_instance == null) {
            _instance = new MyPreferenceManager();
        }
        return _instance;
    }

    /**
     * 获取保存的版本号
     */
    public int getCurlVersion() {
        // Defaults to 1 when nothing is stored, so on a fresh install isFirstOpen is true whenever
        // the installed version code is above 1.
        return commonPreferences.getInt("version", 1);
    }

    /**
     * 设置版本
     */
    public void setFirstOpen() {
        // Stores the installed version code, so isFirstOpen turns false until the app is upgraded.
        int version = Utils.getVersionCode();
        commonPreferences.edit().putInt("version", version).commit();
    }

    public boolean isFirstOpen() {
        int version = Utils.getVersionCode();
        // Example: stored 5 and installed 6 gives true; once setFirstOpen stores 6, it gives
        // false.
        return getCurlVersion() < version;
    }

    /**
     * 判断是否是第一次登陆
     */
    public boolean isFirstLogin() {
        // Reading also consumes the flag: the first call returns true and writes false, and every
        // later call returns false.
        boolean isFirst = commonPreferences.getBoolean("first_login", true);

        if (isFirst) {
            commonPreferences.edit().putBoolean("first_login", false).commit();
        }

        return isFirst;
    }

    public void setLastUID(String uid) {
        // The stored value is the Blowfish ciphertext of the UID, which getLastUID decrypts.
        commonPreferences.edit().putString("LAST_UID",
                new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(uid)).commit();
        // The file name is built the same way as in getLastUID, so both calls open the same file
        // for a given UID; mode 0 is the value of Context.MODE_PRIVATE.
        userPreferences = AppApplication.getInstance().getSharedPreferences(userPreferencePrefix
                + new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(uid), 0);
    }

    /**
     * 清理指纹
     */
    public void clearFingerAndLockPattern() {
        // Removes the five keys behind the fingerprint and lock-pattern settings for the current
        // user; any exception, including one from userPreferences still being null, is caught and
        // only logged.
        try {
            userPreferences.edit().remove("use_finger_print").commit();
            userPreferences.edit().remove("hasFingerPrint").commit();
            userPreferences.edit().remove("use_pattern").commit();
            userPreferences.edit().remove("hasLockPattern").commit();
            userPreferences.edit().remove("pattern").commit();
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
    }

    /**
     * 获取上次登录的用户
     */
    public String getLastUID() {
        // An empty default means no user has been saved yet.
        String uid = commonPreferences.getString("LAST_UID", "");

        try {
            // If decryption throws, uid keeps the stored string unchanged.
            uid = (new BlowfishECB(CylaRo.getInstence().getBlowfishKey())).decrypt(uid);
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }

        // With no saved UID, userPreferences is left as it was, which is null on first
        // construction.
        if (!uid.isEmpty()) {
            userPreferences = AppApplication.getInstance().getSharedPreferences(userPreferencePrefix
                    + new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(uid), 0);
        }
        return uid;
    }

    /**
     * 保存摄像机是否mute
     */
    public void setCameraMute(String devId, boolean mute) {
        // Lives in the user file under "_mute", separate from setMute's "_Mute" key in the common
        // file.
        userPreferences.edit().putBoolean(devId + "_mute", mute).commit();
    }

    /**
     * 获取摄像机是否mute
     */
    public boolean getCameraMute(String devId) {
        return userPreferences.getBoolean(devId + "_mute", false);
    }

    /**
     * 保存路由器的UUID
     */
    public void setRouterUUID(String uuid) {
        // One router UUID per install, not per account.
        commonPreferences.edit().putString("router_uuid", uuid).commit();
    }

    /**
     * 获得路由器的UUID
     */
    public String getRouterUUID() {
        return commonPreferences.getString("router_uuid", "");
    }

    /**
     * 保存路由器的备份目录
     */
    public void setRouterBackupFolder(String devId, String backupFolder) {
        // Per-device keys in the common file, so backup settings are shared by every account on
        // the device.
        String key = devId + "_BackupFolder";
        commonPreferences.edit().putString(key, backupFolder).commit();
    }

    /**
     * 获得路由器的备份目录
     */
    public String getRouterBackupFolder(String devId) {
        // Empty string when no folder was saved for this device.
        String key = devId + "_BackupFolder";
        return commonPreferences.getString(key, "");
    }

    /**
     * 保存路由器的USB备份地址
     */
    public void setRouterBackupUsbPath(String devId, String backupUsbPath) {
        // Same per-device keying as the backup folder, with a different suffix.
        String key = devId + "_BackupUsbPath";
        commonPreferences.edit().putString(key, backupUsbPath).commit();
    }

    /**
     * 获得路由器的USB备份地址
     */
    public String getRouterBackupUsbPath(String devId) {
        String key = devId + "_BackupUsbPath";
        return commonPreferences.getString(key, "");
    }

    /**
     * 保存路由器的最后一次备份时间
     */
    public void setRouterBackupLastTime(String devId, String lastTime) {
        // The time is stored as the caller's string, not parsed.
        String key = devId + "_BackupLastTime";
        commonPreferences.edit().putString(key, lastTime).commit();
    }

    /**
     * 获得路由器的最后一次备份时间
     */
    public String getRouterBackupLastTime(String devId) {
        String key = devId + "_BackupLastTime";
        return commonPreferences.getString(key, "");
    }

    /**
     * 保存摄像机的最后播放信息
     */
    public void setCamraLastPlay(String serial, String lastPlay) {
        // The serial is used as the key with no suffix, so it shares the common file's key space
        // with the other settings.
        commonPreferences.edit().putString(serial, lastPlay).commit();
    }

    /**
     * 获得摄像机的最后播放信息
     */
    public String getCamraLastPlay(String serial) {
        return commonPreferences.getString(serial, "");
    }

    /**
     * 保存广场显示区域
     */
    public void setSquareEntry(String square_entry) {
        // A single global value in the common file.
        commonPreferences.edit().putString("square_entry", square_entry).commit();
    }

    /**
     * 获得广场显示区域
     */
    public String getSquareEntry() {
        return commonPreferences.getString("square_entry", "");
    }

    /**
     * 是否要开启手势密码
     */
    public boolean useLockPattern() {
        // Gives false before any user file is open; once one is open, the default is true until
        // set otherwise.
        if (userPreferences != null) {
            return userPreferences.getBoolean("use_pattern", true);
        }
        return false;
    }

    public void setUseLockPattern(boolean isUse) {
        // Has no null check, so a user must already be loaded.
        userPreferences.edit().putBoolean("use_pattern", isUse).commit();
    }

    /**
     * 是否有开启手势密码
     */
    public boolean hasLockPattern() {
        // Gives false both when no user is loaded and when the flag was never set.
        if (userPreferences != null) {
            return userPreferences.getBoolean("hasLockPattern", false);
        }
        return false;
    }

    public void setHasLockPattern(Boolean hasLockPattern) {
        userPreferences.edit().putBoolean("hasLockPattern", hasLockPattern).commit();
    }

    /**
     * 获取当前登录用户的手势密码
     */
    public String getLockPattern() {
        // The pattern is read from the current user's file.
        String usPts = userPreferences.getString("pattern", "");
        if (!TextUtils.isEmpty(usPts)) {
            // hasEncryptPattern marks the stored pattern as ciphertext; patterns saved before the
            // flag existed are plain text.
            if (userPreferences.getBoolean("hasEncryptPattern", false)) {
                usPts = new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).decrypt(usPts);
                return usPts;
            } else {
                // 没进行加密过的，要进行加密处理
                setLockPattern(usPts); // 重新保存进行加密
                return usPts;
            }
        }
        return "";
    }

    /**
     * 保存手势密码
     */
    public void setLockPattern(String str) {
        // The flag and the encrypted pattern are written in two separate commits, flag first.
        userPreferences.edit().putBoolean("hasEncryptPattern", true).commit();
        str = new BlowfishECB(CylaRo.getInstence().getBlowfishKey()).encrypt(str);
        userPreferences.edit().putString("pattern", str).commit();
    }

    /**
     * 判断是否有指纹
     */
    public boolean hasFingerPrint() {
        // Gives false when no user is loaded.
        if (userPreferences != null) {
            return userPreferences.getBoolean("hasFingerPrint", false);
        }
        return false;
    }

    public void setHasFingerPrint(Boolean hasFingerPrint) {
        userPreferences.edit().putBoolean("hasFingerPrint", hasFingerPrint).commit();
    }

    /**
     * 是否有使用指纹
     */
    public boolean useFingerPrint() {
        // Defaults to true for a loaded user and to false when none is loaded.
        if (userPreferences != null) {
            return userPreferences.getBoolean("use_finger_print", true);
        }
        return false;
    }

    public void setUseFingerPrint(boolean useFingerPrint) {
        userPreferences.edit().putBoolean("use_finger_print", useFingerPrint).commit();
    }

    /**
     * 是否开启无wifi通知
     */
    public boolean getNoWifiNotify() {
        // Defaults to true and has no null check on userPreferences.
        return userPreferences.getBoolean("no_wifi_notify", true);
    }

    public void setNoWifiNotify(boolean useNo_wifi_notify) {
        userPreferences.edit().putBoolean("no_wifi_notify", useNo_wifi_notify).commit();
    }

    /**
     * 实时语音
     */
    public int getRealTimeTalkType(String router_uuid) {
        // Keyed by router UUID in the common file, with a default of 0 when never set.
        String key = router_uuid + "_RealTimeTalkType";
        return commonPreferences.getInt(key, 0);
    }

    public void setRealTimeTalkType(String router_uuid, int type) {
        String key = router_uuid + "_RealTimeTalkType";
        commonPreferences.edit().putInt(key, type).commit();
    }

    /**
     * 设置静音是否打开
     */
    public void setMute(String devId, boolean open) {
        // Common-file key with the "_Mute" suffix, independent of the per-user camera mute.
        String key = devId + "_Mute";
        commonPreferences.edit().putBoolean(key, open).commit();
    }

    /**
     * 获取静音是否开启
     */
    public boolean getMute(String devId) {
        String key = devId + "_Mute";
        return commonPreferences.getBoolean(key, false);
    }

    /**
     * 判断10分钟内获取EMC的次数是否未超过3次
     */
    public boolean canGetEMCTime(String account) {
        // The account is encrypted before it becomes the key, and "_EMC" is appended; the stored
        // value is a JSON array of millisecond timestamps, oldest first.
        account = (new BlowfishECB(CylaRo.getInstence().getBlowfishKey())).encrypt(account);
        account = account + "_EMC";
        long curTime = System.currentTimeMillis();
        // The "[]" default parses to an empty array the first time an account is checked.
        String json = commonPreferences.getString(account, "[]");
        NewLog.info("MyPreferenceManager", "account:" + account + ";json" + json);
        try {
            JSONArray array = new JSONArray(json);
            // With fewer than three recorded requests, the current one is allowed and appended.
            if (array.length() < 3) {
                array.put(curTime);
                setEMCTime(account, array.toString());
                return true;
            } else {
                long firstTime = array.getLong(0);
                // Example: with requests at 0, 2 and 5 minutes, a request at 9 minutes gives 9 - 0
                // < 10, so it returns false and stores nothing; at 11 minutes it appends, giving
                // [0,2,5,11], which is trimmed to [2,5,11].
                if (curTime - firstTime >= 10 * 60 * 1000) {
                    array.put(curTime);
                    JSONArray array2 = trimToLastThree(array);
                    setEMCTime(account, array2.toString());
                    return true;
                } else {
                    return false;
                }
            }
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
        // Reached only after a JSONException, so unparseable stored data allows the request
        // without storing anything.
        return true;
    }

    /**
     * 保存EMC时间
     */
    public void setEMCTime(String key, String value) {

        // The key arrives already in its final encrypted "_EMC" form from canGetEMCTime or
        // removeFirstCTime.
        commonPreferences.edit().putString(key, value).commit();
        NewLog.info("MyPreferenceManager", "account:" + key + ";json" + value);
    }

    /**
     * 删除最早的一次时间返回boolean
     */
    public boolean removeFirstCTime(String account) {
        // Derives the same key as canGetEMCTime, so both methods work on the same array.
        account = (new BlowfishECB(CylaRo.getInstence().getBlowfishKey())).encrypt(account);
        account = account + "_EMC";
        String json = commonPreferences.getString(account, "[]");
        NewLog.info("MyPreferenceManager", "account:" + account + ";json" + json);
        try {
            JSONArray array = new JSONArray(json);
            // Copies every element from index 1 onward, dropping the oldest timestamp; for example
            // [2,5,11] becomes [5,11], which lets the next canGetEMCTime call through.
            if (array.length() > 0) {
                JSONArray array2 = new JSONArray();
                for (int index = 1; index < array.length(); index++) {
                    try {
                        Object object = array.get(index);
                        array2.put(object);
                    } catch (Exception e) {
                        if (LogSwitch.isLogOn) e.printStackTrace();
                    }
                }
                setEMCTime(account, array2.toString());
                // Every path returns true, including an empty array and a parse failure.
                return true;
            } else {
                return true;
            }
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
        return true;
    }

    /**
     * 返回最后的三个时间
     */
    private JSONArray trimToLastThree(JSONArray array) {
        // Arrays with fewer than four entries are returned as the same object, untrimmed.
        if (array.length() >= 4) {
            JSONArray array2 = new JSONArray();
            // Starts at length - 3; for length 4, indices 1 to 3 are kept.
            for (int index = array.length() - 3; index < array.length(); index++) {
                try {
                    Object object = array.get(index);
                    array2.put(object);
                } catch (Exception e) {
                    if (LogSwitch.isLogOn) e.printStackTrace();
                }
            }
            return array2;
        } else {
            return array;
        }
    }

    /**
     * 保存路由固件版本号
     */
    public void setRouterVersion(String devId, String version) {
        // Firmware version is stored per device as a string.
        String key = devId + "_router_version";
        commonPreferences.edit().putString(key, version).commit();
    }

    /**
     * 获取路由固件版本号
     */
    public String getRouterVersion(String devId) {
        String key = devId + "_router_version";
        return commonPreferences.getString(key, "");
    }

    public void setInterceptPush(boolean isInterceptPush) {
        commonPreferences.edit().putBoolean("isInterceptPush", isInterceptPush).commit();
    }

    public boolean isInterceptPush() {
        // Defaults to false.
        return commonPreferences.getBoolean("isInterceptPush", false);
    }

    /**
     * 获取软件更新信息缓存
     */
    public String getUpdateInfo(String account) {
        // Unlike the EMC keys, the account is used here in plain form.
        String key = account + "_UpdateInfo";
        return commonPreferences.getString(key, "");
    }

    /**
     * 保存软件更新信息缓存
     */
    public void setUpdateInfo(String account, String updateInfo) {
        String key = account + "_UpdateInfo";
        commonPreferences.edit().putString(key, updateInfo).commit();
    }

    public void removeUpdateInfo(String account) {
        String key = account + "_UpdateInfo";
        // Deletes the key, so getUpdateInfo afterwards returns its empty default.
        commonPreferences.edit().remove(key).commit();
    }

    public boolean isLockCombineNew() {
        // These lock flags live in a file named after AppApplication.UserName, which is opened on
        // every call and is not the UID-named userPreferences file; the default is true.
        SharedPreferences preferences = AppApplication.getInstance().getSharedPreferences(AppApplication.UserName, Context.MODE_PRIVATE);
        return preferences.getBoolean("isLockCombineNew", true);
    }

    public void setLockCombineNew(boolean isLockCombineNew) {
        SharedPreferences preferences = AppApplication.getInstance().getSharedPreferences(AppApplication.UserName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isLockCombineNew", isLockCombineNew).commit();
    }

    public boolean isLockSetModify() {
        SharedPreferences preferences = AppApplication.getInstance().getSharedPreferences(AppApplication.UserName, Context.MODE_PRIVATE);
        // Same file and default as isLockCombineNew, under a different key.
        return preferences.getBoolean("isLockSetModify", true);
    }

    public void setLockSetModify(boolean isLockSetModify) {
        SharedPreferences preferences = AppApplication.getInstance().getSharedPreferences(AppApplication.UserName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isLockSetModify", isLockSetModify).commit();
    }

    public boolean isModifyMineSetting() {
        SharedPreferences preferences = AppApplication.getInstance().getSharedPreferences(AppApplication.UserName, Context.MODE_PRIVATE);
        // Same file and default as the other lock flags.
        return preferences.getBoolean("isModifyMineSetting", true);
    }

    public void setModifyMineSetting(boolean isModifyMineSetting) {
        SharedPreferences preferences = AppApplication.getInstance().getSharedPreferences(AppApplication.UserName, Context.MODE_PRIVATE);
        preferences.edit().putBoolean("isModifyMineSetting", isModifyMineSetting).commit();
    }

    public boolean isShowEditor() {
        // Stored under the key "editorLockNickname", with a default of true.
        return commonPreferences.getBoolean("editorLockNickname", true);
    }

    public void setShowEditor(boolean showEditor) {
        commonPreferences.edit().putBoolean("editorLockNickname", showEditor).commit();
    }

    /**
     * 保存用户是否同意首页协议
     */
    public void setAgreePrivacy(boolean isAgree) {
        commonPreferences.edit().putBoolean("agreePrivacy", isAgree).commit();
    }

    /**
     * 是否同意首页协议
     */
    public boolean getAgreePrivacy() {
        // Defaults to false until the user agrees.
        return commonPreferences.getBoolean("agreePrivacy", false);
    }


    public void setAgreePrivacyVersion(int version) {
        commonPreferences.edit().putInt("agreePrivacyVersion", version).commit();
    }

    public int getAgreePrivacyVersion() {
        // 0 means no version has been recorded yet.
        return commonPreferences.getInt("agreePrivacyVersion", 0);
    }

    /**
     * 序列化保存对象，以类名为键
     */
    public void saveClassObject(Object t, Class clazz) {
        // Serializes t with Java serialization; an object that cannot be serialized throws an
        // IOException, which is only logged, and nothing is stored.
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        ObjectOutputStream oo = null;
        try {
            oo = new ObjectOutputStream(bo);
            oo.writeObject(t);
            byte[] bytes = bo.toByteArray();
            String str = new String(Base64.encodeBase64(bytes, true));
            // The key is the class's fully qualified name, so each class keeps at most one saved
            // object and saving again overwrites it.
            serverInfoPreferences.edit().putString(clazz.getName(), str).commit();
        } catch (IOException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
    }

    /**
     * 读取以类名为键保存的对象
     */
    public Object readClassObject(Class clazz) {
        ObjectInputStream oi = null;
        Object vg = null;
        // A missing key yields an empty string, which decodes to zero bytes; the ObjectInputStream
        // constructor then throws on the missing stream header.
        String _key = serverInfoPreferences.getString(clazz.getName(), "");
        byte[] bytes = Base64.decodeBase64(_key);
        ByteArrayInputStream bi = new ByteArrayInputStream(bytes);
        try {
            oi = new ObjectInputStream(bi);
            try {
                vg = oi.readObject();
            } catch (ClassNotFoundException e) {
                if (LogSwitch.isLogOn) e.printStackTrace();
            }
        } catch (StreamCorruptedException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        } catch (IOException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }

        // Returns null when nothing is saved, the data is corrupted or the class cannot be found;
        // callers must cast the result.
        return vg;
    }

    public void setScoreState(Boolean score) {
        // The enabled flag and the time are separate keys in the common file.
        commonPreferences.edit().putBoolean("scoreEnable", score).commit();
    }

    public boolean getScoreState() {
        return commonPreferences.getBoolean("scoreEnable", false);
    }

    public void setScoretime(Long time) {
        commonPreferences.edit().putLong("scoreTime", time).commit();
    }

    public long getScoreTime() {
        // 0 means no score time has been saved.
        return commonPreferences.getLong("scoreTime", 0);
    }

    /**
     * 保存设备列表是否展开
     */
    public void setDevListExpand(boolean expand) {
        // Stored per user, so it requires a loaded user file.
        userPreferences.edit().putBoolean("device_expand", expand).commit();
    }

    /**
     * 获取设备列表是否展开
     */
    public boolean getDevListExpand() {
        return userPreferences.getBoolean("device_expand", false);
    }

    /**
     * 将安全登录显示类型置为0
     */
    public void setSecurityLoginShowType() {
        // Only ever writes 0; the getter's default of 1 means the value was never reset.
        commonPreferences.edit().putInt("mine_security_login_type", 0).commit();
    }

    public int getSecurityLoginShowType() {
        // Returns 0 when the common file is not open, and 1 when the key was never written.
        if (commonPreferences != null) {
            return commonPreferences.getInt("mine_security_login_type", 1);
        }
        return 0;
    }

    /**
     * 获取视频质量
     */
    public int getVideoQuality(String cameraID) {
        // A null or empty ID returns the default 4 without reading; the key joins the ID and
        // "video_quality" with no separator.
        if (!TextUtils.isEmpty(cameraID))
            return commonPreferences.getInt(cameraID + "video_quality", 4);
        else return 4;
    }

    /**
     * 设置视频质量
     */
    public void setVideoQuality(String cameraID, int quality) {
        // A null or empty ID is ignored and nothing is written.
        if (!TextUtils.isEmpty(cameraID))
            commonPreferences.edit().putInt(cameraID + "video_quality", quality).commit();
    }

    public boolean getGSensorEnable(String camera_id) {
        // A per-user, per-camera key whose default is true.
        return userPreferences.getBoolean("camera_gsensor_" + camera_id, true);
    }

    public void setGSensorEnable(String camera_id, boolean enable) {
        userPreferences.edit().putBoolean("camera_gsensor_" + camera_id, enable).commit();
    }

    public boolean getGSensorNewState(String camera_id) {
        // Defaults to true; the setter only ever writes false, so true means the camera has not
        // yet been marked.
        return userPreferences.getBoolean("camera_gsensor_new_state_" + camera_id, true);
    }

    public void setGSensorNewState(String camera_id) {
        userPreferences.edit().putBoolean("camera_gsensor_new_state_" + camera_id, false).commit();
    }

    public boolean getWifienhancedNewState(String camera_id) {
        try {
            // The user flag is read only when the device's camera capability reports wifistrength
            // as 1; otherwise, or on any exception along the chain such as a failed cast, the
            // result is false.
            DevHost devHost = AppApplication.devHostPresenter.getDevHost(camera_id);
            if (devHost != null) {
                Camera camera = (Camera) devHost.getResideUserData();
                if (1 == camera.getCapAbility().getFeatures().getwifistrength())
                    return userPreferences.getBoolean("camera_wifienhanced_new_state_" + camera_id, true);
            }
        } catch (Exception e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }
        return false;
    }

    public void setWifienhancedNewState(String camera_id) {
        // Only ever writes false, matching the true default in the getter.
        userPreferences.edit().putBoolean("camera_wifienhanced_new_state_" + camera_id, false).commit();
    }
}
