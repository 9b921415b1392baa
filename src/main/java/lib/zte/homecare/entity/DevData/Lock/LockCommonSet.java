/*
 * Carries the settings and state of one lock as a Serializable bean: firmware fields, lock and
 * door states, power, voice options and a list of LockKey passwords. The getters for fwversion,
 * lockmodel, productmodel, sn and version normalize text: null, empty or the word "null" in any
 * case becomes "", and any other value is trimmed. The remaining getters return fields exactly as
 * stored. toJsonString builds one JSON object from the raw fields rather than from those
 * normalized getters.
 */
package lib.zte.homecare.entity.DevData.Lock;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.peltelin.LogSwitch;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LockCommonSet implements Serializable {

    public static final int LOCK_STATE_LOCKED = 0;
    public static final int LOCK_STATE_UNLOCKED = 1;
    public static final int LOCK_STATE_UNKNOWN = -1;

    public String proxyId;
    public String deviceId;
    public String productmodel;
    public String mac;   // mac address
    public int odm;
    public String fwversion;
    public int voicestyle;
    public String sn;
    public int backlock;
    public int upgradestatus;
    public int pushStatus;
    public String power;
    public int status;
    public int lock;
    public String lockmodel;
    public int voicelanguage;
    public int mainlock;
    /**
     * Starts as an empty list. getPasswords hands out this same list, so a caller that adds to it
     * changes this object, and the next toJsonString includes the change.
     */
    public ArrayList<LockKey> passwords = new ArrayList<>();
    public boolean fwrefresh;
    public String fwrlsver;
    public boolean armstatus;
    public int temporarykey;//临时锁状态
    public boolean stopbolt;
    public boolean temporarykeyexist;
    /**
     * Defaults to -1 rather than 0, so a door state that was never set stays distinct from a
     * stored 0. toJsonString writes it as -1.
     */
    public int doorstatus = -1;//门磁状态
    public String fwurl;
    public int linkQuality;
    public int modesecurity;
    public String type;
    public String version;

    public LockCommonSet() {
    }

    public int getBacklock() {
        return backlock;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getDoorstatus() {
        return doorstatus;
    }

    /**
     * Returns the same fwrefresh field as isFwrefresh.
     */
    public boolean getFwrefresh() {
        return fwrefresh;
    }

    public String getFwrlsver() {
        return fwrlsver;
    }

    public String getFwurl() {
        return fwurl;
    }

    public String getFwversion() {
        // TextUtils.isEmpty is true for null and for length 0, and the case-insensitive check
        // catches the literal text, so "NULL" also gives "". Whitespace-only input passes both
        // checks but trims to "", and " 1.0.3 " comes back as "1.0.3". The stored field keeps its
        // original text.
        if (TextUtils.isEmpty(fwversion) || "null".equalsIgnoreCase(fwversion)) {
            return "";
        }
        return fwversion.trim(); // remove blank
    }

    public int getLinkQuality() {
        return linkQuality;
    }

    public int getLock() {
        return lock;
    }

    public String getLockmodel() {
        // Uses the same rule as getFwversion: null, "", or "null" in any case give "", and
        // anything else is returned trimmed.
        if (TextUtils.isEmpty(lockmodel) || "null".equalsIgnoreCase(lockmodel)) {
            return "";
        }
        return lockmodel.trim();  // remove blank
    }

    public String getMac() {
        return mac;
    }

    public int getMainlock() {
        return mainlock;
    }

    public int getModesecurity() {
        return modesecurity;
    }

    public int getOdm() {
        return odm;
    }

    public ArrayList<LockKey> getPasswords() {
        return passwords;
    }

    public String getPower() {
        return power;
    }

    public String getProductmodel() {
        // Uses the same normalization, so " AB12 " reads back as "AB12" while the field itself is
        // left untouched.
        if (TextUtils.isEmpty(productmodel) || "null".equalsIgnoreCase(productmodel)) {
            return "";
        }
        return productmodel.trim();  // remove blank
    }

    public String getProxyId() {
        return proxyId;
    }

    public int getPushStatus() {
        return pushStatus;
    }

    public String getSn() {
        // Uses the same normalization. Its result can differ from what toJsonString writes for sn,
        // which is the raw field.
        if (TextUtils.isEmpty(sn) || "null".equalsIgnoreCase(sn)) {
            return "";
        }
        return sn.trim();  // remove blank
    }

    public int getStatus() {
        return status;
    }

    public int getTemporarykey() {
        return temporarykey;
    }

    public String getType() {
        return type;
    }

    public int getUpgradestatus() {
        return upgradestatus;
    }

    public String getVersion() {
        // Uses the same null, empty and "null" check as the other text getters, then trims.
        if (TextUtils.isEmpty(version) || "null".equalsIgnoreCase(version)) {
            return "";
        }
        return version.trim();
    }

    public int getVoicelanguage() {
        return voicelanguage;
    }

    public int getVoicestyle() {
        return voicestyle;
    }

    public boolean isArmstatus() {
        return armstatus;
    }

    public boolean isFwrefresh() {
        return fwrefresh;
    }

    public boolean isStopbolt() {
        return stopbolt;
    }

    public boolean isTemporarykeyexist() {
        return temporarykeyexist;
    }

    public void setArmstatus(boolean armstatus) {
        this.armstatus = armstatus;
    }

    public void setBacklock(int backlock) {
        this.backlock = backlock;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setDoorstatus(int doorstatus) {
        this.doorstatus = doorstatus;
    }

    public void setFwrefresh(boolean fwrefresh) {
        this.fwrefresh = fwrefresh;
    }

    public void setFwrlsver(String fwrlsver) {
        this.fwrlsver = fwrlsver;
    }

    public void setFwurl(String fwurl) {
        this.fwurl = fwurl;
    }

    public void setFwversion(String fwversion) {
        this.fwversion = fwversion;
    }

    public void setLinkQuality(int linkQuality) {
        this.linkQuality = linkQuality;
    }

    public void setLock(int lock) {
        this.lock = lock;
    }

    public void setLockmodel(String lockmodel) {
        this.lockmodel = lockmodel;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public void setMainlock(int mainlock) {
        this.mainlock = mainlock;
    }

    public void setModesecurity(int modesecurity) {
        this.modesecurity = modesecurity;
    }

    public void setOdm(int odm) {
        this.odm = odm;
    }

    public void setPasswords(ArrayList<LockKey> passwords) {
        this.passwords = passwords;
    }

    public void setPower(String power) {
        this.power = power;
    }

    public void setProductmodel(String productmodel) {
        this.productmodel = productmodel;
    }

    public void setProxyId(String proxyId) {
        this.proxyId = proxyId;
    }

    public void setPushStatus(int pushStatus) {
        this.pushStatus = pushStatus;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setStopbolt(boolean stopbolt) {
        this.stopbolt = stopbolt;
    }

    public void setTemporarykey(int temporarykey) {
        this.temporarykey = temporarykey;
    }

    public void setTemporarykeyexist(boolean temporarykeyexist) {
        this.temporarykeyexist = temporarykeyexist;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setUpgradestatus(int upgradestatus) {
        this.upgradestatus = upgradestatus;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public void setVoicelanguage(int voicelanguage) {
        this.voicelanguage = voicelanguage;
    }

    public void setVoicestyle(int voicestyle) {
        this.voicestyle = voicestyle;
    }

    /**
     * Writes the raw fields, not the normalized getter results, so untrimmed or "null" text passes
     * through unchanged. JSONObject.put with a null value drops the key, so null Strings are
     * omitted, and so are null passwords; the keys are written as a JSON array of their fields.
     * armstatus, temporarykey, stopbolt and temporarykeyexist are not written.
     */
    public String toJsonString() {
        // Every put writes a field value directly. int and boolean fields are always present in
        // the output, while String fields appear only when non-null.
        JSONObject object = new JSONObject();
        try {
            object.put("odm", odm);
            object.put("proxyId", proxyId);
            object.put("deviceId", deviceId);
            object.put("fwversion", fwversion);
            object.put("lock", lock);
            object.put("mainlock", mainlock);
            object.put("backlock", backlock);
            object.put("power", power);
            object.put("voicelanguage", voicelanguage);
            object.put("voicestyle", voicestyle);
            object.put("modesecurity", modesecurity);
            object.put("status", status);
            object.put("mac", mac);
            // Gson turns the list into JSON array text and JSONArray parses it back, so passwords
            // nest as a real array instead of as a quoted string. Each LockKey contributes the
            // fields Gson serializes, and Gson leaves null fields out by default.
            object.put("passwords", passwords == null ? null : new JSONArray(new Gson().toJson(passwords)));
            object.put("lockmodel", lockmodel);
            object.put("doorstatus", doorstatus);
            object.put("linkQuality", linkQuality);
            object.put("pushStatus", pushStatus);
            object.put("fwrefresh", fwrefresh);
            object.put("fwrlsver", fwrlsver);
            object.put("fwurl", fwurl);
            object.put("type", type);
            object.put("upgradestatus", upgradestatus);
            object.put("productmodel", productmodel);
            object.put("sn", sn);
            object.put("version", version);
        } catch (JSONException e) {
            // A JSONException from any put, or from parsing the passwords text, skips the
            // remaining puts. Keys already added stay, so the result can be partial.
            if (LogSwitch.isLogOn) e.printStackTrace();

        }
        // Returns compact JSON text even after a caught failure, holding whatever keys were put
        // before it.
        return object.toString();
    }

}
