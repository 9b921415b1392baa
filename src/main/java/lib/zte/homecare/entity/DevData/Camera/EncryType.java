/*
 * Holds an encryptmethod code and an encryptmode code for one media type and is the value type
 * behind each stream field of CameraEncryptSetting. Both integers come straight from JSON through
 * Gson and stay 0 when their key is absent.
 */
package lib.zte.homecare.entity.DevData.Camera;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class EncryType implements Serializable {

    @SerializedName("encryptmethod")
    public int encryptmethod;

    @SerializedName("encryptmode")
    public int encryptmode;

    public int getEncryptmethod() {
        return encryptmethod;
    }

    public int getEncryptmode() {
        return encryptmode;
    }

    public void setEncryptmethod(int encryptmethod) {
        this.encryptmethod = encryptmethod;
    }

    public void setEncryptmode(int encryptmode) {
        this.encryptmode = encryptmode;
    }
}
