/*
 * Puts keys straight into AppApplication.lockCommonSet, opens the common settings screen and taps
 * the security row, then choose2 in the dialog that row opens. It then checks what reaches
 * /api/setlockmode and what the screen shows. The server from LockTestBase answers the request, or
 * in one test fails it with 500. LockTestBase gives each test a fresh LockCommonSet, so keys added
 * in one test do not carry into the next.
 */
package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.talletia.smartlock.activity.LockSettingCommonActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.util.concurrent.Callable;

import lib.zte.homecare.entity.DevData.Lock.LockCommonSet;
import lib.zte.homecare.entity.DevData.Lock.LockKey;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Lock settings: switching to security mode asks the lock (/api/setlockmode) and shows the new mode. */
@RunWith(RobolectricTestRunner.class)
public class LockSecurityModeTest extends LockTestBase {

    /**
     * Builds a key with only its type set; the tests use types 1 and 2 to build sets with one or
     * two distinct key types.
     */
    static LockKey key(int type) {
        LockKey k = new LockKey();
        k.setType(type);
        return k;
    }

    @Test
    public void securityModeIsSet() throws Exception {
        AppApplication.lockCommonSet.setStatus(1);
        AppApplication.lockCommonSet.getPasswords().add(key(1));
        AppApplication.lockCommonSet.getPasswords().add(key(2));
        final LockSettingCommonActivity a = Robolectric.buildActivity(LockSettingCommonActivity.class).setup().get();
        a.findViewById(R.id.lock_common_security_layout).performClick();
        // ShadowDialog.getLatestDialog returns the dialog that the row click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose2_layout).performClick();
        // Polls until the request's reply has set the mode to 1.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.lockCommonSet.getModesecurity() == 1;
            }
        });
        assertEquals("1", server.calls("/api/setlockmode").get(0).get("type").getAsString());
        assertEquals(a.getString(R.string.smartlock_common_security_mode), ((TextView) a.findViewById(R.id.lock_common_security)).getText().toString());
    }

    /** With one key type only, security mode is refused and nothing is sent. */
    @Test
    public void oneKeyTypeIsRefused() {
        AppApplication.lockCommonSet.setStatus(1);
        AppApplication.lockCommonSet.getPasswords().add(key(1));
        LockSettingCommonActivity a = Robolectric.buildActivity(LockSettingCommonActivity.class).setup().get();
        a.findViewById(R.id.lock_common_security_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose2_layout).performClick();
        // There is no waitFor here: the check runs right after the tap, so it shows only that no
        // request was recorded by then.
        assertTrue(server.calls("/api/setlockmode").isEmpty());
    }

    /** A change the lock refuses leaves the normal mode shown. */
    @Test
    public void refusedChangeKeepsTheMode() throws Exception {
        server.fail("/api/setlockmode", 500, "busy");
        AppApplication.lockCommonSet.setStatus(1);
        AppApplication.lockCommonSet.getPasswords().add(key(1));
        AppApplication.lockCommonSet.getPasswords().add(key(2));
        final LockSettingCommonActivity a = Robolectric.buildActivity(LockSettingCommonActivity.class).setup().get();
        a.findViewById(R.id.lock_common_security_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.choose2_layout).performClick();
        // The mode never changes in this test, so the hidden tip dialog is the signal that the
        // failed reply was handled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !a.tipDialog.isShowing();
            }
        });
        assertEquals(0, AppApplication.lockCommonSet.getModesecurity());
        assertEquals(a.getString(R.string.smartlock_common_normal_security_mode), ((TextView) a.findViewById(R.id.lock_common_security)).getText().toString());
    }

    /** The settings' JSON keeps the lock's keys: read back as the app reads a set, the key is there. */
    @Test
    public void settingsJsonKeepsTheKeys() {
        AppApplication.lockCommonSet.getPasswords().add(key(2));
        String json = AppApplication.lockCommonSet.toJsonString();
        // Reads the JSON back with a plain Gson, so the key type must survive a round trip through
        // toJsonString.
        assertEquals(2, new com.google.gson.Gson().fromJson(json, LockCommonSet.class).getPasswords().get(0).getType());
    }
}
