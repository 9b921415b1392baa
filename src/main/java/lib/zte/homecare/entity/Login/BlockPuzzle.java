/*
 * Holds the two images of a slider captcha as Base64 text, the full background and the piece to be
 * dragged. Nothing here decodes them, so each string must be Base64-decoded before it can be
 * drawn, and a null field means that image was never set.
 */
package lib.zte.homecare.entity.Login;

import java.io.Serializable;

/**
 * Slider captcha: background and puzzle piece as Base64 images.
 */
public class BlockPuzzle implements Serializable {
    public String originalImageBase64;
    public String jigsawImageBase64;

    public String getOriginalImageBase64() {
        return originalImageBase64;
    }

    public void setOriginalImageBase64(String originalImageBase64) {
        this.originalImageBase64 = originalImageBase64;
    }

    public String getJigsawImageBase64() {
        return jigsawImageBase64;
    }

    public void setJigsawImageBase64(String jigsawImageBase64) {
        this.jigsawImageBase64 = jigsawImageBase64;
    }
}
