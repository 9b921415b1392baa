package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * Result of a payment check: months the paid package added (0 while unpaid).
 */
public class CloudPayValidity implements Serializable {
    public int pkgmonths;

    public int getPkgmonths() {
        return pkgmonths;
    }

    public void setPkgmonths(int pkgmonths) {
        this.pkgmonths = pkgmonths;
    }
}
