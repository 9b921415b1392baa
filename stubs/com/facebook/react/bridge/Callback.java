// Stand-in for React Native 0.45 (com.facebook.react.bridge.Callback): a JS function handed to a
// native method.
package com.facebook.react.bridge;

public interface Callback {
    void invoke(Object... args);
}
