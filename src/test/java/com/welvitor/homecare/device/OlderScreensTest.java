/*
 * Tests the app's older Android screens under Robolectric against the `cloud` fixture inherited
 * from DeviceTestBase. The screens covered are the camera list and its row buttons, cloud
 * playback, the snapshot album on the phone, the camera alarm list, the security-host list, push
 * dialogs and notifications, the VLC player and the settings sign-out. Each test seeds the cloud
 * with devices, alarms or settings and drives the real activity or fragment by clicks or listener
 * calls. It then checks the component and extras of the next started Intent, the views' state, or
 * what the cloud recorded. Network answers come back asynchronously, so results are polled with
 * `await`, often after idling the main looper so that posted work runs.
 */
package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.CloudPlay;
import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.activity.DialogActivity;
import com.welvitor.homecare.activity.FAQActivity;
import com.welvitor.homecare.activity.ImageAndVideo;
import com.welvitor.homecare.activity.MessageChildActivity;
import com.welvitor.homecare.activity.SecHostSensorActivity;
import com.welvitor.homecare.activity.SystemSettingActivity;
import com.welvitor.homecare.adapter.CautionListAdapter;
import com.welvitor.homecare.adapter.ListHelloVideotAdapter;
import com.welvitor.homecare.broadcastReceiver.AppPushReceiver;
import com.welvitor.homecare.entity.CameraCaution;
import com.welvitor.homecare.entity.HelloVideo;
import com.welvitor.homecare.fragment.CameraList;
import com.welvitor.homecare.fragment.SnappedImage;
import com.welvitor.homecare.fragment.ZandraListFragment;
import com.welvitor.homecare.utils.volley.HomecareRequest;
import com.welvitor.homecare.utils.volley.ResponseHandler;
import com.welvitor.homecare.view.CameraListItemView;
import com.welvitor.homecare.view.CautionItemView;
import com.welvitor.homecare.view.ZandraListItemView;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.LibVlcUtil;
import org.videolan.vlc.gui.video.VlcPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/** The older screens on the cloud stand-in: camera list, alarms, security-host list, album, push, VLC player. */
public class OlderScreensTest extends DeviceTestBase {
    /**
     * Serial that the host-list test registers as the user's security host and looks for in the
     * row's extras and the cloud settings.
     */
    static final String SEC_HOST = "SEC000000000026";

    /**
     * Sets up a bare AppCompatActivity and attaches the fragment to the content root with
     * commitNow, so the fragment's view exists when this returns. The tests read `getView()` right
     * away. The activity is returned so a test can read the intents it started.
     */
    static AppCompatActivity host(android.support.v4.app.Fragment fragment) {
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        return a;
    }

