package lib.zte.homecare.entity.scene;

import java.io.Serializable;

/** Cloud record passed through as a type only; the callers read none of its fields yet. */
public class SceneMember implements Serializable {
}
