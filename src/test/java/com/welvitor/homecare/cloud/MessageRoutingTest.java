/*
 * Drives the message tab, the push receiver and the clip viewers against a signed-in fake cloud
 * that is created fresh for each test and closed after it. messageTab adds a MessageFragment to a
 * bare activity, lets the delayed summary request run, waits for the expected number of groups and
 * keeps the fragment in tab for later checks. open taps a row's swipe surface and returns the
 * intent that the tap started. The push tests pause an activity so the app counts as in the
 * background, deliver a push through the receiver and then follow the posted notification's
 * content intent. play opens a hello clip in the viewer and returns its page.
 */
package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListAdapter;
import android.view.View;
import android.widget.ExpandableListView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.daimajia.swipe.SwipeLayout;
import com.talletia.smartlock.activity.LockAlarmMessageActivity;
import com.bumptech.glide.request.Request;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.activity.ListHelloVideoActivity;
import com.welvitor.homecare.broadcastReceiver.AlibabaPushReceive;
import com.welvitor.homecare.fragment.MessageFragment;
import com.welvitor.homecare.imageView.HellowVideoBase;
import com.welvitor.homecare.imageView.NetLocalVideoBase;
import com.lzy.okgo.model.Progress;
import com.lzy.okserver.OkDownload;
import com.lzy.okserver.download.DownloadTask;
import com.welvitor.homecare.ui.homehost.HomeHostMessageActivity;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** Lock, home-host and camera messages pass the message filters; notification sounds; groups, hello clips. */
@RunWith(RobolectricTestRunner.class)
public class MessageRoutingTest {
    /**
     * Extension JSON with one picture and one thumbnail on loopback, where nothing serves them.
     */
    static final String EXT = "{\"images\":[\"http://127.0.0.1/i1.jpg\"],\"thumbs\":[\"http://127.0.0.1/t1.jpg\"]}";
    SignedIn s;
    Application app;
    /**
     * Set by messageTab, and read afterwards by the tests for its group names and adapter.
     */
    MessageFragment tab;

    @Before
    public void setUp() throws Exception {
        // A new signed-in session for each test, so messages and devices do not carry over between
        // tests.
        s = new SignedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        s.close();
    }

    /** The message tab with the account's messages loaded, in an activity as the main screen holds it. */
    ExpandableListAdapter messageTab(AppCompatActivity main, int groups) throws Exception {
        tab = MessageFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ExpandableListView list = (ExpandableListView) tab.getView().findViewById(R.id.expand_list);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the summary is asked 500 ms after resume
        // Waits until exactly the given number of groups is listed; a different count never
        // satisfies the wait.
        SignedIn.await(() -> adapter.getGroupCount() == groups);
        return adapter;
    }

    /** Taps the message row (group, child) of the tab and answers the screen it starts. */
    static Intent open(AppCompatActivity main, ExpandableListAdapter groups, int group, int child) {
        // The list must already be in main, so messageTab must have run on this activity first.
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expand_list);
        ((SwipeLayout) groups.getChildView(group, child, true, null, list).findViewById(R.id.swipeLy)).getSurfaceView().performClick();
        // Null if the tap started no activity.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void cameraAlarmsWithPicturesAndAHomeHostMessageAreListedAndOpenTheirScreens() throws Exception {
        s.cloud.addDevice(s.user, "host1", "homehost", "Home");
        s.addCamera("cam1");   // lists the account's devices, the home host among them
        s.cloud.addMessage(s.user, "host1", 51, 5111, "Infrared");
        s.cloud.addMessage(s.user, "cam1", 50, 5010, "Motion", EXT);
        s.cloud.addMessage(s.user, "cam1", 50, 5010, "Motion again", EXT);
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExpandableListAdapter groups = messageTab(main, 2);
        int cam = tab.groupNames.indexOf("cam1");
        // With two groups, cam is 0 or 1, so 1 - cam is the host's group; for example, cam = 1
        // gives group 0.
        assertEquals(1, groups.getChildrenCount(1 - cam));   // the host's message
        Intent hostMessages = open(main, groups, 1 - cam, 0);
        assertEquals(HomeHostMessageActivity.class.getName(), hostMessages.getComponent().getClassName());
        assertEquals("host1", hostMessages.getStringExtra(HomeHostMessageActivity.INPUT_OID));

