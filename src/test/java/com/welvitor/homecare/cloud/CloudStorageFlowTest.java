/*
 * End-to-end Robolectric tests that take a camera from the device tab through its home, album,
 * cloud page, payment and settings screens, against a fake signed-in session and its cloud
 * backend. setUp stores server info and registers two packages and camera cam1. listDevices loads
 * the camera through the device tab and keeps its host and Camera in fields. album, cloudSettings
 * and payment build on those fields, so listDevices must run before them. The tests check screens
 * and backend state for prepaid cards, WeChat Pay answers sent through the SDK channel, stacked
 * plans, the purchase-records layout, the cloud timeline and recording downloads. tearDown resets
 * the static push and Alipay state that tests share.
 */
package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.Historicalimage;
import com.welvitor.homecare.activity.CloudPkgListActivity;
import com.welvitor.homecare.activity.SettingActivity;
import com.welvitor.homecare.entity.DevHost.CameraHost;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.utils.DateUtil;
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.ui.cloudpayment.CloudPrepaidCardActivity;
import com.welvitor.homecare.wxapi.WXPayEntryActivity;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.download.VideoDownloadManager;
import com.welvitor.homecare.fragment.CloudFragment;
import com.google.gson.JsonObject;
import com.talletia.smartrouter.screens.RouterHomeScreensTest;
import com.google.gson.JsonParser;

import android.os.Looper;
import android.view.View;

import java.io.File;

import org.videolan.libijk.VideoDownloadBean;

