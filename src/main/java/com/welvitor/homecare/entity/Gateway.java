/*
 * A serializable bean for one gateway. It holds login credentials, the UDP id, password, IP and
 * port, firmware and hardware version numbers, time-zone values, and network settings such as DHCP
 * mode, static addresses, server address and port, and domain. Every field is public, and each
 * getter and setter passes the value straight through with no validation, so writing a field
 * directly and calling its setter have the same effect. toString prints only the login, UDP and
 * flag fields.
 */
package com.welvitor.homecare.entity;

import java.io.Serializable;

/**
 * Only the default constructor exists, so every String starts as null and every int or long starts
 * as 0 until set.
 */
public class Gateway implements Serializable {
    /**
     * The fixed serialVersionUID lets serialized Gateways be read back after recompiling, as long
     * as the field layout stays compatible; changing this number makes previously stored objects
     * fail to deserialize.
     */
    public static final long serialVersionUID = -4597259567404087048L;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String userName;
    public String password;
    public String myName;
    public String udpGatewayId;
    public String getUdpGatewayId() {
        return udpGatewayId;
    }

    public void setUdpGatewayId(String udpGatewayId) {
        this.udpGatewayId = udpGatewayId;
    }

    public String getUdpPassword() {
        return udpPassword;
    }

    public void setUdpPassword(String udpPassword) {
        this.udpPassword = udpPassword;
    }

    public String udpPassword;

    public String getUdpIp() {
        return udpIp;
    }

    public void setUdpIp(String udpIp) {
        this.udpIp = udpIp;
    }

    public int getUdpPort() {
        return udpPort;
    }

    public void setUdpPort(int udpPort) {
        this.udpPort = udpPort;
    }

    public String udpIp;
    /**
     * The port is a plain int with no range check, so any value, including a negative one, is
     * stored as given.
     */
    public int udpPort;


    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String model;
    /**
     * These int flags are stored as-is; nothing in this class limits them to 0 or 1.
     */
    public int iRemember;
    public int iAutoLogin;
    public int gatewayNo;
    public int areaId;
    public int lastLoginFlag;

    public int getLastLoginFlag() {
        return lastLoginFlag;
    }

    public void setLastLoginFlag(int lastLoginFlag) {
        this.lastLoginFlag = lastLoginFlag;
    }

    public int getQueryAllGatewayFlag() {
        return queryAllGatewayFlag;
    }

    public void setQueryAllGatewayFlag(int queryAllGatewayFlag) {
        this.queryAllGatewayFlag = queryAllGatewayFlag;
    }

    public int queryAllGatewayFlag;

    public int getSoftwareVersion() {
        return softwareVersion;
    }

    public void setSoftwareVersion(int softwareVersion) {
        this.softwareVersion = softwareVersion;
    }

    public int getCc2530Version() {
        return cc2530Version;
    }

    public void setCc2530Version(int cc2530Version) {
        this.cc2530Version = cc2530Version;
    }

    public int getHardwareVersion() {
        return hardwareVersion;
    }

    public void setHardwareVersion(int hardwareVersion) {
        this.hardwareVersion = hardwareVersion;
    }

    /**
     * The version numbers are plain ints; no parsing, formatting or comparison happens here.
     */
    public int softwareVersion;
    public int cc2530Version;
    public int hardwareVersion;

    public int getTimeZoneSet() {
        return timeZoneSet;
    }

    public void setTimeZoneSet(int timeZoneSet) {
        this.timeZoneSet = timeZoneSet;
    }

    /**
     * timeZoneSet and timeZone are separate fields, stored and returned independently, and nothing
     * keeps them consistent.
     */
    public int timeZoneSet;

    public int getVersionID() {
        return versionID;
    }

    public void setVersionID(int versionID) {
        this.versionID = versionID;
    }

    public int versionID;

    public long getZigbeeNetTime() {
        return zigbeeNetTime;
    }

    public void setZigbeeNetTime(long zigbeeNetTime) {
        this.zigbeeNetTime = zigbeeNetTime;
    }

    public long zigbeeNetTime;

    public int getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(int timeZone) {
        this.timeZone = timeZone;
    }

    public int timeZone;

    public String getDomainName() {
        return domainName;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    public String domainName;

    public int getDomainServerPort() {
        return domainServerPort;
    }

    public void setDomainServerPort(int domainServerPort) {
        this.domainServerPort = domainServerPort;
    }

    public int getDHCPmode() {
        return DHCPmode;
    }

    public void setDHCPmode(int DHCPmode) {
        this.DHCPmode = DHCPmode;
    }

    public String getLocalStaticIP() {
        return localStaticIP;
    }

    public void setLocalStaticIP(String localStaticIP) {
        this.localStaticIP = localStaticIP;
    }

    public String getLocalNetMask() {
        return localNetMask;
    }

    public void setLocalNetMask(String localNetMask) {
        this.localNetMask = localNetMask;
    }

    public String getLocalGateway() {
        return localGateway;
    }

    public void setLocalGateway(String localGateway) {
        this.localGateway = localGateway;
    }

    public String getStaticServerIP() {
        return staticServerIP;
    }

    public void setStaticServerIP(String staticServerIP) {
        this.staticServerIP = staticServerIP;
    }

    public int getStaticServerPort() {
        return staticServerPort;
    }

    public void setStaticServerPort(int staticServerPort) {
        this.staticServerPort = staticServerPort;
    }

    /**
     * Like udpPort, both server ports take any int without a check against the valid port range.
     */
    public int domainServerPort;
    public int DHCPmode;
    public String localStaticIP;
    public String localNetMask;
    public String localGateway;
    public String staticServerIP;
    public int staticServerPort;

    public String getMyName() {
        return myName;
    }

    public void setMyName(String myName) {
        this.myName = myName;
    }

    /**
     * The accessor names keep the field's lower-case i prefix, as getiRemember and getiAutoLogin,
     * so callers must use that exact spelling.
     */
    public int getiRemember() {
        return iRemember;
    }

    public void setiRemember(int iRemember) {
        this.iRemember = iRemember;
    }

    public int getiAutoLogin() {
        return iAutoLogin;
    }

    public void setiAutoLogin(int iAutoLogin) {
        this.iAutoLogin = iAutoLogin;
    }

    @Override
    public String toString() {
        // Prints userName, password, myName, the UDP id, password and IP, the remember and
        // auto-login flags, lastLoginFlag and queryAllGatewayFlag. It leaves out udpPort, model,
        // the version fields, the time zones, the network settings, gatewayNo, areaId and time, so
        // two gateways that differ only in those fields print the same.
        return "Gateway [userName=" + userName + ", password=" + password
                + ", myName=" + myName + ", udpGatewayId=" + udpGatewayId
                + ", udpPassword=" + udpPassword + ", udpIp=" + udpIp
                + ", iRemember=" + iRemember + ", iAutoLogin=" + iAutoLogin
                + ", lastLoginFlag=" + lastLoginFlag + ", queryAllGatewayFlag="
                + queryAllGatewayFlag + "]";
    }

    public int getGatewayNo() {
        return gatewayNo;
    }

    public void setGatewayNo(int gatewayNo) {
        this.gatewayNo = gatewayNo;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }


    /**
     * A plain long that stays 0 until set; this class gives it no unit or meaning.
     */
    public long time;


    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

}
