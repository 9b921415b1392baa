package lib.zte.homecare.entity.operate;

/** Link to rename the device. */
public class OpRename extends OpFetch {
}
