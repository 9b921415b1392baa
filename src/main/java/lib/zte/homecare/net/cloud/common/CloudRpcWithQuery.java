/*
 * Declares cloud REST calls that take a path plus a separate map of query parameters, each
 * returning an unexecuted call wrapper for a JSON object or a JSON array.
 */
package lib.zte.homecare.net.cloud.common;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import java.util.Map;

import lib.zte.homecare.net.cloud.CloudCall;
import lib.zte.homecare.net.cloud.CloudCallArray;

public interface CloudRpcWithQuery {
    public CloudCall operateGet(@NonNull String path, Map<String, String> queries);
    /**
     * Use this variant when the response is a JSON array rather than an object.
     */
    public CloudCallArray operateGetArray(@NonNull String path, Map<String, String> queries);
    public CloudCall operatePut(@NonNull String path, Map<String, String> queries, @Nullable JsonObject obj);
    public CloudCall operateDelete(@NonNull String path, Map<String, String> queries);
}
