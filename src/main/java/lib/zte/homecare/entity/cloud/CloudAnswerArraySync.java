/*
 * Holds a cloud answer with three separate parts: a JsonArray content, a CloudError and a success
 * flag. Nothing here links them, so a caller has to check isSucc and treat content and error as
 * possibly null.
 */
package lib.zte.homecare.entity.cloud;

import android.support.annotation.Nullable;

import com.google.gson.JsonArray;

public class CloudAnswerArraySync {
    public JsonArray content;
    public CloudError error;
    /**
     * Defaults to false until setSucc is called, so a freshly built answer reads as failed.
     */
    public boolean isSucc;

    @Nullable
    public JsonArray getContent() {
        return content;
    }

    @Nullable
    public CloudError getError() {
        return error;
    }

    public boolean isSucc() {
        return isSucc;
    }

    public void setContent(JsonArray content) {
        this.content = content;
    }

    public void setError(CloudError error) {
        this.error = error;
    }

    public void setSucc(boolean succ) {
        isSucc = succ;
    }
}
