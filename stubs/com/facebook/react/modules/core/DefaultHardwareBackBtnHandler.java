// Stand-in for React Native 0.45 (com.facebook.react.modules.core.DefaultHardwareBackBtnHandler):
// what the host does when JS does not handle the back button.
package com.facebook.react.modules.core;

public interface DefaultHardwareBackBtnHandler {
    void invokeDefaultOnBackPressed();
}
