// Stand-in for React Native 0.45 (com.facebook.react.bridge.WritableNativeArray). The real class
// is backed by native code; here it is the plain Java list.
package com.facebook.react.bridge;

public class WritableNativeArray extends JavaOnlyArray {
    public WritableNativeArray() {
    }
}
