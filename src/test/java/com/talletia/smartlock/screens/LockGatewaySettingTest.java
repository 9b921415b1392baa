package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.talletia.smartlock.activity.LockHostSettingActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gateway settings: a confirmed reboot reaches the lock's gateway (/api/setreboot). */
@RunWith(RobolectricTestRunner.class)
public class LockGatewaySettingTest extends LockTestBase {

    void confirmReboot() {
        LockHostSettingActivity a = Robolectric.buildActivity(LockHostSettingActivity.class).setup().get();
        a.findViewById(R.id.smartlock_settings_reboot_layout).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
    }

    @Test
    public void rebootIsSent() throws Exception {
        confirmReboot();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !server.calls("/api/setreboot").isEmpty();
            }
        });
        assertEquals("gw1", server.calls("/api/setreboot").get(0).get("proxyid").getAsString());
    }

    /** The demo (experience) lock has no gateway: a toast instead of the reboot dialog, nothing is sent. */
    @Test
    public void demoLockSendsNothing() throws Exception {
        AppApplication.isExperience = true;
        try {
            LockHostSettingActivity a = Robolectric.buildActivity(LockHostSettingActivity.class).setup().get();
            a.findViewById(R.id.smartlock_settings_reboot_layout).performClick();
            assertEquals(a.getString(R.string.experiencing_center_nosupport), ShadowToast.getTextOfLatestToast());
            assertNull(ShadowDialog.getLatestDialog());
            Thread.sleep(300);
            assertTrue(server.calls("/api/setreboot").isEmpty());
        } finally {
            AppApplication.isExperience = false;
        }
    }
}
