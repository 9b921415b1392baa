/*
 * Declares cloud operations on linkages: add, delete, query by ids, fetch and update one by id,
 * and query records for a list of uids.
 */
package lib.zte.homecare.net.cloud.locklink;

import android.support.annotation.NonNull;

import java.util.List;

import lib.zte.homecare.entity.linkage.Linkage;
import lib.zte.homecare.net.cloud.CloudCall;

public interface CloudRpcLinkage {
    CloudCall add(@NonNull Linkage linkage);

    CloudCall del(@NonNull String id);

    CloudCall query(String... param);

    CloudCall get(@NonNull String id);

    CloudCall set(@NonNull String id, @NonNull Linkage linkage);

    CloudCall queryRecord(@NonNull List<String> uids);
}
