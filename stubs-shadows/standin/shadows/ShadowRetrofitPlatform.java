/*
 * Shadow of Retrofit's platform (retrofit2.Platform). On a device Retrofit hands a call's answer to
 * the main thread; on the JVM that runs the tests it picks its plain-Java platform, which hands it
 * over on OkHttp's own thread, where a screen that shows the answer may not touch its views. With
 * this shadow (a test class's @Config, with instrumentedPackages "retrofit2.Platform") answers are
 * posted to the main looper, as on a device.
 */
package standin.shadows;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "retrofit2.Platform", isInAndroidSdk = false)
public class ShadowRetrofitPlatform {
    @Implementation
    protected Executor defaultCallbackExecutor() {
        return r -> new Handler(Looper.getMainLooper()).post(r);
    }
}
