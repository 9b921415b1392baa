/*
 * Callbacks a discovery object uses to switch the screen between its ready, working and result
 * states.
 */
package com.welvitor.homecare.ui.discovery;

import com.welvitor.homecare.common.base.BaseUI;
import com.welvitor.homecare.entity.UpnpDevices;

public interface DeviceDiscoveryUI extends BaseUI{

    public void onShowReady();
    
    public void onShowResult(UpnpDevices devices);

    public void onShowWorking();
}
