/*
 * Checks app start-up under Robolectric against a local CloudServer on port 18080: the
 * Application's hosts, the splash exit, the start-up dialog queue, routing without a saved
 * account, shortcuts, splash-ad notices, network change and notice date rules. Each test begins
 * with a new FreeLoginHelper, no ORMLite helper and no preference-manager instance, as a fresh
 * process would. Background work is awaited with LooperSupport.waitFor, and launched pages are
 * read with started.
 */
package com.welvitor.homecare.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static com.welvitor.homecare.start.LooperSupport.started;
import static com.welvitor.homecare.start.LooperSupport.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.QQcustomerserviceActivity;
import com.welvitor.homecare.activity.SplashActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.utils.AdvViewUtils;
import com.welvitor.homecare.dialogManager.DialogDateValid;
import com.welvitor.homecare.dialogManager.DialogManager;
import com.welvitor.homecare.dialogManager.dialogType.PrivacyDialogOperator;
import com.welvitor.homecare.privacy.PrivacyDialog;
import com.welvitor.homecare.utils.LoginUtils.FreeLoginHelper;
import com.welvitor.homecare.utils.MyServerHost;
import com.welvitor.homecare.utils.ShortCutsUtil;

import com.google.gson.JsonObject;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.CloudServer;
import standin.StunResponder;

