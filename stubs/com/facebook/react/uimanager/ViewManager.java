// Stand-in for React Native 0.45 (com.facebook.react.uimanager.ViewManager): a native view type a
// ReactPackage offers. Nothing renders here, so only the name is kept.
package com.facebook.react.uimanager;

import android.view.View;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();
}
