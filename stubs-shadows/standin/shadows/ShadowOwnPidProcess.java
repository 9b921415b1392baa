/*
 * Shadow of android.os.Process whose myPid() is this JVM's own process id. Robolectric's default is a
 * made-up number, so code that reads /proc/<myPid()>/status (the app's tracer check) would read some
 * other process of the machine; with the real id it reads its own.
 */
package standin.shadows;

import android.os.Process;

import java.lang.management.ManagementFactory;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowProcess;

@Implements(Process.class)
public class ShadowOwnPidProcess extends ShadowProcess {
    @Implementation
    protected static int myPid() {
        String name = ManagementFactory.getRuntimeMXBean().getName(); // "pid@host"
        return Integer.parseInt(name.substring(0, name.indexOf('@')));
    }
}
