// Stand-in for React Native 0.45 (com.facebook.react.bridge.JavaScriptModule): marker for
// interfaces whose calls go to JS modules.
package com.facebook.react.bridge;

public interface JavaScriptModule {
}
