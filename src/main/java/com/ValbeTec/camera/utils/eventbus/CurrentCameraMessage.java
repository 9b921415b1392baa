/*
 * Carries one Camera reference, stored as given in a final field for the receiver.
 */
package com.ValbeTec.camera.utils.eventbus;

import lib.zte.homecare.entity.DevData.Camera.Camera;

public class CurrentCameraMessage {

    public final Camera camera;

    public CurrentCameraMessage(Camera camera) {
        this.camera = camera;
    }

}
