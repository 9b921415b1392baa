package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;

/** A help contact of a duress alarm: name and phone number. */
public class LockHelpFriend implements Serializable {
    public String name;
    public String number;

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
