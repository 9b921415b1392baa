// Stand-in for React Native 0.45 (com.facebook.react.ReactRootView): the view a JS application
// renders into. Nothing renders here; the view is an empty FrameLayout that asks its
// ReactInstanceManager to run the named JS application (recorded as an AppRegistry call).
package com.facebook.react;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.concurrent.atomic.AtomicInteger;

public class ReactRootView extends FrameLayout {

    private static final AtomicInteger NEXT_ROOT_TAG = new AtomicInteger(1);

    private final int rootViewTag = NEXT_ROOT_TAG.getAndAdd(10);
    private ReactInstanceManager reactInstanceManager;
    private String jsModuleName;
    private Bundle appProperties;

    public ReactRootView(Context context) {
        super(context);
    }

    public ReactRootView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ReactRootView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName) {
        startReactApplication(reactInstanceManager, moduleName, null);
    }

    /** Creates the react context if none was started yet, then runs moduleName in this view. */
    public void startReactApplication(ReactInstanceManager reactInstanceManager, String moduleName,
                                      Bundle launchOptions) {
        if (this.reactInstanceManager != null) {
            throw new IllegalStateException("This root view has already been attached to a catalyst instance manager");
        }
        this.reactInstanceManager = reactInstanceManager;
        this.jsModuleName = moduleName;
        this.appProperties = launchOptions;
        if (!reactInstanceManager.hasStartedCreatingInitialContext()) {
            reactInstanceManager.createReactContextInBackground();
        }
        reactInstanceManager.attachMeasuredRootView(this);
    }

    public void unmountReactApplication() {
        if (reactInstanceManager != null) {
            reactInstanceManager.detachRootView(this);
            reactInstanceManager = null;
        }
    }

    public ReactInstanceManager getReactInstanceManager() {
        return reactInstanceManager;
    }

    public String getJSModuleName() {
        return jsModuleName;
    }

    public Bundle getAppProperties() {
        return appProperties;
    }

    /** New properties restart the JS application when the view is attached. */
    public void setAppProperties(Bundle appProperties) {
        this.appProperties = appProperties;
        ReactInstanceManager manager = reactInstanceManager;
        if (manager != null) {
            manager.detachRootView(this);
            manager.attachMeasuredRootView(this);
        }
    }

    public int getRootViewTag() {
        return rootViewTag;
    }
}
