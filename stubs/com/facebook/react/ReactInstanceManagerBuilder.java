// Stand-in for React Native 0.45 (com.facebook.react.ReactInstanceManagerBuilder): collects the
// settings of a ReactInstanceManager.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;

import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Setting a bundle file, asset name or loader replaces the other bundle source, and build() turns
 * an asset URL into an asset loader and defaults the engine options to JSCConfig.EMPTY.
 */
public class ReactInstanceManagerBuilder {

    private final List<ReactPackage> packages = new ArrayList<>();
    private Application application;
    private String jsBundleAssetUrl;
    private JSBundleLoader jsBundleLoader;
    private String jsMainModuleName;
    private boolean useDeveloperSupport;
    private LifecycleState initialLifecycleState;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler;
    private JSCConfig jscConfig;

    ReactInstanceManagerBuilder() {
    }

    public ReactInstanceManagerBuilder setApplication(Application application) {
        this.application = application;
        return this;
    }

    /** A bundle in the app's assets, e.g. "index.android.bundle". */
    public ReactInstanceManagerBuilder setBundleAssetName(String bundleAssetName) {
        this.jsBundleAssetUrl = bundleAssetName == null ? null : "assets://" + bundleAssetName;
        this.jsBundleLoader = null;
        return this;
    }

    /** A bundle file path; a path starting with "assets://" names an asset instead. */
    public ReactInstanceManagerBuilder setJSBundleFile(String jsBundleFile) {
        if (jsBundleFile != null && jsBundleFile.startsWith("assets://")) {
            this.jsBundleAssetUrl = jsBundleFile;
            this.jsBundleLoader = null;
            return this;
        }
        return setJSBundleLoader(jsBundleFile == null ? null : JSBundleLoader.createFileLoader(jsBundleFile));
    }

    public ReactInstanceManagerBuilder setJSBundleLoader(JSBundleLoader jsBundleLoader) {
        this.jsBundleLoader = jsBundleLoader;
        this.jsBundleAssetUrl = null;
        return this;
    }

    /** The module path the dev server would serve, e.g. "index.android". */
    public ReactInstanceManagerBuilder setJSMainModuleName(String jsMainModuleName) {
        this.jsMainModuleName = jsMainModuleName;
        return this;
    }

    public ReactInstanceManagerBuilder setJSMainModulePath(String jsMainModulePath) {
        return setJSMainModuleName(jsMainModulePath);
    }

    public ReactInstanceManagerBuilder addPackage(ReactPackage reactPackage) {
        packages.add(reactPackage);
        return this;
    }

    public ReactInstanceManagerBuilder addPackages(List<ReactPackage> reactPackages) {
        packages.addAll(reactPackages);
        return this;
    }

    public ReactInstanceManagerBuilder setUseDeveloperSupport(boolean useDeveloperSupport) {
        this.useDeveloperSupport = useDeveloperSupport;
        return this;
    }

    public ReactInstanceManagerBuilder setInitialLifecycleState(LifecycleState initialLifecycleState) {
        this.initialLifecycleState = initialLifecycleState;
        return this;
    }

    public ReactInstanceManagerBuilder setCurrentActivity(Activity activity) {
        this.currentActivity = activity;
        return this;
    }

    public ReactInstanceManagerBuilder setDefaultHardwareBackBtnHandler(
            DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler) {
        this.defaultHardwareBackBtnHandler = defaultHardwareBackBtnHandler;
        return this;
    }

    public ReactInstanceManagerBuilder setJSCConfig(JSCConfig jscConfig) {
        this.jscConfig = jscConfig;
        return this;
    }

    /**
     * Needs the application and the initial lifecycle state, and a bundle source unless developer
     * support (a dev server) is on.
     */
    public ReactInstanceManager build() {
        // Missing settings throw IllegalStateException here, where React Native's builder fails
        // its assertions with AssertionError.
        if (application == null) {
            throw new IllegalStateException("Application property has not been set with this builder");
        }
        if (!useDeveloperSupport && jsBundleAssetUrl == null && jsBundleLoader == null) {
            throw new IllegalStateException(
                    "JS Bundle File or Asset URL has to be provided when dev support is disabled");
        }
        if (jsMainModuleName == null && jsBundleAssetUrl == null && jsBundleLoader == null) {
            throw new IllegalStateException("Either MainModuleName or JS Bundle File needs to be provided");
        }
        if (initialLifecycleState == null) {
            throw new IllegalStateException("Initial lifecycle state was not set");
        }
        JSBundleLoader loader = jsBundleLoader;
        if (loader == null && jsBundleAssetUrl != null) {
            loader = JSBundleLoader.createAssetLoader(application, jsBundleAssetUrl);
        }
        return new ReactInstanceManager(application, currentActivity, defaultHardwareBackBtnHandler,
                loader, jsMainModuleName, packages, useDeveloperSupport, initialLifecycleState,
                jscConfig == null ? JSCConfig.EMPTY : jscConfig);
    }
}
