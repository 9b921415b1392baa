/*
 * Mediator contract: init with a camera, then doDiagnose runs the diagnosis.
 */
package com.welvitor.homecare.mediator.networkdiagn;

import com.welvitor.homecare.common.base.BaseMediator;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public interface NetworkDiagn extends BaseMediator {

    void init(Camera camera);

    void doDiagnose();

}
