// Stand-in for React Native 0.45 (com.facebook.react.ReactInstanceManager): builds the react
// context from the registered packages and passes host lifecycle on to it. No JS engine runs:
// creating a context makes a CatalystInstance holding the packages' native modules (plus the core
// DeviceEventManagerModule), which a test can look up and call as JS would. Context creation runs
// on the calling thread and is complete when the call returns.
package com.facebook.react;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.CatalystInstance;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.LifecycleState;
import com.facebook.react.cxxbridge.JSBundleLoader;
import com.facebook.react.cxxbridge.JSCJavaScriptExecutor;
import com.facebook.react.cxxbridge.JavaScriptExecutor;
import com.facebook.react.modules.core.DefaultHardwareBackBtnHandler;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.uimanager.AppRegistry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Each rebuild pauses and unmounts the old context as lifecycleState and the attached root views
 * require, destroys it and closes the old executor, then builds the new context, resumes it if the
 * host is resumed with an activity, runs every attached root view and notifies the listeners; the
 * host lifecycle calls keep lifecycleState, which decides those steps.
 */
public class ReactInstanceManager {

    public interface ReactInstanceEventListener {
        void onReactContextInitialized(ReactContext context);
    }

    private final Application application;
    private final List<ReactPackage> packages;
    private final String jsMainModuleName;
    private final boolean useDeveloperSupport;
    private final JSCConfig jscConfig;
    private final List<ReactRootView> attachedRootViews = new ArrayList<>();
    private final List<ReactInstanceEventListener> reactInstanceEventListeners =
            new CopyOnWriteArrayList<>();

    private JSBundleLoader bundleLoader;
    private JavaScriptExecutor javaScriptExecutor;
    private LifecycleState lifecycleState;
    private Activity currentActivity;
    private DefaultHardwareBackBtnHandler defaultBackButtonImpl;
    private volatile ReactContext currentReactContext;
    private boolean hasStartedCreatingInitialContext;

    public static ReactInstanceManagerBuilder builder() {
        return new ReactInstanceManagerBuilder();
    }

    ReactInstanceManager(Application application, Activity currentActivity,
                         DefaultHardwareBackBtnHandler defaultHardwareBackBtnHandler,
                         JSBundleLoader bundleLoader, String jsMainModuleName,
                         List<ReactPackage> packages, boolean useDeveloperSupport,
                         LifecycleState initialLifecycleState, JSCConfig jscConfig) {
        this.application = application;
        this.currentActivity = currentActivity;
        this.defaultBackButtonImpl = defaultHardwareBackBtnHandler;
        this.bundleLoader = bundleLoader;
        this.jsMainModuleName = jsMainModuleName;
        this.packages = new ArrayList<>(packages);
        this.useDeveloperSupport = useDeveloperSupport;
        this.lifecycleState = initialLifecycleState;
        this.jscConfig = jscConfig;
    }

    public List<ReactPackage> getPackages() {
        return Collections.unmodifiableList(packages);
    }

    public String getJSMainModuleName() {
        return jsMainModuleName;
    }

    public boolean getUseDeveloperSupport() {
        return useDeveloperSupport;
    }

    public synchronized LifecycleState getLifecycleState() {
        return lifecycleState;
    }

    /** The URL of the bundle the current (or next) context loads from, or null. */
    public synchronized String getSourceUrl() {
        return bundleLoader == null ? null : bundleLoader.getSourceUrl();
    }

    public ReactContext getCurrentReactContext() {
        return currentReactContext;
    }

    public synchronized boolean hasStartedCreatingInitialContext() {
        return hasStartedCreatingInitialContext;
    }

    public void addReactInstanceEventListener(ReactInstanceEventListener listener) {
        reactInstanceEventListeners.add(listener);
    }

    public void removeReactInstanceEventListener(ReactInstanceEventListener listener) {
        reactInstanceEventListeners.remove(listener);
    }

    /** Creates the first react context; may be called once. */
    public synchronized void createReactContextInBackground() {
        if (hasStartedCreatingInitialContext) {
            throw new IllegalStateException("createReactContextInBackground should only be called "
                    + "when creating the react application for the first time");
        }
        hasStartedCreatingInitialContext = true;
        recreateReactContextInBackgroundInner();
    }

    /** Replaces the current react context with a new one built from the same settings. */
    public synchronized void recreateReactContextInBackground() {
        if (!hasStartedCreatingInitialContext) {
            throw new IllegalStateException("recreateReactContextInBackground should only be called "
                    + "after the initial createReactContextInBackground call");
        }
        recreateReactContextInBackgroundInner();
    }

    /**
     * Always uses the stored bundle loader, whatever useDeveloperSupport says; React Native, with
     * developer support and a main module name, loads from the dev server or its cached bundle
     * instead.
     */
    private void recreateReactContextInBackgroundInner() {
        recreateReactContextInBackground(
                new JSCJavaScriptExecutor.Factory(jscConfig.getConfigMap()), bundleLoader);
    }

    /** Tears down the current context and builds one on the given executor and bundle. */
    private synchronized void recreateReactContextInBackground(
            JavaScriptExecutor.Factory jsExecutorFactory, JSBundleLoader jsBundleLoader) {
        JavaScriptExecutor executor;
        try {
            executor = jsExecutorFactory.create();
        } catch (Exception e) {
            throw new RuntimeException("Could not create the JS executor", e);
        }
        hasStartedCreatingInitialContext = true;
        if (currentReactContext != null) {
            tearDownReactContext(currentReactContext);
            currentReactContext = null;
        }
        if (javaScriptExecutor != null) {
            javaScriptExecutor.close();
        }
        javaScriptExecutor = executor;
        bundleLoader = jsBundleLoader;
        setupReactContext(createReactContext());
    }

