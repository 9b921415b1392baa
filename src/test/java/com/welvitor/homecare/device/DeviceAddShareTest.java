/*
 * Robolectric tests of adding and sharing devices against the `cloud` from `DeviceTestBase`.
 * Shares are set up the way the app would make them, through `call(...)` on the cloud's HTTP API
 * with each user's `token(...)`, and `signIn` then switches to the sharee. Every check reads the
 * shared `AppApplication.devHostPresenter` or the visible views. Any step that finishes
 * asynchronously is followed by `await`, which polls a `Callable` until it returns true. Other
 * steps cover a UPnP wizard fed by a hand-bound service, a scanned invite, the share panel opened
 * from web page bridges, and the device tab's sign-in prompt.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.zxing.client.android.CaptureActivity;
import com.ValbeTec.camera.activity.WifiConfigWithUPNP;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.AddDevice;
import com.welvitor.homecare.activity.AddProductActivity;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SquareActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.DevHostsNew;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.fragment.ShoppingFragment;
import com.welvitor.homecare.umeng.UMShareAgent;
import com.welvitor.homecare.utils.upnp.BrowserUpnpService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.teleal.cling.android.AndroidUpnpService;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

import java.util.concurrent.Callable;

/** Adding a camera by its typed id, a share seen and taken up by the sharee, page shares and the device tab's prompt. */
public class DeviceAddShareTest extends DeviceTestBase {

    /** The device tab, as the main screen holds it, loaded from the stand-in. */
    DeviceFragment deviceTab() {
        // A bare activity hosts the fragment. `commitNow` attaches it synchronously, so the tab's
        // views, such as `recyclerView`, exist when it is returned.
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DeviceFragment tab = DeviceFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        return tab;
    }

    /**
     * Builds an `await` condition that becomes true once the presenter holds a host for `oid` of
     * the given class. While no host is listed, `getDevHost` returning null makes `isInstance`
     * false, so the poll keeps going.
     */
    static Callable<Boolean> listed(final String oid, final Class<?> kind) {
        return new Callable<Boolean>() {
            public Boolean call() {
                DevHost h = AppApplication.devHostPresenter.getDevHost(oid);
                return kind.isInstance(h);
            }
        };
    }

