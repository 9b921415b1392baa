/*
 * Wraps a Gson JsonArray as the content of a cloud answer, with no success flag or error attached.
 */
package lib.zte.homecare.entity.cloud;

import android.support.annotation.Nullable;

import com.google.gson.JsonArray;

public class CloudAnswerArrayAsync {
    public JsonArray content;

    /**
     * Leaves content null; fill it later with setContent.
     */
    public CloudAnswerArrayAsync() {}

    @Nullable
    public JsonArray getContent() {
        return content;
    }

    public void setContent(@Nullable JsonArray content) {
        this.content = content;
    }

    /**
     * Stores the given array as is, and null is accepted.
     */
    public CloudAnswerArrayAsync(JsonArray content) {
        this.content = content;
    }
}