/** App start: the Application, the splash exit, the start-up dialog queue, routing, shortcuts, network change. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own server
     * object.
     */
    private final CloudServer cloud = new CloudServer();

    @Before
    public void startCloud() throws Exception {
        cloud.start(18080);
        FreeLoginHelper.init();                 // a fresh process has no helper and no open database yet
        // Clearing ORMLite's static helper makes the next getHelper open a new one.
        OpenHelperManager.setHelper(null);
        // Dropping the singleton makes the next getInstance build a new preference manager.
        MyPreferenceManager._instance = null;
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void applicationStartsWithHostsOnThisMachine() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppApplication);
        // The SDK host and the mall URL both point at the server started on this machine.
        assertEquals("http://127.0.0.1:18080", MyServerHost.HOSTNAME);
        assertEquals("http://127.0.0.1:18080", AppApplication.getServerInfo().getZtemall());
    }

    @Test
    public void splashExitsWhenTheSignatureIsInvalid() {
        // The signature check fails here, so the splash finishes, sets isExit and never builds its
        // ad layout.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        assertTrue(AppApplication.isExit);
        assertEquals(null, splash.advLayout);
    }

    @Test
    public void startDialogQueueAsksConsentFirst() throws Exception {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DialogManager manager = new DialogManager();
        manager.add(new PrivacyDialogOperator(activity));
        // idleFor moves the main looper's clock 150 ms ahead, past the queue's 100 ms delay, so
        // the queued consent page is launched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));   // the queue shows 100 ms after add
        Intent consent = started(PrivacyDialog.class);
        assertNotNull(consent);
        PrivacyDialog dialog = Robolectric.buildActivity(PrivacyDialog.class, consent).setup().get();
        assertEquals(dialog.getString(com.welvitor.homecare.R.string.zhc_privacy_title), dialog.titleView.getText().toString());
        // Destroys the queue so it posts nothing more into later tests.
        manager.destroy();
    }

    /** The splash ad sits behind the signature check: its settings come from the notices and its views are reported. */
    @Test
    public void splashAdIsFetchedAndItsViewReported() throws Exception {
        JsonObject ad = new JsonObject();
        ad.addProperty("isShow", true);
        // showtime 5 is read back as AdvViewUtils.showTime 5.
        ad.addProperty("showtime", 5);
        ad.addProperty("datetime", "2026-12-01T00:00:00.000Z");
        ad.addProperty("advUrl-android", cloud.url() + "/ad/start.png");
        ad.addProperty("clickUrl", cloud.url() + "/promo");
        ad.addProperty("clickUrlTitle", "Promo");
        cloud.addNotice("start_ad", ad);
        AdvViewUtils.init(RuntimeEnvironment.getApplication());
        // The flag is reset first so waitFor sees this fetch finish, not an earlier one.
        AppApplication.isAdvDataGet = false;
        AdvViewUtils.requestAdvInfo(RuntimeEnvironment.getApplication());
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppApplication.isAdvDataGet;
            }
        }));
        // A second init reads what the fetch saved.
        AdvViewUtils.init(RuntimeEnvironment.getApplication());      // as the next splash reads it
        assertTrue(AdvViewUtils.isShow);
        assertEquals(5, AdvViewUtils.showTime);
        // One view report is sent; the server records it in adReports.
        AdvViewUtils.advStatistics(true);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.adReports().size() == 1;
            }
        }));
        // The report carries the ad's clickUrlTitle as its title.
        assertEquals("Promo", cloud.adReports().get(0).get("title").getAsString());
    }

    /** A second fetch in the same run (a network change, the discovery page) keeps the start ad it saved. */
    @Test
    public void secondNoticeFetchKeepsTheSplashAd() throws Exception {
        JsonObject ad = new JsonObject();
        ad.addProperty("isShow", true);
        ad.addProperty("datetime", "2026-12-01T00:00:00.000Z");
        ad.addProperty("advUrl-android", cloud.url() + "/ad/start.png");
        cloud.addNotice("start_ad", ad);
        AdvViewUtils.init(RuntimeEnvironment.getApplication());      // the splash of a first start: nothing saved
        // Two fetches in a row: the second must not drop the ad the first one saved.
        for (int i = 0; i < 2; i++) {
            AppApplication.isAdvDataGet = false;
            AdvViewUtils.requestAdvInfo(RuntimeEnvironment.getApplication());
            assertTrue(waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return AppApplication.isAdvDataGet;
                }
            }));
        }
        AdvViewUtils.init(RuntimeEnvironment.getApplication());
        assertTrue(AdvViewUtils.isShow);
        // The saved image URL is the one from advUrl-android.
        assertEquals(cloud.url() + "/ad/start.png", AdvViewUtils.advUrl);
    }

    @Test
    public void withoutSavedAccountTheAppOpensTheMainScreen() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // With no saved account, the helper opens the main screen and finishes the calling
        // activity.
        FreeLoginHelper.getInstance().startActivity(activity);
        assertNotNull(started(MainActivity.class));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void customerServiceShortcutOpensItsPage() {
        Activity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // An empty shortcut name opens nothing and returns false.
        assertFalse(ShortCutsUtil.startImmediatelyShortCutsActivity(activity, ""));
        ShortCutsUtil.shortCuts = ShortCutsUtil.SHORT_CUTS_QQ;
        ShortCutsUtil.startLoginShortCutsActivity(activity);
        Intent qq = started(QQcustomerserviceActivity.class);
        assertEquals(AppApplication.getServerInfo().getZteQqhelpurl(), qq.getStringExtra("url"));
        // The shortcut is cleared once it has been used, so it does not open again.
        assertEquals(null, ShortCutsUtil.shortCuts);
    }

    @Test
    public void networkChangeFetchesServerInfoAndChecksP2P() throws Exception {
        try (StunResponder stun = new StunResponder()) {
            // Two server entries with the same endpoint, both answered by one responder that is
            // closed by try-with-resources.
            cloud.stunServers.add(stun.endPoint());
            cloud.stunServers.add(stun.endPoint());
            RuntimeEnvironment.getApplication().getSharedPreferences(MyPreferenceManager.preferenceName, 0).edit()
                    .putInt("version", 2).commit();       // consent given under an earlier version
            // P2Pable is reset so only the check started by this broadcast can set it.
            AppApplication.P2Pable = false;
            // The connectivity broadcast starts a server-info fetch and a P2P check against the
            // listed servers.
            RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            assertTrue(waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    return AppApplication.P2Pable;
                }
            }));
        }
    }

    @Test
    public void noticeDatesAndOnceOnlyFrequencyDecideWhatShows() {
        // A window that has already ended is never valid.
        assertFalse(DialogDateValid.isValid("2000-01-01T00:00:00.000Z", "2001-01-01T00:00:00.000Z", 2, "old"));
        // Empty dates with frequency 0 and a null key count as valid.
        assertTrue(DialogDateValid.isValid("", "", 0, null));
        assertTrue(DialogDateValid.isValid("2000-01-01T00:00:00.000Z", "2999-01-01T00:00:00.000Z", 3, "once"));
        // Frequency 3 with key "once" stays valid until saveShowInfo records a showing, then it is
        // no longer valid.
        DialogDateValid.saveShowInfo("2000-01-01T00:00:00.000Z", "2999-01-01T00:00:00.000Z", 3, "once");
        assertFalse(DialogDateValid.isValid("2000-01-01T00:00:00.000Z", "2999-01-01T00:00:00.000Z", 3, "once"));
    }
}