        Intent alarms = open(main, groups, cam, 0);
        assertEquals(CautionActivity.class.getName(), alarms.getComponent().getClassName());
        final CautionActivity a = Robolectric.buildActivity(CautionActivity.class, alarms).setup().get();
        // Both camera alarms reach the alarm screen, not only the row that was tapped.
        SignedIn.await(() -> a.eventMessages.size() == 2);
    }

    /**
     * Only the title and the content are set; the receiver reads the routing fields from the JSON
     * in the content.
     */
    CPushMessage push(String content) {
        CPushMessage m = new CPushMessage();
        m.setTitle("Door");
        m.setContent(content);
        return m;
    }

    /** The raw resource that a notification's channel sounds (android.resource://package/id). */
    InputStream sound(NotificationManager nm, Notification n) {
        // The channel, not the notification, carries the sound, so this relies on notification
        // channels.
        Uri uri = nm.getNotificationChannel(n.getChannelId()).getSound();
        // The last path segment must be a numeric resource id, or parseInt throws.
        int id = Integer.parseInt(uri.getLastPathSegment());
        assertEquals("raw", app.getResources().getResourceTypeName(id));
        return app.getResources().openRawResource(id);
    }

    @Test
    public void lockAlarmPushNotifiesWithItsSoundAndOpensTheLocksAlarms() throws Exception {
        s.cloud.addDevice(s.user, "lock1", "lock", "Door");
        s.addCamera("cam1");
        Robolectric.buildActivity(DiagnoseActivity.class).setup().pause();   // the app runs in the background
        MessageReceiver.deliverMessage(new AlibabaPushReceive(), app,
                push("{\"params\":{\"action\":7020,\"cate\":70,\"oid\":\"lock1\",\"emid\":\"e7\"}}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted; the lock push is the only one delivered in this test.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LockAlarmMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("lock1", open.getStringExtra("deviceId"));
        byte[] head = new byte[4];
        assertEquals(4, sound(nm, n).read(head));
        // "RIFF" is the header of a RIFF container such as a WAV file, so the channel plays a real
        // sound resource.
        assertEquals("RIFF", new String(head, "US-ASCII"));   // a sound, not the demo camera's JSON
    }

    @Test
    public void motionPushVideoSharedInTheViewerIsFetchedForUploadNotPlayed() throws Exception {
        s.addCamera("cam1");
        // The clip's video is 38 bytes, the length that the download check below looks for.
        s.cloud.addHelloClip(s.user, "cam1", "Hello", "picture".getBytes(), "a motion clip, more than 32 bytes long".getBytes());   // a clip the camera uploaded
        // The URL the cloud assigned to the clip is read back from the message list, so the push
        // can name the same video.
        String video = s.get("/api/v3/emc/list-emc-page").getAsJsonArray("messages").get(0).getAsJsonObject().get("videoUrl").getAsString();
        Robolectric.buildActivity(DiagnoseActivity.class).setup().pause();   // the app runs in the background
        // ext and videos are JSON text embedded as quoted string values, not as nested objects.
        MessageReceiver.deliverMessage(new AlibabaPushReceive(), app, push("{\"content\":\"Motion\",\"params\":{\"action\":5010,\"cate\":50,\"oid\":\"cam1\","
                + "\"emid\":\"e5\",\"ext\":" + JSONObject.quote(EXT) + ",\"videos\":" + JSONObject.quote("[\"" + video + "\"]") + "}}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class,
                shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent()).setup().get();
        // The page the notification opened, cast to the page type for network and local videos.
        NetLocalVideoBase page = (NetLocalVideoBase) viewer.pagerAdapter.getFragment(viewer.viewPager.getCurrentItem()).imageBase;
        viewer.shareLayout.performClick();
        SignedIn.await(() -> app.getString(R.string.share_fail).equals(ShadowToast.getTextOfLatestToast()));   // the upload step, failing here: the picture in EXT is not served
        // No URL on the player means the video was never handed to playback.
        assertEquals(null, page.videoPlay.url);
        boolean fetched = false;
        // Any finished download task for the clip's URL whose file is 38 bytes counts; the |=
        // keeps a match once one is found.
        for (DownloadTask t : OkDownload.getInstance().getTaskMap().values()) {
            fetched |= video.equals(t.progress.url) && t.progress.status == Progress.FINISH && new File(t.progress.filePath).length() == 38;
        }
        assertTrue(fetched);
    }

    @Test
    public void systemAdvertAndEachDeviceAreGroupedApart() throws Exception {
        s.cloud.addDevice(s.user, "host1", "homehost", "Home");
        s.addCamera("cam1");
        s.cloud.addMessage(s.user, null, 90, 9010, "Maintenance tonight");
        s.cloud.addMessage(s.user, null, 95, 9510, "Spring sale");
        s.cloud.addMessage(s.user, "host1", 51, 5111, "Infrared");
        s.cloud.addMessage(s.user, "cam1", 50, 5010, "Motion", EXT);
        // Four groups are expected: system, advert, the home host and the camera.
        messageTab(Robolectric.buildActivity(AppCompatActivity.class).setup().get(), 4);
        assertEquals(Arrays.asList(tab.systemGroupName, tab.advertGroupName), tab.groupNames.subList(0, 2));
        // Group 0 holds the system message and group 1 the advert, each in its own group.
        assertEquals("Maintenance tonight", tab.adapter.getChild(0, 0).getTitle());
        assertEquals("Spring sale", tab.adapter.getChild(1, 0).getTitle());
    }

    @Test
    public void secondLoadWithOnlyAnAdvertListsIt() throws Exception {
        s.cloud.addMessage(s.user, null, 90, 9010, "Maintenance tonight");
        s.cloud.addMessage(s.user, null, 95, 9510, "Spring sale");
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ExpandableListAdapter groups = messageTab(main, 2);
        // Deletes the only child of group 0, the system message, through its row's delete button.
        groups.getChildView(0, 0, true, null, (ExpandableListView) main.findViewById(R.id.expand_list)).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();   // the tab loads again
        // After the reload only the advert's group is left.
        SignedIn.await(() -> groups.getGroupCount() == 1);
        assertEquals(tab.advertGroupName, tab.groupNames.get(0));
    }

    /** Taps hello clip i of the list and answers the viewer's page it opens. */
    static HellowVideoBase play(ListHelloVideoActivity list, int i) {
        // Clicks the clip's picture in the row view that the adapter builds, then follows the
        // activity that the click started.
        list.fragment.adapter.getView(i, null, list.fragment.gridView).findViewById(R.id.item_interactive_video_img).performClick();
        ImageViewer viewer = Robolectric.buildActivity(ImageViewer.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the page plays by itself 200 ms after it shows
        return (HellowVideoBase) viewer.pagerAdapter.getFragment(viewer.viewPager.getCurrentItem()).imageBase;
    }

    @Test
    public void helloClipsAreListedWithPicturesAndPlayOnceUploaded() throws Exception {
        s.addCamera("cam1");
        s.cloud.addHelloClip(s.user, "cam1", "Late", "picture".getBytes(), null);   // its video still uploading
        s.cloud.addHelloClip(s.user, "cam1", "Hello", "picture".getBytes(), "a hello clip, more than 32 bytes long".getBytes());
        // Aligns the emulated clock with the real clock, so that the day range the list asks for
        // covers clips the cloud just stored.
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis());   // the list ends at the real today
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // One group, the camera's hello clips; its first row opens the clip list.
        Intent open = open(main, messageTab(main, 1), 0, 0);
        ListHelloVideoActivity list = Robolectric.buildActivity(ListHelloVideoActivity.class, open).setup().get();
        SignedIn.await(() -> list.fragment.adapter.getCount() == 2);
        View grid = list.fragment.gridView;   // the grid fills the page, without the empty word or the edit bar
        // More than half the window's height is taken to mean the grid fills the page.
        assertTrue(grid.isShown() && grid.getHeight() > list.getWindow().getDecorView().getHeight() / 2
                && !list.findViewById(R.id.empty_view).isShown() && !list.findViewById(R.id.ly_bottom).isShown());
        for (int i = 0; i < 2; i++) {   // each row loads its picture, under its play mark
            View row = list.fragment.adapter.getView(i, null, list.fragment.gridView);
            // A Glide Request as the picture's tag shows that a load was started for it.
            assertTrue(row.findViewById(R.id.item_interactive_video_img).getTag() instanceof Request
                    && ((android.widget.ImageView) row.findViewById(R.id.item_interactive_video_play_img)).getDrawable() != null);
        }
        HellowVideoBase hello = play(list, 0);
        // The URL is set once the page has fetched the clip's video address.
        SignedIn.await(() -> hello.videoPlay.url != null);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the player's first state poll, 500 ms after it starts, and a layout pass
        // The player plays the URL that the list holds for the first clip.
        assertEquals(list.fragment.adapter.getVideoList().get(0).getVideoUrl(), hello.videoPlay.url);
        View player = hello.videoPlay.playerView, bar = player.findViewById(R.id.player_control);   // playing: its bar holds its buttons
        assertTrue(bar.isShown() && bar.getHeight() >= 40 && !player.findViewById(R.id.play).isShown() && !player.findViewById(R.id.rate).isShown()
                && !hello.playView.findViewById(R.id.ll_overlay).isShown());
        for (int id : new int[]{R.id.video_play, R.id.video_time, R.id.video_video, R.id.video_full}) {
            // Each control button sits directly in the bar and not in a nested layout.
            assertEquals(bar, player.findViewById(id).getParent());
        }
        // Index 1 is the clip without a video, so opening it shows the still-uploading toast
        // instead of playing.
        play(list, 1);
        SignedIn.await(() -> list.getString(R.string.zhc_short_video_is_upping).equals(ShadowToast.getTextOfLatestToast()));
    }
}
