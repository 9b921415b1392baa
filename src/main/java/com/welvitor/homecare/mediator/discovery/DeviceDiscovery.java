/*
 * Mediator contract for starting a device discovery scan.
 */
package com.welvitor.homecare.mediator.discovery;

import com.welvitor.homecare.common.base.BaseMediator;

public interface DeviceDiscovery extends BaseMediator {

    void doDiscovery();

}