import lib.zte.homecare.entity.DevData.Camera.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A camera's cloud storage bought by prepaid card or WeChat Pay, and its purchase records; a plan bought while another is in force. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageFlowTest {
    /**
     * The one camera setUp registers; only the buying-or-opening test adds a second.
     */
    static final String OID = "cam1";
    SignedIn s;
    /**
     * Set by listDevices and null before it; album() reads both camera and host, and some tests
     * reassign them.
     */
    Camera camera;
    CameraHost host;

    @Before
    public void setUp() throws Exception {
        s = new SignedIn();
        // The server info is parsed from the fake backend's own /api/server-info answer.
        AppApplication.setServerInfo(new com.google.gson.Gson().fromJson(s.get("/api/server-info"), lib.zte.homecare.entity.ServerInfo.class));   // as the login leaves it
        s.cloud.addStoragePkg("p1", "7 days", 1, 7, 30);
        s.cloud.addStoragePkg("p2", "30 days", 12, 30, 300);
        // cam1 is bound to the session's user, so the device tab's list includes it.
        s.cloud.addDevice(s.user, OID, "C320", "Hall");
    }

    /** The device tab lists the account's devices and asks each for its data, as after the login. */
    void listDevices() throws Exception {
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceFragment tab = DeviceFragment.newInstance();
        // commitNow attaches the fragment synchronously, so refreshListAndStatus runs on an
        // attached fragment.
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.refreshListAndStatus();
        // Waits until the host exists, its data is a Camera, and that Camera has capabilities; the
        // casts below depend on the first two conditions.
        SignedIn.await(() -> AppApplication.devHostPresenter.getDevHost(OID) != null
                && AppApplication.devHostPresenter.getDevHost(OID).getResideUserData() instanceof Camera
                && ((Camera) AppApplication.devHostPresenter.getDevHost(OID).getResideUserData()).getCapAbility() != null);
        host = (CameraHost) AppApplication.devHostPresenter.getDevHost(OID);
        camera = (Camera) host.getResideUserData();
    }

    /** The camera's album, opened with the camera home's album button. */
    Historicalimage album() throws Exception {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        // The home fragment is created from the host's base fragment and given the listed Camera
        // before it is attached.
        MainCameraFragment home = (MainCameraFragment) host.getBaseFragment().newInstance();
        home.setUserData(camera);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        home.albumButton.performClick();
        // The album is built from the intent the album button started on the hosting activity.
        return Robolectric.buildActivity(Historicalimage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
    }

    @After
    public void tearDown() {
        // Closes the session and clears any PayTask result a test set.
        s.close();
        PayTask.setResultForTest(null);
        // the device tab's first list turned push on, with a PushSetting made on this test's application
        com.welvitor.homecare.utils.PushSetting.instance = null;
        AppApplication.BackgroundPush = false;
    }

    static String dialogTitle() {
        // Same null handling as CloudPurchaseTest's helper: null when no dialog or no title view,
        // so it can be polled.
        TextView title = ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    /** The camera's payment screen with its packages loaded. */
    ActivityController<CloudPaymentActivity> payment() throws Exception {
        // Here the payment screen opens only after the device tab has loaded cam1, rather than
        // with a host added directly.
        listDevices();
        ActivityController<CloudPaymentActivity> c = Robolectric.buildActivity(CloudPaymentActivity.class,
                new Intent().putExtra(CloudPaymentActivity.INPUT_OID, OID)).setup();
        // The controller is returned rather than the activity, so WeChat tests can pause the
        // screen and hand it a new intent.
        RecyclerView pkgs = (RecyclerView) c.get().findViewById(R.id.payment_pkgs_list);
        SignedIn.await(() -> pkgs.getAdapter().getItemCount() == 2);
        return c;
    }

    /** The payment screen's prepaid card row → the card page, a card's number and password, pay. */
    static CloudPrepaidCardActivity payByCard(CloudPaymentActivity pay, String number, String password) {
        // The card page is built from the intent the payment screen started, so it gets whatever
        // extras that screen passes.
        pay.findViewById(R.id.prepaid_card_layout).performClick();
        CloudPrepaidCardActivity card = Robolectric.buildActivity(CloudPrepaidCardActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        ((EditText) card.findViewById(R.id.card_num)).setText(number);
        ((EditText) card.findViewById(R.id.card_password)).setText(password);
        // The card page is returned so callers can wait on its pay button and pay again with other
        // input.
        card.findViewById(R.id.pay).performClick();
        return card;
    }

    @Test
    public void prepaidCardWrongIsRefusedRightOneExtendsTheCamerasStorage() throws Exception {
        // Card 8800123 with password 4711 buys package p2.
        s.cloud.addPrepaidCard("8800123", "4711", "p2");
        final CloudPrepaidCardActivity card = payByCard(payment().get(), "8800123", "1111");
        // The pay button is enabled again once the answer is handled, so waiting on it orders the
        // toast check after the refusal.
        SignedIn.await(() -> card.findViewById(R.id.pay).isEnabled());
        assertEquals("wrong card number or password", ShadowToast.getTextOfLatestToast());
        // A refused card leaves the camera with no current package.
        assertTrue(s.get("/api/v3/cloud/get-cloud-storage-curpkgs?oid=" + OID).getAsJsonArray("curCloudStorageValiditys").isEmpty());

        ((EditText) card.findViewById(R.id.card_password)).setText("4711");
        card.findViewById(R.id.pay).performClick();
        // Success shows the bought package's name, p2's "30 days", as the dialog title.
        SignedIn.await(() -> "30 days".equals(dialogTitle()));
        assertEquals(30, s.get("/api/v3/cloud/get-cloud-storage-curpkgs?oid=" + OID).getAsJsonArray("curCloudStorageValiditys")
                .get(0).getAsJsonObject().get("reservedays").getAsInt());
        // The camera's stored expiry now lies in the future.
        assertTrue(s.cloud.settings(OID).getAsJsonObject("cloudStorageSetting").get("expire").getAsLong() > System.currentTimeMillis());
        card.findViewById(R.id.pay).performClick();   // the same card once more: used up
        SignedIn.await(() -> "card already used".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** WeChat, after paying, answers through its SDK channel to the app's pay entry (as the WeChat app sends it). */
    static Intent wechatAnswers(int errCode) {
        // Builds the pay answer the way the WeChat app sends it: the response is written into a
        // bundle, the SDK's token key is added, and MMessageActV2.send starts the app's pay entry.
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        Bundle b = new Bundle();
        resp.toBundle(b);
        b.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = b;
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // send starts the entry from the application context, so the started intent is read from
        // the application's shadow.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void wechatPayAnswerShowsOnThePaymentScreen() throws Exception {
        // Without this install, the pay click only shows the not-installed toast and places no
        // order.
        CloudPurchaseTest.installWechat();
        ActivityController<CloudPaymentActivity> c = payment();
        final CloudPaymentActivity a = c.get();
        a.findViewById(R.id.pay).performClick();   // WeChat Pay is the preset channel
        SignedIn.await(() -> a.orderId != null);
        s.cloud.setOrderPaid(a.orderId);           // WeChat's server has told the cloud
        // Paused as it would be while WeChat is in front.
        c.pause();
        Intent answer = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        // The command type extra marks the intent as a WeChat pay answer.
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, answer.getIntExtra("_wxapi_command_type", 0));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        // The entry page finishes at once and starts the payment screen again with the answer.
        assertTrue(entry.isFinishing());
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(CloudPaymentActivity.class.getName(), back.getComponent().getClassName());
        // The answer reaches the existing, paused payment screen as a new intent, and resume then
        // shows its result.
        c.newIntent(back).resume();
        SignedIn.await(() -> a.getString(R.string.payment_success).equals(dialogTitle()));
    }

    @Test
    public void wechatPayFailureShowsOnThePaymentScreen() throws Exception {
        CloudPurchaseTest.installWechat();
        ActivityController<CloudPaymentActivity> c = payment();
        final CloudPaymentActivity a = c.get();
        a.findViewById(R.id.pay).performClick();
        SignedIn.await(() -> a.orderId != null);
        c.pause();
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, wechatAnswers(BaseResp.ErrCode.ERR_COMM)).setup().get();
        c.newIntent(shadowOf(entry).getNextStartedActivity()).resume();
        // No wait is needed here: the failure dialog is already shown when resume returns, and the
        // backend order stays unpaid.
        assertEquals(a.getString(R.string.payment_fail_tips), dialogTitle());
        assertFalse(s.cloud.orders().get(0).get("paid").getAsBoolean());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the dates measured with real fonts
    public void purchaseRecordsListAPaidOrder() throws Exception {
        // The canned Alipay success answer, so the first purchase succeeds in the app.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        final CloudPaymentActivity pay = payment().get();
        pay.findViewById(R.id.payment_channel_alipay).performClick();
        pay.findViewById(R.id.pay).performClick();
        SignedIn.await(() -> pay.getString(R.string.payment_success).equals(dialogTitle()));
        // Marks the Alipay order paid on the backend, so it becomes a current package beside the
        // card's.
        s.cloud.setOrderPaid(s.cloud.orders().get(0).get("orderNo").getAsString());   // as Alipay tells the cloud
        s.cloud.addPrepaidCard("8800123", "4711", "p2");
        payByCard(pay, "8800123", "4711");
        SignedIn.await(() -> "30 days".equals(dialogTitle()));
        // "2" is the two plans bought here: p1 through Alipay and p2 by card.
        SettingActivity page = cloudSettings("2");
        page.findViewById(R.id.cloud_pkgs_layout).performClick();
        Intent records = shadowOf(page).getNextStartedActivity();
        CloudPkgListActivity list = Robolectric.buildActivity(CloudPkgListActivity.class, records).setup().get();
        // The geometry checks below read laid-out positions and sizes, so they come after this
        // call.
        com.talletia.smartrouter.screens.RouterToolboxScreensTest.frame();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.container);
        View first = rows.getChildAt(0), second = rows.getChildAt(2);   // each package, then its spacer
        assertEquals(list.getString(R.string.item_cloud_buy_header, 7), ((TextView) first.findViewById(R.id.reserve_day)).getText().toString());
        assertEquals(list.getString(R.string.item_cloud_buy_header, 30), ((TextView) second.findViewById(R.id.reserve_day)).getText().toString());
        for (View row : new View[] {first, second}) {   // full-width rows, one under the other, their words whole
            TextView dates = (TextView) row.findViewById(R.id.service_expire);
            assertTrue(row.getLeft() == 0 && row.getWidth() == rows.getWidth() && row.getBottom() <= rows.getHeight());
            // Each date line must end in a range like yyyy.MM.dd-yyyy.MM.dd, stay on one line, and
            // measure no wider than its view.
            assertTrue(dates.getText().toString().matches(".*\\d{4}\\.\\d\\d\\.\\d\\d-\\d{4}\\.\\d\\d\\.\\d\\d") && dates.getLineCount() == 1
                    && dates.getPaint().measureText(dates.getText().toString()) <= dates.getWidth());
        }
        // The second package's row starts below the first's bottom, so the rows do not overlap.
        assertTrue(second.getTop() > first.getBottom());
    }

    /** Camera home → album → its cloud page's menu: the cloud storage settings, once they list count plans. */
    SettingActivity cloudSettings(String count) throws Exception {
        // Page 1 of the album pager is the cloud page, and its edit menu item opens
        // SettingActivity.
        Historicalimage album = album();
        album.mainPager.setCurrentItem(1);
        album.onOptionsItemSelected(new RoboMenuItem(R.id.history_menu_edit));
        Intent cloudstore = shadowOf(album).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), cloudstore.getComponent().getClassName());
        final SettingActivity page = Robolectric.buildActivity(SettingActivity.class, cloudstore).setup().get();
        // The page is returned only once its plan-count text equals count, which shows the plans
        // have loaded.
        SignedIn.await(() -> count.equals(((TextView) page.findViewById(R.id.cloud_pkg_count)).getText().toString()));
        return page;
    }

    @Test
    public void planBoughtWhileAnotherIsInForceEndsAfterIt() throws Exception {
        s.cloud.addCloudPackage(OID, 7, 30);   // a plan in force for 30 more days
        // The current plan's expiry, in milliseconds, before the new purchase.
        long first = s.cloud.settings(OID).getAsJsonObject("cloudStorageSetting").get("expire").getAsLong();
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.setTimeInMillis(first);
        end.add(java.util.Calendar.MONTH, 1);   // p1's month after it
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        final CloudPaymentActivity pay = payment().get();
        // Before paying, the screen shows the stacked end date: one calendar month added to the
        // current plan's expiry, not to today.
        assertEquals(DateUtil.getDay(end.getTimeInMillis()), pay.validDayView.getText().toString());
        pay.findViewById(R.id.payment_channel_alipay).performClick();
        pay.findViewById(R.id.pay).performClick();
        SignedIn.await(() -> pay.getString(R.string.payment_success).equals(dialogTitle()));
        s.cloud.setOrderPaid(s.cloud.orders().get(0).get("orderNo").getAsString());   // as Alipay tells the cloud
        listDevices();   // the device tab lists the camera again: the cached list at once, then the cloud's
        // Reassigns camera on each poll, so the album built below sees the Camera that carries the
        // new expiry.
        SignedIn.await(() -> (camera = (Camera) host.getResideUserData()).getCloudStorageSetting().getExpire() != first);
        String shown = ((TextView) cloudSettings("2").findViewById(R.id.cloud_expire_time)).getText().toString();
        // The settings show a range whose end is the stacked date; the failure message is the
        // shown text itself.
        assertTrue(shown, shown.endsWith("-" + new java.text.SimpleDateFormat("yyyy.MM.dd").format(end.getTime())));
    }

    /** A camera with cloud storage paid for a month and recording on, and two recordings: yesterday's and today's (camera time). */
    void recordingCamera() throws Exception {
        // Edits the backend's stored setting object in place, so the next device load returns it.
        JsonObject c = s.cloud.settings(OID).getAsJsonObject("cloudStorageSetting");
        c.addProperty("enabled", true);
        // 30 × 86400000 = 2592000000 ms, or 30 days; the L keeps the product in long, since it
        // exceeds Integer.MAX_VALUE (2147483647).
        c.addProperty("expire", System.currentTimeMillis() + 30 * 86400000L);
        // SimpleTimeZone with only the default raw offset has no daylight-saving rules, so during
        // daylight-saving time this midnight can differ by an hour from local midnight.
        java.util.Calendar midnight = java.util.Calendar.getInstance(new java.util.SimpleTimeZone(
                java.util.TimeZone.getDefault().getRawOffset(), "camera"));   // the zone the camera reports
        midnight.set(java.util.Calendar.HOUR_OF_DAY, 0);
        midnight.set(java.util.Calendar.MINUTE, 0);
        midnight.set(java.util.Calendar.SECOND, 0);
        // Dividing by 1000 gives the camera's midnight in epoch seconds, the unit of streamts and
        // streamte.
        long today = midnight.getTimeInMillis() / 1000;
        // Yesterday's recording runs from 3600 s before midnight to 3540 s before it, and today's
        // from 10 s to 70 s after; each lasts 60 s.
        s.cloud.settings(OID).add("tsgroups", JsonParser.parseString("[{stream:'yesterday',streamts:" + (today - 3600) + ",streamte:" + (today - 3540)
                + ",vframeurl:'" + s.cloud.url() + "/none.jpg'},{stream:'today',streamts:" + (today + 10) + ",streamte:" + (today + 70)
                + ",vframeurl:'" + s.cloud.url() + "/none.jpg'}]"));
        // Listing devices after the edits makes the loaded Camera carry the recording settings.
        listDevices();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")   // a phone's screen
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the day words measured with real fonts
    public void cloudTimelineShowsOnlyTheChosenDaysRecordings() throws Exception {
        recordingCamera();
        Historicalimage album = album();
        album.mainPager.setCurrentItem(1);
        final CloudFragment cloudPage = album.cloudFragment;
        // Waits for both recordings and for the day button to be visible.
        SignedIn.await(() -> cloudPage.imageList.size() == 2 && cloudPage.calendarImage.getVisibility() == View.VISIBLE);
        assertTrue(cloudPage.calendarImage.isShown() && cloudPage.calendarImage.getDrawable() != null && cloudPage.searchImage.getDrawable() != null);
        cloudPage.calendarImage.performClick();   // the day button, seen, opens the day chooser
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        RecyclerView days = (RecyclerView) popup.findViewById(R.id.listview);
        // The popup is measured and laid out by hand at 360×640, so the heights and widths below
        // have real values.
        popup.measure(View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY));
        popup.layout(0, 0, 360, 640);
        java.util.ArrayList<View> close = new java.util.ArrayList<>();   // the closing bar under the days, with its word
        popup.findViewById(R.id.empty).findViewsWithText(close, album.getString(R.string.login_calendar_close), View.FIND_VIEWS_WITH_TEXT);
        // The closing bar must show its word and be at least 40 px high, and the day list must be
        // over 200 px high.
        assertTrue(close.get(0).isShown() && popup.findViewById(R.id.empty).getHeight() >= 40 && days.getHeight() > 200);
        assertEquals(2, days.getAdapter().getItemCount());   // newest first
        // With the newest day first, child 1 is yesterday.
        View yesterday = days.getChildAt(1);   // its whole day word on one line, beside its mark
        TextView word = (TextView) yesterday.findViewById(R.id.list_name);
        assertTrue(word.isShown() && word.getLeft() >= yesterday.findViewById(R.id.head_img).getRight() && word.getLayout().getLineCount() == 1
                && word.getPaint().measureText(word.getText().toString()) <= word.getWidth());
        word.performClick();
        // Choosing yesterday leaves only its recording in the list.
        SignedIn.await(() -> cloudPage.imageList.size() == 1);
        assertEquals("yesterday", cloudPage.imageList.get(0).getStream());
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")   // a phone's screen
    public void cloudRecordingDownloadsToAFile() throws Exception {
        recordingCamera();
        Historicalimage album = album();
        album.mainPager.setCurrentItem(1, false);
        final CloudFragment cloudPage = album.cloudFragment;
        SignedIn.await(() -> cloudPage.imageList.size() == 2);
        // Idling the main looper lets the grid lay out its cells before they are collected.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = cloudPage.gridRefresh.getRefreshableView();
        java.util.List<View> cells = new java.util.ArrayList<>();   // the two recordings' cells, newest first
        // Only children holding a grid_item are recording cells; the other children are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.grid_item) != null) {
                cells.add(list.getChildAt(i));
            }
        }
        Intent open = null;
        // Taps go from index 1 to index 0, so open ends up holding the newest recording's intent,
        // which the viewer below opens; each tap's index must point at the recording whose minute
        // the cell shows.
        for (int i = 1; i >= 0; i--) {   // a finger on each cell's picture opens that cell's recording
            View picture = cells.get(i).findViewById(R.id.grid_item);
            RouterHomeScreensTest.tap(picture);
            open = shadowOf(album).getNextStartedActivity();
            assertEquals(((TextView) cells.get(i).findViewById(R.id.tv_time)).getText().toString(),
                    cloudPage.imageList.get(open.getIntExtra("index", -1)).getMinute());
        }
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Storage permissions are granted before the download click.
        shadowOf(viewer.getApplication()).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        viewer.downLayout.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        final VideoDownloadManager downloads = VideoDownloadManager.getInstance();
        // The last job in the manager's list is the one this click queued.
        final VideoDownloadBean job = downloads.getList().get(downloads.getList().size() - 1);
        SignedIn.await(() -> downloads.getDownloadingNum() == 0);   // the row completed
        File video = new File(job.getDownloadFilePath());
        // 60 packets of 188 bytes each, 11280 bytes in all.
        assertEquals(60 * 188, video.length());   // the recording's minute as MPEG-TS, a packet a second
        byte[] head = new byte[1];
        try (java.io.InputStream in = new java.io.FileInputStream(video)) {
            assertEquals(1, in.read(head));
        }
        // 0x47 is the MPEG-TS sync byte that starts every transport packet.
        assertEquals(0x47, head[0]);
        RouterHomeScreensTest.touch(list, list.getWidth() - 10, 10);   // the newest day's header, at its edit end
        View picture = cells.get(0).findViewById(R.id.grid_item);
        RouterHomeScreensTest.tap(picture);   // ticks it, opening nothing
        // After the header touch, a tap on the picture ticks the recording and shows its checkbox,
        // and no activity is started.
        assertTrue(cloudPage.imageList.get(0).isCheck() && cells.get(0).findViewById(R.id.checkBox).isShown());
        assertEquals(null, shadowOf(album).getNextStartedActivity());
    }

    /** A download the cloud cannot serve (its recording gone) ends, and no longer counts as running. */
    @Test
    public void failedDownloadNoLongerCountsAsRunning() throws Exception {
        final VideoDownloadManager downloads = VideoDownloadManager.getInstance();
        // The manager is a singleton that may still hold jobs from earlier tests, so the test
        // waits for the count to return to this baseline instead of zero.
        final int running = downloads.getDownloadingNum();
        VideoDownloadBean job = new VideoDownloadBean();
        // nanoTime, cut to int, gives the job an id and the file a name unlikely to clash with
        // earlier jobs.
        job.setId((int) System.nanoTime());
        // A recording URL the backend does not serve, so the download fails.
        job.setDownloadUrl(s.cloud.url() + "/ts/" + OID + "/gone.ts");
        job.setDownloadFilePath(VideoDownloadManager.downloadDir + System.nanoTime() + ".mp4");
        downloads.download(job);
        SignedIn.await(() -> downloads.getDownloadingNum() == running);
    }

    /** Each camera's cloud page offers what its plan lacks: buying for one never bought, opening for one bought but off. */
    @Test
    public void cloudPageOffersBuyingOrOpeningByTheCamerasPlan() throws Exception {
        // cam2 gets a plan in force for 30 days, while cam1 is never bought.
        s.cloud.addDevice(s.user, "cam2", "C320", "Porch");
        s.cloud.addCloudPackage("cam2", 7, 30);
        listDevices();
        for (String oid : new String[] {OID, "cam2"}) {
            // listDevices waits only for cam1's Camera, so each camera's data is awaited here.
            SignedIn.await(() -> AppApplication.devHostPresenter.getDevHost(oid).getResideUserData() instanceof Camera);
            host = (CameraHost) AppApplication.devHostPresenter.getDevHost(oid);
            camera = (Camera) host.getResideUserData();
            Historicalimage album = album();
            album.mainPager.setCurrentItem(1);
            CloudFragment page = album.cloudFragment;
            boolean bought = oid.equals("cam2");
            // A bought camera must show the open button and a never-bought one the buy button, and
            // never the other one.
            SignedIn.await(() -> (bought ? page.noOpenButton : page.noBuyButton).isShown());
            assertFalse((bought ? page.noBuyButton : page.noOpenButton).isShown());
        }
    }
}
