package lib.zte.homecare.entity.Login;

import java.io.Serializable;

/**
 * Reply of /api/signin: whether the session is logged on, user name and user, the user's environment and the per-service keys.
 */
public class SigninInfo implements Serializable {
    public String username;
    public boolean logon;
    public User user;
    public EnvInfo env;
    public Serverkeys serverkeys;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public boolean isLogon() {
        return logon;
    }

    public void setLogon(boolean logon) {
        this.logon = logon;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public EnvInfo getEnv() {
        return env;
    }

    public void setEnv(EnvInfo env) {
        this.env = env;
    }

    public Serverkeys getServerkeys() {
        return serverkeys;
    }

    public void setServerkeys(Serverkeys serverkeys) {
        this.serverkeys = serverkeys;
    }
}
