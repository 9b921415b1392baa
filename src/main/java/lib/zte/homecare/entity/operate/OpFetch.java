package lib.zte.homecare.entity.operate;

import java.io.Serializable;

/** One operation link of a cloud resource: the address (href) the operation is sent to. */
public class OpFetch implements Serializable {
    public String href;

    public String getHref() {
        return href;
    }

    public void setHref(String href) {
        this.href = href;
    }
}
