/*
 * Carries a reflashDevInfo flag; the no-arg constructor leaves it false as the boolean default,
 * and the other sets it through the setter.
 */
package com.welvitor.homecare.utils.eventbus;

/**
 * 刷新设备信息消息
 */
public class RefreshDevMessage {
    public   boolean reflashDevInfo;

    public boolean isReflashDevInfo() {
        return reflashDevInfo;
    }

    public void setReflashDevInfo(boolean reflashDevInfo) {
        this.reflashDevInfo = reflashDevInfo;
    }

    public RefreshDevMessage() {
    }
    public RefreshDevMessage(  boolean cc ) {
        setReflashDevInfo(cc);
    }


}
