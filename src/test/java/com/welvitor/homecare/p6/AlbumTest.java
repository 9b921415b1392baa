package com.welvitor.homecare.p6;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.Button;

import com.welvitor.homecare.R;
import com.welvitor.homecare.activity.ImageViewer;
import com.welvitor.homecare.entity.PhoneImageListData;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** P6: a phone snapshot full screen, deleted from the viewer; the caller learns what went. */
@RunWith(RobolectricTestRunner.class)
public class AlbumTest {

    File snapshot(String name) throws Exception {
        File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(f);
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return f;
    }

    @Test
    public void snapshotIsShownAndDeletedFromTheViewer() throws Exception {
        File f = snapshot("homecare-snap-2026-12-16-10-20-30.jpg");
        ArrayList<PhoneImageListData> sources = new ArrayList<>();
        sources.add(new PhoneImageListData(f.getPath(), "2026-12-16", "2026-12-16 10:20:30", "10:20", 0));
        ActivityController<ImageViewer> c = Robolectric.buildActivity(ImageViewer.class,
                new Intent(RuntimeEnvironment.getApplication(), ImageViewer.class).putExtra("sources", sources).putExtra("index", 0));
        ImageViewer viewer = c.setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        viewer.findViewById(R.id.ly_delete).performClick();
        ((Button) viewer.bottomDialog.getContentView().findViewById(R.id.history_pop_delete)).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(f.exists());
        viewer.finish();
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        assertEquals(1, ((ArrayList<?>) shadowOf(viewer).getResultIntent().getSerializableExtra("data")).size());
    }
}
