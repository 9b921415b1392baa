/*
 * Holds one duress alarm setup for a lock as a Serializable bean. It stores device and proxy ids,
 * mail content, an enable value kept as text, a start and end password and a list of
 * LockHelpFriend entries. Getters and setters pass values straight through with no checks.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

public class LockDuressAlarm implements Serializable {

    public String deviceId;
    public String mailContent;
    /**
     * Kept as a String rather than a boolean; nothing here parses or checks its value.
     */
    public String enable;
    /**
     * Starts empty, so getHelpFriends returns a list by default. The getter hands out this same
     * list, so a caller's edits land here, and setHelpFriends can replace it, even with null.
     */
    public ArrayList<LockHelpFriend> helpFriends = new ArrayList<>();
    public String startPassword;
    public String endPassword;
    public String proxyId;

    public String getDeviceId() {
        return deviceId;
    }

    public String getEnable() {
        return enable;
    }

    public String getEndPassword() {
        return endPassword;
    }

    public ArrayList<LockHelpFriend> getHelpFriends() {
        return helpFriends;
    }

    public String getMailContent() {
        return mailContent;
    }

    public String getProxyId() {
        return proxyId;
    }

    public String getStartPassword() {
        return startPassword;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public void setEndPassword(String endPassword) {
        this.endPassword = endPassword;
    }

    public void setHelpFriends(ArrayList<LockHelpFriend> helpFriends) {
        this.helpFriends = helpFriends;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }

    public void setProxyId(String proxyId) {
        this.proxyId = proxyId;
    }

    public void setStartPassword(String startPassword) {
        this.startPassword = startPassword;
    }

}
