/*
 * Serializable record of a video message with its content, media parameters, creation time and
 * oid; it tracks read state in the atime string and carries a local delete flag.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

public class HelloVideo implements Serializable {
    private String id;
    private String ctime;
    private String oid;
    private String content;
    private HelloVideoParams params;
    private String atime;
    private boolean toDelete = false;

    public String getContent() {
        return this.content;
    }

    public HelloVideoParams getParams() {
        return this.params;
    }

    public String getID() {
        return id;
    }

    /**
     * Read means atime holds anything other than the string "0"; both null and "0" count as
     * unread.
     */
    public boolean getIsread() {
        return (this.atime != null && !this.atime.equals("0"));
    }

    /**
     * Stores the current epoch milliseconds as text, which makes getIsread return true.
     */
    public void SetRead() {
        this.atime = String.valueOf(System.currentTimeMillis());
    }

    public String getTs() {
        return this.ctime;
    }

    public boolean isToDelete() {
        return toDelete;
    }

    public void setToDelete(boolean toDelete) {
        this.toDelete = toDelete;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }
}
