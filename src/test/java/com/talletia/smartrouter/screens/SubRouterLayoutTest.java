/*
 * Checks, on a 360 by 640 dp screen with text measured by real fonts, that the sub-router page
 * shows two attached devices between its toolbar and its tab bar, and shows each of its three tabs
 * as an image above a label. It reuses SubRouterPageTest as a fixture: setUp and tearDown hand
 * over to it, so the mesh node, the listed host and the page-opening path all come from there. The
 * test itself only adds the two device entries to lan.router before calling sub.openPage().
 */
package com.talletia.smartrouter.screens;

import static com.talletia.smartrouter.RouterStandin.waitFor;
import static com.talletia.smartrouter.screens.RouterAndQrLayoutsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talletia.smartrouter.activity.SubRouteFrameActivity;
import com.welvitor.homecare.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The sub-router page lists its attached devices under its title, above a bar of three tabs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)   // text measured with real fonts
public class SubRouterLayoutTest {
    final SubRouterPageTest sub = new SubRouterPageTest();

    @Before
    public void setUp() throws Exception {
        sub.setUp();
    }

    @After
    public void tearDown() {
        sub.tearDown();
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void listsBothDevicesAtFullSizeAboveThreeTabs() throws Exception {
        String[] names = {"tv", "laptop"};
        for (int i = 0; i < 2; i++) {   // two devices attached to the sub-router, as the controller lists them
            for (String[] kv : new String[][] {{"HostName", names[i]}, {"MacAddr", "aa:bb:cc:00:01:0" + i}, {"IpAddr", "127.0.5.3" + i},
                    {"AssocTime", "60"}, {"AccessType", "1"}, {"BytesSend", "100"}, {"BytesRecv", "200"}}) {
                // Every entry is written before openPage, so lan.router already holds it when the
                // page is built.
                sub.lan.router.set("Device.TopoAccessDev." + SubRouterPageTest.SUB_MAC + "." + (i + 1), kv[0], kv[1]);
            }
        }
        final SubRouteFrameActivity page = sub.openPage();
        final RecyclerView list = (RecyclerView) page.findViewById(R.id.view_user_list);
        // A positive height on the second row shows that layout has run; before that, every size
        // checked below would still read zero.
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(1).getHeight() > 0);
        View toolbar = page.toolbar;
        assertTrue(page.titleView.getParent() == toolbar && page.titleView.isShown() && page.titleView.getHeight() > 0);
        assertEquals("upstairs", page.titleView.getText().toString());
        View bar = (View) page.findViewById(R.id.tab_router).getParent().getParent();
        for (int i = 0; i < 2; i++) {
            View row = list.getChildAt(i);
            TextView name = (TextView) row.findViewById(R.id.accessDeviceName);
            // A row bottom no lower than the list height means the row is not cut off by the list.
            assertTrue(name.isShown() && name.getHeight() > 0 && row.getBottom() <= list.getHeight());
            assertTrue(top(toolbar) + toolbar.getHeight() <= top(row) && top(row) + row.getHeight() <= top(bar));   // under the title, above the tabs
            assertEquals(names[i], name.getText().toString());
        }
        // The page's findViewById returns the first matching view it meets, so this proves no
        // other accessDeviceName view comes before the first row.
        assertEquals(list.getChildAt(0).findViewById(R.id.accessDeviceName), page.findViewById(R.id.accessDeviceName));   // none on the page
        // Each entry holds the tab's image id, its label id and the string resource its label must
        // show.
        int[][] tabs = {{R.id.tab_router, R.id.tab_router_text, R.string.sub_router_tab_router},
                {R.id.topological_graph, R.id.topological_graph_text, R.string.sub_router_tab_topology},
                {R.id.tool_box, R.id.tool_box_text, R.string.sub_router_tab_toolbox}};
        for (int[] tab : tabs) {
            ImageView image = (ImageView) page.findViewById(tab[0]);
            TextView word = (TextView) page.findViewById(tab[1]);
            assertTrue(image.isShown() && image.getHeight() > 0 && image.getDrawable() != null && word.isShown() && word.getHeight() > 0);
            // The image starts inside the bar, the label starts below the image's bottom, and both
            // share one parent.
            assertTrue(top(bar) <= top(image) && top(image) + image.getHeight() <= top(word) && word.getParent() == image.getParent());
            assertEquals(page.getString(tab[2]), word.getText().toString());
        }
        // The bar's bottom edge must lie within the root view's height, so the whole bar is on
        // screen.
        assertTrue(top(bar) + bar.getHeight() <= bar.getRootView().getHeight());   // on screen
    }
}
