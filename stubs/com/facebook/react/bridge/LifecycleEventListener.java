// Stand-in for React Native 0.45 (com.facebook.react.bridge.LifecycleEventListener): host activity
// lifecycle as a ReactContext reports it.
package com.facebook.react.bridge;

public interface LifecycleEventListener {
    void onHostResume();

    void onHostPause();

    void onHostDestroy();
}