    @Test
    public void aCameraAddedByItsIdTypedInLowerCaseIsFoundByTheUpnpWizard() throws Exception {
        // Registered under no user, so the account that is signed in can bind it.
        cloud.addDevice(null, CAMERA, "camera", CAMERA);
        AddDevice add = Robolectric.buildActivity(AddDevice.class).setup().get();
        View cid = (View) add.cidInput.getParent();
        // Before any input, the id field's box is visible and at least 40 pixels tall, and both
        // the serial error and the clear button are hidden.
        assertTrue(cid.isShown() && cid.getHeight() >= 40 && !add.snErrorLayout.isShown() && !add.findViewById(R.id.sn_btn_clear).isShown());
        CameraPagesRowsTest.row(add, R.id.bind_wifi, "Add");
        // The id is typed in lower case, yet the wizard's `oid` extra must equal upper-case
        // `CAMERA`. The bind is therefore expected to use the id in upper case.
        add.cidInput.setText(CAMERA.toLowerCase());
        add.seqInput.setText(AddCameraTest.SERIAL);
        add.bindWifiButton.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;   // bound: "set up its network?"
            }
        });
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The started intent is kept and reused below to build the wizard, so the wizard gets the
        // same extras the bind produced.
        Intent wizardIntent = awaitStarted(WifiConfigWithUPNP.class);
        assertEquals(CAMERA, wizardIntent.getStringExtra("oid"));

        // Wi-Fi, the location permission and a UPnP service bound to this application are all set
        // up before the wizard is built.
        CameraNetworkTest.onWifi();
        android.app.Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        // The service is created by hand, and its binder is registered with the shadow
        // application, so a `bindService` for `BrowserUpnpService` gets this instance and its
        // registry.
        AndroidUpnpService upnp = (AndroidUpnpService) Robolectric.buildService(BrowserUpnpService.class).create().get().onBind(new Intent());
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BrowserUpnpService.class), (IBinder) upnp);
        // The remote device's serial number in its `DeviceDetails` is `CAMERA`, the value the
        // wizard is expected to match against the camera being set up.
        upnp.getRegistry().addDevice(new RemoteDevice(new RemoteDeviceIdentity(new UDN("uuid:hall-camera"), 1800, null),
                new UDADeviceType("IPCamera"), new DeviceDetails("Hall", null, null, CAMERA, null, java.net.URI.create("http://127.0.1.20/"))));
        final WifiConfigWithUPNP wizard = Robolectric.buildActivity(WifiConfigWithUPNP.class, wizardIntent).setup().get();
        CameraPagesRowsTest.row(wizard, R.id.config_intro, "How does the camera join the network?");   // step 1: the intro, cable and Wi-Fi choices say what they are
        CameraPagesRowsTest.row(wizard, R.id.eth_button, "Connect by network cable");
        CameraPagesRowsTest.row(wizard, R.id.wifi_button, "Connect by Wi-Fi").performClick();
        // Passes once the container holds step 2 of the wizard and its next button is enabled.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return (wizard.getSupportFragmentManager().findFragmentById(R.id.container) instanceof com.welvitor.homecare.fragment.wificonfig.WifiConfigStep2 && wizard.nextButton.isEnabled());                  // the camera's LAN serial matched
            }
        });
    }

    @Test
    public void aShareNotYetAcceptedIsListedForTheShareeWhoCanRefuseIt() throws Exception {
        // `USER` owns the camera and invites `OTHER` by user name; the invite is left unaccepted.
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        call("/api/share-camera-username?access_token=" + token(USER) + "&oid=" + CAMERA + "&slaveUsername=" + OTHER);
        signIn(OTHER);
        final DeviceFragment tab = deviceTab();
        tab.refreshListAndStatus();
        await(listed(CAMERA, ShareCameraHost.class));
        ShareCameraHost share = (ShareCameraHost) AppApplication.devHostPresenter.getDevHost(CAMERA);
        // A share status of "0" is the state before acceptance that this test covers.
        assertEquals("0", share.getShareStatus());

        // One is added because adapter row 0 is the list's header, so the device list's index sits
        // one row lower.
        int row = AppApplication.devHostPresenter.getAllDeviceList().indexOf(share) + 1;
        RecyclerView list = tab.recyclerView;
        // The holder is created and bound by hand instead of laying the list out, and the click
        // then runs the row's own listener.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        holder.itemView.findViewById(R.id.item_content_layout).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return share.judgeBottomDialog != null && share.judgeBottomDialog.getMyDialog().isShowing();
            }
        });
        share.judgeBottomDialog.contentView.findViewById(R.id.text_message).performClick(); // refuse
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                // Inside the anonymous `Callable`, a bare `call(...)` would name its own `call()`,
                // so the test's HTTP helper is reached through `DeviceAddShareTest.this`. Both the
                // owner's shared list on the cloud and the presenter's entry must be gone.
                return DeviceAddShareTest.this.call("/api/get-shared-info-new?access_token=" + token(USER) + "&oid=" + CAMERA).getAsJsonArray("cameras").size() == 0
                        && AppApplication.devHostPresenter.getDevHost(CAMERA) == null;
            }
        });
    }

    @Test
    public void aSecondTapOnAnUnacceptedShareOpensItsDialogAgain() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        call("/api/share-camera-username?access_token=" + token(USER) + "&oid=" + CAMERA + "&slaveUsername=" + OTHER);
        signIn(OTHER);
        DeviceFragment tab = deviceTab();
        tab.refreshListAndStatus();
        await(listed(CAMERA, ShareCameraHost.class));
        final ShareCameraHost share = (ShareCameraHost) AppApplication.devHostPresenter.getDevHost(CAMERA);
        int row = AppApplication.devHostPresenter.getAllDeviceList().indexOf(share) + 1;
        RecyclerView list = tab.recyclerView;
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        // Two rounds: after the first dialog is cancelled, a second tap on the same bound row must
        // show it again.
        for (int tap = 0; tap < 2; tap++) {
            holder.itemView.findViewById(R.id.item_content_layout).performClick();
            await(new Callable<Boolean>() {
                public Boolean call() {
                    return share.judgeBottomDialog != null && share.judgeBottomDialog.getMyDialog().isShowing();
                }
            });
            share.judgeBottomDialog.getMyDialog().cancel();   // the back key
        }
    }

    @Test
    public void anAcceptedShareListedWithoutItsUrlStillGetsTheCamerasState() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        call("/api/share-camera-username?access_token=" + token(USER) + "&oid=" + CAMERA + "&slaveUsername=" + OTHER);
        // The sharee accepts before signing in, so the camera's share is already accepted on the
        // cloud.
        call("/api/accept-invite-camera?access_token=" + token(OTHER) + "&oid=" + CAMERA);
        signIn(OTHER);
        final ShareCameraHost share = new ShareCameraHost();   // the list's entry, with no url: it is asked for first
        share.setOid(CAMERA);
        share.setShareStatus("1");
        DevHostsNew hosts = new DevHostsNew();
        hosts.getSharedcameras().add(share);
        // The hand-made list is given to the presenter as its devices.
        AppApplication.devHostPresenter.updataMenuItemView(hosts, true);
        // Each poll moves the main looper on by 100 ms, so work posted with a delay gets to run
        // between checks.
        await(new Callable<Boolean>() {
            public Boolean call() {
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));   // its poll comes a second after the url
                return share.getResideUserData() != null;
            }
        });
    }

    @Test
    public void theShareesScanOfAnInviteQrBindsTheCameraAndTheListShowsIt() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        // The owner's merge share returns the invite as a `url` field, and that text is later
        // handed back as the scanner's result.
        String invite = call("/api/share-camera-merge?access_token=" + token(USER) + "&oid=" + CAMERA).get("url").getAsString();
        signIn(OTHER);
        deviceTab();
        // The camera permission is granted so the add page can start its scanner.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA);
        AddProductActivity page = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        // Without measure and layout the list has no attached holders, and
        // `findViewHolderForAdapterPosition(0)` would return null.
        page.recyclerView.measure(0, 0);
        page.recyclerView.layout(0, 0, 480, 800);
        page.recyclerView.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.addcenter_layout).performClick();
        // The scanner was started for a result. Its intent is answered with `RESULT_OK` and the
        // invite text under `CaptureActivity.EXTRA_RESULT`, as the capture page would.
        ShadowActivity.IntentForResult scan = AddCameraTest.awaitScan(shadowOf(page));
        shadowOf(page).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra(CaptureActivity.EXTRA_RESULT, invite));
        await(listed(CAMERA, ShareCameraHost.class));
        // A scanned invite ends as an accepted share, with status "1", and the add page closes.
        assertEquals("1", ((ShareCameraHost) AppApplication.devHostPresenter.getDevHost(CAMERA)).getShareStatus());
        assertTrue(page.isFinishing());
    }

    @Test
    public void theSquarePageAndTheMallShareTheirPageOnTheSharePanel() throws Exception {
        String url = cloud.url() + "/square/index.html";
        SquareActivity square = Robolectric.buildActivity(SquareActivity.class,
                new Intent().putExtra("url", url).putExtra("title", "Square")).setup().get();
        ((SquareActivity.JsBridge) shadowOf(square.webView).getJavascriptInterface("SquareObj"))
                .clickForShare("Work circle", "Cameras near you", url + "#post-1");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(UMShareAgent.instance.isShowing());
        // The link to copy is the one passed by the page, including its `#post-1` fragment.
        assertEquals(url + "#post-1", UMShareAgent.instance.shareData.getCopyUrl());
        // The panel is dismissed so the mall's check below needs a fresh showing.
        UMShareAgent.instance.dismiss();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShoppingFragment mall = main.shoppingFragment;
        // The mall's bridge takes one JSON string, and its `shareUrl` field becomes the link to
        // copy.
        mall.new JsShareBridge().clickForShare("{\"picUrl\":\"\",\"shareUrl\":\"" + url + "#item-2\",\"describe\":\"Lock\"}");
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(UMShareAgent.instance.isShowing());
        assertEquals(url + "#item-2", UMShareAgent.instance.shareData.getCopyUrl());
    }

    @Test
    public void theDeviceTabShowsTheSignedOutPromptOnlyWhileNobodyIsSignedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // With the default signed-in user, the prompt is gone.
        assertEquals(View.GONE, main.deviceFragment.notLoginLayout.getVisibility());

        // An empty user name counts as nobody signed in, and a new `MainActivity` is built to read
        // the prompt for that state.
        AppApplication.UserName = "";
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.VISIBLE, main.deviceFragment.notLoginLayout.getVisibility());
        assertTrue(main.deviceFragment.loginText.getText().toString().contains(main.getString(R.string.login)));
    }
}
