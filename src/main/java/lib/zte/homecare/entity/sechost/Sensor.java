/*
 * Serializable base record for security-host sensors: an int type code, a name, an sn string and
 * an int workstate, with plain accessors. GasSensor and SmokeSensor add no members, so they differ
 * from this class only in type, and type stays 0 unless a caller writes it.
 */
package lib.zte.homecare.entity.sechost;

import java.io.Serializable;

/**
 * Common part of the security host's sensors; each subclass sets its own type code.
 */
public class Sensor implements Serializable {
    public int type;
    public String name;
    public String sn;
    public int workstate;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public int getWorkstate() {
        return workstate;
    }

    public void setWorkstate(int workstate) {
        this.workstate = workstate;
    }
}
