package lib.zte.homecare.entity.operate;

/** Link to the device's resources. */
public class OpResources extends OpFetch {
}
