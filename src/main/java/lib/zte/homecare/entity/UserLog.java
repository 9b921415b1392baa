/*
 * Holds one visit log entry of string identifiers, a message, a dursec count and a visittime
 * number. It orders entries through compareTo so that a sorted list runs from the largest
 * visittime to the smallest. Because it implements Comparable, Collections.sort and Arrays.sort
 * can order a list of entries with no separate comparator.
 */
package lib.zte.homecare.entity;

import java.io.Serializable;

public final class UserLog implements Serializable, Comparable {
    public String cid;
    public String cname;
    public int dursec;
    public String logid;
    public String message;
    public String ownerid;
    public String rmtaddr;
    public String visitor;
    public String visitoruid;
    /**
     * The unit of this value is not fixed here, and compareTo relies only on its ordering.
     */
    public long visittime;

    // Newest visit first
    @Override
    public int compareTo(Object o) {
        // The raw Comparable means any Object can arrive here, and anything other than a UserLog
        // throws ClassCastException at this cast.
        UserLog userLog = (UserLog) o;
        // For example, when this visittime is 100 and the other is 200, this branch returns 1 and
        // places this entry after the other. Explicit comparisons avoid overflow from subtracting
        // two longs and narrowing the result to int, and equal times return 0, so a stable sort
        // keeps their input order.
        if (getVisittime() < userLog.getVisittime()) {
            return 1;
        } else if (getVisittime() == userLog.getVisittime()) {
            return 0;
        } else {
            return -1;
        }
    }

    public String getCid() {
        return cid;
    }

    public String getCname() {
        return cname;
    }

    public int getDursec() {
        return dursec;
    }

    public String getLogid() {
        return logid;
    }

    public String getMessage() {
        return message;
    }

    public String getOwnerid() {
        return ownerid;
    }

    public String getRmtaddr() {
        return rmtaddr;
    }

    public String getVisitor() {
        return visitor;
    }

    public String getVisitoruid() {
        return visitoruid;
    }

    public long getVisittime() {
        return visittime;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setCname(String cname) {
        this.cname = cname;
    }

    public void setDursec(int dursec) {
        this.dursec = dursec;
    }

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setOwnerid(String ownerid) {
        this.ownerid = ownerid;
    }

    public void setRmtaddr(String rmtaddr) {
        this.rmtaddr = rmtaddr;
    }

    public void setVisitor(String visitor) {
        this.visitor = visitor;
    }

    public void setVisitoruid(String visitoruid) {
        this.visitoruid = visitoruid;
    }

    public void setVisittime(long visittime) {
        this.visittime = visittime;
    }
}
