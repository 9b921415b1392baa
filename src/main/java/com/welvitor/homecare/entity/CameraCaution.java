package com.welvitor.homecare.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** One camera alarm of the old caution list: its id, time (epoch ms), state (1: unread) and snapshot urls. */
public class CameraCaution implements Serializable {
    private String ccid;
    private long ts;
    private int state;
    private transient boolean toDelete;
    private List<String> imageurls = new ArrayList<>();

    public String getCcid() {
        return ccid;
    }

    public long getTs() {
        return ts;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    public List<String> getImageurls() {
        return imageurls;
    }
}
