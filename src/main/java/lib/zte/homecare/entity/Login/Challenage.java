package lib.zte.homecare.entity.Login;

import java.io.Serializable;

/**
 * Reply of /api/challenge: salt for the password hash and the one-time nonce.
 */
public class Challenage implements Serializable {
    public String salt;
    public String nonce;

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getNonce() {
        return nonce;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }
}
