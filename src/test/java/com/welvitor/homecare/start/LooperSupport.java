package com.welvitor.homecare.start;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/** Waiting for the app's network replies on the main looper, and finding the screens it started. */
public final class LooperSupport {
    private LooperSupport() {
    }

    /** Runs the main looper until the condition holds (at most about 60 s). */
    public static boolean waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** The next started activity of that class, skipping others; null if none. */
    public static Intent started(Class<?> cls) {
        Intent i;
        while ((i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) {
                return i;
            }
        }
        return null;
    }
}
