// Stand-in for React Native 0.45 (com.facebook.react.bridge.PromiseImpl): settles through two
// callbacks. A rejection passes one map {code, message} to the reject callback. Only the first
// settlement is delivered; forCall() makes a fresh promise over the same callbacks (one per JS call).
package com.facebook.react.bridge;

public class PromiseImpl implements Promise {

    private static final String DEFAULT_ERROR = "EUNSPECIFIED";

    private Callback resolve;
    private Callback reject;
    private final Callback resolveCallback;
    private final Callback rejectCallback;

    public PromiseImpl(Callback resolve, Callback reject) {
        this.resolve = resolveCallback = resolve;
        this.reject = rejectCallback = reject;
    }

    PromiseImpl forCall() {
        return new PromiseImpl(resolveCallback, rejectCallback);
    }

    @Override
    public void resolve(Object value) {
        if (resolve != null) {
            resolve.invoke(value);
        }
        resolve = null;
        reject = null;
    }

    @Override
    public void reject(String code, String message) {
        reject(code, message, null);
    }

    @Override
    public void reject(String code, Throwable e) {
        reject(code, e == null ? null : e.getMessage(), e);
    }

    @Override
    public void reject(Throwable reason) {
        reject(DEFAULT_ERROR, reason == null ? null : reason.getMessage(), reason);
    }

    @Override
    public void reject(String code, String message, Throwable e) {
        if (reject != null) {
            WritableMap error = Arguments.createMap();
            error.putString("code", code);
            error.putString("message", message);
            reject.invoke(error);
        }
        resolve = null;
        reject = null;
    }
}
