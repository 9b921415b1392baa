/*
 * Carries one camera's reported state as plain public fields, each with a getter and setter that
 * read or write it directly, with no checks or conversion. Integer codes, the card size and the
 * time-zone offset are kept as received, so callers must apply the meanings in the class comment
 * themselves. The fields cautions and accesstime have getters only and are otherwise written
 * through the public field.
 */
package lib.zte.homecare.entity.DevData.Camera;

import java.io.Serializable;
import java.util.List;

/**
 * A camera's live state (state part of get-host-info): status (0 offline), card status and capacity (MB), local time zone in seconds (-1 unknown), firmware and update offer, network addresses, privacy modes.
 */
public class CameraState implements Serializable {
    public String oid;
    public String odm;
    /**
     * An int field starts at 0, so a state object that was never filled reads as offline.
     */
    public int status;
    public int sdstatus;
    /**
     * Counts megabytes: a value of 32768 is 32 GB (32768 / 1024).
     */
    public long sdcapacity;
    public int nasstatus;
    public int dlnastatus;
    /**
     * Stored in seconds: 28800 means 8 hours (28800 / 3600). Test for -1 before doing arithmetic,
     * or it will be taken as an offset of minus one second.
     */
    public int localtz;
    public int zoneindex;
    public String fwversion;
    public boolean fwrefresh;
    /**
     * fwrlsid, fwrlsver and fwrlsnoteurl describe the offered update and stay null until set;
     * fwrefresh is a separate flag, and none of these fields is derived from another.
     */
    public String fwrlsid;
    public String fwrlsver;
    public String fwrlsnoteurl;
    public String gwmac;
    public String ethmac;
    public String wlanmac;
    public String localip;
    public String remoteaddr;
    public String phylink;
    public String ssid;
    public boolean encryptenabled;
    public boolean anylock;
    public boolean shade;
    public int modebtndef;
    public int newmodebtndef;
    public int rtspliveprompt;
    public int iVideoStatus;
    /**
     * The getter returns this list itself and the setter stores the caller's list, so both sides
     * share one list.
     */
    public List<String> streampolicies;
    /** Unread alarms and the last access (epoch ms), as the old list-camera-state reports them. */
    public int cautions;
    /**
     * Epoch milliseconds need a long: today's values, around 1,700,000,000,000, are far beyond
     * Integer.MAX_VALUE (2,147,483,647).
     */
    public long accesstime;

    /**
     * cautions and accesstime have no setters, so code that fills them writes the public fields
     * directly.
     */
    public int getCautions() {
        return cautions;
    }

    public long getAccesstime() {
        return accesstime;
    }

    public String getOid() {
        return oid;
    }

    public void setOid(String oid) {
        this.oid = oid;
    }

    public String getOdm() {
        return odm;
    }

    public void setOdm(String odm) {
        this.odm = odm;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getSdstatus() {
        return sdstatus;
    }

    public void setSdstatus(int sdstatus) {
        this.sdstatus = sdstatus;
    }

    /**
     * Returns megabytes as stored; convert them before showing gigabytes.
     */
    public long getSdcapacity() {
        return sdcapacity;
    }

    public void setSdcapacity(long sdcapacity) {
        this.sdcapacity = sdcapacity;
    }

    public int getNasstatus() {
        return nasstatus;
    }

    public void setNasstatus(int nasstatus) {
        this.nasstatus = nasstatus;
    }

    public int getDlnastatus() {
        return dlnastatus;
    }

    public void setDlnastatus(int dlnastatus) {
        this.dlnastatus = dlnastatus;
    }

    /**
     * Returns the raw seconds, including -1; no conversion to a time zone happens here.
     */
    public int getLocaltz() {
        return localtz;
    }

    public void setLocaltz(int localtz) {
        this.localtz = localtz;
    }

    public int getZoneindex() {
        return zoneindex;
    }

    public void setZoneindex(int zoneindex) {
        this.zoneindex = zoneindex;
    }

    public String getFwversion() {
        return fwversion;
    }

    public void setFwversion(String fwversion) {
        this.fwversion = fwversion;
    }

    public boolean getFwrefresh() {
        return fwrefresh;
    }

    public void setFwrefresh(boolean fwrefresh) {
        this.fwrefresh = fwrefresh;
    }

    public String getFwrlsid() {
        return fwrlsid;
    }

    public void setFwrlsid(String fwrlsid) {
        this.fwrlsid = fwrlsid;
    }

    public String getFwrlsver() {
        return fwrlsver;
    }

    public void setFwrlsver(String fwrlsver) {
        this.fwrlsver = fwrlsver;
    }

    public String getFwrlsnoteurl() {
        return fwrlsnoteurl;
    }

    public void setFwrlsnoteurl(String fwrlsnoteurl) {
        this.fwrlsnoteurl = fwrlsnoteurl;
    }

    public String getGwmac() {
        return gwmac;
    }

    public void setGwmac(String gwmac) {
        this.gwmac = gwmac;
    }

    public String getEthmac() {
        return ethmac;
    }

    public void setEthmac(String ethmac) {
        this.ethmac = ethmac;
    }

    public String getWlanmac() {
        return wlanmac;
    }

    public void setWlanmac(String wlanmac) {
        this.wlanmac = wlanmac;
    }

    public String getLocalip() {
        return localip;
    }

    public void setLocalip(String localip) {
        this.localip = localip;
    }

    public String getRemoteaddr() {
        return remoteaddr;
    }

    public void setRemoteaddr(String remoteaddr) {
        this.remoteaddr = remoteaddr;
    }

    public String getPhylink() {
        return phylink;
    }

    public void setPhylink(String phylink) {
        this.phylink = phylink;
    }

    public String getSsid() {
        return ssid;
    }

    public void setSsid(String ssid) {
        this.ssid = ssid;
    }

    public boolean isEncryptenabled() {
        return encryptenabled;
    }

    public void setEncryptenabled(boolean encryptenabled) {
        this.encryptenabled = encryptenabled;
    }

    public boolean isAnylock() {
        return anylock;
    }

    public void setAnylock(boolean anylock) {
        this.anylock = anylock;
    }

    public boolean isShade() {
        return shade;
    }

    public void setShade(boolean shade) {
        this.shade = shade;
    }

    public int getModebtndef() {
        return modebtndef;
    }

    public void setModebtndef(int modebtndef) {
        this.modebtndef = modebtndef;
    }

    public int getNewmodebtndef() {
        return newmodebtndef;
    }

    public void setNewmodebtndef(int newmodebtndef) {
        this.newmodebtndef = newmodebtndef;
    }

    public int getRtspliveprompt() {
        return rtspliveprompt;
    }

    public void setRtspliveprompt(int rtspliveprompt) {
        this.rtspliveprompt = rtspliveprompt;
    }

    public int getiVideoStatus() {
        return iVideoStatus;
    }

    public void setiVideoStatus(int iVideoStatus) {
        this.iVideoStatus = iVideoStatus;
    }

    public List<String> getStreampolicies() {
        return streampolicies;
    }

    public void setStreampolicies(List<String> streampolicies) {
        this.streampolicies = streampolicies;
    }
}
