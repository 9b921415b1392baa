package com.talletia.smartlock.screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;

import com.talletia.smartlock.activity.BindLockActivity;
import com.talletia.smartlock.activity.LockHostSettingActivity;
import com.talletia.smartlock.activity.LockSettingActivity;
import com.talletia.smartlock.activity.LockSettingCommonActivity;
import com.talletia.smartlock.fragment.LockAddLockResultFragment;
import com.talletia.smartlock.fragment.LockBindWirelessHostFragment;
import com.talletia.smartlock.fragment.MainLockFragment;
import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.entity.DevHost.DevHost;
import com.welvitor.homecare.entity.DevHost.LockHost;
import com.welvitor.homecare.fragment.DeviceFragment;
import com.welvitor.homecare.cloud.SignedIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import standin.LockGateway;
import standin.LockServer;

/** Locks of an account in the device tab, each served by its own lock server (the cloud hands out its address). */
@RunWith(RobolectricTestRunner.class)
public class LockAccountTest extends LockTestBase {
    SignedIn account;
    LockServer front = new LockServer(), back = new LockServer();
    DeviceFragment tab;
    LockGateway gateway;

    @Before
    public void signIn() throws Exception {
        account = new SignedIn();
        AppCompatActivity main = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        tab = DeviceFragment.newInstance();
        main.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        waitFor(() -> !tab.loading);   // the tab's own first list is in: one still on its way could land after a test's refresh
    }

    @After
    public void signOut() {
        if (gateway != null) {
            gateway.stop();
        }
        front.stop();
        back.stop();
        account.close();
    }

    void addLock(LockServer server, String oid, String name, String power, String gateway) throws Exception {
        server.start(0);
        server.lock.addProperty("power", power);
        server.lock.addProperty("proxyId", gateway);
        account.cloud.addDevice(account.user, oid, "lock", name);
        account.cloud.setLockServer(oid, server.url());
    }

    @Test
    public void twoLocksEachShowTheirOwnServersState() throws Exception {
        addLock(front, "lockA", "Front door", "90", "gwA");
        addLock(back, "lockB", "Back door", "40", "gwB");
        tab.refreshListAndStatus();
        waitFor(() -> AppApplication.devHostPresenter.getDevHost("lockA") != null && AppApplication.devHostPresenter.getDevHost("lockB") != null
                && AppApplication.devHostPresenter.getDevHost("lockA").getDevState() == DevHost.ONLINE
                && AppApplication.devHostPresenter.getDevHost("lockB").getDevState() == DevHost.ONLINE);

        DeviceHomeActivity page = openFromItsRow("lockB");
        MainLockFragment f = (MainLockFragment) page.currentFragment;   // on line: its frame's views, no help line, levels
        assertTrue(f.lockStateText.isShown() && !f.offlineHelpText.isShown());
        assertEquals(1, ((android.graphics.drawable.LevelListDrawable) f.batteryImage.getDrawable()).getLevel());   // power 40
        assertEquals(4, ((android.graphics.drawable.LevelListDrawable) f.signalImage.getDrawable()).getLevel());    // link 80
        assertEquals("gwB", AppApplication.proxyId);
        assertEquals("40", AppApplication.lockCommonSet.getPower());
        assertEquals("lockA", front.calls("/api/lockinfo/v2").get(0).get("oid").getAsString());
        assertTrue(back.calls("/api/lockinfo/v2").stream().allMatch(c -> c.get("oid").getAsString().equals("lockB")));
        assertEquals("SLLOCKB", serialShown(settingsFromItsHome(page)));   // each lock its own serial
        assertEquals("SLLOCKA", serialShown(settingsFromItsHome(openFromItsRow("lockA"))));
    }

