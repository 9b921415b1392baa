// Stand-in for React Native 0.45 (com.facebook.react.bridge.NativeModule): a Java module exposed to JS.
package com.facebook.react.bridge;

public interface NativeModule {
    String getName();

    void initialize();

    boolean canOverrideExistingModule();

    void onCatalystInstanceDestroy();
}
