package lib.zte.homecare.entity.DevData.Camera;

import lib.zte.homecare.entity.MotiondetectTrigger;

/**
 * A recording time rule; same shape as a motion trigger (enabled, daypart, weekdays).
 */
public class StorageTrigger extends MotiondetectTrigger {
}