    private ReactApplicationContext createReactContext() {
        ReactApplicationContext reactContext = new ReactApplicationContext(application);
        CatalystInstance instance = new CatalystInstance(getSourceUrl());
        instance.addNativeModule(new DeviceEventManagerModule(reactContext,
                new DefaultHardwareBackBtnHandler() {
                    @Override
                    public void invokeDefaultOnBackPressed() {
                        invokeDefaultBackHandler();
                    }
                }));
        for (ReactPackage reactPackage : packages) {
            List<NativeModule> modules = reactPackage.createNativeModules(reactContext);
            if (modules != null) {
                for (NativeModule module : modules) {
                    instance.addNativeModule(module);
                }
            }
        }
        reactContext.initializeWithInstance(instance);
        instance.initialize();
        return reactContext;
    }

    private void setupReactContext(ReactContext reactContext) {
        currentReactContext = reactContext;
        if (lifecycleState == LifecycleState.RESUMED && currentActivity != null) {
            reactContext.onHostResume(currentActivity);
        }
        for (ReactRootView rootView : attachedRootViews) {
            runApplication(rootView, reactContext);
        }
        for (ReactInstanceEventListener listener : reactInstanceEventListeners) {
            listener.onReactContextInitialized(reactContext);
        }
    }

    private void tearDownReactContext(ReactContext reactContext) {
        if (lifecycleState == LifecycleState.RESUMED) {
            reactContext.onHostPause();
        }
        for (ReactRootView rootView : attachedRootViews) {
            reactContext.getJSModule(AppRegistry.class)
                    .unmountApplicationComponentAtRootTag(rootView.getRootViewTag());
        }
        reactContext.destroy();
    }

    private static void runApplication(ReactRootView rootView, ReactContext reactContext) {
        WritableMap appParams = Arguments.createMap();
        appParams.putInt("rootTag", rootView.getRootViewTag());
        Bundle appProperties = rootView.getAppProperties();
        if (appProperties != null) {
            appParams.putMap("initialProps", Arguments.fromBundle(appProperties));
        }
        reactContext.getJSModule(AppRegistry.class)
                .runApplication(rootView.getJSModuleName(), appParams);
    }

    /** Starts the root view's JS application now if a context exists, else once one is created. */
    public synchronized void attachMeasuredRootView(ReactRootView rootView) {
        // Sends only runApplication with the view's own tag; React Native first registers the view
        // with UIManagerModule, which assigns that tag.
        if (attachedRootViews.contains(rootView)) {
            return;
        }
        attachedRootViews.add(rootView);
        if (currentReactContext != null) {
            runApplication(rootView, currentReactContext);
        }
    }

    public synchronized void detachRootView(ReactRootView rootView) {
        if (attachedRootViews.remove(rootView) && currentReactContext != null
                && currentReactContext.hasActiveCatalystInstance()) {
            currentReactContext.getJSModule(AppRegistry.class)
                    .unmountApplicationComponentAtRootTag(rootView.getRootViewTag());
        }
    }

    /**
     * Resumes the context even when already resumed; React Native passes the resume on only from
     * the before-create or before-resume state and asserts the UI thread, which nothing here
     * checks.
     */
    public synchronized void onHostResume(Activity activity, DefaultHardwareBackBtnHandler defaultBackButtonImpl) {
        this.currentActivity = activity;
        this.defaultBackButtonImpl = defaultBackButtonImpl;
        lifecycleState = LifecycleState.RESUMED;
        if (currentReactContext != null) {
            currentReactContext.onHostResume(activity);
        }
    }

    public synchronized void onHostPause() {
        // From the before-create state the context gets nothing; React Native resumes and then
        // pauses it.
        if (lifecycleState == LifecycleState.RESUMED && currentReactContext != null) {
            currentReactContext.onHostPause();
        }
        lifecycleState = LifecycleState.BEFORE_RESUME;
        defaultBackButtonImpl = null;
    }

    public synchronized void onHostDestroy() {
        // Destroys the context's host even from the before-create state, as on a repeat call or
        // destroy() after it; React Native does so only from the resumed or before-resume state.
        if (currentReactContext != null) {
            if (lifecycleState == LifecycleState.RESUMED) {
                currentReactContext.onHostPause();
            }
            currentReactContext.onHostDestroy();
        }
        lifecycleState = LifecycleState.BEFORE_CREATE;
        currentActivity = null;
    }

    /** Destroys the host only when activity is the current one; a screen left behind changes nothing. */
    public synchronized void onHostDestroy(Activity activity) {
        if (activity == currentActivity) {
            onHostDestroy();
        }
    }

    /** Destroys the current context; the manager is not used afterwards. */
    public synchronized void destroy() {
        onHostDestroy();
        if (currentReactContext != null) {
            currentReactContext.destroy();
            currentReactContext = null;
        }
        if (javaScriptExecutor != null) {
            javaScriptExecutor.close();
            javaScriptExecutor = null;
        }
        hasStartedCreatingInitialContext = false;
    }

    /**
     * Passes the back press to JS as a "hardwareBackPress" event. Without a context, the host's
     * default handler runs at once.
     */
    public void onBackPressed() {
        ReactContext reactContext = currentReactContext;
        if (reactContext == null) {
            invokeDefaultBackHandler();
        } else {
            reactContext.getNativeModule(DeviceEventManagerModule.class).emitHardwareBackPressed();
        }
    }

    private void invokeDefaultBackHandler() {
        DefaultHardwareBackBtnHandler handler = defaultBackButtonImpl;
        if (handler != null) {
            handler.invokeDefaultOnBackPressed();
        }
    }
}
