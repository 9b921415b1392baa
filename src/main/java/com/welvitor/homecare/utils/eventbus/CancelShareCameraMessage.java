/*
 * Immutable message carrying the oid of a camera whose sharing is cancelled.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 取消分享摄像头消息
 */
public class CancelShareCameraMessage {

    public final String oid;

    public CancelShareCameraMessage(String oid) {

        this.oid = oid;
    }

    public String getOid() {
        return oid;
    }
}
