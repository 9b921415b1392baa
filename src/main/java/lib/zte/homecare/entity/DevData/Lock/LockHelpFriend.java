package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;

/**
 * A contact told when a duress key or finger is used.
 */
public class LockHelpFriend implements Serializable {
    public String name;
    public String number;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
