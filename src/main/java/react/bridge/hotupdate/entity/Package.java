/*
 * Gson data holder for one element of Result's packages list: each @SerializedName binds a JSON
 * key to a public field, and the getters return the fields unchanged. Keys absent from the JSON
 * leave the field defaults, which are null for the strings and for the nested ext and runtime
 * objects, 0 for version and false for patch.
 */
package react.bridge.hotupdate.entity;

import com.google.gson.annotations.SerializedName;

public class Package {

    /**
     * Bound to the JSON key _id, not id.
     */
    @SerializedName("_id")
    public String id;

    @SerializedName("org")
    public String org;

    @SerializedName("md5")
    public String md5;

    @SerializedName("resource")
    public String resource;

    @SerializedName("uri")
    public String uri;

    @SerializedName("testUri")
    public String testUri;

    @SerializedName("name")
    public String name;

    @SerializedName("version")
    public int version;

    @SerializedName("isPatch")
    public boolean patch;

    @SerializedName("status")
    public String status;

    @SerializedName("ctime")
    public String ctime;

    @SerializedName("ext")
    public PackageExt ext;

    @SerializedName("runtime")
    public PackageRuntime runtime;

    public String getCtime() {
        return ctime;
    }

    public PackageExt getExt() {
        return ext;
    }

    public String getId() {
        return id;
    }

    public String getMd5() {
        return md5;
    }

    public String getName() {
        return name;
    }

    public String getOrg() {
        return org;
    }

    public String getResource() {
        return resource;
    }

    /**
     * Returns the field bound to the JSON key version.
     */
    public int getRnVersion() {
        return version;
    }

    public PackageRuntime getRuntimeInfo() {
        return runtime;
    }

    public String getStatus() {
        return status;
    }

    public String getTestUri() {
        return testUri;
    }

    public String getUri() {
        return uri;
    }

    public boolean isPatch() {
        return patch;
    }


}
