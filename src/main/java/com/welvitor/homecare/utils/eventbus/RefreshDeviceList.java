package com.welvitor.homecare.utils.eventbus;

/**
 * 刷新设备列表
 */

public class RefreshDeviceList {

}
