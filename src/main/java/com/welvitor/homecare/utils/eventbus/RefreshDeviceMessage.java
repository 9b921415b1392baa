/*
 * Immutable message holding one reflashOid string, set at construction.
 */
package com.welvitor.homecare.utils.eventbus;

// 刷新指定设备消息
public class RefreshDeviceMessage {
    public final String reflashOid;

    public RefreshDeviceMessage(String reflashOid) {
        this.reflashOid = reflashOid;
    }
}
