/*
 * Holds one device host's record: its identifying strings, a simulate number and a sharing flag,
 * exposed both as public fields and through getter and setter pairs. It is Serializable, so a
 * whole record can be stored or passed along in one piece.
 */
package lib.zte.homecare.entity.DevHost;

import java.io.Serializable;

public class ZDevHost implements Serializable {
    public String ak;
    public String name;
    public String oid;
    public String model;
    public String odm;
    public String xsn;
    public String url;
    /**
     * Stays 0 unless setSimulate or a direct field write changes it.
     */
    public int simulate = 0;

    public boolean isShare = false;

    public String getAk() {
        return ak;
    }

    public String getModel() {
        return model;
    }

    public String getName() {
        return name;
    }

    public String getOdm() {
        return odm;
    }

    public String getOid() {
        return oid;
    }

    public int getSimulate() {
        return simulate;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Never returns null: a missing xsn is replaced with an empty string and written back to the
     * field.
     */
    public String getXsn() {
        // This getter mutates state, so after one call a direct read of the public field also sees
        // the empty string instead of null.
        if(null==xsn){ xsn="";}
        return xsn;
    }

    public boolean isShare() {
        return isShare;
    }

    public void setAk(String ak) {
        this.ak = ak;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOdm(String odm) {
        this.odm = odm;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    /**
     * The boolean field keeps the "is" prefix, so the accessor pair is isShare and setShare.
     */
    public void setShare(boolean share) {
        isShare = share;
    }

    public void setSimulate(int simulate) {
        this.simulate = simulate;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setXsn(String xsn) {
        this.xsn = xsn;
    }
}
