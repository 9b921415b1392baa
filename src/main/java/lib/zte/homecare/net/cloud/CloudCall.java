package lib.zte.homecare.net.cloud;

import lib.zte.homecare.entity.cloud.CloudAnswerSync;

/**
 * A prepared cloud call answering one object: run it in the background with a callback, or
 * block for the answer.
 */
public interface CloudCall {
    void onAsync(CloudRpcCallback cloudRpcCallback);

    CloudAnswerSync onSync();
}
