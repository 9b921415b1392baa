/*
 * Same shape as RefreshCameraListMessage: three final flags for the delete, update and caution
 * cases, and a reflashOid that is null from the three-argument constructor and set by the
 * four-argument one.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 刷新完设备消息后发送
 */
public class RefreshDeviceListMessage {
    public final boolean forDelete;
    public final boolean forUpdate;
    public final boolean forCaution;
    public   String reflashOid;


    public RefreshDeviceListMessage(boolean  forDelete, boolean forUpdate,boolean forCaution) {
        this.forDelete = forDelete;
        this.forUpdate = forUpdate;
        this.forCaution = forCaution;



    }



    public RefreshDeviceListMessage(boolean  forDelete, boolean forUpdate,boolean forCaution, String reflashOid) {
        this.forDelete = forDelete;
        this.forUpdate = forUpdate;
        this.forCaution = forCaution;
        this.reflashOid = reflashOid;


    }



}
