/*
 * Sets up a home network with lan.router as mesh controller, one mesh node named "upstairs" at
 * SUB_MAC, and a RouterDevice for that node with its lamp on. openPage drives the app the way a
 * user would: it opens the router's device home, waits for abilities, goes to the topology tab,
 * clicks the node showing SUB_MAC, and builds SubRouteFrameActivity from the intent that click
 * starts. The test then switches tabs, checking the pager position and the title each time. Next
 * it opens the lamp screen from the toolbox grid and turns the lamp off, then on, each time
 * waiting until the sub device holds the new value. SubRouterLayoutTest reuses setUp, openPage and
 * tearDown.
 */
package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.google.gson.JsonObject;
import com.talletia.smartrouter.RouterExtendLampActivity;
import com.talletia.smartrouter.RouterStandin;
import com.talletia.smartrouter.activity.SubRouteFrameActivity;
import com.talletia.smartrouter.fragment.MainRouterFragmentTop;
import com.talletia.smartrouter.fragment.MainRouterFragmentV3;
import com.talletia.smartrouter.fragment.RouterEntranceFragment;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DeviceHomeActivity;
import com.welvitor.homecare.entity.DevHost.RouterHost;

import java.util.concurrent.Callable;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.RouterDevice;

/**
 * The sub-router page, opened from a sub-router node of the mesh topology, switches tabs through its tab
 * images, and its toolbox's lamp tile turns the sub-router's lamp off and on (through the mesh controller's
 * Device.TopoLight.<MAC>). The router stand-in pauses frames, so a page's window is attached (and its pager fills) only as
 * the looper runs on.
 */
@RunWith(RobolectricTestRunner.class)
public class SubRouterPageTest {
    /**
     * Used as MeshNode.1's MAC, as the sub device's own MAC, and as the text openPage looks for in
     * the topology tree, so all three uses must stay equal.
     */
    static final String SUB_MAC = "00:11:22:33:44:66";
    RouterStandin lan;
    RouterDevice sub;
    RouterHost host;

    @Before
    public void setUp() throws Exception {
        lan = new RouterStandin();
        lan.homeWithOneDevice();
        lan.router.set("Device.DeviceInfo", "MAC", "00:11:22:33:44:55");
        lan.router.set("Device.MeshNode.1", "Oid", "S00001");
        lan.router.set("Device.MeshNode.1", "MAC", SUB_MAC);
        lan.router.set("Device.MeshNode.1", "IPAddress", "127.0.5.2");
        lan.router.set("Device.MeshNode.1", "HostName", "upstairs");
        // meshOf(lan.router) links this device to the controller; the lamp test later reads its
        // Device.Led value directly.
        sub = new RouterDevice("S00001", "R100", "V1.0", "admin", "admin").meshOf(lan.router);
        sub.set("Device.DeviceInfo", "MAC", SUB_MAC);
        sub.set("Device.Led", "EnableLEDCfg", "true");
        JsonObject mesh = new JsonObject();
        mesh.addProperty("mesh", 1);
        // The controller reports {"mesh":1} as its ability; openPage's first wait needs the home
        // fragment to have fetched abilities.
        lan.router.setAbility(mesh);
        // Listed last, after every value above is set; tearDown unlists this same host.
        host = lan.listedHost();
    }

    @After
    public void tearDown() {
        lan.unlist(host);
    }

