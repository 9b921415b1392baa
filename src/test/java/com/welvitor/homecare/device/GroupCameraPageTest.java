package com.welvitor.homecare.device;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.MainActivity;
import com.welvitor.homecare.activity.SquareActivity;

import org.junit.Test;

/** A group camera's row opens its square page at the address built from the server's square address and the camera's data (issue 31.5). */
public class GroupCameraPageTest extends CameraFlowBase {
    static final String GROUP = "HN1C11111111111";

    @Test
    public void groupCameraRowOpensItsSquarePage() throws Exception {
        cloud.addDevice(USER, GROUP, "groupcamera", "Shop front");
        MainActivity main = main();
        await(() -> AppApplication.devHostPresenter.getDevHost(GROUP) != null);
        android.support.v7.widget.RecyclerView list = main.deviceFragment.recyclerView;
        int pos = AppApplication.devHostPresenter.getAllDeviceList().indexOf(AppApplication.devHostPresenter.getDevHost(GROUP)) + 1;
        android.support.v7.widget.RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(pos));
        list.getAdapter().bindViewHolder(row, pos);
        row.itemView.findViewById(R.id.item_content_layout).performClick();
        Intent page = awaitStarted(SquareActivity.class);
        assertEquals(cloud.url() + "/groupcamera?oid=" + GROUP + "&name=Shop+front&online=1", page.getStringExtra("url"));
        assertEquals("Shop front", page.getStringExtra("title"));
        SquareActivity square = open(SquareActivity.class, page);   // the title in the toolbar, the loading part over the page
        assertEquals(square.findViewById(R.id.toolbar_actionbar_portrait), square.titleView.getParent());
        assertEquals("Shop front", square.titleView.getText().toString());
        CameraPagesRowsTest.row(square, R.id.empty_view, "Loading…");
    }
}
