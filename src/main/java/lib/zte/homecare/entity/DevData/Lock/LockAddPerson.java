package lib.zte.homecare.entity.DevData.Lock;

import java.io.Serializable;

/**
 * Reply of addperson/modifylock: the uuid of the person.
 */
public class LockAddPerson implements Serializable {
    public String uuid;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
