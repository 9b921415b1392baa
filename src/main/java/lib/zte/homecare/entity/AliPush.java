/*
 * Three public fields with plain accessors that neither check nor convert; the strings stay null
 * until set.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;

/**
 * Push settings stored by the message server for this phone.
 */
public class AliPush implements Serializable {
    /**
     * Defaults to false, so a freshly built object means push not accepted.
     */
    public boolean acceptpush;
    public String pushtoken;
    public String model;

    public boolean isAcceptpush() {
        return acceptpush;
    }

    public void setAcceptpush(boolean acceptpush) {
        this.acceptpush = acceptpush;
    }

    public String getPushtoken() {
        return pushtoken;
    }

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }
}
