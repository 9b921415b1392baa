/*
 * An RxJava retryWhen handler that resubscribes after a fixed delay until a retry limit is
 * reached, then passes the last error downstream.
 */
package com.welvitor.homecare;

import com.welvitor.homecare.utils.Log.NewLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithTime implements Function<Observable<Throwable>, ObservableSource<?>> {

    /**
     * The counter starts at -1 and is incremented before the check. With the default limit of 3,
     * errors 0, 1 and 2 each retry after 6 s, and the fourth error is emitted. The count is never
     * reset, so a shared instance spreads its retries across subscriptions.
     */
    public int retryCount = -1;
    public int delaySeconds = 6;
    public int maxRetryCount = 3;

    public RetryWithTime() {
    }

    public RetryWithTime(int delaySeconds, int maxRetryCount) {
        this.delaySeconds = delaySeconds;
        this.maxRetryCount = maxRetryCount;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
        return throwableObservable
                .flatMap(new Function<Throwable, ObservableSource<?>>() {
                    @Override
                    public ObservableSource<?> apply(Throwable throwable) throws Exception {
                        retryCount++;
                        NewLog.debug("RetryWithTime","retry:"+retryCount);
                        if (retryCount < maxRetryCount) {
                            // Each timer emission triggers a resubscription. Observable.error ends
                            // the retries with the original throwable.
                            return Observable.timer(delaySeconds, TimeUnit.SECONDS);
                        } else {
                            return Observable.error(throwable);
                        }
                    }
                });
    }
}
