// Stand-in for React Native 0.45 (com.facebook.react.modules.core.DeviceEventManagerModule): the
// core module whose JS side, RCTDeviceEventEmitter, receives device events. Events emitted through
// ReactContext.getJSModule(RCTDeviceEventEmitter.class) are recorded by the CatalystInstance.
package com.facebook.react.modules.core;

import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

public class DeviceEventManagerModule extends ReactContextBaseJavaModule {

    public interface RCTDeviceEventEmitter extends JavaScriptModule {
        void emit(String eventName, Object data);
    }

    private final DefaultHardwareBackBtnHandler backBtnHandler;

    public DeviceEventManagerModule(ReactApplicationContext reactContext,
                                    DefaultHardwareBackBtnHandler backBtnHandler) {
        super(reactContext);
        this.backBtnHandler = backBtnHandler;
    }

    /** Tells JS that the hardware back button was pressed. */
    public void emitHardwareBackPressed() {
        getReactApplicationContext().getJSModule(RCTDeviceEventEmitter.class)
                .emit("hardwareBackPress", null);
    }

    /** JS calls this when it did not handle the back press. */
    @ReactMethod
    public void invokeDefaultBackPressHandler() {
        if (backBtnHandler != null) {
            backBtnHandler.invokeDefaultOnBackPressed();
        }
    }

    @Override
    public String getName() {
        return "DeviceEventManager";
    }
}
