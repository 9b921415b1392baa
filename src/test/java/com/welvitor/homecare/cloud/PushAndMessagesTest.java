/*
 * Exercises push handling, the message lists and the push switch under Robolectric against a local
 * CloudServer that a fresh SignedIn account starts and signs into for each test. Tests seed
 * messages through the cloud's addMessage and drive the receiver, activities or fragments. They
 * then poll with SignedIn.await, which idles the main looper, until both the screen and the
 * cloud's own REST answers show the result, such as read flags, deletions or pages. Static app
 * state such as AppApplication.BackgroundPush, PushSetting.instance and devHostPresenter outlives
 * a test, so tests that read it reset it first.
 */
package com.welvitor.homecare.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.google.gson.JsonParser;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.CautionActivity;
import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.activity.MessageChildActivity;
import com.welvitor.homecare.activity.MessageLockCenterActivity;
import com.welvitor.homecare.broadcastReceiver.AlibabaPushReceive;
import com.welvitor.homecare.entity.PhoneImageListData;
import com.welvitor.homecare.fragment.MessageFragment;
import com.welvitor.homecare.common.NoticeType;
import com.welvitor.homecare.utils.OfficialNoticeUtil;
import com.welvitor.homecare.utils.PushSetting;

import lib.zte.homecare.entity.emc.EventMessage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

/** A push the receiver drops, the per-category list with its read mark, the push switch. */
@RunWith(RobolectricTestRunner.class)
public class PushAndMessagesTest {
    /**
     * The account and its server; setUp builds a new one for every test, so each test gets its own
     * CloudServer instance.
     */
    SignedIn s;
    Application app;

    @Before
    public void setUp() throws Exception {
        // Built before any screen so that the SDK host and token the screens use already point at
        // this test's server.
        s = new SignedIn();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Only the server is stopped; the SDK host and token stay as this test left them, unlike
        // SignedIn.close(), which restores them.
        s.cloud.stop();
    }

    /**
     * The fixed title "Camera" is what the motion test reads back as the notification title; the
     * content is the raw payload the receiver parses.
     */
    CPushMessage push(String content) {
        CPushMessage m = new CPushMessage();
        m.setTitle("Camera");
        m.setContent(content);
        return m;
    }

