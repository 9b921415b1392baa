// Stand-in for React Native 0.45 (com.facebook.react.bridge.BaseJavaModule): base of Java native
// modules; JS calls the public methods annotated with @ReactMethod.
package com.facebook.react.bridge;

import java.util.Map;

public abstract class BaseJavaModule implements NativeModule {

    /** Constants exported to JS, or null for none. */
    public Map<String, Object> getConstants() {
        return null;
    }

    @Override
    public void initialize() {
    }

    @Override
    public boolean canOverrideExistingModule() {
        return false;
    }

    @Override
    public void onCatalystInstanceDestroy() {
    }
}
