package lib.zte.homecare.entity.Login;

import java.io.Serializable;

/**
 * Reply of /oauth/token: the access token and its lifetime in seconds.
 */
public class Oauth implements Serializable {
    public String access_token;
    public String refresh_token;
    public int expires_in;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public int getExpires_in() {
        return expires_in;
    }
}
