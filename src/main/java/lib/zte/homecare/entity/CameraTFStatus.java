package lib.zte.homecare.entity;

import java.io.Serializable;
import lib.zte.homecare.entity.DevData.Camera.CameraState;

/**
 * Reply of get-sdc-state: the camera state holding the card status.
 */
public class CameraTFStatus implements Serializable {
    public CameraState state;

    public CameraState getState() {
        return state;
    }

    public void setState(CameraState state) {
        this.state = state;
    }
}
