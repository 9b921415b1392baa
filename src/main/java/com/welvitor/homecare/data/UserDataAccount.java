/*
 * Maps one user account row of the userDataAccount table through ORMLite, with login, host,
 * message and scene data as plain fields. The setters for name, access_token and signin_info
 * always encrypt with BlowfishECB using the key from CylaRo. The matching getters decrypt only
 * when bool_ext1 is true and return the stored value unchanged if decryption throws. The list
 * getters turn a missing value into an empty string so callers need no null checks.
 */
package com.welvitor.homecare.data;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB;

import lib.zte.homecare.znative.CylaRo;

/**
 * Persisted fields are public and marked with DatabaseField; id is assigned by the database on
 * insert.
 */
@DatabaseTable(tableName = "userDataAccount")
public class UserDataAccount {
    // <!-- 鉴权码 -->
    @DatabaseField(canBeNull = true)
    public String access_token;

    // <!-- bool_ext1 为 true 时返回解密后的 accessToken -->
    public String getAccess_token() {
        try {
            // When bool_ext1 is false the stored value is returned as is, which after
            // setAccess_token is the encrypted form.
            if (bool_ext1) {
                // A new cipher is built with the key fetched on each read; nothing is cached
                // between calls.
                BlowfishECB cryption = new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
                return cryption.decrypt(this.access_token);
            }
            else {
                return access_token;
            }
        } catch (Exception e1) {
            // Any failure, including while fetching the key, falls back to the raw stored value,
            // so callers get a string rather than an exception.
            return access_token;
        }
    }

    // <!-- 主键ID -->
    @DatabaseField(generatedId = true)
    public int id;
    // <!-- 保留的int字段 -->
    @DatabaseField(canBeNull = true)
    public int int_ext1;
    // <!-- 保留的int字段 -->
    @DatabaseField(canBeNull = true)
    public int int_ext2;

    // <!-- 用户对象的最后一个登录时刻时间戳 -->
    @DatabaseField(canBeNull = true)
    public long lastLoginTs;
    // <!-- 上次登录设备 -->
    @DatabaseField(canBeNull = true)
    public String last_login_device;
    // <!-- 上次的登录时间 -->
    @DatabaseField(canBeNull = true)
    public String last_login_time;
    // <!-- 主机列表 -->
    @DatabaseField(canBeNull = true)
    public String list_host;

    // <!--消息列表-->
    @DatabaseField(canBeNull = true)
    public String list_message;

    // <!--用户情景列表-->
    @DatabaseField(canBeNull = true)
    public String list_scene;

    // <!-- 用户名称 -->
    @DatabaseField(canBeNull = true)
    public String name;

    /**
     * Follows getAccess_token: decrypts when bool_ext1 is true, otherwise or on any exception
     * returns the raw stored value.
     */
    public String getName() {
        try {
            if (bool_ext1) {
                BlowfishECB cryption = new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
                return cryption.decrypt(this.name);
            }
            else {
                return name;
            }
        } catch (Exception e) {
            return name;
        }
    }

    // <!--oss-x地址-->
    @DatabaseField(canBeNull = true)
    public String ossx_url;

    // <!-- 签名信息 -->
    @DatabaseField(canBeNull = true)
    public String signin_info;

    // <!-- 该用户是否接受推送信息 -->
    @DatabaseField(canBeNull = true)
    public boolean push_enable;

    // <!-- 保留的字符串字段 -->
    @DatabaseField(canBeNull = true)
    public String string_ext1;
    // <!-- 保留的字符串字段 -->
    @DatabaseField(canBeNull = true)
    public String string_ext2;
    // <!-- 保留的是否加密字段，true：自动调用相应字符串解密方法 -->
    @DatabaseField(canBeNull = true)
    public boolean bool_ext1;
    // <!-- 保留的boolean字段 -->
    @DatabaseField(canBeNull = true)
    public boolean bool_ext2;

    public int getId() {
        return id;
    }

    public int getInt_ext1() {
        return int_ext1;
    }

    public int getInt_ext2() {
        return int_ext2;
    }

    public long getLastLoginTs() {
        return lastLoginTs;
    }

    public String getLast_login_device() {
        return last_login_device;
    }

    public String getLast_login_time() {
        return last_login_time;
    }

    public String getList_host() {
        // Both null and empty map to an empty string here, whereas getList_message and
        // getList_scene replace only null.
        if (TextUtils.isEmpty(list_host))
            return "";
        else
            return list_host;
    }

    public String getList_message() {
        return (null == list_message) ? "" : list_message;
    }

    public String getList_scene() {
        return null == this.list_scene ? "" : list_scene;
    }

    public String getOssx_url() {
        return ossx_url;
    }

    public String getSignin_info() {
        // Null returns an empty string before any decryption, unlike getName and getAccess_token,
        // which hand the value to decrypt and return it raw if that throws.
        if (null == signin_info)
            return "";
        try {
            if (bool_ext1) {
                BlowfishECB cryption = new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
                return cryption.decrypt(this.signin_info);
            }
            else {
                return signin_info;
            }
        } catch (Exception e) {
            return signin_info;
        }
    }

    public String getString_ext1() {
        return string_ext1;
    }

    public String getString_ext2() {
        return string_ext2;
    }

    /**
     * Read by the encrypted getters to decide whether to decrypt.
     */
    public boolean isBool_ext1() {
        return bool_ext1;
    }

    public boolean isBool_ext2() {
        return bool_ext2;
    }

    public boolean isPush_enable() {
        return push_enable;
    }

    public void setAccess_token(String access_token) {
        // Encrypts whatever bool_ext1 holds, so reading the value back as plain text depends on
        // bool_ext1 being true.
        BlowfishECB cryption = new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
        this.access_token = cryption.encrypt(access_token);
    }

    /**
     * Changes only how stored values are read; values already stored are neither encrypted nor
     * decrypted by this call.
     */
    public void setBool_ext1(boolean bool_ext1) {
        this.bool_ext1 = bool_ext1;
    }

    public void setBool_ext2(boolean bool_ext2) {
        this.bool_ext2 = bool_ext2;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setInt_ext1(int int_ext1) {
        this.int_ext1 = int_ext1;
    }

    public void setInt_ext2(int int_ext2) {
        this.int_ext2 = int_ext2;
    }

    public void setLastLoginTs(long lastLoginTs) {
        this.lastLoginTs = lastLoginTs;
    }

    public void setLast_login_device(String last_login_device) {
        this.last_login_device = last_login_device;
    }

    public void setLast_login_time(String last_login_time) {
        this.last_login_time = last_login_time;
    }

    public void setList_host(String list_host) {
        this.list_host = list_host;
    }

    public void setList_message(String list_message) {
        this.list_message = list_message;
    }

    public void setList_scene(String list_scene) {
        this.list_scene = list_scene;
    }

    public void setName(String name) {
        BlowfishECB cryption = new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
        // Like setAccess_token, stores the encrypted form regardless of bool_ext1.
        this.name = cryption.encrypt(name);
    }

    public void setOssx_url(String ossx_url) {
        this.ossx_url = ossx_url;
    }

    public void setPush_enable(boolean push_enable) {
        this.push_enable = push_enable;
    }

    /**
     * Same encrypt-on-write rule as setAccess_token. The key is fetched from CylaRo on every call.
     */
    public void setSignin_info(String signin_info) {
        BlowfishECB cryption = new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
        this.signin_info = cryption.encrypt(signin_info);
    }

    public void setString_ext1(String string_ext1) {
        this.string_ext1 = string_ext1;
    }

    public void setString_ext2(String string_ext2) {
        this.string_ext2 = string_ext2;
    }
}
