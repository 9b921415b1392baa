/*
 * Gson holder for the result object; packages stays null when that key is absent.
 */
package react.bridge.hotupdate.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Result {
    @SerializedName("packages")
    public List<Package> packages;

    public List<Package> getPackages() {
        return packages;
    }

}
