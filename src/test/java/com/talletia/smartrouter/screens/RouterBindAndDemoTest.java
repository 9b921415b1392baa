/*
 * Runs three Robolectric scenarios against routers the app reaches over the LAN: binding an
 * unbound router to the signed-in account, walking the first-time setup wizard from line detection
 * through PPPoE credentials to Wi-Fi names, and opening the demo router's screens. Router replies
 * and screen changes arrive asynchronously, so each check polls with waitFor or waitForReply
 * instead of asserting at once. Each test sets static AppApplication fields or pauses the
 * choreographer, and restores them in a finally block, because these statics outlive the test and
 * would leak into later tests in the same run.
 */
package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static com.talletia.smartrouter.RouterStandin.waitForReply;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.ValbeTec.smartrouter.ExperienceRouterActivity;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.WlanSettingMoreActivity;
import com.talletia.smartrouter.activity.ConfigRouterCommonActivity;
import com.talletia.smartrouter.fragment.ConfigRouterPPOEFragment;
import com.talletia.smartrouter.fragment.ConfigRouterWifiFragment;
import com.welvitor.homecare.ConnectWifiDialogActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;

import java.time.Duration;
import java.util.concurrent.Callable;

import lib.zte.router.ZTERouterSDK;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/** Binding a router found on the LAN from its device-list entry, its first-time setup wizard, and the demo (virtual) router's screens. */
@RunWith(RobolectricTestRunner.class)
public class RouterBindAndDemoTest {
    @Test
    public void anUnboundRouterOnTheLanIsBoundToTheAccountAfterItsWebLogin() throws Exception {
        // This router is only opened, not started as in the wizard test, so the bind goes through
        // the flow its device-list row triggers.
        final RouterStandin lan = new RouterStandin();
        lan.open();
        try {
            // The bind reads the account from these static fields, so they must be set before
            // bindFromItsRow.
            AppApplication.UserName = "ann@example.com";
            AppApplication.access_token = "token-ann";
            lan.bindFromItsRow();
            // The bind finishes asynchronously. The router records the access token, not the user
            // name, as its bound user, so the poll compares against the token.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "token-ann".equals(lan.router.boundUser());
                }
            });
        } finally {
            // The static search list keeps the router bindFromItsRow found; clearing it keeps this
            // router out of later tests.
            AppApplication.searchRouterList.clear();
            lan.stop();
        }
    }

    @Test
    public void theSetupWizardDetectsPppoeAndGivesTheRouterTheAccountAndWifi() throws Exception {
        final RouterStandin lan = new RouterStandin();
        lan.router.detects("4"); // PPPoE line
        // Device.Wlan maps each band to the SSID object that holds its Name and Password; the
        // wizard reads the factory values from there and the save writes back to the same paths.
        lan.router.set("Device.Wlan", "WiFi2G", "Device.WiFi.Radio.1.SSID.1");
        lan.router.set("Device.Wlan", "WiFi5G", "Device.WiFi.Radio.2.SSID.1");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Name", "Router-2.4G");
        lan.router.set("Device.WiFi.Radio.1.SSID.1", "Password", "factory-pass");
        lan.router.set("Device.WiFi.Radio.2.SSID.1", "Name", "Router-5G");
        lan.router.set("Device.WiFi.Radio.2.SSID.1", "Password", "factory-pass");
        lan.start(); // found and logged in, as AddWiFiConfigActivity leaves it before opening the wizard
        try {
            // setup() takes the activity through create, start and resume, so its views exist
            // before the auto-detect button is clicked.
            final ConfigRouterCommonActivity wizard = Robolectric.buildActivity(ConfigRouterCommonActivity.class).setup().get();
            wizard.findViewById(R.id.auto).performClick();
            // The expected message is built from the same string resources the wizard formats, so
            // the check follows the resource text rather than a hard-coded wording.
            final String pppoe = wizard.getString(R.string.router_auto_detect_result, wizard.getString(R.string.router_mode_ppoe));
            waitForReply(new Callable<Boolean>() { // the router finds PPPoE at once; the wizard's 40 s timeout must not overtake its reply
                public Boolean call() {
                    Dialog d = ShadowDialog.getLatestDialog();
                    // The latest dialog may be an earlier one already dismissed, so it counts only
                    // while showing and only if it has a message view.
                    TextView message = d == null || !d.isShowing() ? null : (TextView) d.findViewById(R.id.message);
                    return message != null && pppoe.equals(message.getText().toString());
                }
            });
            ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick(); // "PPPoE detected": OK
            waitFor(new Callable<Boolean>() { // the PPPoE page follows the detect page
                public Boolean call() {
                    return wizard.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ConfigRouterPPOEFragment;
                }
            });
            ConfigRouterPPOEFragment ppp = (ConfigRouterPPOEFragment) wizard.getSupportFragmentManager().findFragmentByTag("fragment");
            assertEquals("Account", ppp.nameEdit.getHint().toString()); // each field says what it takes; the password is hidden
            assertEquals("Password", ppp.pwdEdit.getHint().toString());
            // getInstance returns a shared instance, so comparing by equality shows the field uses
            // that password masking.
            assertEquals(android.text.method.PasswordTransformationMethod.getInstance(), ppp.pwdEdit.getTransformationMethod());
            assertFalse(ppp.nextButton.isEnabled()); // nothing typed yet
            // The password is filled and the account emptied, so the next assertion shows that a
            // password alone does not enable Next.
            ppp.pwdEdit.setText("isp-pass");
            ppp.nameEdit.setText("");
            assertFalse(ppp.nextButton.isEnabled()); // no account yet
            ppp.nameEdit.setText("user@isp");
            assertTrue(ppp.nextButton.isEnabled());
            ppp.nextButton.performClick();
            // Advances the main looper's clock by one second so the delayed work of the fade-out
            // runs before the Wi-Fi page is polled for.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the PPPoE page fades out
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return wizard.getSupportFragmentManager().findFragmentByTag("fragment") instanceof ConfigRouterWifiFragment;
                }
            });
            final ConfigRouterWifiFragment wifi = (ConfigRouterWifiFragment) wizard.getSupportFragmentManager().findFragmentByTag("fragment");
            // Waits until the router's 2.4G name has loaded into the field, so a late load cannot
            // overwrite the text typed next.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Router-2.4G".equals(wifi.ssid24Edit.getText().toString());
                }
            });
            wifi.ssid24Edit.setText("Home");
            wifi.pwd24Edit.setText("home-pass-1");
            wifi.saveButton.performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.cancel).performClick(); // signal power tip: "no need"
            // The save is asynchronous, so the test polls on the stored 2.4G name and then reads
            // the password and PPPoE account directly.
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Home".equals(lan.router.get("Device.WiFi.Radio.1.SSID.1", "Name"));
                }
            });
            assertEquals("home-pass-1", lan.router.get("Device.WiFi.Radio.1.SSID.1", "Password"));
            assertEquals("user@isp", lan.router.get("Device.Connect.1", "Username"));
            assertEquals("isp-pass", lan.router.get("Device.Connect.1", "Password"));
            waitFor(new Callable<Boolean>() { // the phone rejoins the renamed Wi-Fi
                public Boolean call() {
                    // peek leaves the intent queued, so getNextStartedActivity below still returns
                    // it.
                    return shadowOf(wizard).peekNextStartedActivity() != null;
                }
            });
            assertEquals(ConnectWifiDialogActivity.class.getName(), shadowOf(wizard).getNextStartedActivity().getComponent().getClassName());
            // The wizard hands the new 2.4G name to the dialog activity through this static field.
            assertEquals("Home", ConnectWifiDialogActivity.wifi2Name);
        } finally {
            // The flag is static and would otherwise stay set for later tests that open the dialog
            // activity.
            AppApplication.isConnectWifiDialogActivityRunning = false;
            lan.stop();
        }
    }

    @Test
    public void theDemoRouterShowsItsBundledNetworks() throws Exception {
        AppApplication.isExperience = true; // as the experience centre sets it before opening the demo router
        ShadowChoreographer.setPaused(true); // the router home's endless loading animation: frames only as time passes
        // Clears demo-router data left by an earlier run, so the title and Wi-Fi name below come
        // from the bundled data.
        ZTERouterSDK.clearVertualRouterData();
        try {
            final Activity demo = Robolectric.buildActivity(ExperienceRouterActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    TextView title = (TextView) demo.findViewById(R.id.myTitle);
                    return title != null && "Demo Router".equals(title.getText().toString());
                }
            });
            // Applies the toolbox test's title check to the demo screen's whole view tree.
            RouterToolboxScreensTest.whiteTitle(demo.getWindow().getDecorView());
            // Opened while isExperience is still true, so its 2.4G name field is filled from the
            // demo data.
            final WlanSettingMoreActivity wifi = Robolectric.buildActivity(WlanSettingMoreActivity.class).setup().get();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return "Demo-2.4G".equals(wifi.name2GInput.getText().toString());
                }
            });
        } finally {
            // Restored in the finally block so a failed wait cannot leave the choreographer paused
            // or the app in demo mode.
            ShadowChoreographer.setPaused(false);
            AppApplication.isExperience = false;
        }
    }
}
