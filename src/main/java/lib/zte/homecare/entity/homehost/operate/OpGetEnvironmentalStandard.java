package lib.zte.homecare.entity.homehost.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to read environment thresholds. */
public class OpGetEnvironmentalStandard extends OpFetch {
}
