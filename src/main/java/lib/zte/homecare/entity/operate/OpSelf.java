package lib.zte.homecare.entity.operate;

/** Link to the resource itself. */
public class OpSelf extends OpFetch {
}