    @Test
    public void oldCameraListListsTheAccountsCamerasWithTheirAlarmsAndOpensThem() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Living room");
        // A camera owned by another account: the count of exactly one row below shows that it is
        // left out of this user's list.
        cloud.addDevice(OTHER, "HN1OTHER0000001", "camera", "Not mine");
        // One alarm with one snapshot URL and no read mark, which the row shows as caution level
        // 1.
        cloud.addCameraCaution(CAMERA, System.currentTimeMillis(), cloud.url() + "/snap1.jpg");
        // Emptied first so the `await` below counts only cameras loaded in this test.
        AppApplication.cameraList.clear();
        CameraList list = CameraList.newInstance();
        host(list);
        // Idling past the 500 ms delay runs that posted request. A shorter idle would leave the
        // adapter empty however long the test polls.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);   // the list is asked for 500 ms after resume
        final ListView rows = (ListView) list.getView().findViewById(R.id.listview);
        // Both clauses must hold: one row, and that row's camera state filled in. The row built
        // below then reflects the state and not a half-loaded entry.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1 && AppApplication.cameraList.get(0).getCameraState() != null;
            }
        });
        // A null convertView makes the adapter build a fresh row bound to position 0, independent
        // of whatever the ListView has laid out.
        CameraListItemView row = (CameraListItemView) rows.getAdapter().getView(0, null, rows);
        assertEquals("Living room", row.name.getText().toString());
        assertEquals(1, row.status.getDrawable().getLevel());    // online
        assertEquals(1, row.caution.getDrawable().getLevel());   // one unread alarm
        row.caution.performClick();
        // getNextStartedActivity takes intents off the application's queue one at a time, so the
        // call after the media click sees only the album intent.
        Intent alarms = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CautionActivity.class.getName(), alarms.getComponent().getClassName());
        assertEquals(CAMERA, alarms.getStringExtra("cid"));
        row.media.performClick();
        Intent album = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ImageAndVideo.class.getName(), album.getComponent().getClassName());
        assertEquals(CAMERA, album.getStringExtra("cid"));
    }

    @Test
    public void cameraRowsCloudButtonOpensCloudPlaybackWhichOffersToEnableStorageAndPlaysTheDaysRecording() throws Exception {
        // Set before CloudPlay starts so the player builds its playlist URLs on the test cloud.
        System.setProperty("homecare.cloudplay.m3u8url", cloud.url());   // the player's playlist host
        cloud.addDevice(USER, CAMERA, "camera", "Living room");
        // In seconds, matching streamts and streamte. The single group runs from 600 to 300
        // seconds ago, a 300-second recording of stream `s1`.
        long now = System.currentTimeMillis() / 1000;
        JsonArray groups = new JsonArray();
        JsonObject group = new JsonObject();
        group.addProperty("oid", CAMERA);
        group.addProperty("stream", "s1");
        group.addProperty("streamts", now - 600);
        group.addProperty("streamte", now - 300);
        groups.add(group);
        // The group list sits under `tsgroups` in the camera's cloud settings, where the playback
        // screen finds the recordings.
        cloud.settings(CAMERA).add("tsgroups", groups);
        AppApplication.cameraList.clear();
        CameraList list = CameraList.newInstance();
        AppCompatActivity main = host(list);
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        final ListView rows = (ListView) list.getView().findViewById(R.id.listview);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getCount() == 1;
            }
        });
        ((CameraListItemView) rows.getAdapter().getView(0, null, rows)).cloudPlay.performClick();
        // Read from the hosting activity's shadow, since the row's button starts CloudPlay from
        // that activity.
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(CloudPlay.class.getName(), open.getComponent().getClassName());

        // Built with the same Intent so the player gets the camera's extras.
        final CloudPlay play = Robolectric.buildActivity(CloudPlay.class, open).setup().get();
        // With cloud storage off the screen shows this prompt first. The positive button turns
        // storage on, and the `await` watches the cloud's `enabled` flag become true.
        AlertDialog prompt = (AlertDialog) ShadowAlertDialog.getLatestDialog();   // cloud storage is off
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.settings(CAMERA).getAsJsonObject("cloudStorageSetting").get("enabled").getAsBoolean();
            }
        });

        // Each poll idles the looper 100 ms so the timeline's scroll and playback steps can run.
        // It passes only when LibVLC plays exactly one media item whose location names stream
        // `s1`, the group seeded above.
        await(new Callable<Boolean>() {   // the day's recording fills the timeline, which scrolls to it and plays it
            public Boolean call() throws Exception {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                LibVLC vlc = LibVlcUtil.getLibVlcInstance();
                return vlc.getPlayerState() == LibVLC.STATE_PLAYING && vlc.getMediaList().size() == 1
                        && vlc.getMediaList().getMedia(0).getLocation().contains("stream=s1");
            }
        });
        // While playing, the player sets the AudioManager parameter `bgm_state` to "true".
        assertEquals("true", shadowOf((AudioManager) play.getSystemService(Context.AUDIO_SERVICE)).getParameter("bgm_state"));

        cloud.settings(CAMERA).add("tsgroups", new JsonArray());   // the recording is gone from the cloud
        // With the cloud's group list now empty, pressing play again ends with LibVLC in its error
        // state rather than playing.
        play.findViewById(R.id.play_small).performClick();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return LibVlcUtil.getLibVlcInstance().getPlayerState() == LibVLC.STATE_ERROR;
            }
        });
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)   // decodes the snapshot files the grid shows
    public void oldAlbumListsThePhonesSnapshotsNewestFirstAndDeletesTheTicked() throws Exception {
        // The album reads the phone's snapshots from the per-camera image directory that `fileIO`
        // reports, so the files are written there.
        File dir = new File(AppApplication.fileIO.getImageFileDirectory(CAMERA));
        dir.mkdirs();
        // The two names differ only in their middle part. The second sorts after the first and
        // must be listed first.
        for (String name : new String[]{"homecare-snap-20240101-1000.jpg", "homecare-snap-20240102-1000.jpg"}) {
            FileOutputStream out = new FileOutputStream(new File(dir, name));
            // A real JPEG of 4×4 pixels so that the grid, with native graphics, can decode each
            // file.
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        }
        ImageAndVideo album = Robolectric.buildActivity(ImageAndVideo.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageAndVideo.class).putExtra("cid", CAMERA)).setup().get();
        // The album's first fragment is the snapshot grid.
        SnappedImage images = (SnappedImage) album.getSupportFragmentManager().getFragments().get(0);
        GridView grid = (GridView) images.getView().findViewById(R.id.gridView);
        assertEquals(2, grid.getAdapter().getCount());
        View first = grid.getAdapter().getView(0, null, grid);
        // The label drops the `homecare-snap-` prefix and keeps the rest of the file name.
        assertEquals("20240102-1000.jpg", ((TextView) first.findViewById(R.id.filename)).getText().toString());

        // Enters delete mode. The row is then built again so the checkbox clicked belongs to the
        // adapter's current state.
        images.menu_delete();
        first = grid.getAdapter().getView(0, null, grid);
        first.findViewById(R.id.checkBox).performClick();
        // Finishing removes the ticked file both from the adapter, leaving one entry, and from the
        // disk.
        images.menu_done();
        assertEquals(1, grid.getAdapter().getCount());
        assertFalse(new File(dir, "homecare-snap-20240102-1000.jpg").exists());
    }

    @Test
    public void cautionListShowsTheCamerasAlarmsAndASeenAlarmIsMarkedRead() throws Exception {
        cloud.addDevice(USER, CAMERA, "camera", "Living room");
        // One alarm holding two snapshot URLs, stored unread. The returned id is used at the end
        // to read its state back from the cloud.
        String ccid = cloud.addCameraCaution(CAMERA, 1700000000000L, cloud.url() + "/snap1.jpg", cloud.url() + "/snap2.jpg");
        final List<CameraCaution> cautions = new ArrayList<>();
        final AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The request is sent directly, with no alarm screen. The listener turns the `result`
        // array into CameraCaution objects with Gson.
        HomecareRequest.listCameraCautions(CAMERA, "0", new ResponseHandler("/api/list-camera-cautions", a, new ResponseHandler.ResponseListener() {
            public void onSuccess(String url, JSONObject response) {
                cautions.addAll((List<CameraCaution>) new Gson().fromJson(response.optJSONArray("result").toString(),
                        new TypeToken<List<CameraCaution>>() {}.getType()));
            }

            // An error adds nothing, so the `await` condition never holds.
            public void onError(String url) {
            }
        }));
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cautions.size() == 1;
            }
        });
        ListView list = new ListView(a);
        list.setAdapter(new CautionListAdapter(cautions, a, false));
        final CautionItemView row = (CautionItemView) list.getAdapter().getView(0, null, list);
        // Compared through the item view's own `sf` formatter, so the check follows that format
        // rather than a hard-coded string.
        assertTrue(row.timeTV.getText().toString().endsWith(CautionItemView.sf.format(1700000000000L)));
        assertEquals(View.VISIBLE, row.unread.getVisibility());
        // Tapping the alarm's image marks it read. The unread badge hides once that happens, and
        // the cloud then reports state 0 for the alarm.
        row.imageView1.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return row.unread.getVisibility() == View.GONE;
            }
        });
        assertEquals(0, cloud.cameraCautionState(ccid));
    }

    @Test
    public void securityHostListShowsItsHostWithItsSensorsAlarmsAndSetsItsMode() throws Exception {
        cloud.addDevice(USER, SEC_HOST, "sechost", "Alarm host");
        // One message in category 30 for the host. It lights the fire icon (level 1) while the
        // thief icon stays at level 0.
        cloud.addMessage(USER, SEC_HOST, 30, 3010, "Smoke sensor: fire");
        ZandraListFragment list = ZandraListFragment.newInstance();
        host(list);
        // A list of row views that fills in as the host list loads, so its size is polled rather
        // than read once.
        final List items = ZandraListFragment.getItemViews(list);
        await(new Callable<Boolean>() {
            public Boolean call() {
                return items.size() == 1;
            }
        });
        ZandraListItemView row = (ZandraListItemView) items.get(0);
        assertEquals("Alarm host", row.host_name.getSelectedItem());
        assertEquals(1, row.host_fire.getDrawable().getLevel());
        assertEquals(0, row.host_thief.getDrawable().getLevel());

        row.host_fire.performClick();
        Intent fire = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MessageChildActivity.class.getName(), fire.getComponent().getClassName());
        // The fire button opens the message list filtered to category 30 and to this host's `oid`.
        assertEquals(30, fire.getIntExtra("cate", -1));
        assertEquals(SEC_HOST, fire.getStringExtra("oid"));
        row.host_setting_param.performClick();
        assertEquals(SecHostSensorActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());

        // Calls the mode control's listener directly with index 2, which the cloud then stores as
        // `defencestatus` 2.
        row.controlView.getListener().onSelected(2);   // "at home"
        await(new Callable<Boolean>() {
            public Boolean call() {
                return cloud.settings(SEC_HOST).has("defencestatus");
            }
        });
        assertEquals(2, cloud.settings(SEC_HOST).get("defencestatus").getAsInt());
    }

    @Test
    public void dialogActivityShowsThePushesDialogAndItsButtonsAct() throws Exception {
        Bundle web = new Bundle();
        // A message that carries a `url`. Its positive button opens FAQActivity on that url and
        // finishes the dialog activity.
        web.putInt("action", 9018);
        web.putString("message", "New offer");
        web.putString("url", cloud.url() + "/offer");
        DialogActivity a = Robolectric.buildActivity(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("param", web)).setup().get();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("New offer", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work the click posted before the started intent and the finishing state are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent page = shadowOf(a).getNextStartedActivity();
        assertEquals(FAQActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(cloud.url() + "/offer", page.getStringExtra("url"));
        assertTrue(a.isFinishing());

        Bundle plain = new Bundle();
        // A message with no `url`. The negative button only finishes the activity.
        plain.putInt("action", 9010);
        plain.putString("message", "Maintenance tonight");
        a = Robolectric.buildActivity(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("param", plain)).setup().get();
        dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Maintenance tonight", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());

        // The firmware prompt needs the camera registered, because accepting it sends a command to
        // that device.
        cloud.addDevice(USER, CAMERA, "camera", "Living room");
        Bundle update = new Bundle();
        update.putInt("action", 1010);
        update.putString("oid", CAMERA);
        update.putString("fwrlsver", "2.0.1");
        update.putString("fwrlsnoteurl", cloud.url() + "/notes");
        final DialogActivity u = Robolectric.buildActivity(DialogActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class).putExtra("param", update)).setup().get();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The update activity finishes only after the cloud has taken the command, so its
        // finishing is awaited rather than asserted at once.
        await(new Callable<Boolean>() {
            public Boolean call() {
                return u.isFinishing();   // after the cloud took the update
            }
        });
        // The first command queued for the camera carries the version from the push.
        assertEquals("2.0.1", cloud.commands(CAMERA).get(0).get("fwrlsver").getAsString());
    }

    @Test
    public void helloVideoRowPlaysItsClipInTheVlcPlayerThroughLibVlcAndAMissingClipFails() throws Exception {
        // A small file in the cache directory, whose file URI becomes the clip's `videourl`.
        File clip = new File(RuntimeEnvironment.getApplication().getCacheDir(), "v1.mp4");
        FileOutputStream out = new FileOutputStream(clip);
        out.write(new byte[188]);
        out.close();
        String url = Uri.fromFile(clip).toString();
        // The clip's JSON is built inline: `id`, text, time and `params` with the camera's `oid`,
        // the video URI and a thumbnail URL on the cloud.
        List<HelloVideo> videos = new Gson().fromJson("[{\"id\":\"v1\",\"content\":\"Hello\",\"atime\":\"0\",\"params\":{\"oid\":\""
                + CAMERA + "\",\"videourl\":\"" + url + "\",\"imageurl\":\"" + cloud.url() + "/hello/v1.jpg\"}}]",
                new TypeToken<List<HelloVideo>>() {}.getType());
        AppCompatActivity a = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ListView list = new ListView(a);
        list.setAdapter(new ListHelloVideotAdapter(videos, a, false, CAMERA));
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.shared_video_play).performClick();
        Intent play = shadowOf(a).getNextStartedActivity();
        assertEquals(VlcPlayer.class.getName(), play.getComponent().getClassName());

        // The controller is kept so the player's lifecycle can be ended before the second play.
        ActivityController<VlcPlayer> player = Robolectric.buildActivity(VlcPlayer.class, play).setup();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return LibVlcUtil.getLibVlcInstance().getPlayerState() == LibVLC.STATE_PLAYING;
            }
        });
        // LibVLC receives the row's file URI unchanged as the media location.
        assertEquals(url, LibVlcUtil.getLibVlcInstance().getMediaList().getMedia(0).getLocation());
        assertEquals("true", shadowOf((AudioManager) a.getSystemService(Context.AUDIO_SERVICE)).getParameter("bgm_state"));

        player.pause().stop().destroy();   // back to the list; the clip is deleted
        clip.delete();
        row.findViewById(R.id.shared_video_play).performClick();
        // The same row's play button starts a new player. With the file deleted, LibVLC ends in
        // its error state.
        Robolectric.buildActivity(VlcPlayer.class, shadowOf(a).getNextStartedActivity()).setup();
        await(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return LibVlcUtil.getLibVlcInstance().getPlayerState() == LibVLC.STATE_ERROR;
            }
        });
    }

    @Test
    public void baiduPushInTheBackgroundBecomesTheNewMessageNotificationOpeningTheAlarms() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(DiagnoseActivity.class).setup().pause();   // the app runs in the background
        // The whole push is one JSON message with no separate custom content. Its `custom_content`
        // holds action 5010, the camera's `oid` and `emid`.
        FrontiaPushMessageReceiver.deliverMessage(new AppPushReceiver(), app,
                "{\"title\":\"Camera\",\"content\":\"Motion in the living room\",\"ts\":1700000000000,"
                        + "\"custom_content\":{\"action\":5010,\"oid\":\"" + CAMERA + "\",\"emid\":\"e1\"}}", null);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // Only the start of the title is checked, since the receiver adds more text after the
        // push's title.
        assertTrue(shadowOf(n).getContentTitle().toString().startsWith("Camera "));
        assertEquals("Motion in the living room", shadowOf(n).getContentText().toString());
        // The notification's PendingIntent opens the alarm list for the camera named in the push.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CautionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAMERA, open.getStringExtra("cid"));
    }

    @Test
    public void baiduPushOfPlainTextWithAHelloClipActionBecomesTheNotificationOpeningTheClips() {
        Context app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(DiagnoseActivity.class).setup().pause();   // the app runs in the background
        // Plain text as the message, with the action and `oid` passed as the separate
        // custom-content argument.
        FrontiaPushMessageReceiver.deliverMessage(new AppPushReceiver(), app, "A new hello clip",
                "{\"action\":6010,\"oid\":\"" + CAMERA + "\"}");   // not JSON: the custom content comes apart
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("A new hello clip", shadowOf(n).getContentText().toString());
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        // Action 6010 leads to the hello-clip list, given the camera under `oid`.
        assertEquals(com.welvitor.homecare.activity.ListHelloVideoActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(CAMERA, open.getStringExtra("oid"));
    }

    @Test
    public void baiduUnbindReopensTheSignOutOfTheOpenSettingsScreen() {
        // While alive, the settings screen is the static instance returned by `getInstence()`.
        // Destroying it sets that back to null, as the last assertion shows.
        org.robolectric.android.controller.ActivityController<SystemSettingActivity> c = Robolectric.buildActivity(SystemSettingActivity.class).setup();
        SystemSettingActivity settings = c.get();
        assertEquals(settings, SystemSettingActivity.getInstence());
        settings.findViewById(R.id.set_push).performClick();   // sign-out waits while the push setting changes
        // The unbind callback, with code 0 and request id `r1`, reaches the open settings screen
        // and ends the wait that the push switch started.
        new AppPushReceiver().onUnbind(settings, 0, "r1");
        // Clears the recorded dialogs so the one checked next can only come from the sign-out
        // click.
        ShadowDialog.reset();
        settings.findViewById(R.id.signout).performClick();
        assertTrue(ShadowDialog.getLatestDialog() != null);    // the confirmation, not the wait tip
        c.pause().stop().destroy();
        assertEquals(null, SystemSettingActivity.getInstence());
    }
}
