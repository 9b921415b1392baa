package lib.zte.homecare.entity.homehost;

import java.io.Serializable;

/**
 * Common part of home-host devices (the host and its sensors): switch state and basic info.
 */
public class BaseDevice implements Serializable {
    public State state;
    public Info info;

    public State getState() {
        return state;
    }

    public Info getInfo() {
        return info;
    }

    /** Basic device information; deviceType is a SensorType name for sensors. */
    public static class Info implements Serializable {
        public String deviceType;
        public String name;

        public String getDeviceType() {
            return deviceType;
        }

        public String getName() {
            return name;
        }
    }
}
