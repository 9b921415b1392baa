/*
 * Holds an OCF lock's software version and product model as two strings with plain accessors; both
 * are null until set, and nothing here parses the version.
 */
package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

/**
 * Device information of an OCF lock.
 */
public class DeviceInfo implements Serializable {
    public String softver;
    public String productmodel;

    public String getSoftver() {
        return softver;
    }

    public void setSoftver(String softver) {
        this.softver = softver;
    }

    public String getProductmodel() {
        return productmodel;
    }

    public void setProductmodel(String productmodel) {
        this.productmodel = productmodel;
    }
}
