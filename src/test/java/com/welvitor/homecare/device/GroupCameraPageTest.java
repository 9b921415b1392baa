package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SquareActivity;

import org.junit.Test;

/** A group camera's row opens its square page at the address built from the server's square address and the camera's data. */
public class GroupCameraPageTest extends CameraFlowBase {
    static final String GROUP = "HN1C11111111111";

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")   // a phone's screen
    public void groupCameraRowOpensItsSquarePage() throws Exception {
        cloud.addDevice(USER, GROUP, "groupcamera", "Shop front");
        cloud.addDevice(USER, "HN1C11111111112", "groupcamera", "Yard");
        MainActivity main = main();
        android.support.v7.widget.RecyclerView list = main.deviceFragment.recyclerView;
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        android.view.ViewGroup decor = (android.view.ViewGroup) main.getWindow().getDecorView();   // a new user's guide to the add button, tapped away
        android.view.View guide = decor.getChildAt(decor.getChildCount() - 1);   // none where an earlier test's main screen still holds one
        if (guide instanceof com.welvitor.homecare.view.guideview.GuideView) {
            com.talletia.smartrouter.screens.RouterHomeScreensTest.tap(guide);
        }
        Intent page = null;
        for (String name : new String[] {"Yard", "Shop front"}) {   // a finger on each row's status line (its middle) opens that camera
            await(() -> LayoutJobsTest.row(list, name) != null && ((android.widget.TextView) LayoutJobsTest.row(list, name)
                    .findViewById(R.id.device_state)).getText().toString().equals(main.getString(R.string.online)));
            com.talletia.smartrouter.screens.RouterHomeScreensTest.tap(LayoutJobsTest.row(list, name).findViewById(R.id.device_state));
            page = awaitStarted(SquareActivity.class);
            assertEquals(name, page.getStringExtra("title"));
        }
        assertEquals(cloud.url() + "/groupcamera?oid=" + GROUP + "&name=Shop+front&online=1", page.getStringExtra("url"));
        SquareActivity square = open(SquareActivity.class, page);   // the title in the toolbar, the loading part over the page
        assertEquals(square.findViewById(R.id.toolbar_actionbar_portrait), square.titleView.getParent());
        assertEquals("Shop front", square.titleView.getText().toString());
        CameraPagesRowsTest.row(square, R.id.empty_view, "Loading…");
    }
}
