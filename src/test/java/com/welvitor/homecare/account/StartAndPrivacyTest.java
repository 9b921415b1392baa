/*
 * Tests the first-start dialog queue and the privacy settings under Robolectric. startQueue
 * rebuilds the splash's DialogManager queue on a plain activity and sets entered when the queue
 * empties, which marks entering the app. throughConsentAndNotice walks through consent and the
 * one-time notice and returns the welcome screen. The first-start tests check that both finishing
 * and backing out of the welcome pages empty the queue, and that a second start shows neither
 * consent nor the welcome pages. The privacy test signs in, opens the agreed policy's URL, then
 * has cloud publish a new version and agrees to it.
 */
package com.welvitor.homecare.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.welvitor.homecare.device.CameraPagesRowsTest.row;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.PrivacyActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.activity.WelcomeActivity;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.welvitor.homecare.dialogManager.DialogManager;
import com.welvitor.homecare.dialogManager.dialogType.PrivacyDialogOperator;
import com.welvitor.homecare.dialogManager.dialogType.PrivacyPermissionOperator;
import com.welvitor.homecare.dialogManager.dialogType.UpgradeDialogOperator;
import com.welvitor.homecare.dialogManager.dialogType.WelcomDialogOperator;
import com.welvitor.homecare.privacy.PrivacyDialog;
import com.welvitor.homecare.privacy.PrivacyManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import lib.zte.homecare.ZTEHomecareSDK;

/** The start-up dialog queue of a new user (consent, welcome pages) and the privacy answers. */
public class StartAndPrivacyTest extends AccountTestBase {
    /**
     * A one-element array lets the anonymous listener set it; each startQueue call resets it to
     * false.
     */
    private final boolean[] entered = new boolean[1];

    /** Consent fetches the stand-in's server info (this test's port) into static fields: later tests start without it. */
    @After
    public void forgetServerInfo() {
        AppApplication.serverInfo = null;
        ZTEHomecareSDK.serverInfo = null;
    }

    /** The splash's dialog queue (SplashActivity.initDialog), on an activity in the splash's place. */
    private DialogManager startQueue() {
        // A bare AppCompatActivity takes the splash's place as the operators' host.
        AppCompatActivity splash = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        entered[0] = false;
        DialogManager manager = new DialogManager();
        // The queue-empty listener is set after consent is added but before the other three
        // operators. Dialogs are queued in the order added: consent, permission notice, upgrade,
        // welcome.
        manager.add(new PrivacyDialogOperator(splash));
        manager.setTaskQueueListener(new DialogManager.TaskQueueListener() {
            public void queueEmpty() {
                entered[0] = true;
            }
        });
        manager.add(new PrivacyPermissionOperator(splash));
        manager.add(new UpgradeDialogOperator(splash, 0));
        manager.add(new WelcomDialogOperator(splash));
        // 150 ms of main-looper time passes, so the queue's first task can start before callers
        // wait for the consent screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
        return manager;
    }

