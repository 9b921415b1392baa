package lib.zte.homecare.entity.Login;

import java.io.Serializable;

/**
 * Reply of /api/challenge and /api/interrogate: the account's password salt and a one-time nonce.
 */
public class Challenage implements Serializable {
    public String salt;
    public String nonce;

    public String getSalt() {
        return salt;
    }

    public String getNonce() {
        return nonce;
    }
}
