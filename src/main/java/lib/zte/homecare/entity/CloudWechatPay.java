/*
 * Seven string fields of an order's WeChat parameters with plain getters and setters; nothing is
 * parsed, checked or combined here, and every field stays null until set.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * WeChat Pay parameters of an order, passed unchanged to the WeChat SDK.
 */
public class CloudWechatPay implements Serializable {
    public String appID;
    public String partnerID;
    public String prepayID;
    public String pkg;
    public String nonce;
    /**
     * Kept as a string, not a number, so it is stored exactly as received.
     */
    public String timestamp;
    /**
     * Stored as received; nothing in this class computes or verifies it.
     */
    public String sign;

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getPartnerID() {
        return partnerID;
    }

    public void setPartnerID(String partnerID) {
        this.partnerID = partnerID;
    }

    public String getPrepayID() {
        return prepayID;
    }

    public void setPrepayID(String prepayID) {
        this.prepayID = prepayID;
    }

    public String getPkg() {
        return pkg;
    }

    public void setPkg(String pkg) {
        this.pkg = pkg;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }
}