    /**
     * Scans the fragments the manager holds right now and returns the first instance of c, or null
     * if there is none, so a caller polling during start-up must allow for null.
     */
    static <T> T fragment(DeviceHomeActivity home, Class<T> c) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (c.isInstance(f)) {
                return c.cast(f);
            }
        }
        return null;
    }

    /**
     * Depth-first, parent before children: the first TextView whose text contains the given text
     * wins, so a label holding SUB_MAC among other words still matches. Views that are neither a
     * matching TextView nor a ViewGroup return null.
     */
    static View showing(View v, String text) {
        if (v instanceof TextView && ((TextView) v).getText().toString().contains(text)) {
            return v;
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View found = showing(((ViewGroup) v).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The sub-router page as the router home's topology opens it from the sub-router's node, its three pages made. */
    SubRouteFrameActivity openPage() throws Exception {
        // This only records the start intent on the application. The next line takes it with
        // getNextStartedActivity, so no other activity may be started between the two lines.
        DeviceHomeActivity.startCamerHomeActivity(RuntimeEnvironment.getApplication(), lan.router.oid, RouterEntranceFragment.class);
        final DeviceHomeActivity home = Robolectric.buildActivity(DeviceHomeActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup().get();
        // Both the cloud link being online and the abilities being fetched are needed before the
        // topology tab can be used.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return lan.cpe.isOnline() && fragment(home, MainRouterFragmentV3.class).isHasGetAbility();
            }
        });
        // A one-element array lets the anonymous Callable pass the found node out, since captured
        // locals must be effectively final.
        final View[] node = new View[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                MainRouterFragmentTop top = fragment(home, MainRouterFragmentTop.class);
                if (top == null) {
                    // The click is retried on every poll until the topology fragment exists.
                    home.findViewById(R.id.tab_top_layout).performClick();   // refused while the home refreshes its status
                    return false;
                }
                node[0] = showing(top.getView().findViewById(R.id.edit_map_tree_view), SUB_MAC);
                return node[0] != null;
            }
        });
        // Clicking the node's text view must start SubRouteFrameActivity; the started intent is
        // then built as a real activity.
        node[0].performClick();
        Intent open = shadowOf(home).getNextStartedActivity();
        assertEquals(SubRouteFrameActivity.class.getName(), open.getComponent().getClassName());
        final SubRouteFrameActivity page = Robolectric.buildActivity(SubRouteFrameActivity.class, open).setup().get();
        waitFor(new Callable<Boolean>() {   // frames run: the window is attached, the pager makes its three pages
            public Boolean call() {
                // These two fields serve as signs that the pager has made the toolbox page's view
                // and the topology page's handler.
                return page.toolboxFragment.getView() != null && page.topographFragment.handler != null;
            }
        });
        return page;
    }

    @Test
    public void subRouterPageTabsAndToolboxLampOffAndOn() throws Exception {
        final SubRouteFrameActivity page = openPage();
        // Each tab image click sets the pager item and the title. Topology shows
        // sub_router_topbtn, router shows the node's HostName "upstairs", and toolbox shows
        // router_toolbox_title.
        page.findViewById(R.id.topological_graph).performClick();
        assertEquals(SubRouteFrameActivity.TAB_TOPGRAPH, page.viewPager.getCurrentItem());
        assertEquals(page.getString(R.string.sub_router_topbtn), page.titleView.getText().toString());
        page.findViewById(R.id.tab_router).performClick();
        assertEquals(SubRouteFrameActivity.TAB_ROUTER, page.viewPager.getCurrentItem());
        assertEquals("upstairs", page.titleView.getText().toString());
        page.findViewById(R.id.tool_box).performClick();   // the tab image's android:onClick
        assertEquals(SubRouteFrameActivity.TAB_TOOLBOX, page.viewPager.getCurrentItem());
        assertEquals(page.getString(R.string.router_toolbox_title), page.titleView.getText().toString());

        final GridView grid = (GridView) page.toolboxFragment.getView().findViewById(R.id.grid_view);
        final View[] tile = new View[1];
        // The grid's adapter may fill in later, so the test polls until a tile shows the lamp
        // label.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                tile[0] = showing(grid, page.getString(R.string.router_extend_lamp));
                return tile[0] != null;
            }
        });
        View row = tile[0];
        // Climbs from the matched TextView to the grid's direct child, because getPositionForView
        // and performItemClick take the row view, not an inner label.
        while (row.getParent() != grid) {
            row = (View) row.getParent();
        }
        int position = grid.getPositionForView(row);
        // Passes the same position and item id the grid would, so the grid's item listener gets
        // the call as it would from a tap.
        grid.performItemClick(row, position, grid.getItemIdAtPosition(position));
        Intent lampIntent = shadowOf(page).getNextStartedActivity();
        assertEquals(RouterExtendLampActivity.class.getName(), lampIntent.getComponent().getClassName());
        RouterExtendLampActivity lamp = Robolectric.buildActivity(RouterExtendLampActivity.class, lampIntent).setup().get();
        final ToggleButton toggle = (ToggleButton) lamp.findViewById(R.id.settings_router_lamp_toggle);
        final View lampLayout = lamp.findViewById(R.id.settings_router_lamp_layout);
        waitFor(new Callable<Boolean>() {   // the sub-router's lamp read through the controller: on
            public Boolean call() {
                return lampLayout.getVisibility() == View.VISIBLE && toggle.isChecked();
            }
        });
        // The first click turns the lamp off, so sub must hold "false"; the second turns it back
        // on, "true".
        for (final String state : new String[]{"false", "true"}) {   // off, then on again
            toggle.performClick();
            waitFor(new Callable<Boolean>() {   // the sub-router holds it and the page has its answer (progress closed)
                public Boolean call() {
                    return state.equals(sub.get("Device.Led", "EnableLEDCfg")) && !ShadowDialog.getLatestDialog().isShowing();
                }
            });
            assertEquals(Boolean.valueOf(state), toggle.isChecked());
        }
    }
}
