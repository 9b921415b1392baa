package lib.zte.homecare.entity.homehost.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to unbind the host. */
public class OpUnbindHost extends OpFetch {
}
