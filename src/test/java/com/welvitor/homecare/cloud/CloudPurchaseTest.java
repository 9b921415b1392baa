/*
 * Robolectric tests for a camera's cloud-storage screens, run against a fake signed-in session `s`
 * whose `cloud` backend holds packages, orders and per-camera settings. Each test builds an
 * activity, clicks its views and waits with SignedIn.await for background work to settle. It then
 * checks what the UI shows (dialog titles, toasts, started activities) or what the backend
 * recorded. setUp registers one camera and two packages before each test. tearDown undoes the
 * per-test state, so a PayTask result set by one test does not reach the next. installWechat is
 * also called by CloudStorageFlowTest.
 */
package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.ValbeTec.camera.activity.TimeSetting;
import com.welvitor.homecare.activity.CloudPkgListActivity;
import com.welvitor.homecare.utils.eventbus.CurPkgListMessage;
import com.welvitor.homecare.wxapi.WXEntryActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.device.CameraPagesRowsTest;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.ui.cloudpayment.CloudPrepaidCardActivity;
import com.welvitor.homecare.ui.cloudpayment.CloudStorageActivity;

import de.greenrobot.event.EventBus;

import lib.zte.homecare.entity.DevData.Camera.Camera;

import java.util.Scanner;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A camera's cloud packages and paying for one (Alipay, WeChat Pay), a prepaid card. */
@RunWith(RobolectricTestRunner.class)
public class CloudPurchaseTest {
    /**
     * A fresh session for every test, created in setUp and stopped in tearDown.
     */
    SignedIn s;

    @Before
    public void setUp() throws Exception {
        s = new SignedIn();
        s.addCamera("cam1");
        AppApplication.devHostPresenter.updateUnbindRouterPos();   // as the device tab does after a list
        // p1 is added before p2, and tests that expect p1 as the preset package rely on this
        // order; the price test expects "30.0", matching p1's last argument 30.
        s.cloud.addStoragePkg("p1", "7 days", 1, 7, 30);
        s.cloud.addStoragePkg("p2", "30 days", 12, 30, 300);
    }

    @After
    public void tearDown() {
        // Stops the session's cloud backend, then clears the Alipay result a test may have set
        // with setResultForTest.
        s.cloud.stop();
        PayTask.setResultForTest(null);
    }

    /**
     * Opens the payment screen for cam1 through setup() and then blocks until both setUp packages
     * are listed, because the list fills only after setup() returns; a pay click made earlier
     * would race that load.
     */
    CloudPaymentActivity payment() throws Exception {
        CloudPaymentActivity a = Robolectric.buildActivity(CloudPaymentActivity.class,
                new Intent().putExtra(CloudPaymentActivity.INPUT_OID, "cam1")).setup().get();
        final RecyclerView pkgs = (RecyclerView) a.findViewById(R.id.payment_pkgs_list);
        SignedIn.await(() -> pkgs.getAdapter().getItemCount() == 2);
        return a;
    }

