package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

/** A lock resource as the cloud lists it: its operation links under "_links". */
public class LockOverallLinks implements Serializable {
    public LockLinks _links;

    public LockLinks get_links() {
        return _links;
    }

    public void set_links(LockLinks _links) {
        this._links = _links;
    }
}
