/*
 * Holds a camera's inventory record as plain strings and ints, among them the regcode and
 * regcodesalt pair, a cloud storage expiry and a proddate number. No field carries a
 * serialized-name annotation, so with name-based mapping each JSON key must match the field name
 * exactly. The getters and setters pass values through unchanged, with no parsing or validation.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;

public final class CameraInventory implements Serializable {
    public String batch;
    public String blversion;
    /**
     * This is kept as a String, so no date parsing or checking happens here, and callers must
     * parse it before comparing or testing it.
     */
    public String cloudstorageexpire;// 到期时间
    public String fwversion;
    public int odm;
    public String oid;
    /**
     * This is stored as an int rather than a date type, and its encoding is not defined in this
     * class.
     */
    public int proddate;
    public String regcode;
    /**
     * The code and its salt are stored and returned exactly as given, and nothing here combines or
     * hashes them.
     */
    public String regcodesalt;
    public String type;
    public String xsn;

    public String getBatch() {
        return batch;
    }

    public String getBlversion() {
        return blversion;
    }

    public String getCloudstorageexpire() {
        return cloudstorageexpire;
    }

    public String getFwversion() {
        return fwversion;
    }

    public int getOdm() {
        return odm;
    }

    public String getOid() {
        return oid;
    }

    public int getProddate() {
        return proddate;
    }

    public String getRegcode() {
        return regcode;
    }

    public String getRegcodesalt() {
        return regcodesalt;
    }

    public String getType() {
        return type;
    }

    public String getXsn() {
        return xsn;
    }

    public void setBatch(String batch) {
        this.batch = batch;
    }

    public void setBlversion(String blversion) {
        this.blversion = blversion;
    }

    public void setCloudstorageexpire(String cloudstorageexpire) {
        this.cloudstorageexpire = cloudstorageexpire;
    }

    public void setFwversion(String fwversion) {
        this.fwversion = fwversion;
    }

    public void setOdm(int odm) {
        this.odm = odm;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setProddate(int proddate) {
        this.proddate = proddate;
    }

    public void setRegcode(String regcode) {
        this.regcode = regcode;
    }

    public void setRegcodesalt(String regcodesalt) {
        this.regcodesalt = regcodesalt;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setXsn(String xsn) {
        this.xsn = xsn;
    }
}
