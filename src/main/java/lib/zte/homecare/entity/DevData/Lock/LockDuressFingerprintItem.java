/*
 * Describes one duress fingerprint entry: device and user ids, mail content, the chosen finger
 * indexes as strings, a list of LockHelpFriend entries and an item id. Each @SerializedName key
 * equals its field name, so renaming a Java field leaves the JSON key Gson reads and writes
 * unchanged.
 */
package lib.zte.homecare.entity.DevData.Lock;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class LockDuressFingerprintItem implements Serializable {
    @SerializedName("deviceId")
    public String deviceId;
    @SerializedName("uid")
    public String uid;
    @SerializedName("mailContent")
    public String mailContent;
    @SerializedName("fingerIndex")
    public ArrayList<String> fingerIndex = new ArrayList<String>();
    @SerializedName("helpFriends")
    public ArrayList<LockHelpFriend> helpFriends = new ArrayList<>();
    @SerializedName("itemId")
    public String itemId = "";

    public String getDeviceId() {
        return deviceId;
    }

    public ArrayList<String> getFingerIndex() {
        return fingerIndex;
    }

    public ArrayList<LockHelpFriend> getHelpFriends() {
        return helpFriends;
    }

    public String getItemId() {
        return itemId;
    }

    public String getMailContent() {
        return mailContent;
    }

    public String getUid() {
        return uid;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setFingerIndex(ArrayList<String> fingerIndex) {
        this.fingerIndex = fingerIndex;
    }

    public void setHelpFriends(ArrayList<LockHelpFriend> helpFriends) {
        this.helpFriends = helpFriends;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

}
