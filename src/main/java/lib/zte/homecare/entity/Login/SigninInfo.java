package lib.zte.homecare.entity.Login;

import java.io.Serializable;

/**
 * Reply of /api/signin, also kept as JSON for the free login: the account, its user record, its
 * environment (last login) and its server keys.
 */
public class SigninInfo implements Serializable {
    public boolean logon;
    public String username;
    public User user;
    public EnvInfo env;
    public Serverkeys serverkeys;

    public static class User implements Serializable {
        public String uid;
        public String username;
        public String nickname;

        public String getUid() {
            return uid;
        }

        public String getNickname() {
            return nickname;
        }
    }

    public boolean isLogon() {
        return logon;
    }

    public String getUsername() {
        return username;
    }

    public User getUser() {
        return user;
    }

    public EnvInfo getEnv() {
        return env;
    }

    public Serverkeys getServerkeys() {
        return serverkeys;
    }
}
