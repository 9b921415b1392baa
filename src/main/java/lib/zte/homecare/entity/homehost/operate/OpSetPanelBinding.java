package lib.zte.homecare.entity.homehost.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to set the panel binding. */
public class OpSetPanelBinding extends OpFetch {
}
