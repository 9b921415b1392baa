package lib.zte.homecare.entity.homehost.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to delete the sensor. */
public class OpDeleteSensor extends OpFetch {
}
