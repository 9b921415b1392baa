/*
 * Pairs a Camera config object with a CameraState object in one container, and either one is null
 * until it is set. Java serialization of this holder succeeds only if both referenced objects are
 * serializable too.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

public final class CameraOssx implements Serializable {
    public Camera config;
    public CameraState state;

    public Camera getConfig() {
        return config;
    }

    public CameraState getState() {
        return state;
    }

    public void setConfig(Camera config) {
        this.config = config;
    }

    public void setState(CameraState state) {
        this.state = state;
    }
}
