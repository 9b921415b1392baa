// Stand-in for React Native 0.45 (com.facebook.react.bridge.NoSuchKeyException): a map lookup of
// a key the map does not hold.
package com.facebook.react.bridge;

public class NoSuchKeyException extends JSApplicationCausedNativeException {
    public NoSuchKeyException(String msg) {
        super(msg);
    }
}
