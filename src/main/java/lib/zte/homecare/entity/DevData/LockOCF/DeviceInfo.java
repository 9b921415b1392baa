package lib.zte.homecare.entity.DevData.LockOCF;

import java.io.Serializable;

/** The lock's firmware version and product model. */
public class DeviceInfo implements Serializable {
    public String productmodel;
    public String softver;

    public String getProductmodel() {
        return productmodel;
    }

    public String getSoftver() {
        return softver;
    }

    public void setProductmodel(String productmodel) {
        this.productmodel = productmodel;
    }

    public void setSoftver(String softver) {
        this.softver = softver;
    }
}
