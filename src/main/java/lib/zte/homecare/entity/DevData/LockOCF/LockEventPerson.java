package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

/** The member an event names; oldNickName is the name before a rename event. */
public class LockEventPerson implements Serializable {
    public String nickName;
    public String oldNickName;
    public String personId;
    public int pictureIndex;
    public String pictureUrl;

    public String getNickName() {
        return nickName;
    }

    public String getOldNickName() {
        return oldNickName;
    }

    public String getPersonId() {
        return personId;
    }

    public int getPictureIndex() {
        return pictureIndex;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOldNickName(String oldNickName) {
        this.oldNickName = oldNickName;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public void setPictureIndex(int pictureIndex) {
        this.pictureIndex = pictureIndex;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