    /** The serial the lock's common settings show, opened from its settings hub. */
    static String serialShown(LockSettingActivity hub) {
        hub.findViewById(R.id.lock_setting_common).performClick();
        Activity common = Robolectric.buildActivity(LockSettingCommonActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        return ((TextView) common.findViewById(R.id.lock_sn)).getText().toString();
    }

    /** The device tab's row of the listed lock oid opens the lock home. */
    DeviceHomeActivity openFromItsRow(String oid) throws Exception {
        int row = AppApplication.devHostPresenter.getAllDeviceList().indexOf(AppApplication.devHostPresenter.getDevHost(oid)) + 1;
        RecyclerView list = tab.recyclerView;
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(row));
        list.getAdapter().bindViewHolder(holder, row);
        holder.itemView.findViewById(R.id.item_content_layout).performClick();
        Intent[] home = new Intent[1];
        waitFor(() -> (home[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        DeviceHomeActivity page = Robolectric.buildActivity(DeviceHomeActivity.class, home[0]).setup().get();
        assertTrue(page.currentFragment instanceof MainLockFragment);
        return page;
    }

    /** The settings hub, opened from the lock home's menu. */
    static LockSettingActivity settingsFromItsHome(DeviceHomeActivity page) {
        ((MainLockFragment) page.currentFragment).myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        return Robolectric.buildActivity(LockSettingActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
    }

    static android.view.View bindButton(android.view.ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            android.view.View v = group.getChildAt(i);
            if (v.getId() == R.id.btn_bind) {
                return v;
            } else if (v instanceof android.view.ViewGroup && !(v instanceof android.widget.ListView) && bindButton((android.view.ViewGroup) v) != null) {
                return bindButton((android.view.ViewGroup) v);
            }
        }
        return null;
    }

    /** A lock bound through the gateway is registered on its lock server and then listed in the device tab. */
    @Test
    public void lockBoundThroughTheGatewayIsListed() throws Exception {
        front.cloud(account.cloud).start(0);
        account.cloud.setLockServer("GW0001", front.url());
        BindLockActivity a = bindThroughGateway("AA:BB:CC:00:00:99");
        assertTrue(a.lockBindResult);
        assertEquals("AA:BB:CC:00:00:99", gateway.joined().get(0));
        assertEquals(account.user, front.calls("/api/register").get(0).get("username").getAsString());
        waitFor(() -> AppApplication.devHostPresenter.getDevHost("AA:BB:CC:00:00:99") != null
                && AppApplication.devHostPresenter.getDevHost("AA:BB:CC:00:00:99").getDevState() == DevHost.ONLINE);
        assertEquals(front.url(), AppApplication.devHostPresenter.getDevHost("AA:BB:CC:00:00:99").getUrl());

        LockSettingActivity hub = settingsFromItsHome(openFromItsRow("AA:BB:CC:00:00:99"));   // its gateway's ID and MAC, its serial
        hub.findViewById(R.id.lock_setting_host).performClick();
        Activity host = Robolectric.buildActivity(LockHostSettingActivity.class, shadowOf(hub).getNextStartedActivity()).setup().get();
        assertEquals("GW0001", ((TextView) host.findViewById(R.id.lock_host_key_id)).getText().toString());
        assertEquals("AA:BB:CC:00:00:01", ((TextView) host.findViewById(R.id.lock_host_mac)).getText().toString());
        assertEquals("SLAABBCC000099", serialShown(hub));   // the serial of the lock registered, by its MAC
    }

    /** A lock added through the account's online home host joins while the host's joining is open: the success page, and the device tab lists it. */
    @Test
    public void lockAddedThroughTheHomeHostIsListed() throws Exception {
        BindLockActivity a = homeHostJoining();
        com.talletia.smartlock.fragment.LockAddLockFragment count = countdown(a);
        android.graphics.Rect ring = new android.graphics.Rect(), seconds = new android.graphics.Rect();
        LockListsShowEveryItemTest.whole(count.leftSecondText);   // the countdown's seconds over the ring's middle
        assertTrue(count.countdownView.getGlobalVisibleRect(ring) && count.leftSecondText.getGlobalVisibleRect(seconds) && ring.contains(seconds));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(Integer.parseInt(count.leftSecondText.getText().toString().replace("s", "")) < 60);   // counting down from 60s
        joinsAndIsListed(a);
    }

    /** The add-lock page opened on the account's online home host HN6H01, its joining open (the how-to pages shown). */
    BindLockActivity homeHostJoining() throws Exception {
        AppApplication.setServerInfo(new com.google.gson.Gson().fromJson(account.get("/api/server-info"), lib.zte.homecare.entity.ServerInfo.class));   // as the login leaves it
        account.cloud.addDevice(account.user, "HN6H01", "homehost", "Living room");
        tab.refreshListAndStatus();
        waitFor(() -> AppApplication.devHostPresenter.getDevHost("HN6H01") != null
                && AppApplication.devHostPresenter.getDevHost("HN6H01").getDevState() == DevHost.ONLINE);
        BindLockActivity a = Robolectric.buildActivity(BindLockActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        a.findViewById(R.id.connect_new_host).performClick();   // the listed host
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof com.talletia.smartlock.fragment.LockBindIntroduceFragment);
        return a;
    }

    /** From the how-to pages, paged through the pictures to the button and tapped: the joining page, counting 60 s down. */
    static com.talletia.smartlock.fragment.LockAddLockFragment countdown(BindLockActivity a) {
        com.talletia.smartlock.fragment.LockBindIntroduceFragment intro = (com.talletia.smartlock.fragment.LockBindIntroduceFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
        for (int i = 0; i < 9 && !intro.readButton.isShown(); i++) {
            intro.nextLayout.performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(intro.readButton.isShown());
        intro.readButton.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return (com.talletia.smartlock.fragment.LockAddLockFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
    }

    /** Lock SL01 joins the host: the success page, and the device tab lists it. */
    void joinsAndIsListed(BindLockActivity a) throws Exception {
        assertTrue(account.cloud.joinLock("HN6H01", "SL01", "Front door"));   // the lock's button pressed while joining is open
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));   // the page asks for the host's join records each second
            return a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof LockAddLockResultFragment;
        });
        assertTrue(a.lockBindResult && a.getSupportFragmentManager().findFragmentByTag("fragment").getView().findViewById(R.id.ok).isShown());
        waitFor(() -> AppApplication.devHostPresenter.getDevHost("SL01") instanceof LockHost);
    }

    /** No lock joins in the 60 s, so the failed result; its Retry opens the host again and a lock joining then is bound and listed. */
    @Test
    public void lockJoiningAfterRetryIsListed() throws Exception {
        BindLockActivity a = homeHostJoining();
        countdown(a);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof LockAddLockResultFragment);
        assertTrue(!a.lockBindResult);
        a.getSupportFragmentManager().findFragmentByTag("fragment").getView().findViewById(R.id.retry).performClick();
        waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof com.talletia.smartlock.fragment.LockBindIntroduceFragment);
        joinsAndIsListed(a);
    }

