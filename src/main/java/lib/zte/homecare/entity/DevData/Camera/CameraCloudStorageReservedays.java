/*
 * Wraps a single integer, parsed from the "reservedays" JSON key, that serves as the element type
 * of the cloud storage validity list.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public final class CameraCloudStorageReservedays implements Serializable {

    @SerializedName("reservedays")
    public int reservedays;

    public int getReservedays() {
        return reservedays;
    }

    public void setReservedays(int reservedays) {
        this.reservedays = reservedays;
    }
}
