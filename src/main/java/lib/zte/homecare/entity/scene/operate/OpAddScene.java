package lib.zte.homecare.entity.scene.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to add a scene. */
public class OpAddScene extends OpFetch {
}
