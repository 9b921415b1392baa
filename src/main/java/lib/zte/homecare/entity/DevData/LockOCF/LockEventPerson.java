/*
 * Holds the person named by an OCF lock event: an id, the current and former nickname, a picture
 * index and a picture address, each with plain accessors.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

/**
 * The person an OCF lock event names.
 */
public class LockEventPerson implements Serializable {
    public String personId;
    public String nickName;
    /**
     * nickName and oldNickName are independent fields; setting one never changes the other.
     */
    public String oldNickName;
    /**
     * pictureIndex starts at 0 and pictureUrl starts null; each is set separately, and neither is
     * derived from the other.
     */
    public int pictureIndex;
    public String pictureUrl;

    public String getPersonId() {
        return personId;
    }

    public void setPersonId(String personId) {
        this.personId = personId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getOldNickName() {
        return oldNickName;
    }

    public void setOldNickName(String oldNickName) {
        this.oldNickName = oldNickName;
    }

    public int getPictureIndex() {
        return pictureIndex;
    }

    public void setPictureIndex(int pictureIndex) {
        this.pictureIndex = pictureIndex;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
