// Stand-in for React Native 0.45 (com.facebook.react.bridge.Promise): the JS promise a native
// method settles.
package com.facebook.react.bridge;

public interface Promise {
    void resolve(Object value);

    void reject(String code, String message);

    void reject(String code, Throwable e);

    void reject(String code, String message, Throwable e);

    void reject(Throwable reason);
}
