package lib.zte.homecare.entity.homehost;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The host's embedded resources: its sensors (null when the response has no "sensors" key).
 */
public class EmbeddedInfo {
    @SerializedName("sensors")
    public List<Sensor> sensors;

    public List<Sensor> getSensors() {
        return sensors;
    }

    public void setSensors(List<Sensor> sensors) {
        this.sensors = sensors;
    }
}
