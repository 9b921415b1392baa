package lib.zte.homecare.entity.DevData.Lock;

import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class LockFamilyMember implements Serializable {

    public String deviceId;
    public ArrayList<LockKey> lockList = new ArrayList<>();
    public String nickName;
    public String pictureIndex;
    public String pictureUrl;
    public String proxyId;
    public String uuid;
    /**
     * Not written by toJSONObject; only setSelect and isSelect touch it in this class.
     */
    public boolean isSelect;

    public LockFamilyMember() {
    }

    public String getDeviceId() {
        return deviceId;
    }

    public ArrayList<LockKey> getLockList() {
        return lockList;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPictureIndex() {
        return pictureIndex;
    }

    public String getPictureUrl() {
        formatPictureUrl();
        return pictureUrl;
    }

    public String getProxyId() {
        return proxyId;
    }

    public String getUuid() {
        return uuid;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setLockList(ArrayList<LockKey> lockList) {
        this.lockList = lockList;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public void setPictureIndex(String pictureIndex) {
        this.pictureIndex = pictureIndex;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public void setProxyId(String proxyId) {
        this.proxyId = proxyId;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public JSONObject toJSONObject() {
        JSONObject object = new JSONObject();
        try {
            object.put("proxyId", proxyId);
            object.put("deviceId", deviceId);
            object.put("uuid", uuid);
            object.put("nickName", nickName);
            object.put("pictureIndex", pictureIndex);
            object.put("pictureUrl", pictureUrl);
        } catch (JSONException e) {
            if (LogSwitch.isLogOn) e.printStackTrace();
        }

        return object;
    }

    /**
     * Only non-empty values not starting with "/" or "http" are changed, so null and "" pass
     * through as they are.
     */
    private void formatPictureUrl() {
        /*
         * 地址既不以 "/" 也不以 "http" 开头时，补齐 "http://" 前缀
         */
        if (!TextUtils.isEmpty(pictureUrl) && !pictureUrl.startsWith("/") && !pictureUrl.startsWith("http")) {
            pictureUrl = "http://" + pictureUrl;
        }
    }

}
