/*
 * Wraps a list of TsGroup records behind one getter and setter. The list is stored and returned as
 * is, so changes made through the returned list change this object; it is null until set.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;
import java.util.List;

/**
 * Cloud recording groups of a day (get-camera-tsgroups).
 */
public class TsListGroups implements Serializable {
    public List<TsGroup> tsgroups;

    public List<TsGroup> getTsgroups() {
        return tsgroups;
    }

    public void setTsgroups(List<TsGroup> tsgroups) {
        this.tsgroups = tsgroups;
    }
}
