package lib.zte.homecare.entity.operate;

/** Link to delete the resource. */
public class OpDelete extends OpFetch {
}
