package lib.zte.homecare.entity.homehost;

import com.google.gson.annotations.SerializedName;

/**
 * What a home host and its sensors share: the on/off state and the device information (its type
 * is what tells a curtain motor from a sensor). Both are null when the JSON omits them.
 */
public class BaseDevice {
    @SerializedName("state")
    public State state;

    @SerializedName("info")
    public Info info;

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public Info getInfo() {
        return info;
    }

    public void setInfo(Info info) {
        this.info = info;
    }

    public static class Info {
        @SerializedName("deviceType")
        public String deviceType;

        public String getDeviceType() {
            return deviceType;
        }

        public void setDeviceType(String deviceType) {
            this.deviceType = deviceType;
        }
    }
}
