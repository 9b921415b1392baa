package lib.zte.homecare.net.cloud;

import lib.zte.homecare.entity.cloud.CloudAnswerArraySync;

/**
 * A prepared cloud call answering an array: run it in the background with a callback, or block
 * for the answer.
 */
public interface CloudCallArray {
    void onAsync(CloudRpcCallbackArray cloudRpcCallback);

    CloudAnswerArraySync onSync();
}
