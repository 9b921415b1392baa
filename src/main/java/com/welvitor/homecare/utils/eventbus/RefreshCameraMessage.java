/*
 * Mutable message naming one camera by oid; the only constructor stores it through setOid.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 刷新摄像头
 */
public class RefreshCameraMessage {
    public  String oid;

    public String getOid() {
        return oid;
    }

    public void setOid(String  ooid) {
        this.oid = ooid;
    }

    public RefreshCameraMessage(String  ooid)
    {
        setOid(ooid);
    }


}
