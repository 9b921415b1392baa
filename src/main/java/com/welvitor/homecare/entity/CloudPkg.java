/*
 * Value object for a cloud storage package offer, holding prices, month count, label, state,
 * reserved days and identifiers behind plain getters and setters. Its compareTo lets a list of
 * packages be sorted by reserved days first, then by original amount.
 */
package com.welvitor.homecare.entity;

import android.support.annotation.NonNull;

public class CloudPkg implements Comparable {
    private String body;
    private double curamount;
    private String label;
    private int months;
    private double oriamount;
    private String subject;
    private int state;
    private String pkgid;
    private int reservedays;

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public double getCuramount() {
        return curamount;
    }

    public void setCuramount(double curamount) {
        this.curamount = curamount;
    }

    public int getMonths() {
        return months;
    }

    public void setMonths(int months) {
        this.months = months;
    }

    public double getOriamount() {
        return oriamount;
    }

    public void setOriamount(double oriamount) {
        this.oriamount = oriamount;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getPkgid() {
        return pkgid;
    }

    public void setPkgid(String pkgid) {
        this.pkgid = pkgid;
    }

    public int getReservedays() {
        return reservedays;
    }

    public void setReservedays(int reservedays) {
        this.reservedays = reservedays;
    }

    /**
     * Orders by reservedays ascending, then by oriamount ascending; any other pair, including
     * fully equal ones, gives 1. Example: 7 days against 30 gives -1; both 30 days with oriamount
     * 10 against 20 gives -1; both 30 with 20 against 10 gives 1. The cast throws
     * ClassCastException if the other object is not a CloudPkg.
     */
    @Override
    public int compareTo(@NonNull Object another) {
        CloudPkg pkg = (CloudPkg) another;
        return reservedays < pkg.reservedays
                        || (reservedays == pkg.reservedays && oriamount < pkg.oriamount)
                ? -1
                : 1;
    }
}
