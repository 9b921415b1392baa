// Stand-in for React Native 0.45 (com.facebook.react.ReactApplication): an Application that hosts
// React Native.
package com.facebook.react;

public interface ReactApplication {
    ReactNativeHost getReactNativeHost();
}
