/*
 * Gson model that holds one int read from the JSON key "bm".
 */
package lib.zte.homecare.entity.homehost;

import com.google.gson.annotations.SerializedName;

public class Policy {
    @SerializedName("bm")
    public int bitmask;

    public int getBitmask() {
        return bitmask;
    }

    public void setBitmask(int bitmask) {
        this.bitmask = bitmask;
    }
}
