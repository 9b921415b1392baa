package com.welvitor.homecare.p6;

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
import com.welvitor.homecare.fragment.MainCameraFragment;
import com.welvitor.homecare.ui.cloudpayment.CloudPaymentActivity;
import com.welvitor.homecare.ui.cloudpayment.CloudPrepaidCardActivity;
import com.welvitor.homecare.wxapi.WXPayEntryActivity;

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

/** Issue 29.3/29.4: a camera's cloud storage bought by prepaid card or WeChat Pay, and its purchase records. */
@RunWith(RobolectricTestRunner.class)
public class CloudStorageFlowTest {
    static final String OID = "cam1";
    SignedIn s;
    Camera camera;
    CameraHost host;

    @Before
    public void setUp() throws Exception {
        s = new SignedIn();
        s.cloud.addStoragePkg("p1", "7 days", 1, 7, 30);
        s.cloud.addStoragePkg("p2", "30 days", 12, 30, 300);
        s.cloud.addDevice(s.user, OID, "C320", "Hall");
        // the device tab lists the account's devices and asks each for its data, as after the login
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceFragment tab = DeviceFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        tab.refreshListAndStatus();
        SignedIn.await(() -> AppApplication.devHostPresenter.getDevHost(OID) != null
                && AppApplication.devHostPresenter.getDevHost(OID).getResideUserData() instanceof Camera
                && ((Camera) AppApplication.devHostPresenter.getDevHost(OID).getResideUserData()).getCapAbility() != null);
        host = (CameraHost) AppApplication.devHostPresenter.getDevHost(OID);
        camera = (Camera) host.getResideUserData();
    }

    @After
    public void tearDown() {
        s.close();
        PayTask.setResultForTest(null);
    }

    static String dialogTitle() {
        TextView title = ShadowDialog.getLatestDialog() == null ? null : (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title);
        return title == null ? null : title.getText().toString();
    }

    /** The camera's payment screen with its packages loaded. */
    ActivityController<CloudPaymentActivity> payment() throws Exception {
        ActivityController<CloudPaymentActivity> c = Robolectric.buildActivity(CloudPaymentActivity.class,
                new Intent().putExtra(CloudPaymentActivity.INPUT_OID, OID)).setup();
        RecyclerView pkgs = (RecyclerView) c.get().findViewById(R.id.payment_pkgs_list);
        SignedIn.await(() -> pkgs.getAdapter().getItemCount() == 2);
        return c;
    }

    @Test
    public void prepaidCardWrongIsRefusedRightOneExtendsTheCamerasStorage() throws Exception {
        s.cloud.addPrepaidCard("8800123", "4711", "p2");
        CloudPaymentActivity pay = payment().get();
        pay.findViewById(R.id.prepaid_card_layout).performClick();
        final CloudPrepaidCardActivity card = Robolectric.buildActivity(CloudPrepaidCardActivity.class,
                shadowOf(pay).getNextStartedActivity()).setup().get();
        ((EditText) card.findViewById(R.id.card_num)).setText("8800123");
        ((EditText) card.findViewById(R.id.card_password)).setText("1111");
        card.findViewById(R.id.pay).performClick();
        SignedIn.await(() -> card.findViewById(R.id.pay).isEnabled());
        assertEquals("wrong card number or password", ShadowToast.getTextOfLatestToast());
        assertTrue(s.get("/api/v3/cloud/get-cloud-storage-curpkgs?oid=" + OID).getAsJsonArray("curCloudStorageValiditys").isEmpty());

        ((EditText) card.findViewById(R.id.card_password)).setText("4711");
        card.findViewById(R.id.pay).performClick();
        SignedIn.await(() -> "30 days".equals(dialogTitle()));
        assertEquals(30, s.get("/api/v3/cloud/get-cloud-storage-curpkgs?oid=" + OID).getAsJsonArray("curCloudStorageValiditys")
                .get(0).getAsJsonObject().get("reservedays").getAsInt());
        assertTrue(s.cloud.settings(OID).getAsJsonObject("cloudStorageSetting").get("expire").getAsLong() > System.currentTimeMillis());
        card.findViewById(R.id.pay).performClick();   // the same card once more: used up
        SignedIn.await(() -> "card already used".equals(ShadowToast.getTextOfLatestToast()));
    }

    /** WeChat, after paying, answers through its SDK channel to the app's pay entry (as the WeChat app sends it). */
    static Intent wechatAnswers(int errCode) {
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
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void wechatPayAnswerShowsOnThePaymentScreen() throws Exception {
        CloudPurchaseTest.installWechat();
        ActivityController<CloudPaymentActivity> c = payment();
        final CloudPaymentActivity a = c.get();
        a.findViewById(R.id.pay).performClick();   // WeChat Pay is the preset channel
        SignedIn.await(() -> a.orderId != null);
        s.cloud.setOrderPaid(a.orderId);           // WeChat's server has told the cloud
        c.pause();
        Intent answer = wechatAnswers(BaseResp.ErrCode.ERR_OK);
        assertEquals(ConstantsAPI.COMMAND_PAY_BY_WX, answer.getIntExtra("_wxapi_command_type", 0));
        WXPayEntryActivity entry = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertTrue(entry.isFinishing());
        Intent back = shadowOf(entry).getNextStartedActivity();
        assertEquals(CloudPaymentActivity.class.getName(), back.getComponent().getClassName());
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
        assertEquals(a.getString(R.string.payment_fail_tips), dialogTitle());
        assertFalse(s.cloud.orders().get(0).get("paid").getAsBoolean());
    }

    @Test
    public void purchaseRecordsListAPaidOrder() throws Exception {
        PayTask.setResultForTest("resultStatus={9000};memo={};result={}");
        final CloudPaymentActivity pay = payment().get();
        pay.findViewById(R.id.payment_channel_alipay).performClick();
        pay.findViewById(R.id.pay).performClick();
        SignedIn.await(() -> pay.getString(R.string.payment_success).equals(dialogTitle()));
        s.cloud.setOrderPaid(s.cloud.orders().get(0).get("orderNo").getAsString());   // as Alipay tells the cloud

        // camera home → album → its cloud page's menu (cloud storage settings) → purchase records
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class, new Intent()).setup().get();
        MainCameraFragment home = (MainCameraFragment) host.getBaseFragment().newInstance();
        home.setUserData(camera);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home).commitNow();
        home.albumButton.performClick();
        Historicalimage album = Robolectric.buildActivity(Historicalimage.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        album.mainPager.setCurrentItem(1);
        album.onOptionsItemSelected(new RoboMenuItem(R.id.history_menu_edit));
        Intent cloudstore = shadowOf(album).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), cloudstore.getComponent().getClassName());
        final SettingActivity page = Robolectric.buildActivity(SettingActivity.class, cloudstore).setup().get();
        SignedIn.await(() -> "1".equals(((TextView) page.findViewById(R.id.cloud_pkg_count)).getText().toString()));
        page.findViewById(R.id.cloud_pkgs_layout).performClick();
        Intent records = shadowOf(page).getNextStartedActivity();
        CloudPkgListActivity list = Robolectric.buildActivity(CloudPkgListActivity.class, records).setup().get();
        LinearLayout rows = (LinearLayout) list.findViewById(R.id.container);
        assertEquals(list.getString(R.string.item_cloud_buy_header, 7),
                ((TextView) rows.getChildAt(0).findViewById(R.id.reserve_day)).getText().toString());
    }
}
