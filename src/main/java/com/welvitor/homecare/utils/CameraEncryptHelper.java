package com.welvitor.homecare.utils;

import lib.zte.homecare.entity.DevData.Camera.Camera;

/**
 * Which encryption a camera's pictures and streams use: 0 (none) unless the camera has
 * encryption on, then the first method its capability lists (1 when it lists none).
 */
public class CameraEncryptHelper {

    public static int getCameraEncryptMethod(Camera camera) {
        if (camera == null || camera.getCameraState() == null || !camera.getCameraState().isEncryptenabled()) {
            return 0;
        }
        int[] modes = camera.getCapAbility() == null || camera.getCapAbility().getFeatures() == null
                ? null : camera.getCapAbility().getFeatures().getEncryptmode();
        return modes != null && modes.length > 0 ? modes[0] : 1;
    }
}
