/*
 * Builds the app's launcher activity, or the class named by the screen.activity system property,
 * draws its decor view into a bitmap and saves it as a PNG. A CloudServer runs for the whole test
 * and is stopped in the outer finally block, even when building the activity fails. The screen
 * qualifier fixes the size: 360 by 640 dp at xhdpi is 720 by 1280 pixels.
 */
package com.welvitor.homecare;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import standin.CloudServer;

/**
 * The start command (README): the app in Robolectric, the manifest's Application first, then the
 * launcher activity, or the one named by -Dscreen.activity; writes target/screenshots/NAME.png.
 * Not in the default run: mvn test -Dtest=ScreenTest [-Dscreen.activity=com.welvitor.homecare.activity.X]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScreenTest {
    @Test
    public void startAndDrawScreen() throws Exception {
        CloudServer cloud = new CloudServer();
        // Started before any activity is built.
        cloud.start(0);
        try {
            String name = System.getProperty("screen.activity", "");
            Intent intent;
            // A property that is empty or starts with "$" counts as not given, so the manifest's
            // launcher activity is used instead.
            if (name.isEmpty() || name.startsWith("$")) {
                intent = RuntimeEnvironment.getApplication().getPackageManager()
                        .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
                assertNotNull("no launcher activity in the manifest", intent);
                // Taken from the launch intent so that the Class.forName call below serves both
                // branches.
                name = intent.getComponent().getClassName();
            } else {
                // An unknown class name makes Class.forName throw, which fails the test before
                // anything is drawn.
                intent = new Intent(RuntimeEnvironment.getApplication(), Class.forName(name));
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
            // setup() runs create, start and resume; visible() attaches the window so the decor
            // view is laid out and has a size.
            Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
            View root = activity.getWindow().getDecorView();
            // Bitmap.createBitmap rejects a zero width or height, so each side is at least 1
            // pixel; in practice this screen gives 720 by 1280.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File dir = new File("target/screenshots");
            dir.mkdirs();
            // The file is named after the class's simple name, so running again for the same
            // activity overwrites it.
            File png = new File(dir, cls.getSimpleName() + ".png");
            FileOutputStream out = new FileOutputStream(png);
            try {
                // PNG is lossless, so the quality value of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
            System.out.println("screen written: " + png.getAbsolutePath());
            assertTrue(png.length() > 0);
        } finally {
            cloud.stop();
        }
    }
}
