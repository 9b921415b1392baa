package com.welvitor.homecare.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.welvitor.homecare.start.P1Support.started;
import static com.welvitor.homecare.start.P1Support.waitFor;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AboutActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.PermissionActivity;
import com.welvitor.homecare.activity.PrivacyActivity;
import com.welvitor.homecare.activity.PrizeDrawActivity;
import com.welvitor.homecare.activity.QQcustomerserviceActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.dialogManager.dialogType.ScoreDialogOperator;
import com.welvitor.homecare.fragment.DiscoveryFragment;
import com.welvitor.homecare.score.ScoreDialog;
import com.welvitor.homecare.updataAPK.AppUpdateManager;
import com.welvitor.homecare.updataAPK.UpgradeDialog;
import com.welvitor.homecare.data.MyPreferenceManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.CloudServer;

/** Discovery feed, mall, settings rows, privacy pages, app update and the rating prompt, against the cloud stand-in. */
@RunWith(RobolectricTestRunner.class)
public class SettingsAndDiscoveryTest {
    private final CloudServer cloud = new CloudServer();

    @Before
    public void startCloud() throws Exception {
        cloud.start(18080);
        AppUpdateManager.getInstance().clear();
    }

    @After
    public void stopCloud() {
        cloud.stop();
    }

    @Test
    public void discoveryFeedListsTheServersItemsAndOpensThem() throws Exception {
        JsonObject item = new JsonObject();
        item.addProperty("title", "Lucky draw");
        item.addProperty("android_url", cloud.url() + "/lottery");
        item.addProperty("urlType", 0);
        cloud.addNotice("operate", item);
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        c.get().findViewById(R.id.discovery).performClick();
        DiscoveryFragment discovery = (DiscoveryFragment) c.get().fragments.get(MainActivity.TAB_DISCOVERY);
        discovery.loadingRefresh.performClick();   // the retry button asks for the notices document
        RecyclerView list = discovery.recyclerView;
        assertTrue(waitFor(() -> list.getAdapter().getItemCount() == 1));
        list.measure(0, 0);
        list.layout(0, 0, 720, 1280);
        list.getChildAt(0).performClick();
        assertEquals(cloud.url() + "/lottery", started(PrizeDrawActivity.class).getStringExtra("url"));
        c.destroy();
    }

    @Test
    public void settingsRowsOpenAboutCustomerServiceAndPrivacyPages() {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.more_about_us).performClick();
        assertNotNull(started(AboutActivity.class));
        settings.findViewById(R.id.feed_back).performClick();
        assertEquals(AppApplication.getServerInfo().getZteQqhelpurl(),
                started(QQcustomerserviceActivity.class).getStringExtra("url"));
        settings.findViewById(R.id.privacy).performClick();
        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, started(PrivacyActivity.class)).setup().get();
        privacy.findViewById(R.id.privacy_desc).performClick();
        assertNotNull(started(PermissionActivity.class));
    }

    @Test
    public void checkForUpdateOpensTheUpgradeDialogWhenTheServerHasANewerApp() throws Exception {
        cloud.setRelease("9.9.9", 999, cloud.url() + "/app.apk", 1);
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.check_update).performClick();
        assertTrue(waitFor(() -> AppUpdateManager.getInstance().getAppUpdateOperator() != null));
        assertNotNull(started(UpgradeDialog.class));
    }

    @Test
    public void checkForUpdateWithoutNewerAppSaysSo() throws Exception {
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.check_update).performClick();
        assertTrue(waitFor(() -> AppUpdateManager.getInstance().checked));
        assertEquals(settings.getString(R.string.update_no_new_version), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutWaitsWhilePushSettingChanges() {
        AppApplication.UserName = "alice";
        SystemSettingActivity settings = Robolectric.buildActivity(SystemSettingActivity.class).setup().get();
        settings.findViewById(R.id.set_push).performClick();
        settings.findViewById(R.id.signout).performClick();
        assertEquals(settings.getString(R.string.system_setting_wait_tips), ShadowToast.getTextOfLatestToast());
        AppApplication.UserName = "";
    }

    @Test
    public void ratePromptOpensTheInstalledStore() {
        MyPreferenceManager.getInstance().setScoreState(true);
        MyPreferenceManager.getInstance().setScoretime(System.currentTimeMillis() - 6L * 24 * 3600 * 1000);
        android.content.pm.PackageInfo market = new android.content.pm.PackageInfo();
        market.packageName = "com.xiaomi.market";
        market.applicationInfo = new android.content.pm.ApplicationInfo();
        market.applicationInfo.packageName = market.packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(market);
        new ScoreDialogOperator(Robolectric.buildActivity(SystemSettingActivity.class).setup().get()).showDialog();
        ScoreDialog dialog = Robolectric.buildActivity(ScoreDialog.class, started(ScoreDialog.class)).setup().get();
        dialog.findViewById(R.id.imageContent).performClick();
        Intent store = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("market://details?id=" + RuntimeEnvironment.getApplication().getPackageName(), store.getDataString());
        assertEquals("com.xiaomi.market", store.getPackage());
        assertTrue(dialog.isFinishing());
    }
}
