/*
 * Wraps the "pubcam" JSON object as a CameraVideoSquarePubcam, and the field stays null when that
 * key is missing from the parsed JSON.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CameraVideoSquare implements Serializable {
    @SerializedName("pubcam")
    public CameraVideoSquarePubcam pubcam;

    public CameraVideoSquarePubcam getPubcam() {
        return pubcam;
    }

    public void setPubcam(CameraVideoSquarePubcam pubcam) {
        this.pubcam = pubcam;
    }
}
