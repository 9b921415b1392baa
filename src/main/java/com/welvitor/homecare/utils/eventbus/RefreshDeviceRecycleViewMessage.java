/*
 * Immutable message holding one reflashOid string, fixed at construction.
 */
package com.welvitor.homecare.utils.eventbus;

// 刷新对应的设备卡片
public class RefreshDeviceRecycleViewMessage {
    public final String reflashOid;

    public RefreshDeviceRecycleViewMessage(String reflashOid) {
        this.reflashOid = reflashOid;
    }
}
