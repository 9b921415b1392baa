// Stand-in for React Native 0.45 (com.facebook.react.bridge.JSApplicationCausedNativeException):
// a native failure caused by what the JS application asked for.
package com.facebook.react.bridge;

public class JSApplicationCausedNativeException extends RuntimeException {
    public JSApplicationCausedNativeException(String detailMessage) {
        super(detailMessage);
    }

    public JSApplicationCausedNativeException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
