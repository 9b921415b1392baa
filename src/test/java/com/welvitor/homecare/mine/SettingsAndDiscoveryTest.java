/*
 * Drives the app's discovery, mall, mine and settings screens under Robolectric against a local
 * CloudServer. Before each test the SDK host is pointed at that server, the access token is
 * cleared and server info is loaded the way the app's own fetch would load it. Later URL
 * assertions for help, mall, insurance and customer service therefore read that server's answer.
 * Tests seed notices, accounts or a release on the server, build activities, click views, then
 * read the launched Intent with LooperSupport.started and poll background work with waitFor.
 * Teardown resets static session fields and the update manager so one test's state does not carry
 * into the next.
 */
package com.welvitor.homecare.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welvitor.homecare.start.LooperSupport.started;
import static com.welvitor.homecare.start.LooperSupport.waitFor;
import static com.welvitor.homecare.device.CameraPagesRowsTest.row;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AboutActivity;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.Login;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.PermissionActivity;
import com.welvitor.homecare.activity.PrivacyActivity;
import com.welvitor.homecare.activity.PrizeDrawActivity;
import com.welvitor.homecare.activity.QQcustomerserviceActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.activity.VideoDownloadActivity;
import com.welvitor.homecare.dialogManager.dialogType.ScoreDialogOperator;
import com.welvitor.homecare.fragment.DiscoveryFragment;
import com.welvitor.homecare.fragment.MineFragmentNew;
import com.welvitor.homecare.score.ScoreDialog;
import com.welvitor.homecare.updataAPK.AppUpdateManager;
import com.welvitor.homecare.updataAPK.AppUpdateOperator;
import com.welvitor.homecare.updataAPK.UpgradeDialog;
import com.welvitor.homecare.data.MyPreferenceManager;
import com.talletia.smartrouter.screens.RouterHomeScreensTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** Discovery feed, mall, settings rows, privacy pages, app update and the rating prompt, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDiscoveryTest {
    /**
     * JUnit makes a new test instance for each test method, so each test gets its own CloudServer
     * object.
     */
    private final CloudServer cloud = new CloudServer();

    @Before
    public void startCloud() throws Exception {
        // The same port AppStartTest expects in MyServerHost.HOSTNAME and the mall URL.
        cloud.start(18080);
        // Cleared on entry too: an operator left by an earlier test would let a waitFor on
        // getAppUpdateOperator() pass before this test's check has run.
        AppUpdateManager.getInstance().clear();
        // signed out, on this cloud's server info, whatever an earlier test class left
        lib.zte.homecare.ZTEHomecareSDK.changeServerHost(cloud.url());
        lib.zte.homecare.ZTEHomecareSDK.setAccessToken("");
        // After this, getHelpurl, getZtemall, getInsuranceurl and getZteQqhelpurl return what this
        // server reports.
        serverInfoFrom(cloud);
    }

    /** The app on the server info this cloud answers, as the app's fetch of /api/server-info leaves it. */
    public static void serverInfoFrom(CloudServer cloud) throws Exception {
        // A plain java.net.URL GET outside the app's networking; try-with-resources closes the
        // stream even if parsing throws.
        try (java.io.InputStream in = new java.net.URL(cloud.url() + "/api/server-info").openStream()) {
            JsonObject info = com.google.gson.JsonParser.parseReader(new java.io.InputStreamReader(in, "UTF-8")).getAsJsonObject();
            // Accepts both shapes: {"result":{...}} maps the inner object, and a bare {...} maps
            // itself. Gson fills only the ServerInfo fields whose names match.
            AppApplication.setServerInfo(new com.google.gson.Gson().fromJson(info.has("result") ? info.get("result") : info,
                    lib.zte.homecare.entity.ServerInfo.class));
        }
    }

    @After
    public void stopCloud() {
        cloud.stop();
        AppUpdateManager.getInstance().clear();   // a later test's main screen would queue its dialogs behind this update
        // Several tests set these statics directly; empty values return the app to signed out for
        // the next test.
        AppApplication.UserName = "";
        AppApplication.access_token = "";
        AppApplication.isExit = false;   // the forced update's close ends the app
        lib.zte.homecare.ZTEHomecareSDK.setAccessToken("");
    }

    @Test
    public void discoveryFeedListsTheServersItemsAndOpensThem() throws Exception {
        // urlType 0 opens android_url straight away, while the urlType 1 item in the insurance
        // test goes through Login first.
        JsonObject item = new JsonObject();
        item.addProperty("title", "Lucky draw");
        item.addProperty("android_url", cloud.url() + "/lottery");
        item.addProperty("urlType", 0);
        cloud.addNotice("operate", item);
        JsonObject banner = new JsonObject();
        // Each text field gets "b-" plus its key, for example title becomes "b-title"; only
        // clickUrl is asserted on.
        for (String k : new String[] {"textcolor", "title", "advUrlAndroid", "clickUrlTitle", "datetime"}) {
            banner.addProperty(k, "b-" + k);
        }
        banner.addProperty("clickUrl", cloud.url() + "/event");
        // The start and end dates lie on either side of the current time, so the banner counts as
        // live.
        banner.addProperty("startDate", "2000-01-01T00:00:00.000Z");
        banner.addProperty("endDate", "2999-01-01T00:00:00.000Z");
        banner.addProperty("freqType", 2);
        cloud.addNotice("dis_banner", banner);
        // setup() takes the activity through create, start, resume and visible.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // Selecting the tab puts the discovery fragment into MainActivity.fragments under
        // TAB_DISCOVERY.
        c.get().findViewById(R.id.discovery).performClick();
        DiscoveryFragment discovery = (DiscoveryFragment) c.get().fragments.get(MainActivity.TAB_DISCOVERY);
        discovery.loadingRefresh.performClick();   // the retry button asks for the notices document
        RecyclerView list = discovery.recyclerView;
        // Exactly one list row is expected: the operate item. The dis_banner notice feeds the
        // banner pager, not the list.
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        // RecyclerView creates child views only during layout, so it is measured and laid out in a
        // 720x1280 box before getChildAt(0) can return the row.
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        // An item that has never been opened shows its unread marker.
        assertEquals(android.view.View.VISIBLE, list.getChildAt(0).findViewById(R.id.newItem).getVisibility());
        java.util.ArrayList<android.view.View> stray = new java.util.ArrayList<>();   // no loading or item views over the list
        discovery.getView().findViewsWithText(stray, "Content", android.view.View.FIND_VIEWS_WITH_TEXT);
        discovery.getView().findViewsWithText(stray, "New Item", android.view.View.FIND_VIEWS_WITH_TEXT);
        // Once the data has arrived, neither text search may match and both loading views must be
        // hidden.
        assertTrue(stray.isEmpty() && !discovery.loadingRefresh.isShown() && !discovery.loadingText.isShown());
        list.getChildAt(0).performClick();
        // The row hands its android_url to PrizeDrawActivity as the "url" extra.
        assertEquals(cloud.url() + "/lottery", started(PrizeDrawActivity.class).getStringExtra("url"));
        // The laid-out child was bound before the click, so a freshly bound holder for position 0
        // is needed to see the read state.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals(android.view.View.GONE, row.itemView.findViewById(R.id.newItem).getVisibility());   // read now

        // The banner's first child is its pager, which also needs measure and layout before its
        // page views exist.
        android.view.ViewGroup pager = (android.view.ViewGroup) discovery.banner.getChildAt(0);
        pager.measure(0, 0);
        pager.layout(0, 0, 720, 300);
        pager.getChildAt(0).performClick();
        // A banner click opens FAQActivity with the banner's clickUrl.
        assertEquals(cloud.url() + "/event", started(FAQActivity.class).getStringExtra("url"));
        c.destroy();
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void settingsRowsOpenAboutCustomerServiceAndPrivacyPages() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.more_about_us).performClick();
        // started returns the Intent the click launched; building AboutActivity from it gives the
        // page that Intent opens.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, started(AboutActivity.class)).setup().get();
        com.talletia.smartrouter.screens.RouterToolboxScreensTest.blueBar(about, about.getString(R.string.about_us));
        settings.findViewById(R.id.feed_back).performClick();
        // The feedback row opens the customer-service page with the URL from the loaded server
        // info.
        assertEquals(AppApplication.getServerInfo().getZteQqhelpurl(),
                started(QQcustomerserviceActivity.class).getStringExtra("url"));
        settings.findViewById(R.id.privacy).performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, started(PrivacyActivity.class)).setup().get();
        // On the privacy page, the description opens the permission page.
        privacy.findViewById(R.id.privacy_desc).performClick();
        assertNotNull(started(PermissionActivity.class));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp")
    public void checkForUpdateOpensTheUpgradeDialogWhenTheServerHasANewerApp() throws Exception {
        // The main screen is kept so its isFinishing() shows whether closing the upgrade dialog
        // ended the app.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.mine).performClick();
        main.mineFragment.view.findViewById(R.id.more_about_us).performClick();
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class, started(SystemSettingActivity.class)).setup().get();
        // Order matters: priority 1 runs first while main is still alive. If 0 ran first, main
        // would already be finishing and the priority 1 check would fail.
        for (int priority : new int[] {1, 0}) {   // closing a normal release's dialog goes on, a forced one's ends the app
            // The version code 999 is far above the app's own, so the server always offers an
            // update here.
            cloud.setRelease("9.9.9", 999, cloud.url() + "/app.apk", priority);
            settings.findViewById(R.id.check_update).performClick();
            // The check finishes asynchronously; waitFor polls until AppUpdateManager holds an
            // operator.
            assertTrue(waitFor(() -> AppUpdateManager.getInstance().getAppUpdateOperator() != null));
            Intent shown = started(UpgradeDialog.class);
            assertNotNull(shown);
            // Builds the dialog from its launch Intent and taps the exit view in its content.
            RouterHomeScreensTest.tap(Robolectric.buildActivity(UpgradeDialog.class, shown).setup().get().contentView.findViewById(R.id.exit));
            assertEquals(priority == 0, main.isFinishing());
            // Clearing inside the loop makes the second round wait for its own operator rather
            // than pass on the first.
            AppUpdateManager.getInstance().clear();
        }
    }

    @Test
    public void checkForUpdateWithoutNewerAppSaysSo() throws Exception {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.check_update).performClick();
        // No release is set on this server, so there is nothing newer; checked turns true once the
        // check is done.
        assertTrue(waitFor(() -> AppUpdateManager.getInstance().checked));
        assertEquals(settings.getString(R.string.update_no_new_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutWaitsWhilePushSettingChanges() {
        // A signed-in user name makes the sign-out row act.
        AppApplication.UserName = "alice";
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        // Toggling push starts a setting change; signing out straight after, before it finishes,
        // shows the wait tip as a toast.
        settings.findViewById(R.id.set_push).performClick();
        settings.findViewById(R.id.signout).performClick();
        assertEquals(settings.getString(R.string.system_setting_wait_tips), ShadowToast.getTextOfLatestToast());
        AppApplication.UserName = "";
    }

    @Test
    public void ratePromptOpensTheInstalledStore() {
        MyPreferenceManager.getInstance().setScoreState(true);
        // Rating is enabled and the last rating time moved back six days: 6 * 24 * 3600 * 1000 =
        // 518400000 ms.
        MyPreferenceManager.getInstance().setScoretime(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
        android.content.pm.PackageInfo market = new android.content.pm.PackageInfo();
        // A store package is installed in the shadow PackageManager so the rating Intent can
        // target it by package name.
        market.packageName = "com.xiaomi.market";
        market.applicationInfo = new android.content.pm.ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        // showDialog launches ScoreDialog as an activity, read back with started.
        new ScoreDialogOperator(Robolectric.buildActivity(SystemSettingActivity.class).setup().get()).showDialog();
        ScoreDialog dialog = Robolectric.buildActivity(ScoreDialog.class, started(ScoreDialog.class)).setup().get();
        assertNotNull(((android.widget.ImageView) dialog.findViewById(R.id.image_close)).getDrawable());   // its close mark
        dialog.findViewById(R.id.imageContent).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        assertEquals("com.xiaomi.market", store.getPackage());
        assertTrue(dialog.isFinishing());
    }

    @Test
    public void mallTabOpensTheMallSignedIn() {
        // The account is created on the server, then logged in there; the token is given to both
        // the app and the SDK.
        cloud.addAccount("alice", "Abc12345");
        AppApplication.UserName = "alice";
        AppApplication.access_token = standin.CloudLogin.login(cloud, "alice"); // as the login leaves both tokens
        lib.zte.homecare.ZTEHomecareSDK.setAccessToken(AppApplication.access_token);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.shopping).performClick();
        // The mall loads ztemall + "/apploginsucc.htm?token=" + the token, which is "token-alice"
        // for this account on this server.
        assertEquals(AppApplication.getServerInfo().getZtemall() + "/apploginsucc.htm?token=token-alice",
                shadowOf(c.get().shoppingFragment.webView).getLastLoadedUrl());
        c.destroy();
    }

    @Test
    public void lotteryPageWithLoginSendsTheTokenOrAsksForALogin() throws Exception {
        // needLogin makes the page add the session token to the URL when someone is signed in.
        Intent open = new Intent().putExtra("url", cloud.url() + "/lottery").putExtra("needLogin", true);
        AppApplication.UserName = "alice";
        AppApplication.access_token = "T1";
        PrizeDrawActivity page = Robolectric.buildActivity(PrizeDrawActivity.class, open).setup().get();
        // Signed in with token T1, the page loads "<url>?token=T1".
        assertEquals(cloud.url() + "/lottery?token=T1", shadowOf(page.webView).getLastLoadedUrl());

        AppApplication.UserName = "";
        AppApplication.access_token = "";
        PrizeDrawActivity guest = Robolectric.buildActivity(PrizeDrawActivity.class, open).setup().get();
        // Signed out, the URL is loaded unchanged.
        assertEquals(cloud.url() + "/lottery", shadowOf(guest.webView).getLastLoadedUrl());
        ((PrizeDrawActivity.PrizeDrawJsBridge) shadowOf(guest.webView).getJavascriptInterface("PrizeDrawObj")).startLogin("back");
        // The page flags pendingAuthRefresh when it asks for a login.
        assertTrue(waitFor(() -> guest.pendingAuthRefresh));
        assertNotNull(started(Login.class));
    }

    @Test
    public void mineTabShowsTheUserAndOpensDownloadsHelpAndSettings() {
        AppApplication.UserName = "alice@example.com";
        AppApplication.UserNickName = "alice";
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.mine).performClick();
        // Idles the main looper so updates posted to the mine header have run before it is read.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        MineFragmentNew mine = (MineFragmentNew) c.get().fragments.get(MainActivity.TAB_MINE);
        assertEquals("**ice@example.com", mine.userNameText.getText().toString());
        // row from CameraPagesRowsTest checks that the view holds the text and returns it so it
        // can be clicked.
        row(mine.view, R.id.user_info, "**ice@example.com");       // the header and each row hold their words
        row(mine.view, R.id.system_scene_layout, "Smart scenes");
        row(mine.view, R.id.system_download_layout, "My downloads").performClick();
        assertNotNull(started(VideoDownloadActivity.class));
        row(mine.view, R.id.help_center, "Help center").performClick();
        assertEquals(AppApplication.getServerInfo().getHelpurl(), started(FAQActivity.class).getStringExtra("url"));
        row(mine.view, R.id.more_about_us, "Settings").performClick();
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class, started(SystemSettingActivity.class)).setup().get();
        // The title view must sit directly inside the portrait toolbar.
        assertEquals(settings.findViewById(R.id.toolbar_actionbar_portrait), settings.findViewById(R.id.myTitle).getParent());
        // words and rows are parallel arrays: words[i] is the label expected in rows[i].
        String[] words = {"Account security", "Push notifications", "Customer service", "About us", "Check for updates", "Version", "Privacy", "Sign out"};
        int[] rows = {R.id.change_pwd, R.id.push_layout, R.id.feed_back, R.id.more_about_us, R.id.check_update, R.id.app_version, R.id.privacy, R.id.signout};
        for (int i = 0; i < rows.length; i++) {
            row(settings, rows[i], words[i]);
        }
        assertTrue(settings.findViewById(R.id.set_push).isShown() && settings.findViewById(R.id.version).isShown());
        c.destroy();
    }

    @Test
    public void signOutClearsTheSession() {
        AppApplication.UserName = "alice";
        AppApplication.access_token = "T1";
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.signout).performClick();
        // Sign-out asks for confirmation; ensure in the latest dialog confirms it.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        assertEquals("", AppApplication.UserName);
        // After confirming, the user name is cleared and the settings page closes.
        assertTrue(settings.isFinishing());
    }

    @Test
    public void upgradeDownloadsTheNewAppAndInstallsIt() throws Exception {
        byte[] apk = java.nio.file.Files.readAllBytes(java.nio.file.Paths.get("target/app.ap_"));   // versionCode 121, the build's
        // Port 0 lets the system choose a free port, read back through getAddress().getPort().
        com.sun.net.httpserver.HttpServer files = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        files.createContext("/app.apk", ex -> {
            // The content length is the file's length, so the body is sent with a fixed size.
            ex.sendResponseHeaders(200, apk.length);
            ex.getResponseBody().write(apk);
            ex.close();
        });
        files.start();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Setting the installed version code to 0 makes the build's 121 count as newer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(pkg).versionCode = 0;
        // Priority 1 is the normal, non-forced release.
        cloud.setRelease("3.0.22063002.0", 121, "http://127.0.0.1:" + files.getAddress().getPort() + "/app.apk", 1);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.check_update).performClick();
        assertTrue(waitFor(() -> AppUpdateManager.getInstance().getAppUpdateOperator() != null));
        UpgradeDialog dialog = Robolectric.buildActivity(UpgradeDialog.class, started(UpgradeDialog.class)).setup().get();
        assertNotNull(((android.widget.ImageView) dialog.contentView.findViewById(R.id.exit)).getDrawable());   // its close button shows
        dialog.contentView.findViewById(R.id.download).performClick();
        // downloadState is static and polled until the download reaches DOWNSUCC.
        assertTrue(waitFor(() -> AppUpdateOperator.downloadState == AppUpdateOperator.DOWN_STATE.DOWNSUCC));
        Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The next launched activity is the installer Intent, typed as an Android package archive.
        assertEquals("application/vnd.android.package-archive", install.getType());
        files.stop(0);
    }

    @Test
    public void insurancePageAsksForALoginFirstThenOpensWithTheUser() throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("title", "Home insurance");
        item.addProperty("android_url", cloud.url() + "/insurance");
        // urlType 1 marks a page that needs a signed-in user.
        item.addProperty("urlType", 1);
        cloud.addNotice("operate", item);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.discovery).performClick();
        DiscoveryFragment discovery = (DiscoveryFragment) c.get().fragments.get(MainActivity.TAB_DISCOVERY);
        discovery.loadingRefresh.performClick();
        RecyclerView list = discovery.recyclerView;
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        // Signed out, the click opens Login with a "param" bundle that carries the page to open
        // afterwards.
        android.os.Bundle param = started(Login.class).getBundleExtra("param");      // signed out: log in first
        // The server's insurance URL with a uuid prefix ending in "-", so the user id is appended
        // directly.
        String insurance = AppApplication.getServerInfo().getInsuranceurl() + "?uuid=HOMECARE_INTELIGENT-";
        assertEquals(insurance, param.getString("insuranceurl"));

        AppApplication.UserName = "alice";                              // back from the login with the page to open
        lib.zte.homecare.entity.Login.SigninInfo before = AppApplication.signinfo;
        // A minimal signin record holding only uid u42.
        AppApplication.signinfo = new com.google.gson.Gson().fromJson("{\"user\":{\"uid\":\"u42\"}}", lib.zte.homecare.entity.Login.SigninInfo.class);
        // Putting param back on main's Intent and then pausing and resuming makes main open the
        // waiting page.
        c.get().getIntent().putExtra("param", param);
        c.pause().resume();
        Intent page = started(PrizeDrawActivity.class);
        // The user id is appended: the prefix followed by u42.
        assertEquals(insurance + "u42", page.getStringExtra("url"));
        assertTrue(page.getBooleanExtra("needLogin", false));
        // Restores the static signin record so later tests see the earlier value.
        AppApplication.signinfo = before;
        c.destroy();
    }
}
