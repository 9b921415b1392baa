package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The duress password settings: enable "1"/"0", the duress password range (startPassword ..
 * endPassword), the message sent and the help contacts (an empty list, not null, by default).
 */
public class LockDuressKeyInfo implements Serializable {
    public String enable;
    public String startPassword;
    public String endPassword;
    public String mailContent;
    public ArrayList<LockHelpFriend> helpFriends = new ArrayList<LockHelpFriend>();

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

    public String getStartPassword() {
        return startPassword;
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

    public void setStartPassword(String startPassword) {
        this.startPassword = startPassword;
    }
}
