package lib.zte.homecare.entity.Login;

import java.io.Serializable;

/**
 * Reply of /api/blockPuzzle: the slider captcha's background and piece, both Base64 images.
 */
public class BlockPuzzle implements Serializable {
    public String originalImageBase64;
    public String jigsawImageBase64;

    public String getOriginalImageBase64() {
        return originalImageBase64;
    }

    public String getJigsawImageBase64() {
        return jigsawImageBase64;
    }
}
