/*
 * Immutable message holding one device oid, fixed at construction.
 */
package com.welvitor.homecare.utils.eventbus;

// 根据设备OID更新设备固件列表
public class UpdateRomMessage {
    public final String oid;

    public UpdateRomMessage(String oid) {
        this.oid = oid;
    }
}
