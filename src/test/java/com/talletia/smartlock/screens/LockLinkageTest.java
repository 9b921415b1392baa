/*
 * Builds the React Native lock-linkage activity from an intent carrying the lock's id, its ak and
 * a has-linkage flag. It checks that the ReactRootView runs the LockLinkApp module and passes the
 * three extras through as the app properties lockID, lockAK and hasLockLink. No server is seeded
 * and the lock base class is not used.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.facebook.react.ReactRootView;
import com.welvitor.homecare.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import react.ui.locklink.RCTLocklinkActivity;

/** Lock linkage: the React screen runs the LockLinkApp for the lock it is given (id, ak, whether it has links). */
@RunWith(RobolectricTestRunner.class)
public class LockLinkageTest {
    @Test
    public void linkageAppRunsForTheLock() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RCTLocklinkActivity.class)
                .putExtra(RCTLocklinkActivity.INPUT_OID, "lock1").putExtra(RCTLocklinkActivity.INPUT_AK, "lock-ak")
                .putExtra(RCTLocklinkActivity.INPUT_HAS_LOCKLINK, true);
        RCTLocklinkActivity screen = Robolectric.buildActivity(RCTLocklinkActivity.class, intent).setup().get();
        // The root view is found by its layout id, and the cast fails if the layout holds another
        // kind of view there.
        ReactRootView root = (ReactRootView) screen.findViewById(R.id.react_root_view);
        assertEquals("LockLinkApp", root.getJSModuleName());
        assertEquals("lock1", root.getAppProperties().getString("lockID"));
        assertEquals("lock-ak", root.getAppProperties().getString("lockAK"));
        assertTrue(root.getAppProperties().getBoolean("hasLockLink"));
    }
}
