// Stand-in for React Native 0.45 (com.facebook.react.bridge.WritableNativeMap). The real class is
// backed by native code; here it is the plain Java map.
package com.facebook.react.bridge;

public class WritableNativeMap extends JavaOnlyMap {
    public WritableNativeMap() {
    }
}
