/*
 * Serializable pair of strings, the user id and nickname, with direct getters and setters and no
 * validation; each is null until set.
 */
package lib.zte.homecare.entity.Login;

import java.io.Serializable;

/**
 * The signed-in user: id and nickname.
 */
public class User implements Serializable {
    public String uid;
    public String nickname;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
}
