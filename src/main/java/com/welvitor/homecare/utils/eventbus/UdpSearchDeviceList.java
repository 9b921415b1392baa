/*
 * Message with one enabled flag, set by its only constructor.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 搜索设备列表
 */
public class UdpSearchDeviceList {

    public boolean enabled;

    public UdpSearchDeviceList(boolean enable){

        this.enabled = enable;

    }




}
