/*
 * Serializable entry in a visit log: who visited which camera, from which remote address, when,
 * for how many seconds and with what message. Its compareTo sorts entries by visit time.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

/**
 * Raw Comparable, so compareTo takes Object and casts it; mixing other types into the same sorted
 * collection fails at runtime.
 */
public final class UserLog implements Serializable ,Comparable{
    private String logid;
    private String ownerid;
    private String visitoruid;
    private String visitor;
    private String cid;
    private String cname;
    private String rmtaddr;
    private String message;
    private long visittime;
    private int dursec;

    public String getLogid() {
        return logid;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }

    public String getVisitoruid() {
        return visitoruid;
    }

    public void setVisitoruid(String visitoruid) {
        this.visitoruid = visitoruid;
    }

    public String getVisitor() {
        return visitor;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCname() {
        return cname;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public String getRmtaddr() {
        return rmtaddr;
    }

    public void setRmtaddr(String rmtaddr) {
        this.rmtaddr = rmtaddr;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public long getVisittime() {
        return visittime;
    }

    public void setVisittime(long visittime) {
        this.visittime = visittime;
    }

    public int getDursec() {
        return dursec;
    }

    public void setDursec(int dursec) {
        this.dursec = dursec;
    }

    // Newest visits first
    @Override
    public int compareTo(Object another) {
        // Compares visittime in reverse: a smaller time than the other gives 1, equal gives 0,
        // larger gives -1. Example: this 200 against 100 gives -1, so this entry sorts ahead in an
        // ascending sort; this 100 against 200 gives 1. No other field breaks ties, and the other
        // object must be a UserLog or the cast throws ClassCastException.
        return this.getVisittime() < ((UserLog)another).getVisittime() ? 1 : this.getVisittime() == ((UserLog)another).getVisittime() ? 0 : -1;
    }
}
