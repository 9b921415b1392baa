package com.welvitor.homecare.utils;

import lib.zte.homecare.entity.DevData.Camera.Camera;

/**
 * Encryption method of a camera's pictures and streams: 0 when the camera is unknown or has
 * encryption off, else the first mode its capability lists (as the live view sets it).
 */
public class CameraEncryptHelper {

    public static int getCameraEncryptMethod(Camera camera) {
        try {
            if (camera == null || camera.getCameraState() == null || !camera.getCameraState().isEncryptenabled()) {
                return 0;
            }
            int[] modes = camera.getCapAbility().getFeatures().getEncryptmode();
            return modes != null && modes.length > 0 ? modes[0] : 0;
        } catch (Exception e) {
            return 0;
        }
    }
}
