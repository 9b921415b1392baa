/*
 * Shadow of the Qiniu SDK's default zone (AutoZone), which asks Qiniu's own server for the upload host
 * of a token's bucket. Here that question is not asked: every upload goes to the host in upHost, the
 * cloud stand-in on this machine (its form upload at POST /), by http unless the configuration wants https.
 */
package standin.shadows;

import com.qiniu.android.common.AutoZone;
import com.qiniu.android.common.Zone;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AutoZone.class, isInAndroidSdk = false)
public class ShadowQiniuAutoZone {
    /** "host:port" that uploads go to; a test points it at its CloudServer. */
    public static volatile String upHost = "127.0.0.1:18080";

    @Implementation
    protected String upHost(String token, boolean useHttps, String frozenDomain) {
        return (useHttps ? "https://" : "http://") + upHost;
    }

    @Implementation
    protected void preQuery(String token, Zone.QueryHandler complete) {
        complete.onSuccess();
    }

    @Implementation
    protected boolean preQuery(String token) {
        return true;
    }
}
