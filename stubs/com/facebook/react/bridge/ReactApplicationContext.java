// Stand-in for React Native 0.45 (com.facebook.react.bridge.ReactApplicationContext): the
// ReactContext built on the application context.
package com.facebook.react.bridge;

import android.content.Context;

public class ReactApplicationContext extends ReactContext {
    public ReactApplicationContext(Context context) {
        super(context.getApplicationContext() != null ? context.getApplicationContext() : context);
    }
}