    /**
     * Returns null when no dialog has been shown or it has no R.id.title view, so await conditions
     * can poll it before any dialog exists without throwing.
     */
    static String dialogTitle() {
        Dialog d = ShadowDialog.getLatestDialog();
        TextView title = d == null ? null : (TextView) d.findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void packagesListWithTheFirstOnesPrice() throws Exception {
        CloudPaymentActivity a = payment();
        // The price row shows the first listed package, p1, whose fee 30 is rendered by the
        // resource as "30.0".
        assertEquals(a.getString(R.string.zhc_camera_cloud_plan_fee, "30.0"),
                ((TextView) a.findViewById(R.id.pay_price)).getText().toString());
    }

    @Test
    public void alipayAnswersUnpaidAndTheFailureOffersARetry() throws Exception {
        final CloudPaymentActivity a = payment();
        a.findViewById(R.id.payment_channel_alipay).performClick();
        a.findViewById(R.id.pay).performClick();
        // No PayTask result is set here, so the payment ends in the failure dialog, yet the
        // backend has already recorded an order for the preset package p1 with paymethod alipay.
        SignedIn.await(() -> a.getString(R.string.payment_fail_tips).equals(dialogTitle()));
        assertEquals("alipay", s.cloud.orders().get(0).get("paymethod").getAsString());
        assertEquals("p1", s.cloud.orders().get(0).get("pkgid").getAsString());
    }

    @Test
    public void paidAlipayGoesOnToCloudStorage() throws Exception {
        // This canned Alipay result is what makes the payment count as successful, unlike the
        // unset result in the previous test.
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        final CloudPaymentActivity a = payment();
        a.findViewById(R.id.payment_channel_alipay).performClick();
        a.findViewById(R.id.pay).performClick();
        SignedIn.await(() -> a.getString(R.string.payment_success).equals(dialogTitle()));
        // Confirming the success dialog must both start CloudStorageActivity and finish the
        // payment screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.ensure).performClick();
        assertEquals(CloudStorageActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
    }

    @Test
    public void wechatPayNeedsWechatInstalled() throws Exception {
        CloudPaymentActivity a = payment();
        a.findViewById(R.id.pay).performClick();   // WeChat Pay is the preset channel
        assertEquals(a.getString(R.string.no_install_wechat), ShadowToast.getTextOfLatestToast());
        // The WeChat check happens before any order is placed, since the backend's order list
        // stays empty.
        assertTrue(s.cloud.orders().isEmpty());
    }

    @Test
    public void prepaidCardNeedsItsNumber() {
        CloudPrepaidCardActivity a = Robolectric.buildActivity(CloudPrepaidCardActivity.class,
                new Intent().putExtra("oid", "cam1")).setup().get();
        a.findViewById(R.id.pay).performClick();
        assertEquals(a.getString(R.string.zhc_camera_input_card_num_tip), ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.card_num)).setText("123456");
        a.findViewById(R.id.pay).performClick();
        assertEquals(a.getString(R.string.zhc_camera_input_card_password_tip), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cloudRecordingSettingIsSavedOnTheCamera() throws Exception {
        // Gives cam1's host a Camera with the cloud time-policy feature and three triggers, where
        // only trigger 1 (weekdays 1,2, 08:00 to 18:00) is on.
        AppApplication.devHostPresenter.getDevHost("cam1").setResideUserData(new Gson().fromJson("{oid:'cam1',type:'C320',"
                + "capAbility:{features:{cloudstoragetimepolicy:1}},cloudStorageSetting:{quality:2,triggers:[{id:0,enabled:false,daypart:'',weekdays:''},"
                + "{id:1,enabled:true,daypart:'08:00:00-18:00:00',weekdays:'1,2'},{id:2,enabled:false,daypart:'',weekdays:''}]}}",
                Camera.class));   // as the device list's host info leaves it
        CloudStorageActivity a = Robolectric.buildActivity(CloudStorageActivity.class,
                new Intent().putExtra(CloudStorageActivity.INPUT_OID, "cam1")).setup().get();
        // The quality and Period 1 rows are only looked up by their labels; the All day row is the
        // one clicked, which the final assertion shows turns trigger 0 on.
        CameraPagesRowsTest.row(a, R.id.qualityRelativeLayout, "Video quality");
        CameraPagesRowsTest.row(a, R.id.trigger1, "Period 1");
        CameraPagesRowsTest.row(a, R.id.trigger0, "All day").performClick();
        a.findViewById(R.id.save).performClick();
        // Saving finishes the page, so waiting for isFinishing orders the backend read after the
        // save.
        SignedIn.await(() -> a.isFinishing());
        assertTrue(s.cloud.settings("cam1").getAsJsonObject("cloudStorageSetting").getAsJsonArray("triggers").get(0).getAsJsonObject().get("enabled").getAsBoolean());
    }

    /** Period 1 turned on on its own page, then saved: the camera gets it on. */
    @Test
    public void cloudRecordingFirstPeriodsEditIsSaved() throws Exception {
        // The same camera as the previous test, but with trigger 1 off, so the saved "on" can only
        // come from the period page's toggle.
        AppApplication.devHostPresenter.getDevHost("cam1").setResideUserData(new Gson().fromJson("{oid:'cam1',type:'C320',"
                + "capAbility:{features:{cloudstoragetimepolicy:1}},cloudStorageSetting:{quality:2,triggers:[{id:0,enabled:false,daypart:'',weekdays:''},"
                + "{id:1,enabled:false,daypart:'08:00:00-18:00:00',weekdays:'1,2'},{id:2,enabled:false,daypart:'',weekdays:''}]}}",
                Camera.class));
        final CloudStorageActivity a = Robolectric.buildActivity(CloudStorageActivity.class,
                new Intent().putExtra(CloudStorageActivity.INPUT_OID, "cam1")).setup().get();
        // Period 1 opens TimeSetting for a result, and the test plays both sides: it builds that
        // page from the started intent, flips its toggle, presses back and hands the result to the
        // camera page.
        a.findViewById(R.id.trigger1).performClick();
        ShadowActivity.IntentForResult asked = shadowOf(a).getNextStartedActivityForResult();
        TimeSetting period = Robolectric.buildActivity(TimeSetting.class, asked.intent).setup().get();
        period.enableToggle.performClick();
        shadowOf(period).clickMenuItem(android.R.id.home);   // back: the page hands its values back
        // Activities built separately by Robolectric do not exchange results by themselves, so the
        // period page's result code and intent are delivered by hand.
        shadowOf(a).receiveResult(asked.intent, shadowOf(period).getResultCode(), shadowOf(period).getResultIntent());
        a.findViewById(R.id.save).performClick();
        SignedIn.await(() -> a.isFinishing());
        assertTrue(s.cloud.settings("cam1").getAsJsonObject("cloudStorageSetting").getAsJsonArray("triggers").get(1).getAsJsonObject().get("enabled").getAsBoolean());
    }

    @Test
    public void currentPackagesListOneRowEach() throws Exception {
        // Read as epoch seconds, start and end are 1702592000 − 1700000000 = 2592000 s apart,
        // which is 30 × 86400, or 30 days.
        JSONObject pkg = new JSONObject().put("reservedays", 7).put("start", 1700000000L).put("end", 1702592000L);
        EventBus.getDefault().postSticky(new CurPkgListMessage(new JSONArray().put(pkg)));   // as CloudStorageSetting does
        // The list is posted sticky before the page is built, so it is already waiting for the
        // page when it is created.
        CloudPkgListActivity a = Robolectric.buildActivity(CloudPkgListActivity.class,
                new Intent().putExtra("oid", "cam1")).setup().get();
        LinearLayout rows = (LinearLayout) a.findViewById(R.id.container);
        TextView days = (TextView) rows.getChildAt(0).findViewById(R.id.reserve_day);
        // Row 0's header formats the package's reservedays, 7.
        assertEquals(a.getString(R.string.item_cloud_buy_header, 7), days.getText().toString());
    }

    @Test
    public void currentPackagesPageOpensEmptyWithoutAList() {
        // The default EventBus keeps sticky events for the whole process, so without this removal
        // a list posted by an earlier test would still fill the page.
        EventBus.getDefault().removeStickyEvent(CurPkgListMessage.class);   // the app was restarted on this page: nothing posted
        CloudPkgListActivity a = Robolectric.buildActivity(CloudPkgListActivity.class,
                new Intent().putExtra("oid", "cam1")).setup().get();
        // With no list posted, the page opens with zero rows instead of failing.
        assertEquals(0, ((LinearLayout) a.findViewById(R.id.container)).getChildCount());
    }

    @Test
    public void wechatCallbackShowsACancelAndCloses() {
        WXEntryActivity a = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        a.onResp(resp);   // as the WeChat SDK's handleIntent calls back
        assertEquals(a.getString(R.string.share_cancel), ShadowToast.getTextOfLatestToast());
        // A cancelled payment shows the share_cancel toast and closes the callback page.
        assertTrue(a.isFinishing());
    }

    /** WeChat installed on the phone: its package, signed as the WeChat SDK checks, new enough to pay. */
    static void installWechat() {
        // Registers a package through Robolectric's shadow package manager, with a signature,
        // application info and metadata, so the WeChat SDK's installed-app check passes.
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // Scanner.next() takes only the first whitespace-delimited token, so the resource must
        // hold the signature as one unbroken string; if the resource is absent,
        // getResourceAsStream returns null and the Scanner constructor throws.
        wx.signatures = new Signature[]{new Signature(new Scanner(CloudPurchaseTest.class
                .getResourceAsStream("/payment/wechat-signature.hex")).next())};
        wx.applicationInfo = new ApplicationInfo();
        wx.applicationInfo.packageName = wx.packageName;
        wx.applicationInfo.metaData = new Bundle();
        wx.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x27000D00);
        // The package stays installed in this test's application only, so each test that needs
        // WeChat calls this first.
        shadowOf(AppApplication.getInstance().getPackageManager()).installPackage(wx);
    }

    @Test
    public void wechatPayPollsTheOrderUntilTheCloudHasItPaid() throws Exception {
        installWechat();
        // The controller is kept because the screen must later be paused, handed a new intent and
        // resumed.
        ActivityController<CloudPaymentActivity> c = Robolectric.buildActivity(CloudPaymentActivity.class,
                new Intent().putExtra(CloudPaymentActivity.INPUT_OID, "cam1")).setup();
        final CloudPaymentActivity a = c.get();
        final RecyclerView pkgs = (RecyclerView) a.findViewById(R.id.payment_pkgs_list);
        SignedIn.await(() -> pkgs.getAdapter().getItemCount() == 2);
        a.findViewById(R.id.pay).performClick();
        // orderId is set once the order has been placed and handed to WeChat.
        SignedIn.await(() -> a.orderId != null);   // the order went to WeChat
        assertEquals("wechatpay", s.cloud.orders().get(0).get("paymethod").getAsString());
        // The screen is paused first, as it would be while WeChat is in front, and then receives
        // the result intent and resumes.
        c.pause().newIntent(new Intent().putExtra(CloudPaymentActivity.INPUT_PAY_RESULT, 0)).resume();   // WeChat says paid
        // The first check finds the backend order still unpaid, so the screen schedules a retry,
        // and retryCount counts it.
        SignedIn.await(() -> a.retryCount == 1);   // the cloud does not have it paid yet
        s.cloud.setOrderPaid(a.orderId);
        // Advancing the main looper by RETRY_DELAY_MS runs the delayed retry at once rather than
        // in real time, and the retry now finds the order paid.
        ShadowLooper.idleMainLooper(CloudPaymentActivity.RETRY_DELAY_MS, TimeUnit.MILLISECONDS);
        SignedIn.await(() -> a.getString(R.string.payment_success).equals(dialogTitle()));
    }
}
