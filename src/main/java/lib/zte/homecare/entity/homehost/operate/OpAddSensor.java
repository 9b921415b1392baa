package lib.zte.homecare.entity.homehost.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to add a sensor to the host. */
public class OpAddSensor extends OpFetch {
}
