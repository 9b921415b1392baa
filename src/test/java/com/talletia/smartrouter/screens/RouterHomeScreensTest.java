/*
 * Robolectric tests that walk the router's home screens with a RouterStandin as the router on the
 * LAN. Each test starts from setUp's home with one listed host, changes only the router values it
 * needs, opens DeviceHomeActivity through openHome, and then waits with waitFor until a screen or
 * the router shows the expected state. Each later screen is built from the intent that the
 * previous screen started, read from Robolectric's shadow, so the test follows the app's own
 * navigation. The static helpers tap, touch and longPress send touch events through the view's
 * root and then advance the main looper, and RouterLanBackupTest also uses tap. tearDown unlists
 * the host and closes the account that the unbind test signs in.
 */
package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.talletia.smartrouter.ConnectDeviceDetailActivity;
import com.talletia.smartrouter.RouterSettingsActivity;
import com.talletia.smartrouter.SetWANActivity;
import com.talletia.smartrouter.activity.RouterCommonActivity;
import com.talletia.smartrouter.fragment.MainRouterFragmentTop;
import com.talletia.smartrouter.fragment.MainRouterFragmentV3;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.talletia.smartrouter.fragment.RouterToolBoxFragment;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.entity.DevHost.RouterHost;
import com.welvitor.homecare.cloud.SignedIn;

