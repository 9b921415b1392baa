/*
 * Wires the app's React Native instance: the manager is created by ReactNativeHost, then given a
 * listener that hands each initialized context to the application singleton. The bundle choice is
 * made each time the host asks for it, so a bundle written later by the hot update is used on the
 * next manager creation.
 */
package react.bridge;

import android.app.Application;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactContext;
import com.welvitor.homecare.AppApplication;

import java.io.File;
import java.util.Collections;
import java.util.List;

import react.bridge.hotupdate.RCTHotUpdateModule;

/**
 * The app's React Native host: registers HomecareReactPackage, loads the hot-updated bundle
 * (files/android-bundle) when there is one, else the packaged asset, and hands each new react
 * context to AppApplication.
 */
public class HomecareReactNativeHost extends ReactNativeHost {

    public HomecareReactNativeHost(Application application) {
        super(application);
    }

    @Override
    protected ReactInstanceManager createReactInstanceManager() {
        ReactInstanceManager manager = super.createReactInstanceManager();
        // The listener is added before the manager is returned, so it also fires for contexts
        // created on later reloads of the same manager.
        manager.addReactInstanceEventListener(new ReactInstanceManager.ReactInstanceEventListener() {
            @Override
            public void onReactContextInitialized(ReactContext context) {
                AppApplication.getInstance().setReactContext(context);
            }
        });
        return manager;
    }

    @Override
    protected String getJSBundleFile() {
        // DIR_BUNDLE is appended to the files dir path as a directory, with FILE_BUNDLE as the
        // file name inside it.
        File bundle = new File(getApplication().getFilesDir().getAbsolutePath() + RCTHotUpdateModule.DIR_BUNDLE,
                RCTHotUpdateModule.FILE_BUNDLE);
        // Returning null makes ReactNativeHost fall back to the packaged bundle asset.
        return bundle.exists() ? bundle.getAbsolutePath() : null;
    }

    @Override
    public boolean getUseDeveloperSupport() {
        // With developer support off, the bundle is never fetched from a packager server.
        return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {
        return Collections.<ReactPackage>singletonList(new HomecareReactPackage());
    }
}