    /** Consent and the one-time notice of a first start; returns the welcome pages that follow. */
    private static WelcomeActivity throughConsentAndNotice() throws Exception {
        // Consent is an activity, built from the intent the queue started, and agreed to at once.
        PrivacyDialog consent = Robolectric.buildActivity(PrivacyDialog.class, awaitStarted(PrivacyDialog.class)).setup().get();
        consent.agreeButton.performClick();
        // The notice is a dialog rather than an activity, so it is found as the latest dialog that
        // is showing.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing();
            }
        });
        View notice = ShadowDialog.getLatestDialog().getWindow().getDecorView();   // the notice's words and its button
        ArrayList<View> text = new ArrayList<>();
        notice.findViewsWithText(text, "permissions when a feature first needs them", View.FIND_VIEWS_WITH_TEXT);
        // The notice text must be shown and laid out with a height, not merely present in the view
        // tree.
        assertTrue(text.get(0).isShown() && text.get(0).getHeight() > 0);
        // Dismissing the notice is what lets the welcome activity start.
        row(notice, R.id.ensure, "I get it").performClick();
        return Robolectric.buildActivity(WelcomeActivity.class, awaitStarted(WelcomeActivity.class)).setup().get();
    }

    @Test
    public void firstStartAsksConsentOnceShowsTheWelcomePagesAndTheBuildVersion() throws Exception {
        DialogManager first = startQueue();
        WelcomeActivity welcome = throughConsentAndNotice();
        // The queue must still be waiting while the welcome pages are up.
        assertFalse(entered[0]);
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) welcome.findViewById(R.id.mainpager);
        // Page 2 is the last page: the start button shows there and the first page's image does
        // not.
        pager.setCurrentItem(2);
        shadowOf(Looper.getMainLooper()).idle();
        TextView start = (TextView) welcome.findViewById(R.id.welcome_download);   // the last page's button, with its word
        assertTrue(start.isShown() && !welcome.findViewById(R.id.welcome_image_first).isShown());
        assertEquals(welcome.getString(R.string.welcome_start), start.getText().toString());
        // Tapping start finishes the welcome screen, and after the looper idles the queue is
        // empty.
        start.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(welcome.isFinishing());
        assertTrue(entered[0]);
        first.destroy();
        assertEquals(121, MyPreferenceManager.getInstance().getCurlVersion());
        assertFalse(PrivacyManager.getInstance().isFirstUse());

        // the next start neither asks consent again nor shows the welcome pages
        DialogManager next = startQueue();
        // On the second start first use is already cleared, so idling runs the queue straight
        // through to empty.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entered[0]);
        assertNull(nextStarted(PrivacyDialog.class));
        assertNull(nextStarted(WelcomeActivity.class));
        next.destroy();
        // The settings screen's version row shows this build's version string.
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        assertEquals("V3.0.22063002.0", ((TextView) settings.findViewById(R.id.version)).getText().toString());
    }

    @Test
    public void backOnTheWelcomePagesAlsoEntersTheApp() throws Exception {
        DialogManager first = startQueue();
        WelcomeActivity welcome = throughConsentAndNotice();
        // Back, like the start button, must empty the queue so the app is entered.
        welcome.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entered[0]);
        first.destroy();
    }

    /** The privacy page of a signed-in user: the agreed policy's page, a new version offered and agreed to. */
    @Test
    public void privacyPageShowsTheAgreedPolicyAndOffersANewOne() throws Exception {
        // Privacy records are kept per user and looked up by USER, so an account is created and
        // signed in first.
        cloud.addAccount(USER, PASSWORD);
        logIn(MOBILE, PASSWORD);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.privacy).performClick();
        PrivacyActivity page = Robolectric.buildActivity(PrivacyActivity.class, awaitStarted(PrivacyActivity.class)).setup().get();
        // The title view is a direct child of the portrait toolbar.
        assertEquals(page.findViewById(R.id.toolbar_actionbar_portrait), page.findViewById(R.id.myTitle).getParent());
        row(page, R.id.privacy_content, "Privacy policy");                // each row holds its word
        row(page, R.id.privacy_desc, "Permissions the app uses");
        row(page, R.id.privacy_log_off, "Cancel account");
        // No new-version dot shows while cloud offers only the version already agreed to.
        assertFalse(page.findViewById(R.id.privacy_new_dot).isShown());
        // With nothing new, the update check loads the user's privacy record and shows the
        // no-new-version toast.
        row(page, R.id.privacy_update, "Policy updates").performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return PrivacyManager.getInstance().getPrivacy(USER) != null;
            }
        });
        assertEquals(page.getString(R.string.update_no_new_version), ShadowToast.getTextOfLatestToast());
        page.findViewById(R.id.privacy_content).performClick();
        // The policy opens in FAQActivity with a URL carrying the agreed version, here 1.
        assertEquals(cloud.url() + "/privacy?version=1", awaitStarted(FAQActivity.class).getStringExtra("url"));

        cloud.privacyVersion = "2";                                   // a new policy is published
        page.findViewById(R.id.privacy_update).performClick();
        // Now the update check starts PrivacyDialog with type 2 instead of showing a toast.
        Intent offer = awaitStarted(PrivacyDialog.class);
        assertEquals(2, offer.getIntExtra("type", 0));
        Robolectric.buildActivity(PrivacyDialog.class, offer).setup().get().agreeButton.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The agreement is saved asynchronously; the test polls until the stored agreed
                // version reads "2", then the upgrade flag must be 0.
                return "2".equals(PrivacyManager.getInstance().getPrivacy(USER).getAgreedversion());
            }
        });
        assertEquals(0, PrivacyManager.getInstance().getPrivacy(USER).getUpgrade());
        page.findViewById(R.id.privacy_content).performClick();
        // The policy link now carries version 2.
        assertEquals(cloud.url() + "/privacy?version=2", awaitStarted(FAQActivity.class).getStringExtra("url"));
    }

    /**
     * Pops started intents from the application shadow until one names cls and returns it, or
     * returns null once none are left. Intents popped on the way are dropped, and those without a
     * component are passed over.
     */
    private static Intent nextStarted(Class<?> cls) {
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                return i;
            }
        }
        return null;
    }
}
