package com.welvitor.homecare.p6;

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
import android.widget.ExpandableListView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.daimajia.swipe.SwipeLayout;
import com.talletia.smartlock.activity.LockAlarmMessageActivity;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.broadcastReceiver.AlibabaPushReceive;
import com.welvitor.homecare.fragment.MessageFragment;
import com.welvitor.homecare.ui.homehost.HomeHostMessageActivity;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** Issue 29.1/29.2/29.4 (28.6): lock, home-host and camera messages pass the message filters; notification sounds. */
@RunWith(RobolectricTestRunner.class)
public class MessageRoutingTest {
    static final String EXT = "{\"images\":[\"http://127.0.0.1/i1.jpg\"],\"thumbs\":[\"http://127.0.0.1/t1.jpg\"]}";
    SignedIn s;
    Application app;
    MessageFragment tab;

    @Before
    public void setUp() throws Exception {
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
        SignedIn.await(() -> adapter.getGroupCount() == groups);
        return adapter;
    }

    /** Taps the message row (group, child) of the tab and answers the screen it starts. */
    static Intent open(AppCompatActivity main, ExpandableListAdapter groups, int group, int child) {
        ExpandableListView list = (ExpandableListView) main.findViewById(R.id.expand_list);
        ((SwipeLayout) groups.getChildView(group, child, true, null, list).findViewById(R.id.swipeLy)).getSurfaceView().performClick();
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
        assertEquals(1, groups.getChildrenCount(1 - cam));   // the host's message
        Intent hostMessages = open(main, groups, 1 - cam, 0);
        assertEquals(HomeHostMessageActivity.class.getName(), hostMessages.getComponent().getClassName());
        assertEquals("host1", hostMessages.getStringExtra(HomeHostMessageActivity.INPUT_OID));

        Intent alarms = open(main, groups, cam, 0);
        assertEquals(CautionActivity.class.getName(), alarms.getComponent().getClassName());
        final CautionActivity a = Robolectric.buildActivity(CautionActivity.class, alarms).setup().get();
        SignedIn.await(() -> a.eventMessages.size() == 2);
    }

    CPushMessage push(String content) {
        CPushMessage m = new CPushMessage();
        m.setTitle("Door");
        m.setContent(content);
        return m;
    }

    /** The raw resource that a notification's channel sounds (android.resource://package/id). */
    InputStream sound(NotificationManager nm, Notification n) {
        Uri uri = nm.getNotificationChannel(n.getChannelId()).getSound();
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
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(LockAlarmMessageActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("lock1", open.getStringExtra("deviceId"));
        byte[] head = new byte[4];
        assertEquals(4, sound(nm, n).read(head));
        assertEquals("RIFF", new String(head, "US-ASCII"));   // a sound, not the demo camera's JSON
    }
}
