// Stand-in for React Native 0.45 (com.facebook.react.bridge.NativeArgumentsParseException):
// arguments from JS that a native method cannot use.
package com.facebook.react.bridge;

public class NativeArgumentsParseException extends JSApplicationCausedNativeException {
    public NativeArgumentsParseException(String detailMessage) {
        super(detailMessage);
    }

    public NativeArgumentsParseException(String detailMessage, Throwable t) {
        super(detailMessage, t);
    }
}
