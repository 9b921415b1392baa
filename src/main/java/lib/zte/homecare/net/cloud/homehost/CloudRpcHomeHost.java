/*
 * Declares path-only cloud REST operations (get, get-array, put, post, delete) with optional JSON
 * bodies, each returning an unexecuted call wrapper.
 */
package lib.zte.homecare.net.cloud.homehost;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.gson.JsonObject;

import lib.zte.homecare.net.cloud.CloudCall;
import lib.zte.homecare.net.cloud.CloudCallArray;

public interface CloudRpcHomeHost {
    public CloudCall operateGet(@NonNull String path);

    /**
     * Returns a wrapper around a JSON array response instead of an object.
     */
    public CloudCallArray operateGetArray(@NonNull String path);

    public CloudCall operatePut(@NonNull String path, @Nullable JsonObject obj);

    public CloudCall operatePost(@NonNull String uri, @Nullable JsonObject obj);

    public CloudCall operateDelete(@NonNull String path);
}
