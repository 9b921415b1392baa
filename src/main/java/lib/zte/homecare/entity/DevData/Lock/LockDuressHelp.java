/*
 * Groups duress-help data under the JSON keys lockList, data, fingerHelpInfo and keyHelpInfo. It
 * holds two lists that start empty and two info objects that stay null until set or parsed.
 * Getters return the stored references, so callers must null-check the info objects.
 */
package lib.zte.homecare.entity.DevData.Lock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LockDuressHelp implements Serializable {

    /**
     * If parsed JSON omits lockList, the empty list from the initializer stays. An explicit null
     * in the JSON replaces it with null.
     */
    @SerializedName("lockList")
    public ArrayList<LockKey> lockList = new ArrayList<>();

    // 被胁迫求助信息
    @SerializedName("data")
    public ArrayList<LockFamilyMember> data = new ArrayList<>();

    @SerializedName("fingerHelpInfo")
    public LockDuressFingerprintInfo fingerHelpInfo;

    @SerializedName("keyHelpInfo")
    public LockDuressKeyInfo keyHelpInfo;


    public ArrayList<LockFamilyMember> getData() {
        return data;
    }

    public LockDuressFingerprintInfo getFingerHelpInfo() {
        return fingerHelpInfo;
    }

    public LockDuressKeyInfo getKeyHelpInfo() {
        return keyHelpInfo;
    }

    public ArrayList<LockKey> getLockList() {
        return lockList;
    }

    public void setData(ArrayList<LockFamilyMember> data) {
        this.data = data;
    }

    public void setFingerHelpInfo(LockDuressFingerprintInfo fingerHelpInfo) {
        this.fingerHelpInfo = fingerHelpInfo;
    }

    public void setKeyHelpInfo(LockDuressKeyInfo keyHelpInfo) {
        this.keyHelpInfo = keyHelpInfo;
    }

    public void setLockList(ArrayList<LockKey> lockList) {
        this.lockList = lockList;
    }

}
