/*
 * Holds a user's environment details: locale and time-zone values, the last activity time and
 * type, the last device and user-agent strings, a push token and whether push is accepted. Every
 * field is public and has a plain getter and setter. The class is Serializable, so the whole
 * record can be stored or passed in one piece. Unset numbers read as zero, unset strings as null,
 * and acceptpush as false.
 */
package lib.zte.homecare.entity.Login;

import java.io.Serializable;

public class EnvInfo implements Serializable {
    public String locale;
    public int localtz;
    /**
     * Declared as a long, unlike the int fields beside it, so it can hold values beyond the int
     * range.
     */
    public long lastact;
    public int lastacttype;
    public String lastdev;
    public String lastua;
    public String pushtoken;
    public boolean acceptpush;

    public long getLastact() {
        return lastact;
    }

    public int getLastacttype() {
        return lastacttype;
    }

    public String getLastdev() {
        return lastdev;
    }

    public String getLastua() {
        return lastua;
    }

    public String getLocale() {
        return locale;
    }

    public int getLocaltz() {
        return localtz;
    }

    public String getPushtoken() {
        return pushtoken;
    }

    public boolean isAcceptpush() {
        return acceptpush;
    }

    public void setAcceptpush(boolean acceptpush) {
        this.acceptpush = acceptpush;
    }

    public void setLastact(long lastact) {
        this.lastact = lastact;
    }

    public void setLastacttype(int lastacttype) {
        this.lastacttype = lastacttype;
    }

    public void setLastdev(String lastdev) {
        this.lastdev = lastdev;
    }

    public void setLastua(String lastua) {
        this.lastua = lastua;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setLocaltz(int localtz) {
        this.localtz = localtz;
    }

    public void setPushtoken(String pushtoken) {
        this.pushtoken = pushtoken;
    }
}
