package lib.zte.homecare.entity.DevData.Lock;

import android.text.TextUtils;

import java.io.Serializable;

public class LockEventType implements Serializable {

    public String firstKeyId;
    public String firstKeyType;
    public String newPerson;
    public String oldPerson;
    public String pictureIndex;
    public String pictureUrl;
    public String secondKeyId;
    public String secondKeyType;
    public String nickName;
    public String uuid;

    public String getFirstKeyId() {
        return firstKeyId;
    }

    public String getFirstKeyType() {
        return firstKeyType;
    }

    /**
     * The test is on string length, not numeric value: "7" gives "07", "12" stays "12", and a null
     * or empty id is returned unchanged.
     */
    public String getFormatFirstKeyId() {
        // 密码ID小于10时，显示为0X
        if (!TextUtils.isEmpty(firstKeyId) && firstKeyId.length() == 1) {
            return "0" + firstKeyId;
        }
        return firstKeyId;
    }

    /**
     * Applies the same length rule to secondKeyId and leaves the stored field unchanged.
     */
    public String getFormatSecondKeyId() {
        // 密码ID小于10时，显示为0X
        if (!TextUtils.isEmpty(secondKeyId) && secondKeyId.length() == 1) {
            return "0" + secondKeyId;
        }
        return secondKeyId;
    }

    public String getNewPerson() {
        return newPerson;
    }

    public String getNickName() {
        return nickName;
    }

    public String getOldPerson() {
        return oldPerson;
    }

    public String getPictureIndex() {
        return pictureIndex;
    }

    public String getPictureUrl() {
        // Rewrites the field before returning it, so later direct reads of pictureUrl also see the
        // prefix. A second call adds nothing more because the value now starts with "http".
        formatPictureUrl();
        return pictureUrl;
    }

    public String getSecondKeyId() {
        return secondKeyId;
    }

    public String getSecondKeyType() {
        return secondKeyType;
    }

    public String getUuid() {
        return uuid;
    }

    public void setFirstKeyId(String firstKeyId) {
        this.firstKeyId = firstKeyId;
    }

    public void setFirstKeyType(String firstKeyType) {
        this.firstKeyType = firstKeyType;
    }

    public void setNewPerson(String newPerson) {
        this.newPerson = newPerson;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setOldPerson(String oldPerson) {
        this.oldPerson = oldPerson;
    }

    public void setPictureIndex(String pictureIndex) {
        this.pictureIndex = pictureIndex;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setSecondKeyId(String secondKeyId) {
        this.secondKeyId = secondKeyId;
    }

    public void setSecondKeyType(String secondKeyType) {
        this.secondKeyType = secondKeyType;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    private void formatPictureUrl() {
        /*
         * 地址既不以 "/" 也不以 "http" 开头时，补齐 "http://" 前缀
         */
        if (!TextUtils.isEmpty(pictureUrl) && !pictureUrl.startsWith("/") && !pictureUrl.startsWith("http")) {
            pictureUrl = "http://" + pictureUrl;
        }
    }
}
