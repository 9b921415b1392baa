/*
 * Serializable holder for a single server key string, messagecenter, read and written through a
 * plain getter and setter.
 */
package lib.zte.homecare.entity.Login;

import java.io.Serializable;

public class Serverkeys implements Serializable {
    public String messagecenter;

    public String getMessagecenter() {
        return messagecenter;
    }

    public void setMessagecenter(String messagecenter) {
        this.messagecenter = messagecenter;
    }
}