    /** A lock whose server the cloud does not know (getServerUrl refused) ends on the failed result, registered nowhere. */
    @Test
    public void lockWithoutALockServerIsNotBound() throws Exception {
        front.cloud(account.cloud).start(0);
        BindLockActivity a = bindThroughGateway("AA:BB:CC:00:00:98");
        assertTrue(!a.lockBindResult && front.calls("/api/register").isEmpty());
        assertNull(account.cloud.owner("AA:BB:CC:00:00:98"));
    }

    /**
     * Add a lock through a wireless gateway found on the LAN: Login (the gateway's serial) and
     * Pjoin on UDP 8001, the lock's join announced and acknowledged, then its lock server asked of
     * the cloud (getServerUrl) and the lock registered there (/api/register); returns on the result page.
     */
    BindLockActivity bindThroughGateway(String lockMac) throws Exception {
        gateway = new LockGateway("GW0001", "HN100", "AA:BB:CC:00:00:01").bind("127.0.0.2");   // a gateway's, not a router's (.1) address
        front.gateway(gateway);   // the lock server knows the gateway its locks join
        System.setProperty("homecare.lock.broadcastHost", "127.0.0.2");
        gateway.start(8002);
        BindLockActivity a = Robolectric.buildActivity(BindLockActivity.class).setup().get();
        String[] words = {a.getString(R.string.lkpage_connect_new_host), a.getString(R.string.lkpage_wire_host), null};   // each step's tap target shows its word
        int[] steps = {R.id.connect_new_host, R.id.wire_host, R.id.ready};
        for (int i = 0; i < steps.length; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (words[i] != null) {
                android.widget.TextView word = (android.widget.TextView) (a.findViewById(steps[i]) instanceof android.widget.TextView ? a.findViewById(steps[i]) : ((android.view.ViewGroup) a.findViewById(steps[i])).getChildAt(0));
                LockListsShowEveryItemTest.whole(word);
                assertEquals(words[i], word.getText().toString());
            }
            a.findViewById(steps[i]).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        waitFor(() -> !BindLockActivity.hostList.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        android.view.ViewGroup found = (android.view.ViewGroup) a.getSupportFragmentManager().findFragmentByTag("fragment").getView();
        LockListsShowEveryItemTest.panelSays(found.findViewById(R.id.gateway_listtitlely), a.getString(R.string.lkpage_host_list_title));
        assertTrue(!found.findViewById(R.id.btn_retry).isShown() && !found.findViewById(R.id.result_tip2).isShown());
        LockListsShowEveryItemTest.whole(bindButton(found));
        assertEquals(a.getString(R.string.lkpage_bind_host), ((Button) bindButton(found)).getText().toString());
        bindButton(found).performClick();   // not a gateway row's
        shadowOf(Looper.getMainLooper()).idle();
        LockBindWirelessHostFragment bind = (LockBindWirelessHostFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
        waitFor(() -> a.getString(R.string.next).equals(((Button) bind.doneButton).getText().toString()));   // logged in, joining open
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // both steps with their words, the next button, no error
        for (int id : new int[]{R.id.bind_host_tip, R.id.open_host_tip, R.id.done}) {
            LockListsShowEveryItemTest.whole(bind.getView().findViewById(id));
        }
        assertTrue(!bind.getView().findViewById(R.id.error_show_layout).isShown() && bind.getView().findViewById(R.id.normal_show_layout).isShown());
        bind.doneButton.performClick();   // next: how to press the lock's button, page by page, while the gateway waits for the lock
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        com.talletia.smartlock.fragment.LockBindIntroduceFragment intro = (com.talletia.smartlock.fragment.LockBindIntroduceFragment) a.getSupportFragmentManager().findFragmentByTag("fragment");
        LockListsShowEveryItemTest.rowSays(intro.nextLayout, a.getString(R.string.next));
        assertTrue(!intro.preLayout.isShown() && !intro.readButton.isShown());
        LockListsShowEveryItemTest.whole(intro.viewPager);

        long[] next = {0};
        waitFor(() -> {
            if (gateway.joined().isEmpty() && System.currentTimeMillis() > next[0]) {   // the lock's button pressed until the app answers
                assertTrue(gateway.join(lockMac));
                next[0] = System.currentTimeMillis() + 1000;
            }
            return a.getSupportFragmentManager().findFragmentByTag("fragment") instanceof LockAddLockResultFragment;
        });
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));   // the result's word and its buttons, the help panel on a failure
        android.view.View result = a.getSupportFragmentManager().findFragmentByTag("fragment").getView();
        LockListsShowEveryItemTest.whole(result.findViewById(R.id.resultTip));
        LockListsShowEveryItemTest.whole(result.findViewById(a.lockBindResult ? R.id.ok : R.id.retry));
        assertEquals(!a.lockBindResult, result.findViewById(R.id.more_tip).isShown());
        if (!a.lockBindResult) {
            LockListsShowEveryItemTest.panelSays(result.findViewById(R.id.more_tip), a.getString(R.string.lkpage_add_lock_more_tip));
        }
        return a;
    }

    /** The new-api lock ocf1 ("Side door") joins the account and the device tab lists it, on line. */
    void listNewApiLock() throws Exception {
        account.cloud.addOcfLock(account.user, "ocf1", "Side door");
        tab.refreshListAndStatus();
        waitFor(() -> AppApplication.devHostPresenter.getDevHost("ocf1") instanceof LockHost
                && AppApplication.devHostPresenter.getDevHost("ocf1").getDevState() == DevHost.ONLINE);
    }

    /** One lock of each api is listed as a lock; the new-api one's row opens its home on its brief, and it is unbound from its settings. */
    @Test
    public void newApiLockIsListedAndUnboundFromItsSettings() throws Exception {
        addLock(front, "lockA", "Front door", "90", "gwA");
        account.cloud.ocfLockState("ocf1").getAsJsonObject("lockInfo").addProperty("power", 40);
        account.cloud.ocfLockOpened("ocf1", System.currentTimeMillis(), "Ann");
        listNewApiLock();
        waitFor(() -> AppApplication.devHostPresenter.getDevHost("lockA") instanceof LockHost);
        assertEquals(View.GONE, settingsFromItsHome(openFromItsRow("lockA"))   // the old lock api offers no unbind in its settings
                .findViewById(R.id.lock_setting_delete).getVisibility());
        DeviceHomeActivity page = openFromItsRow("ocf1");
        MainLockFragment home = (MainLockFragment) page.currentFragment;
        assertEquals("40", AppApplication.lockCommonSet.getPower());
        assertEquals("Ann", home.openLogAdapter.getMlist().get(0).getParams().getNickName());

        LockSettingActivity hub = settingsFromItsHome(page);
        hub.findViewById(R.id.lock_setting_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> hub.isFinishing());
        assertNull(account.cloud.owner("ocf1"));
        waitFor(() -> AppApplication.devHostPresenter.getDevHost("ocf1") == null);   // the device tab drops it
    }
}
