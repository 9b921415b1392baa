package lib.zte.homecare.entity.scene.operate;

import lib.zte.homecare.entity.operate.OpFetch;

/** Link to the scene's members. */
public class OpSceneMembers extends OpFetch {
}