import java.util.concurrent.Callable;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/**
 * The router's home, opened from the device list's router entry (DeviceHomeActivity with RouterEntranceFragment)
 * while the phone is on the router's LAN (found by the search, logged in), against the router stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class RouterHomeScreensTest {
    /**
     * Rebuilt in every setUp, so router values set by one test never reach the next.
     */
    RouterStandin lan;
    /**
     * Kept so that tearDown can take the same entry out of the device list again.
     */
    RouterHost host;
    /**
     * Stays null in every test except the unbind one, which is why tearDown checks it before
     * closing.
     */
    SignedIn account; // the unbind test's signed-in cloud; what it changes goes back in tearDown

    @Before
    public void setUp() throws Exception {
        lan = new RouterStandin();
        // The row tests below expect this state to give exactly one device row, named kid-tablet.
        lan.homeWithOneDevice();
        host = lan.listedHost();
    }

    @After
    public void tearDown() {
        // Runs before the next test's setUp lists a host of its own.
        lan.unlist(host);
        if (account != null) {
            account.close();
        }
    }

    @Test
    public void settingsUnbindTheRouterFromTheAccount() throws Exception {
        account = new SignedIn();
        // Puts the router on the user's account in the cloud, so list-hosts returns one router
        // before the unbind and none after it.
        account.cloud.addDevice(account.user, lan.router.oid, "router", "home");
        assertEquals(1, account.get("/api/list-hosts").getAsJsonArray("routers").size());
        // Reports the router as bound; the next lines then expect the settings page to show its
        // unbind row.
        lan.cpe.setBind(true);
        RouterSettingsActivity settings = Robolectric.buildActivity(RouterSettingsActivity.class,
                new Intent().putExtra("oid", lan.router.oid)).setup().get();
        assertEquals(View.VISIBLE, settings.findViewById(R.id.settings_router_unbind).getVisibility());
        settings.findViewById(R.id.settings_router_unbind).performClick();
        // The confirm button of the dialog that the unbind row opens; the same id confirms the
        // block and restart dialogs further down.
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        // Unbinding finishes asynchronously, so this polls the cloud's list until it holds no
        // routers instead of checking it once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return account.get("/api/list-hosts").getAsJsonArray("routers").size() == 0;
            }
        });
    }

    @Test
    public void homeShowsTheDevicesAndADeviceIsRenamedAndBlocked() throws Exception {
        lan.router.set("Device.Host.1", "IfType", "2");   // on Wi-Fi: a wired device's detail hides the block switch
        final DeviceHomeActivity home = openHome();
        // The list and its adapter only appear after the router's host data arrives, so each check
        // is null-guarded and repeated until one item is listed.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) home.findViewById(R.id.view_user_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
        RecyclerView list = (RecyclerView) home.findViewById(R.id.view_user_list);
        // Creates and binds the first row by hand, so its name can be read without waiting for the
        // list to lay out its children.
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("kid-tablet", ((TextView) row.itemView.findViewById(R.id.accessDeviceName)).getText().toString());

        // The row starts the detail screen for a result, so the intent is read with
        // getNextStartedActivityForResult and then used to build ConnectDeviceDetailActivity.
        row.itemView.performClick();
        Intent detail = shadowOf(home).getNextStartedActivityForResult().intent;
        assertEquals(ConnectDeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        ConnectDeviceDetailActivity d = Robolectric.buildActivity(ConnectDeviceDetailActivity.class, detail).setup().get();
        assertEquals("127.0.5.20", ((TextView) d.findViewById(R.id.connectDevIP)).getText().toString());
        // The edit menu item opens the rename dialog; its passwordInput field carries the new
        // name, which the router then stores as the host's Alias.
        d.onOptionsItemSelected(new RoboMenuItem(R.id.name_menu_edit));
        d.editNameDialog.passwordInput.setText("Tablet");
        d.editNameDialog.okButton.performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Tablet".equals(lan.router.get("Device.Host.1", "Alias"));
            }
        });

        assertTrue(d.findViewById(R.id.connectDevBlacklist).isShown());
        d.findViewById(R.id.connectDevBlacklist).performClick(); // block it
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        // Blocking is confirmed by the device's MAC appearing as the router's first ACL entry.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "aa:bb:cc:00:00:01".equals(lan.router.get("Device.Acl.1", "MAC"));
            }
        });
    }

    @Test
    public void homeShowsTheDevicesOfARouterThatGivesNoRates() throws Exception {
        lan.router.set("Device.Connect.1", "UpRate", null);   // only its counters: the page works the rates out
        lan.router.set("Device.Connect.1", "DownRate", null);
        final DeviceHomeActivity home = openHome();
        // Even with both rates removed, the list must still fill with its single device row.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView list = (RecyclerView) home.findViewById(R.id.view_user_list);
                return list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 1;
            }
        });
    }

    /** The router's entry in the device list opens its home. */
    DeviceHomeActivity openHome() {
        // Starts the home from the application context as the device list does; the application's
        // shadow records the intent, so the home is built with the same extras.
        DeviceHomeActivity.startCamerHomeActivity(RuntimeEnvironment.getApplication(), lan.router.oid, RouterEntranceFragment.class);
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(DeviceHomeActivity.class, start).setup().get();
    }

    /**
     * Returns the first attached fragment of type c, or null when none is attached yet; tests call
     * it inside waitFor because tab fragments attach only after their tab is chosen.
     */
    static <T> T fragment(DeviceHomeActivity home, Class<T> c) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        return null;
    }

    @Test
    public void settingsShowWanAndRouterInfoAndRestartTheRouter() throws Exception {
        // These connection values and credentials feed the WAN page, which must then show its
        // PPPoE, Account and Password rows and hide the static block.
        lan.router.set("Device.Connect.1", "Type", "1");
        lan.router.set("Device.Connect.1", "Status", "1");
        lan.router.set("Device.Connect.1", "ErrorDesc", "0");
        lan.router.set("Device.Connect.1", "Username", "isp-user");
        lan.router.set("Device.Connect.1", "Password", "isp-pass");
        // The MAC that the common info page must show in its mac row.
        lan.router.set("Device.DeviceInfo", "MAC", "00:11:22:33:44:55");
        final DeviceHomeActivity home = openHome();
        // The settings menu is only used once the CPE session is online.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lan.cpe.isOnline();
            }
        });
        // The router fragment's settings item must start RouterSettingsActivity with the router's
        // oid as its extra.
        fragment(home, MainRouterFragmentV3.class).myOnOptionsItemSelected(new RoboMenuItem(R.id.camer_setting));
        Intent settingsIntent = shadowOf(home).getNextStartedActivity();
        assertEquals(lan.router.oid, settingsIntent.getStringExtra("oid"));
        final RouterSettingsActivity settings = Robolectric.buildActivity(RouterSettingsActivity.class, settingsIntent).setup().get();

        settings.findViewById(R.id.settings_router_network).performClick();
        Intent wanIntent = shadowOf(settings).getNextStartedActivity();
        final Activity wan = Robolectric.buildActivity(SetWANActivity.class, wanIntent).setup().get();
        // The WAN page fills its fields after the router replies, so this polls for the account
        // name before checking the rows.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "isp-user".equals(((TextView) wan.findViewById(R.id.pppName)).getText().toString());
            }
        });
        // Lays the page out so that rowsShow can check the label each row actually displays.
        RouterToolboxScreensTest.frame();
        RouterToolboxScreensTest.rowsShow(new View[] {wan.findViewById(R.id.wan_set_pppoe_layout), (View) wan.findViewById(R.id.pppName).getParent(),
                wan.findViewById(R.id.layout_PPPoEPassword)}, new String[] {"PPPoE", "Account", "Password"});
        assertTrue(!wan.findViewById(R.id.staticBlock).isShown());

        // The common row opens RouterCommonActivity, which loads the MAC asynchronously in the
        // same way.
        settings.findViewById(R.id.common_layout).performClick();
        final Activity common = Robolectric.buildActivity(RouterCommonActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "00:11:22:33:44:55".equals(((TextView) common.findViewById(R.id.mac_text)).getText().toString());
            }
        });
        RouterToolboxScreensTest.frame();
        RouterToolboxScreensTest.rowsShow(new View[] {common.findViewById(R.id.name_layout), common.findViewById(R.id.mac_layout), common.findViewById(R.id.version_layout)},
                new String[] {"Router name", "00:11:22:33:44:55", "V1.0"});

        // Restart also asks for confirmation; once it is confirmed the router must count exactly
        // one reboot.
        settings.findViewById(R.id.settings_router_restart).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.history_pop_delete).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lan.router.reboots() == 1;
            }
        });
    }

    /** A router that leaves its WAN error field empty: the network page still loads and closes its wait. */
    @Test
    public void wanPageLoadsWhenTheRouterLeavesItsWanErrorEmpty() throws Exception {
        lan.router.set("Device.Connect.1", "Type", "1");
        lan.router.set("Device.Connect.1", "Status", "1");
        lan.router.set("Device.Connect.1", "ErrorDesc", "");
        openHome();
        waitFor(() -> lan.cpe.isOnline());
        // Built without an intent; its wait dialog shows at once and must close after the reply,
        // even with an empty ErrorDesc.
        Robolectric.buildActivity(SetWANActivity.class).setup();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)   // the arrow's picture is drawn
    public void theToolboxTabOpensARouterTool() throws Exception {
        lan.router.set("Device.Auth.1", "Password", "old-pass"); // the router answers the admin tool's probe
        lan.router.set("Device.Auth.1", "EnableGetPassword", "1");
        final DeviceHomeActivity home = openHome();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The toolbox tab is only tried after the router's ability reply has set
                // isHasGetAbility.
                return lan.cpe.isOnline() && fragment(home, MainRouterFragmentV3.class).isHasGetAbility();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                RecyclerView tools = (RecyclerView) home.findViewById(R.id.system_tool);
                // The tools list only exists once the tab is chosen, so the label is tapped again
                // on every poll until a tap is accepted.
                if (tools == null) {
                    tap(home.findViewById(R.id.tab_toolbox_text)); // its label; refused (toast) while the home refreshes its status
                }
                return tools != null && tools.getAdapter().getItemCount() > 0;
            }
        });
        RecyclerView tools = (RecyclerView) home.findViewById(R.id.system_tool);
        View bar = fragment(home, RouterToolBoxFragment.class).view.findViewById(R.id.myToolBar);   // the pale bar under the pale strip
        // The toolbar's plain ColorDrawable must hold exactly router_toolbox_title_color.
        assertEquals(home.getResources().getColor(R.color.router_toolbox_title_color), ((android.graphics.drawable.ColorDrawable) bar.getBackground()).getColor());
        // Uses the first item's own view type, so the holder's click runs that row's handler.
        RecyclerView.ViewHolder tool = tools.getAdapter().createViewHolder(tools, tools.getAdapter().getItemViewType(0));
        tools.getAdapter().bindViewHolder(tool, 0);
        tool.itemView.performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        // The first tool must open one of the smart router's own activities.
        assertTrue(next.getComponent().getClassName().startsWith("com.talletia.smartrouter."));
        android.widget.ImageButton back = (android.widget.ImageButton) RouterToolboxScreensTest.first(bar, android.widget.ImageButton.class);
        // Draws the back button's drawable into a 24x24 bitmap and samples its centre pixel (12,
        // 12). The pixel must be opaque with R+G+B below 3*0x60 = 288: black gives 0 and passes,
        // while a grey of 0x80 per channel gives 384 and fails.
        android.graphics.Bitmap arrow = android.graphics.Bitmap.createBitmap(24, 24, android.graphics.Bitmap.Config.ARGB_8888);
        back.getDrawable().setBounds(0, 0, 24, 24);
        back.getDrawable().draw(new android.graphics.Canvas(arrow));
        int ink = arrow.getPixel(12, 12);   // the arrow dark on the pale bar
        assertTrue(android.graphics.Color.alpha(ink) == 255 && android.graphics.Color.red(ink) + android.graphics.Color.green(ink) + android.graphics.Color.blue(ink) < 3 * 0x60);
        RouterToolboxScreensTest.frame();   // the tab just shown is laid out before a finger finds its arrow
        assertTrue(back.isShown() && back.getWidth() > 0);
        // The back arrow finishes the whole home activity, not just the tab.
        tap(back);
        assertTrue(home.isFinishing());
    }

    /**
     * Depth-first search over v and its descendants that returns true when any TextView's text
     * contains text. For a view that is not a ViewGroup, the loop condition fails at once, so only
     * the view itself is checked.
     */
    public static boolean shows(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            if (shows(((ViewGroup) v).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void theTopologyTabDrawsTheMesh() throws Exception {
        lan.router.set("Device.DeviceInfo", "MAC", "00:11:22:33:44:55");
        // The mesh ability is set before the home opens, so the home's ability request gets it and
        // the topology tab can draw the mesh.
        JsonObject mesh = new JsonObject();
        mesh.addProperty("mesh", 1);
        lan.router.setAbility(mesh);
        final DeviceHomeActivity home = openHome();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lan.cpe.isOnline() && fragment(home, MainRouterFragmentV3.class).isHasGetAbility();
            }
        });
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MainRouterFragmentTop top = fragment(home, MainRouterFragmentTop.class);
                if (top == null) {
                    tap(home.findViewById(R.id.tab_top_text)); // its label; refused (toast) while the home refreshes its status
                }
                // Waits until the tree holds a TextView with the router's MAC, which shows the
                // mesh has been drawn.
                return top != null && shows(top.getView().findViewById(R.id.edit_map_tree_view), "00:11:22:33:44:55");
            }
        });
        RouterToolboxScreensTest.whiteTitle(fragment(home, MainRouterFragmentTop.class).getView());
        View tree = fragment(home, MainRouterFragmentTop.class).getView().findViewById(R.id.edit_map_tree_view);
        // The tab bar is taken as the parent of tab_top_layout.
        View bar = (View) home.findViewById(R.id.tab_top_layout).getParent();
        // Window coordinates: the tree's bottom (its top y plus its height) must not go past the
        // bar's top y. For example, a tree at y 100 with height 400 ends at 500, which passes when
        // the bar starts at 560.
        int[] treeAt = new int[2], barAt = new int[2];
        tree.getLocationInWindow(treeAt);
        bar.getLocationInWindow(barAt);
        assertTrue(tree.isShown() && tree.getHeight() > 0 && treeAt[1] + tree.getHeight() <= barAt[1]);   // above the tab bar
        android.widget.ImageView topTab = home.findViewById(R.id.tab_top);
        // getCurrent gives the drawable for the icon's current state; after switching tabs it must
        // be a different object, or the icon did not change state.
        Object chosen = topTab.getDrawable().getCurrent();   // the chosen tab's icon, then the same icon unchosen
        tap(home.findViewById(R.id.tab_router_text));
        assertTrue(fragment(home, MainRouterFragmentV3.class).isVisible() && !fragment(home, MainRouterFragmentTop.class).isVisible());
        assertTrue(chosen != topTab.getDrawable().getCurrent());
        RouterToolboxScreensTest.whiteTitle(fragment(home, MainRouterFragmentV3.class).getView());
    }

    /** A finger's tap on the middle of v, through its window. */
    public static void tap(View v) {
        touch(v, v.getWidth() / 2f, v.getHeight() / 2f);
    }

    /** A finger's tap on v at (x, y) from its top left, through its window. */
    public static void touch(View v, float x, float y) {
        // Adds the view's window position to (x, y) and sends DOWN and then UP at that point
        // through the root view. Hit testing therefore decides which view gets the tap, so a
        // covered or zero-sized view does not receive it. Both events use the same time t.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_UP}) {
            v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, action, at[0] + x, at[1] + y, 0));
        }
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));   // a tap clicks once its press has shown
    }

    /** A long press where the user holds v (its middle), then the finger lifts. */
    public static void longPress(View v) {
        // Sends DOWN at the view's centre, advances the main looper by the tap timeout and then by
        // the long-press timeout so the view's pending press and long-press callbacks run, and
        // then sends UP at the same point.
        int[] at = new int[2];
        v.getLocationInWindow(at);
        long t = android.os.SystemClock.uptimeMillis();
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        for (int held : new int[] {android.view.ViewConfiguration.getTapTimeout(), android.view.ViewConfiguration.getLongPressTimeout()}) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(held));   // pressed (in a scroll: after a tap's time), then held
        }
        v.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_UP, at[0] + v.getWidth() / 2f, at[1] + v.getHeight() / 2f, 0));
        // Lets the UP and whatever the long press started run before the caller checks the result.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
    }
}
