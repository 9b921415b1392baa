/*
 * Gson holder for a package's runtime object, holding the integer keys minVersion and maxVersion;
 * an absent key reads as 0.
 */
package react.bridge.hotupdate.entity;

import com.google.gson.annotations.SerializedName;

public class PackageRuntime {
    @SerializedName("maxVersion")
    public int maxVersion;

    @SerializedName("minVersion")
    public int minVersion;

    public int getMaxVersion() {
        return maxVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }
}
