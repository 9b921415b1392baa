/*
 * Gson holder for the "curCloudStorageValiditys" JSON array, with each element parsed into a
 * CameraCloudStorageReservedays holding one reservedays count.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public final class CameraCloudStorageValiditys implements Serializable {

    /**
     * This is null when the key is absent, and the getter and setter hand the list over by
     * reference.
     */
    @SerializedName("curCloudStorageValiditys")
    public List<CameraCloudStorageReservedays> curCloudStorageValiditys;

    public List<CameraCloudStorageReservedays> getCurCloudStorageValiditys() {
        return curCloudStorageValiditys;
    }

    public void setCurCloudStorageValiditys(List<CameraCloudStorageReservedays> curCloudStorageValiditys) {
        this.curCloudStorageValiditys = curCloudStorageValiditys;
    }
}
