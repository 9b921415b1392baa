package lib.zte.homecare.entity.scene.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to update the scene. */
public class OpUpdate extends OpFetch {
}
