package lib.zte.homecare.entity.operate;

import java.io.Serializable;

/**
 * A link of a cloud resource ("_links" entry): href is the address of the operation. The other
 * Op* link classes have the same shape and differ only in the operation they name.
 */
public class OpFetch implements Serializable {
    public String href;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
