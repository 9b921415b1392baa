package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;
import java.util.ArrayList;

import lib.zte.homecare.entity.DevData.Lock.LockDuressKeyInfo;
import lib.zte.homecare.entity.DevData.Lock.LockHelpFriend;

/** The duress password settings in the OCF form (the body LockDuressKeyActivity puts). */
public class LockKidnapPassword implements Serializable {
    public String di;
    public String uid;
    public String startPassword;
    public String endPassword;
    public String mailContent;
    public ArrayList<LockHelpFriend> contacts = new ArrayList<LockHelpFriend>();

    /** The same settings as LockDuressKeyInfo; contacts become helpFriends (never null). */
    public LockDuressKeyInfo getLockDuressKeyInfo() {
        LockDuressKeyInfo info = new LockDuressKeyInfo();
        info.setStartPassword(startPassword);
        info.setEndPassword(endPassword);
        info.setMailContent(mailContent);
        if (contacts != null) {
            info.setHelpFriends(contacts);
        }
        return info;
    }
}
