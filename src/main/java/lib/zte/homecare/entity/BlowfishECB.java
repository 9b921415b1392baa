package lib.zte.homecare.entity;

/**
 * The SDK's name for the app's Blowfish/ECB cipher (same key handling and hex form).
 */
public class BlowfishECB extends com.welvitor.homecare.utils.diagnosis.cameraNetwork.BlowfishECB {
    public BlowfishECB(String key) {
        super(key);
    }
}
