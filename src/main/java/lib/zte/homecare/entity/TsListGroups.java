package lib.zte.homecare.entity;

import java.util.List;

/** A page of a camera's cloud recording groups (get-camera-tsgroups). */
public class TsListGroups {
    private List<TsGroup> tsgroups;

    public List<TsGroup> getTsgroups() {
        return tsgroups;
    }
}
