package com.welvitor.homecare.diagnosis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.welvitor.homecare.AppApplication;
import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.DiagnoseActivity;
import com.welvitor.homecare.entity.GlobalLog;
import com.welvitor.homecare.ui.networkdiagn.NetworkDiagnActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** P13: the network diagnosis radar and the app/network/player log screen. */
@RunWith(RobolectricTestRunner.class)
public class DiagnosisScreensTest {

    @Test
    public void radarIsReadyAndOffWifiATapOnlyAsksFirst() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NetworkDiagnActivity.class)
                .putExtra(NetworkDiagnActivity.INPUT_CAMERA, AppApplication.experience_camera);
        NetworkDiagnActivity screen = Robolectric.buildActivity(NetworkDiagnActivity.class, intent).setup().get();
        assertEquals(View.VISIBLE, screen.radarStartView.getVisibility());
        assertTrue(screen.radarTopView.isClickable());
        screen.networkType = "4G";
        screen.radarTopView.performClick();
        assertTrue(screen.confirmDialog.alertDialog.isShowing());
        assertTrue(screen.radarTopView.isClickable());   // still ready: nothing started
    }

    @Test
    public void logScreenCopiesARowAndHeadersFoldTheLists() {
        GlobalLog.networkResponse.put("/api/server-info", "{\"status\":\"ok\"}");
        DiagnoseActivity screen = Robolectric.buildActivity(DiagnoseActivity.class).setup().get();
        ListView network = (ListView) screen.findViewById(R.id.network_list);
        network.getOnItemLongClickListener().onItemLongClick(network, null, 0, 0);
        ClipboardManager clip = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getText().toString().contains("{\"status\":\"ok\"}"));
        screen.findViewById(R.id.app).performClick();
        assertFalse(screen.findViewById(R.id.app_list).isShown());
    }
}
