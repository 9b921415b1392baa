/*
 * Holds one node of the topology map in two kinds of fields. The annotated fields are filled by
 * Gson from the router's JSON answer. The rest (names, picture path, logo ids, flags) are only set
 * by screens afterwards. Children are Devices too and the list is an ArrayList, so serializing a
 * node carries its whole subtree with it.
 */
package com.talletia.netshare.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * A node of the router topology map (the internet, a router or sub-router, an attached device); the routers'
 * screens build it from JSON with Gson, so the names are the JSON keys they write.
 */
public class Device implements Serializable {
    @SerializedName("Mac") private String mac;
    @SerializedName("IP") private String IP;
    @SerializedName("Oid") private String oid;
    @SerializedName("HostName") private String hostName;
    @SerializedName("IsDev") private int isDev;
    /**
     * Starts as an empty list, so a Device built in code has no null children. setChildList can
     * still store null, and EditMapPresenter.add checks for that before it walks the list.
     */
    @SerializedName("ChildList") private List<Device> childList = new ArrayList<Device>();
    @SerializedName("SSIDMac5g") private String SSIDMac5g;
    @SerializedName("Band") private String band;
    /**
     * These fields have no JSON key, so they stay null after parsing until a screen sets them.
     * TreeView shows firstName, with secondName on a second line when it is not empty.
     */
    private String firstName, secondName, threeName, deviceType, routerImgPath;
    /**
     * None of these flags is in the JSON, so all of them are false after parsing until set.
     */
    private boolean isMaster, isFirst, canClick, isBigPic, isSupportMesh, isRootParent;
    /**
     * logo is a drawable resource id, and TreeView draws it only when it is not 0. Both fields are
     * 0 after parsing.
     */
    private int logo, interNetLogo;

    public String getMac() { return mac; }
    public void setMac(String mac) { this.mac = mac; }
    public String getIP() { return IP; }
    public void setIP(String IP) { this.IP = IP; }
    public String getOid() { return oid; }
    public String getHostName() { return hostName; }
    public int getIsDev() { return isDev; }
    public void setIsDev(int isDev) { this.isDev = isDev; }
    /**
     * Returns the live list, not a copy, so adding to it changes this node's children.
     */
    public List<Device> getChildList() { return childList; }
    public void setChildList(List<Device> childList) { this.childList = childList; }
    public String getSSIDMac5g() { return SSIDMac5g; }
    public String getBand() { return band; }
    public String getFirstName() { return firstName; }
    public void setFirstName(String firstName) { this.firstName = firstName; }
    public String getSecondName() { return secondName; }
    public void setSecondName(String secondName) { this.secondName = secondName; }
    public String getThreeName() { return threeName; }
    public void setThreeName(String threeName) { this.threeName = threeName; }
    /** The node's type line; a node from the router's answer (HostName, no deviceType) is named by its host name. */
    public String getDeviceType() { return deviceType != null ? deviceType : hostName; }
    /**
     * A non-null type hides the host name from getDeviceType. Setting null makes getDeviceType
     * fall back to the host name again.
     */
    public void setDeviceType(String deviceType) { this.deviceType = deviceType; }
    public String getRouterImgPath() { return routerImgPath; }
    public void setRouterImgPath(String routerImgPath) { this.routerImgPath = routerImgPath; }
    public boolean isMaster() { return isMaster; }
    public void setMaster(boolean master) { isMaster = master; }
    public boolean isFirst() { return isFirst; }
    public void setFirst(boolean first) { isFirst = first; }
    public boolean isCanClick() { return canClick; }
    public void setCanClick(boolean canClick) { this.canClick = canClick; }
    public boolean isBigPic() { return isBigPic; }
    public void setBigPic(boolean bigPic) { isBigPic = bigPic; }
    public boolean isSupportMesh() { return isSupportMesh; }
    public void setSupportMesh(boolean supportMesh) { isSupportMesh = supportMesh; }
    public boolean isRootParent() { return isRootParent; }
    public void setRootParent(boolean rootParent) { isRootParent = rootParent; }
    public int getLogo() { return logo; }
    public void setLogo(int logo) { this.logo = logo; }
    public int getInterNetLogo() { return interNetLogo; }
    public void setInterNetLogo(int interNetLogo) { this.interNetLogo = interNetLogo; }
}
