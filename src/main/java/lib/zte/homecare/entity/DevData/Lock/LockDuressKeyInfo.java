/*
 * Holds the duress password alarm settings. LockKidnapPassword.getLockDuressKeyInfo builds one
 * from the OCF form, copying the password parts, the message and the contacts, but not enable,
 * which stays null.
 */
package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Duress password alarm: enable "1"/"0", the password prefix/suffix that trigger it, the message and the contacts.
 */
public class LockDuressKeyInfo implements Serializable {
    public String enable;
    /**
     * Kept as strings, which keeps leading zeros: "0123" stays four characters, where an int would
     * be 123.
     */
    public String startPassword;
    public String endPassword;
    public String mailContent;
    /**
     * The caller's own list; after getLockDuressKeyInfo it is the same list object as the source's
     * contacts.
     */
    public ArrayList<LockHelpFriend> helpFriends;

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public String getStartPassword() {
        return startPassword;
    }

    public void setStartPassword(String startPassword) {
        this.startPassword = startPassword;
    }

    public String getEndPassword() {
        return endPassword;
    }

    public void setEndPassword(String endPassword) {
        this.endPassword = endPassword;
    }

    public String getMailContent() {
        return mailContent;
    }

    public void setMailContent(String mailContent) {
        this.mailContent = mailContent;
    }

    public ArrayList<LockHelpFriend> getHelpFriends() {
        return helpFriends;
    }

    public void setHelpFriends(ArrayList<LockHelpFriend> helpFriends) {
        this.helpFriends = helpFriends;
    }
}
