// Stand-in for React Native 0.45 (com.facebook.react.cxxbridge.JSCJavaScriptExecutor): the
// JavaScriptCore executor. No engine is loaded; the executor keeps its configuration.
package com.facebook.react.cxxbridge;

import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableNativeMap;

public class JSCJavaScriptExecutor extends JavaScriptExecutor {

    public static class Factory implements JavaScriptExecutor.Factory {
        private final WritableNativeMap jscConfig;

        public Factory(WritableNativeMap jscConfig) {
            this.jscConfig = jscConfig;
        }

        @Override
        public JavaScriptExecutor create() throws Exception {
            return new JSCJavaScriptExecutor(jscConfig);
        }
    }

    private final ReadableMap jscConfig;

    public JSCJavaScriptExecutor(ReadableMap jscConfig) {
        this.jscConfig = jscConfig;
    }

    public ReadableMap getJSCConfig() {
        return jscConfig;
    }
}
