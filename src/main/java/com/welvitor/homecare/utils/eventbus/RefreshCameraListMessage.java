/*
 * Message with three fixed flags for the delete, update and caution cases plus a reflashOid; the
 * three-argument constructor leaves reflashOid null, the four-argument one sets it, and it stays
 * reassignable afterwards.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 刷新完设备消息后发送
 */
public class RefreshCameraListMessage {
    public final boolean forDelete;
    public final boolean forUpdate;
    public final boolean forCaution;
    public   String reflashOid;


    public RefreshCameraListMessage(boolean  forDelete, boolean forUpdate,boolean forCaution) {
        this.forDelete = forDelete;
        this.forUpdate = forUpdate;
        this.forCaution = forCaution;


    }



    public RefreshCameraListMessage(boolean  forDelete, boolean forUpdate,boolean forCaution, String roid) {
        this.forDelete = forDelete;
        this.forUpdate = forUpdate;
        this.forCaution = forCaution;
        this.reflashOid = roid;


    }



}
