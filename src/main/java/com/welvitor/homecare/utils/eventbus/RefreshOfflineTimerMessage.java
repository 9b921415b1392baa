/*
 * Carries an offlineTimer int; the constructor always starts it at ON_TIMER_OFFLINE, and after
 * that only setOfflineTimer or the public field change it.
 */
package com.welvitor.homecare.utils.eventbus;

//设备离线定时器
public class RefreshOfflineTimerMessage {
    public static final int ON_TIMER_OFFLINE = 0;

    public int offlineTimer;

    public RefreshOfflineTimerMessage() {
        setOfflineTimer(ON_TIMER_OFFLINE);
    }

    public int getOfflineTimer() {
        return offlineTimer;
    }

    public void setOfflineTimer(int offlineTimer) {
        this.offlineTimer = offlineTimer;
    }
}
