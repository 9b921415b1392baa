/*
 * A Gson-mapped record of a user's privacy status. It holds an upgrade value plus the agreed and
 * most recent versions with their URLs, and offers getters, setters and a hand-built JSON form.
 */
package com.welvitor.homecare.privacy;

import com.google.gson.annotations.SerializedName;

public class PrivacyInfo {
    @SerializedName("upgrade")
    public int upgrade;

    /**
     * The string fields start as empty strings rather than null, so a key absent from parsed JSON
     * keeps that initial value.
     */
    @SerializedName("agreedversion")
    public String agreedversion = "";

    @SerializedName("agreedversionurl")
    public String agreedversionurl = "";

    @SerializedName("recentversion")
    public String recentversion = "";

    @SerializedName("recentversionurl")
    public String recentversionurl = "";

    public String getAgreedversion() {
        return agreedversion;
    }

    public String getAgreedversionurl() {
        return agreedversionurl;
    }

    public String getRecentversion() {
        return recentversion;
    }

    public String getRecentversionurl() {
        return recentversionurl;
    }

    public int getUpgrade() {
        return upgrade;
    }

    public void setAgreedversion(String agreedversion) {
        this.agreedversion = agreedversion;
    }

    public void setAgreedversionurl(String agreedversionurl) {
        this.agreedversionurl = agreedversionurl;
    }

    public void setRecentversion(String recentversion) {
        this.recentversion = recentversion;
    }

    public void setRecentversionurl(String recentversionurl) {
        this.recentversionurl = recentversionurl;
    }

    public void setUpgrade(int upgrade) {
        this.upgrade = upgrade;
    }

    /**
     * Builds JSON by concatenation with the same keys as the SerializedName annotations, inserting
     * values as they are. With upgrade 1 and recentversion v2 it contains "upgrade":1 and
     * "recentversion":"v2".
     */
    public String toJsonString(){

        return "{" +
                "\"upgrade\":" + upgrade +
                ",\"agreedversion\":\"" + agreedversion + '\"' +
                ",\"agreedversionurl\":\"" + agreedversionurl + '\"' +
                ",\"recentversion\":\"" + recentversion + '\"' +
                ",\"recentversionurl\":\"" + recentversionurl + '\"' +
                '}';
    }


}
