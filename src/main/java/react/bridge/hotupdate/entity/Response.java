/*
 * Top level of the parsed JSON: a status string plus a result object that holds the packages list.
 */
package react.bridge.hotupdate.entity;

import com.google.gson.annotations.SerializedName;

public class Response {
    @SerializedName("status")
    public String status;

    @SerializedName("result")
    public Result result;

    public Result getResult() {
        return result;
    }

    public String getStatus() {
        return status;
    }
}
