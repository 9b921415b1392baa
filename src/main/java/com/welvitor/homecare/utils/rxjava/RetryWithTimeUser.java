/*
 * Supplies the notification function for RxJava retryWhen: each upstream error becomes a delayed
 * timer, whose emission resubscribes the source, until the error count reaches maxRetries. After
 * that the error itself is passed on and ends the stream. The counter lives in the instance, so
 * reusing one instance across sources keeps counting.
 */
package com.welvitor.homecare.utils.rxjava;

import com.welvitor.homecare.utils.Log.NewLog;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class RetryWithTimeUser implements Function<Observable<Throwable>, ObservableSource<?>> {
    public int retryCount = -1;
    public int maxRetries = 3;
    public int retryDelay = 3;
    public TimeUnit delayUnit = TimeUnit.SECONDS;

    public RetryWithTimeUser(){

    }

    public RetryWithTimeUser(int maxRetries, int retryDelay, TimeUnit delayUnit){
        this.maxRetries = maxRetries;
        this.retryDelay = retryDelay;
        this.delayUnit = delayUnit;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> throwableObservable) throws Exception {
        return throwableObservable.flatMap(new Function<Throwable, ObservableSource<?>>() {
            @Override
            public ObservableSource<?> apply(Throwable throwable) throws Exception {
                // retryCount starts at -1, so with maxRetries 3 the first three errors give 0, 1
                // and 2 and retry after the delay, and the fourth gives 3 and fails.
                retryCount++;
                NewLog.debug("RetryWithTimeUser","retry:"+retryCount);
                if (retryCount < maxRetries) {
                    return Observable.timer((long) retryDelay,
                            delayUnit);
                }
                return Observable.error(throwable);
            }
        });
    }
}
