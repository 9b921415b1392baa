/*
 * Wraps a Gson JsonObject as the content of a cloud answer, with no success flag or error
 * attached.
 */
package lib.zte.homecare.entity.cloud;

import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

public class CloudAnswerAsync {
    public JsonObject content;

    /**
     * Leaves content null; fill it later with setContent.
     */
    public CloudAnswerAsync() {}

    @Nullable
    public JsonObject getContent() {
        return content;
    }

    public void setContent(@Nullable JsonObject content) {
        this.content = content;
    }

    /**
     * Stores the given object as is, and null is accepted.
     */
    public CloudAnswerAsync(JsonObject content) {
        this.content = content;
    }
}
