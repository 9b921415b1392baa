// Stand-in for React Native 0.45 (com.facebook.react.uimanager.AppRegistry): the JS module that
// starts and stops a registered JS application in a root view.
package com.facebook.react.uimanager;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.WritableMap;

public interface AppRegistry extends JavaScriptModule {
    void runApplication(String appKey, WritableMap appParameters);

    void unmountApplicationComponentAtRootTag(int rootNodeTag);
}