    @Test
    public void pushThatIsNotJsonIsDropped() {
        // This content cannot be parsed as JSON, so the receiver must post nothing and the
        // posted-notification list stays empty.
        MessageReceiver.deliverMessage(new AlibabaPushReceive(), app, push("not json"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    @Test
    public void systemCategoryListsItsMessagesAndMarksThemRead() throws Exception {
        // A message with no device (null oid) in category 90, the system category whose title
        // string is checked below, with its title and its detail text.
        s.cloud.addMessage(s.user, null, 90, 9010, "Maintenance tonight", null, "From 1 to 3 am");
        // The "cate" and "action" extras choose which messages the screen asks the cloud for; they
        // match the message just added.
        final MessageChildActivity a = Robolectric.buildActivity(MessageChildActivity.class,
                new Intent(app, MessageChildActivity.class).putExtra("cate", 90).putExtra("action", 9010)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.message_list);
        // The list fills asynchronously from the cloud; await sleeps 20 ms and idles the main
        // looper, up to 3000 rounds, until exactly one row is there.
        SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // the toolbar comes first, holding the category's title, the list right under it
        android.view.View bar = a.findViewById(R.id.toolbar_actionbar_portrait), titleView = a.findViewById(R.id.myTitle);
        // Layout checks: the bar sits at the top with a real height, the container starts at the
        // bar's bottom, and the title is a visible child of the bar.
        assertTrue(bar.getTop() == 0 && bar.getHeight() > 0 && a.findViewById(R.id.container).getTop() == bar.getBottom()
                && titleView.getParent() == bar && titleView.isShown());
        assertEquals(a.getString(R.string.message_center_system), ((android.widget.TextView) titleView).getText().toString());
        // the notice shows in its panel with its title; the exception and shared-camera panels stay hidden
        final java.util.ArrayList<android.view.View> title = new java.util.ArrayList<>();
        // The text search only finds the title once the row is laid out, so it repeats inside
        // await; only the first match is used.
        SignedIn.await(() -> {
            list.findViewsWithText(title, "Maintenance tonight", android.view.View.FIND_VIEWS_WITH_TEXT);
            return !title.isEmpty();
        });
        // The title's parent is the notice panel, and that panel's parent is the whole row, which
        // is used to reach the sibling panels.
        android.view.View panel = (android.view.View) title.get(0).getParent();
        assertEquals(R.id.notification_layout, panel.getId());
        // The 40 and 200 pixel bounds only prove the panel is laid out at a real size rather than
        // collapsed.
        assertTrue(title.get(0).isShown() && panel.getHeight() >= 40 && panel.getWidth() > 200);
        android.view.View item = (android.view.View) panel.getParent();
        assertTrue(!item.findViewById(R.id.exception_layout).isShown() && !item.findViewById(R.id.share_device_layout).isShown());
        TextView detail = (TextView) item.findViewById(R.id.message_center_detail);   // under it, the notice's text
        assertTrue(detail.isShown() && detail.getText().toString().equals("From 1 to 3 am"));
        // Showing the list marks its messages read at the cloud in a later request, so the cloud's
        // category-90 list is polled until the first message reads true.
        SignedIn.await(() -> s.get("/api/v3/emc/list-emc-page?cate=90").getAsJsonArray("messages")
                .get(0).getAsJsonObject().get("read").getAsBoolean());
    }

    @Test
    public void categoryListShowsOnePageAndScrollingToTheEndAppendsTheNext() throws Exception {
        // i runs from 0 to 60, giving 61 messages; newest first, the first page holds Notice 60
        // down to Notice 1 and leaves Notice 0 for the next page.
        for (int i = 0; i <= 60; i++) {   // one more than the cloud's page of 60, each in its own ms
            s.cloud.addMessage(s.user, null, 90, 9010, "Notice " + i);
            Thread.sleep(2);
        }
        final MessageChildActivity a = Robolectric.buildActivity(MessageChildActivity.class,
                new Intent(app, MessageChildActivity.class).putExtra("cate", 90).putExtra("action", 9010)).setup().get();
        final ListView list = (ListView) a.findViewById(R.id.message_list);
        SignedIn.await(() -> list.getAdapter() != null && list.getAdapter().getCount() == 60);
        // Newest first, so position 0 is the last message added.
        assertEquals("Notice 60", ((EventMessage) list.getAdapter().getItem(0)).getTitle());
        // Selecting index 59, the last row of the first page, scrolls to the end and makes the
        // screen fetch the next page, whose single message lands at index 60.
        list.setSelection(59);
        SignedIn.await(() -> list.getAdapter().getCount() == 61);
        assertEquals("Notice 0", ((EventMessage) list.getAdapter().getItem(60)).getTitle());
    }

    @Test
    public void pushSwitchSendsTokenAndBindsAccount() throws Exception {
        AppApplication.BackgroundPush = false;   // an earlier test's sign-in may have left it on,
        PushSetting.instance = null;             // and its switch kept that test's application
        // Turning the switch on reports it to the cloud and then sets
        // AppApplication.BackgroundPush, which the await waits for.
        PushSetting.getInstance("test").setPush(true);
        SignedIn.await(() -> AppApplication.BackgroundPush);
        // The cloud's user environment now says acceptpush, and the switch is also kept in the
        // "aboutPush" preferences under "backgroundPush".
        assertTrue(s.get("/api/v3/userenv/get").get("acceptpush").getAsBoolean());
        assertTrue(app.getSharedPreferences("aboutPush", 0).getBoolean("backgroundPush", false));
    }

    /** The messages tab with a system message of the given action and a camera's card fault: two groups. */
    ExpandableListView messageCentre(int systemAction, String systemText) throws Exception {
        // The camera is added first so that the device message below belongs to a device in the
        // app's list and forms its own group.
        s.addCamera("cam1");
        // One system message (category 90) and one camera message (category 20) give two groups:
        // the system group at 0, the camera group at 1.
        s.cloud.addMessage(s.user, null, 90, systemAction, systemText);
        s.cloud.addMessage(s.user, "cam1", 20, 2020, "TF card fault");
        // A bare AppCompatActivity hosts the fragment; commitNow attaches it synchronously, so
        // getView() is already non-null on the next lines.
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        MessageFragment tab = MessageFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        ExpandableListView list = (ExpandableListView) tab.getView().findViewById(R.id.expand_list);
        // The adapter is taken once, and await reads its group count as the summary answer
        // arrives.
        final ExpandableListAdapter groups = list.getExpandableListAdapter();
        // Idling one second of main-looper time runs the summary request that is posted 500 ms
        // after resume.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);   // the summary is asked 500 ms after resume
        SignedIn.await(() -> groups.getGroupCount() == 2);
        return list;
    }

    @Test
    public void messageCentreGroupsSystemAndDeviceAndSwipeDeletes() throws Exception {
        ExpandableListView list = messageCentre(9010, "Maintenance tonight");
        final ExpandableListAdapter groups = list.getExpandableListAdapter();
        assertEquals(1, groups.getChildrenCount(1));   // the camera's group after the system group
        // A null convertView makes the adapter inflate a fresh row; its delete button opens a
        // confirmation dialog, which the next line confirms.
        groups.getChildView(1, 0, true, null, list).findViewById(R.id.delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        // Removing the camera group's only message empties that group, so only the system group
        // remains, and the cloud's category-20 list is empty.
        SignedIn.await(() -> groups.getGroupCount() == 1);
        assertEquals(0, s.get("/api/v3/emc/list-emc-page?cate=20").getAsJsonArray("messages").size());
    }

    /** A row the list reuses after a web-page notice (which has no delete) offers delete for the next message. */
    @Test
    public void messageCentreRowReusedAfterAWebNoticeOffersDelete() throws Exception {
        ExpandableListView list = messageCentre(9018, "New offer");
        ExpandableListAdapter groups = list.getExpandableListAdapter();
        // A fresh row for the system notice, whose delete button is hidden.
        android.view.View row = groups.getChildView(0, 0, false, null, list);
        assertEquals(android.view.View.GONE, row.findViewById(R.id.delete).getVisibility());
        // Passing that row back as convertView makes the adapter rebind it for the camera message,
        // so it must set delete back to VISIBLE, not keep GONE.
        row = groups.getChildView(1, 0, true, row, list);   // the camera's message in the same row
        assertEquals(android.view.View.VISIBLE, row.findViewById(R.id.delete).getVisibility());
    }

    @Test
    public void motionPushWhileInBackgroundNotifiesAndOpensTheCamerasAlarms() {
        Robolectric.buildActivity(DiagnoseActivity.class).setup().pause();   // the app runs in the background
        // Category 50, action 5010 for cam1; "ext" is itself a JSON string holding the image and
        // thumbnail arrays, which is why its quotes are escaped twice.
        MessageReceiver.deliverMessage(new AlibabaPushReceive(), app, push("{\"params\":{\"action\":5010,\"cate\":50,"
                + "\"oid\":\"cam1\",\"emid\":\"e1\",\"ext\":\"{\\\"images\\\":[\\\"i.jpg\\\"],\\\"thumbs\\\":[\\\"t.jpg\\\"]}\"}}"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification carries the push's own title.
        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Camera", shadowOf(n).getContentTitle().toString());
        // Tapping the notification opens CautionActivity with "cid" set to the push's oid.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CautionActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("cam1", open.getStringExtra("cid"));
    }

    @Test
    public void cameraAlarmsListTheDaysEventsOfferTheCalendarAndMarkThemRead() throws Exception {
        s.addCamera("cam1");
        s.cloud.addMessage(s.user, "cam1", 50, 5010, "Motion");
        final CautionActivity a = Robolectric.buildActivity(CautionActivity.class,
                new Intent(app, CautionActivity.class).putExtra("cid", "cam1")).setup().get();
        // The screen loads cam1's alarms from the cloud; one motion message gives one event.
        SignedIn.await(() -> a.eventMessages.size() == 1);
        // The calendar button appears only once the day has events.
        SignedIn.await(() -> a.calendarButton.getVisibility() == android.view.View.VISIBLE);   // a day with events
        SignedIn.await(() -> s.get("/api/v3/emc/list-emc-page?cate=50").getAsJsonArray("messages")
                .get(0).getAsJsonObject().get("read").getAsBoolean());
    }

    @Test
    public void alarmDeletedInTheViewerStaysGoneWhenOlderAlarmsAreLoaded() throws Exception {
        s.addCamera("cam1");
        // addMessage answers the message's id, used below to remove it at the cloud.
        String id = s.cloud.addMessage(s.user, "cam1", 50, 5010, "Motion");
        final CautionActivity a = Robolectric.buildActivity(CautionActivity.class,
                new Intent(app, CautionActivity.class).putExtra("cid", "cam1")).setup().get();
        SignedIn.await(() -> a.items.size() == 1);
        // the viewer deletes the alarm at the cloud and answers with it
        s.get("/api/v3/emc/remove-emc?oid=cam1&emids=" + id);
        // REQUEST_DETAIL with RESULT_OK hands back the current items as "data", as the viewer
        // answers.
        a.onActivityResult(CautionActivity.REQUEST_DETAIL, Activity.RESULT_OK,
                new Intent().putExtra("data", new ArrayList<PhoneImageListData>(a.items)));
        // Loading older alarms asks the cloud again; the removed alarm is no longer there, so it
        // must not reappear among the rows.
        a.pullRefreshGrid.pullAndRelease(PullToRefreshBase.Mode.PULL_FROM_END);   // the user pulls up for older alarms
        SignedIn.await(() -> !a.pullRefreshGrid.isRefreshing());
        // 50 rounds of 20 ms, about a second of idling the main looper.
        for (int i = 0; i < 50; i++) {   // a second for the answer to be sorted into rows
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(a.items.isEmpty());
    }

    @Test
    public void lockLowBatteryMessagesListAndTheNewestIsRead() throws Exception {
        // A lock device named "Door" on the same account.
        s.cloud.addDevice(s.user, "lock1", "lock", "Door");
        s.addCamera("cam1");   // lists the account's hosts, the lock among them
        AppApplication.devHostPresenter.updateUnbindRouterPos();
        // A category-20 message with action 2040 for the lock, matching the "action" and
        // "deviceId" extras below.
        s.cloud.addMessage(s.user, "lock1", 20, 2040, "Low battery");
        final MessageLockCenterActivity a = Robolectric.buildActivity(MessageLockCenterActivity.class,
                new Intent(app, MessageLockCenterActivity.class).putExtra("action", 2040).putExtra("deviceId", "lock1")).setup().get();
        // The title is set during setup from the action alone, so it is checked before any data
        // arrives.
        assertEquals(a.getString(R.string.zhc_message_lock_low_battery), a.titleView.getText().toString());
        SignedIn.await(() -> a.adapter.getCount() == 1);
        // the title in the toolbar, the grid filling the page, no empty word over it
        assertTrue(a.titleView.isShown() && a.titleView.getParent() instanceof android.support.v7.widget.Toolbar);
        // More than 300 pixels shows the grid stretches over the page instead of wrapping its
        // single item.
        assertTrue(a.findViewById(R.id.content_grid).getHeight() > 300);
        assertTrue(!a.findViewById(R.id.empty_layout).isShown());
        SignedIn.await(() -> s.get("/api/v3/emc/list-emc-page?cate=20").getAsJsonArray("messages")
                .get(0).getAsJsonObject().get("read").getAsBoolean());
    }

    @Test
    public void officialNoticeForTheMessageCentreShowsInADialog() throws Exception {
        // Gson's parser accepts the unquoted keys and single quotes; the type matches
        // NoticeType.MessageCenter, and the dialog shows the description text.
        s.cloud.addOfficialNotice(JsonParser.parseString("{type:'MessageCenter',freqType:0,contents:[],"
                + "description:{en:'Service pause on Sunday',zh:'Service pause on Sunday'}}").getAsJsonObject());
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // start() asks the cloud for notices of this type and shows the dialog, so the next line
        // polls until it is showing.
        new OfficialNoticeUtil(main, NoticeType.MessageCenter).start();
        SignedIn.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Service pause on Sunday", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(R.id.notice_dialog_description)).getText().toString());
    }
}
