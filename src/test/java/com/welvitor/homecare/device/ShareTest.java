/*
 * Drives the camera-sharing screens under Robolectric and checks their effect through the server's
 * JSON API, so each test pairs a UI action with a query of what the server now holds. The
 * before-step gives USER the camera and caches both accounts' tokens. invitesOf counts the owner's
 * entries for a sharee, sharedWithOther asks whether OTHER holds an accepted share, and
 * inviteOther creates an invite directly through the API. Server effects arrive asynchronously, so
 * results are polled with await rather than asserted right after a click. The two social-share
 * tests skip the server and check ShareManager's return value and toast instead.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.sina.weibo.sdk.openapi.WBAPIFactory;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ShareAccountActivity;
import com.welvitor.homecare.activity.ShareCameraDialogActivity;
import com.welvitor.homecare.activity.ShareCameraSettingsActivity;
import com.welvitor.homecare.activity.ShareCarmeraActivity;
import com.welvitor.homecare.entity.DevHost.ShareCameraHost;
import com.welvitor.homecare.share.ShareChannel;
import com.welvitor.homecare.share.ShareEntity;
import com.welvitor.homecare.share.ShareManager;
import com.welvitor.homecare.share.ShareType;
import com.welvitor.homecare.share.ShareWeiBo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.Callable;

/** Sharing a camera (QR, account), its sharees, invites, and the social share. */
public class ShareTest extends DeviceTestBase {
    /**
     * Access tokens of the owner and the other account, filled before each test and put into every
     * API query string.
     */
    String ownerToken, otherToken;

