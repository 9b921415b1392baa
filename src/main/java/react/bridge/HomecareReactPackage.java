/*
 * Tells React Native which native modules the app offers to JavaScript, and that it adds no
 * JavaScript modules and no native views. Each module gets the application context passed to
 * createNativeModules.
 */
package react.bridge;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import react.bridge.hotupdate.RCTHotUpdateModule;

/**
 * Registers the app's native modules with React Native: Nativework, Localwork, Network,
 * DialogView, TimePickerView and HotUpdate.
 */
public class HomecareReactPackage implements ReactPackage {

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        // New module instances are built on every call, each bound to the context given. The
        // ArrayList copy makes the returned list modifiable, which the fixed-size Arrays.asList
        // list is not.
        return new ArrayList<NativeModule>(Arrays.asList(
                new RCTNativeworkModule(reactContext),
                new RCTLocalworkModule(reactContext),
                new RCTNetworkModule(reactContext),
                new RCTDialogViewModule(reactContext),
                new RCTTimePickerViewModule(reactContext),
                new RCTHotUpdateModule(reactContext)));
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        // No JavaScript modules are declared for native code to call.
        return Collections.emptyList();
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers, so this package adds no native UI components.
        return Collections.emptyList();
    }
}
