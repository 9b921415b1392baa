package lib.zte.homecare.entity.homehost.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to switch the device. */
public class OpSetSwitch extends OpFetch {
}
