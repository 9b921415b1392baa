/*
 * Mutable message pairing a router oid with its connected flag; the constructor sets both fields
 * directly, and the setters let either side change them afterwards.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 路由器连接状态消息
 */
public class RouterConnectedMessage {
    public  String oid;
    public  boolean connected;

    public String getOid() {
        return oid;
    }

    public boolean isConnected() {
        return connected;
    }

    public void setConnected(boolean connect) {
        this.connected = connect;
    }

    public void setOid(String  ooid) {
        this.oid = ooid;
    }

    public RouterConnectedMessage(String  ooid,  boolean connect)
    {
        this.oid = ooid;
        this.connected = connect;
    }
}