    /**
     * Runs before each test, so every test starts with USER owning CAMERA under the labels
     * "camera" and "Hall".
     */
    @Before
    public void camera() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Hall");
        ownerToken = token(USER);
        otherToken = token(OTHER);
    }

    /** Invites of the camera as its owner sees them, of the given sharee. */
    int invitesOf(String slave) throws Exception {
        // Counts rather than tests for presence, so a duplicated entry for the same sharee gives 2
        // and fails the == 1 check in sharesByAccount; 0 means no entry at all, as
        // declinesAnInvite expects.
        int n = 0;
        // The owner's view lists entries under "cameras", each carrying the sharee's account in
        // slaveUsername.
        JsonArray cams = call("/api/get-shared-info-new?access_token=" + ownerToken + "&oid=" + CAMERA).getAsJsonArray("cameras");
        for (JsonElement e : cams) {
            n += slave.equals(e.getAsJsonObject().get("slaveUsername").getAsString()) ? 1 : 0;
        }
        return n;
    }

    boolean sharedWithOther() throws Exception {
        // OTHER's own host list; its sharedcameras entries carry a status that tells an invite
        // apart from an accepted share.
        for (JsonElement e : call("/api/list-hosts?access_token=" + otherToken).getAsJsonArray("sharedcameras")) {
            if ("1".equals(e.getAsJsonObject().get("status").getAsString())) {    // accepted, not only invited
                return true;
            }
        }
        // Also false when the list is empty, as after a decline or removal.
        return false;
    }

    void inviteOther() throws Exception {
        // Invites OTHER by account name straight through the API, leaving an invite that OTHER
        // still has to accept.
        call("/api/share-camera-username?access_token=" + ownerToken + "&oid=" + CAMERA + "&slaveUsername=" + OTHER);
    }

    @Test
    public void sharesByAccount() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist before
        // the clicks below.
        ShareAccountActivity page = Robolectric.buildActivity(ShareAccountActivity.class,
                new Intent().putExtra("oid", CAMERA)).setup().get();
        assertFalse(page.errorLayout.isShown());                    // no error before one
        // Checks that the confirm row shows the confirm label, using the row helper from
        // CameraPagesRowsTest.
        CameraPagesRowsTest.row(page, R.id.confirm, page.getString(R.string.confirm));
        page.inputEdit.setText(USER);                              // one's own account
        page.confirmButton.performClick();
        // Sharing with one's own account is refused on the page: the error layout appears with the
        // first validation message.
        assertEquals(View.VISIBLE, page.errorLayout.getVisibility());
        assertEquals(page.getString(R.string.zhc_share_account_error_valid_num1), page.errorText.getText().toString());

        page.inputEdit.setText(OTHER);
        page.confirmButton.performClick();
        // A valid account brings up the app's confirmation dialog; the invite goes out only after
        // its OK is pressed.
        clickDialogOk();
        // The request is asynchronous, so the server is polled until exactly one entry for OTHER
        // exists.
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return invitesOf(OTHER) == 1;
            }
        });
    }

    /** The camera's share page, once it shows its QR invite (open: no sharee yet). */
    ActivityController<ShareCarmeraActivity> sharePageWithItsQrCode() throws Exception {
        // Returned as a controller, not just the activity, so callers can pause and resume it to
        // make the sharee list reload.
        ActivityController<ShareCarmeraActivity> controller = Robolectric.buildActivity(ShareCarmeraActivity.class,
                new Intent().putExtra("oid", CAMERA)).setup();
        final ShareCarmeraActivity page = controller.get();
        // The QR image is filled only after the invite arrives; a BitmapDrawable there shows it
        // has been drawn.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return page.qrCodeImage.getDrawable() instanceof BitmapDrawable;
            }
        });
        return controller;
    }

    @Test
    public void sharesByQrCodeAndRemovesTheSharee() throws Exception {
        ActivityController<ShareCarmeraActivity> controller = sharePageWithItsQrCode();
        final ShareCarmeraActivity page = controller.get();
        // Reads the invite back out of the drawn QR picture, the way a scanning phone would.
        String url = decode(((BitmapDrawable) page.qrCodeImage.getDrawable()).getBitmap());
        // Takes everything after "invite_code=", whose 12 characters are skipped; this relies on
        // the code being the last parameter of the URL.
        String code = url.substring(url.indexOf("invite_code=") + 12);
        // OTHER redeems the code directly through the API, as the scanning account would.
        call("/api/bind-invite-camera?access_token=" + otherToken + "&invite_code=" + code);
        assertTrue(sharedWithOther());

        controller.pause().resume();                               // the list reloads on return
        // A one-element array, because the anonymous Callable can only write into an effectively
        // final variable; -1 means not found yet.
        final int[] row = {-1};
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Scans every row and keeps the last one whose sharee is OTHER.
                for (int i = 0; i < page.adapter.getCount(); i++) {
                    if (OTHER.equals(page.slaveCameras.get(i).getSlaveUsername())) {
                        row[0] = i;
                    }
                }
                return row[0] >= 0;
            }
        });
        // a swipe pulls out the sharee's delete, with its word, over the row's right end
        View sharee = page.adapter.getView(row[0], null, new FrameLayout(page));
        // Builds the row view outside any window and measures it at a fixed width of 480 px, so
        // layout positions can be checked without an on-screen list.
        sharee.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        sharee.layout(0, 0, 480, sharee.getMeasuredHeight());
        ((com.daimajia.swipe.SwipeLayout) sharee).open(false, false);
        // Once the swipe is opened without animation, the delete view must sit flush with the
        // right edge at 480, be at least 40 px high, and give its "Delete" text a real width.
        View delete = sharee.findViewById(R.id.delete);
        java.util.ArrayList<View> word = new java.util.ArrayList<>();
        // Collects the descendants whose text matches "Delete"; word.get(0) throws if none is
        // found.
        delete.findViewsWithText(word, "Delete", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(delete.getHeight() >= 40 && delete.getRight() == 480 && delete.getLeft() < 480 && word.get(0).getWidth() > 0);
        // Deleting the sharee revokes the share, which is then checked from OTHER's side.
        delete.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !sharedWithOther();
            }
        });
    }

    @Test
    public void theShareListShowsTheShareesAndNotTheOpenQrInvite() throws Exception {
        // Opens the page first, so its open QR invite already exists before the two account
        // invites are added.
        ActivityController<ShareCarmeraActivity> controller = sharePageWithItsQrCode();
        final ShareCarmeraActivity page = controller.get();
        // A third account, so the list has to show two sharees in the order they were invited.
        cloud.addAccount("third@example.com", PASSWORD);
        inviteOther();
        call("/api/share-camera-username?access_token=" + ownerToken + "&oid=" + CAMERA + "&slaveUsername=third@example.com");
        controller.pause().resume();                               // the list reloads on return
        await(new Callable<Boolean>() {
            public Boolean call() {
                // Exactly two rows shows that the QR invite made when the page opened is not
                // listed, and the order OTHER then third matches the order of the invites.
                return page.adapter.getCount() == 2 && OTHER.equals(page.slaveCameras.get(0).getSlaveUsername())
                        && "third@example.com".equals(page.slaveCameras.get(1).getSlaveUsername());
            }
        });
    }

    @Test
    public void acceptsAnInvite() throws Exception {
        // The invite exists before OTHER signs in and opens the dialog that offers the owner's
        // camera.
        inviteOther();
        signIn(OTHER);
        // The dialog gets the camera id and the owner's name only through its intent extras.
        ShareCameraDialogActivity dialog = Robolectric.buildActivity(ShareCameraDialogActivity.class,
                new Intent().putExtra("oid", CAMERA).putExtra("masterName", USER)).setup().get();
        // Accepting has to turn the invite into an accepted share, the status sharedWithOther
        // looks for.
        dialog.ensureView.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return sharedWithOther();
            }
        });
    }

    @Test
    public void declinesAnInvite() throws Exception {
        inviteOther();
        signIn(OTHER);
        ShareCameraDialogActivity dialog = Robolectric.buildActivity(ShareCameraDialogActivity.class,
                new Intent().putExtra("oid", CAMERA).putExtra("masterName", USER)).setup().get();
        // Declining has to remove OTHER's entry from the owner's list entirely and leave no
        // accepted share behind.
        dialog.cancelView.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return invitesOf(OTHER) == 0;
            }
        });
        assertFalse(sharedWithOther());
    }

    @Test
    public void removesACameraSharedWithMe() throws Exception {
        inviteOther();
        // The invite is accepted through the API, so the test starts from a share OTHER already
        // holds.
        call("/api/accept-invite-camera?access_token=" + otherToken + "&oid=" + CAMERA);
        signIn(OTHER);
        // The settings page takes the shared camera as a host object; share status "1" marks it as
        // accepted, like the server's status field.
        ShareCameraHost host = new ShareCameraHost();
        host.setOid(CAMERA);
        host.setShareStatus("1");
        ShareCameraSettingsActivity page = Robolectric.buildActivity(ShareCameraSettingsActivity.class,
                new Intent().putExtra("camera", host)).setup().get();
        // The delete row opens a confirmation popup, and the share is removed only after the
        // popup's delete button is pressed.
        page.deleteLayout.performClick();
        page.deleteDialog.getContentView().findViewById(R.id.history_pop_delete).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return !sharedWithOther();
            }
        });
    }

    @Test
    public void sharesALinkToWeibo() throws Exception {
        // A link share with only a title; that title is what should reach Weibo as text.
        ShareEntity entity = new ShareEntity();
        entity.setType(ShareType.LINK_URL);
        entity.setTitle("Hall camera");
        ShareManager manager = new ShareManager(RuntimeEnvironment.getApplication());
        // Without the Weibo app installed, share returns false and shows the not-installed toast.
        assertFalse(manager.share(entity, ShareChannel.WeiBo));    // no Weibo app: a hint, nothing sent
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_install_weibo), ShadowToast.getTextOfLatestToast());

        // Registering a package under Weibo's package name in the shadow package manager makes the
        // app look installed.
        PackageInfo weibo = new PackageInfo();
        weibo.packageName = WBAPIFactory.WEIBO_PACKAGE;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weibo);
        manager.share(entity, ShareChannel.WeiBo);
        // The Weibo API object the share used; its getLastMessage exposes the message last handed
        // to it.
        WBAPIFactory.LocalWBAPI api = (WBAPIFactory.LocalWBAPI) ((ShareWeiBo) manager.shareApi).weiboApi;
        assertEquals("Hall camera", api.getLastMessage().textObject.text);
    }

    @Test
    public void sharingToWechatWithoutTheAppOnlySaysSo() {
        // Same link entity as in the Weibo test.
        ShareEntity entity = new ShareEntity();
        entity.setType(ShareType.LINK_URL);
        entity.setTitle("Hall camera");
        com.welvitor.homecare.AppApplication.initWeiXin();                               // as the main screen does at its start
        // With no WeChat app present, share returns false and shows the not-installed toast.
        assertFalse(new ShareManager(RuntimeEnvironment.getApplication()).share(entity, ShareChannel.WeChat));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.no_install_wechat), ShadowToast.getTextOfLatestToast());
    }

    /** The text of a QR picture as the app draws it (whole, with a one-module margin, which the detector misses now and then). */
    static String decode(Bitmap bitmap) throws Exception {
        // Copies the ARGB pixels row by row, with stride w, into one array, the form
        // RGBLuminanceSource takes.
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // PURE_BARCODE tells ZXing that the image holds only the code, so it skips searching the
        // picture for one; getText returns the encoded string, here the invite URL.
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels))),
                java.util.Collections.singletonMap(com.google.zxing.DecodeHintType.PURE_BARCODE, Boolean.TRUE)).getText();
    }

    /** Confirms the app's dialog (DialogUtil). */
    static void clickDialogOk() {
        // The newest dialog Robolectric has recorded, whose OK button has the id ensure;
        // findViewById fails with a NullPointerException if no dialog was shown.
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        View ok = d.findViewById(R.id.ensure);
        ok.performClick();
    }
}
