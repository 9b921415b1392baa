/*
 * Gson holder for a package's ext object: the JSON key isReboot fills urgent and versionDesc fills
 * description.
 */
package react.bridge.hotupdate.entity;

import com.google.gson.annotations.SerializedName;

public class PackageExt {
    @SerializedName("isReboot")
    public boolean urgent;

    @SerializedName("versionDesc")
    public String description;

    public String getDescription() {
        return description;
    }

    public boolean isUrgent() {
        return urgent;
    }
}
