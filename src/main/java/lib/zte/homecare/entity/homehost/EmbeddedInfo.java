package lib.zte.homecare.entity.homehost;

import java.io.Serializable;
import java.util.List;

/**
 * Embedded resources of a home host: its sensors.
 */
public class EmbeddedInfo implements Serializable {
    public List<Sensor> sensors;

    public List<Sensor> getSensors() {
        return sensors;
    }

    public void setSensors(List<Sensor> sensors) {
        this.sensors = sensors;
    }
}
