package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.talletia.smartlock.activity.KeyManageActivity;
import com.talletia.smartlock.activity.LockHostSettingActivity;
import com.talletia.smartlock.activity.LockHostUpgradeActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Gateway settings: a confirmed reboot reaches the lock's gateway (/api/setreboot); reset and upgrade. */
@RunWith(RobolectricTestRunner.class)
public class LockGatewaySettingTest extends LockTestBase {

    void confirm(int row) {
        LockHostSettingActivity a = Robolectric.buildActivity(LockHostSettingActivity.class).setup().get();
        a.findViewById(row).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
    }

    @Test
    public void rebootIsSent() throws Exception {
        confirm(R.id.smartlock_settings_reboot_layout);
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

    /** A confirmed reset empties the gateway: its members page then lists no members and no keys. */
    @Test
    public void resetGatewayListsNoMembers() throws Exception {
        server.addKey(1, 2, server.seed("/api/addperson", "{\"nickname\":\"Ann\"}").getAsJsonObject().get("uuid").getAsString());
        confirm(R.id.smartlock_settings_reset_layout);
        waitFor(() -> !server.calls("/api/setrestore").isEmpty());
        KeyManageActivity members = Robolectric.buildActivity(KeyManageActivity.class).setup().get();
        waitFor(() -> members.familyMemberKeys != null);
        assertTrue(members.familyMemberKeys.getData().isEmpty() && members.familyMemberKeys.getLockList().isEmpty());
    }

    /** An upgrade started from the gateway page ends: the page's polls see it done. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void upgradeEnds() throws Exception {
        LockHostSettingActivity settings = Robolectric.buildActivity(LockHostSettingActivity.class).setup().get();
        settings.findViewById(R.id.smartlock_settings_upgrade_layout).performClick();
        LockHostUpgradeActivity a = Robolectric.buildActivity(LockHostUpgradeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        waitFor(() -> a.getString(R.string.router_upgrade_btn).equals(a.confirmButton.getText().toString()));
        shadowOf(Looper.getMainLooper()).idle();   // the upgrade section the code shows holds its button whole, cancel hidden
        LockListsShowEveryItemTest.whole(a.confirmButton);
        assertTrue(a.updateLayout.isShown() && a.confirmButton.getParent() == a.updateLayout && !a.cancelButton.isShown());
        a.confirmButton.performClick();
        waitFor(() -> a.getString(R.string.smartlock_host_setting_upgrading).equals(a.confirmButton.getText().toString()));   // its answer came: progress ticks from now
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2).plusSeconds(5));   // polling starts halfway (2 min)
        waitFor(() -> a.getString(R.string.done).equals(a.confirmButton.getText().toString()));
    }
}
