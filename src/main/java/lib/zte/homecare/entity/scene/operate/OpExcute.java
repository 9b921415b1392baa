package lib.zte.homecare.entity.scene.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to run the scene. */
public class OpExcute extends OpFetch {
}
