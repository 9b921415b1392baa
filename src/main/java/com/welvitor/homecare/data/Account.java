package com.welvitor.homecare.data;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB;

import lib.zte.homecare.znative.CylaRo;

/**
 * ORMLite row for an account that signed in on this phone (login history). Setters store name
 * and password Blowfish-encrypted; getters decrypt when newEncrypt is true and return the
 * stored text as is for rows written in plain text by old versions.
 */
@DatabaseTable(tableName = "account")
public class Account {
    @DatabaseField(generatedId = true)
    public int id;

    // <!-- 用户名称 (加密) -->
    @DatabaseField(canBeNull = true)
    public String name;

    // <!-- 密码 (加密) -->
    @DatabaseField(canBeNull = true)
    public String password;

    // <!-- 最后登录时间戳 -->
    @DatabaseField(canBeNull = true)
    public long lastLoginTs;

    // <!-- true: name/password 为加密存储. New rows start encrypted; rows of old versions read false. -->
    @DatabaseField(canBeNull = true)
    public boolean newEncrypt = true;

    private static BlowfishECB cipher() {
        return new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
    }

    private String open(String stored) {
        if (!newEncrypt || stored == null) {
            return stored;
        }
        try {
            return cipher().decrypt(stored);
        } catch (Exception e) {
            return stored;
        }
    }

    private static String seal(String plain) {
        if (plain == null) {
            return null;
        }
        try {
            return cipher().encrypt(plain);
        } catch (Exception e) {
            return plain;
        }
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return open(name);
    }

    /** Always stores the name encrypted; the flag is left to the caller (see DatabaseHelper). */
    public void setName(String name) {
        this.name = seal(name);
    }

    public String getPassword() {
        return open(password);
    }

    public void setPassword(String password) {
        this.password = seal(password);
    }

    public long getLastLoginTs() {
        return lastLoginTs;
    }

    public void setLastLoginTs(long lastLoginTs) {
        this.lastLoginTs = lastLoginTs;
    }

    public boolean isNewEncrypt() {
        return newEncrypt;
    }

    public void setNewEncrypt(boolean newEncrypt) {
        this.newEncrypt = newEncrypt;
    }
}
