package lib.zte.homecare.entity.homehost.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to read the panel binding. */
public class OpGetPanelBinding extends OpFetch {
}
