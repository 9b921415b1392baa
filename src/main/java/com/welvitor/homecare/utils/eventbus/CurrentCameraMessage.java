/*
 * Carries one Camera reference, set once at construction, to whichever handler receives the
 * message.
 */
package com.welvitor.homecare.utils.eventbus;

import lib.zte.homecare.entity.DevData.Camera.Camera;

/**
 * 当前摄像头消息
 */
public class CurrentCameraMessage {

    public final Camera camera;

    public CurrentCameraMessage(Camera camera) {
        this.camera = camera;
    }

}
