package lib.zte.homecare.entity.homehost.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to bind a motor. */
public class OpBindMotor extends OpFetch {
}
