/*
 * Builds a Retrofit instance for each of the four cloud API groups and rebuilds them all when the
 * base URL changes. createRetrofit uses the configured base URL when it is non-empty. Otherwise it
 * falls back to the server-info URL for that group: the IFTTT URL for linkage and scene, and the
 * home-host URL for home host and query. Every client shares the logging interceptor, SSLUtil's
 * socket factory and trust manager, and the hostnameVerifier field.
 */
package lib.zte.homecare.net.cloud;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.peltelin.LogSwitch;

import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

import com.welvitor.homecare.utils.Log.LogUtils;
import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.net.cloud.common.CloudRpcWithQuery;
import lib.zte.homecare.net.cloud.common.CloudRpcWithQueryImpl;
import lib.zte.homecare.net.cloud.homehost.CloudRpcHomeHost;
import lib.zte.homecare.net.cloud.homehost.CloudRpcHomeHostImpl;
import lib.zte.homecare.net.cloud.locklink.CloudRpcLinkage;
import lib.zte.homecare.net.cloud.locklink.CloudRpcLinkageImpl;
import lib.zte.homecare.net.cloud.scene.CloudRpcScene;
import lib.zte.homecare.net.cloud.scene.CloudRpcSceneImpl;
import lib.zte.homecare.utils.SSLUtil;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Cloud Rpc Basic Communication driver
 */

public class CloudRpc {
    public static final String TAG = "CloudRpc";
    public CloudRpcLinkage linkageAPI;
    public CloudRpcHomeHost homeHostAPI;
    public CloudRpcScene sceneAPI;
    public CloudRpcWithQuery withQueryAPI;
    /**
     * An empty string means each API group uses its own server-info URL instead of one shared
     * base.
     */
    public String baseUrl;
    /**
     * getExcludedHosts is read on every verification, so replacing this array affects later
     * handshakes without rebuilding the clients.
     */
    public static String[] excludedHosts = new String[0];

    public CloudRpc(String baseURL) {
        this.baseUrl = baseURL;
        initApis();
    }

    public static String[] getExcludedHosts() {
        return excludedHosts;
    }

    private void initApis() {
        // Server info is read on every rebuild, so a base-URL change also picks up the current
        // per-group URLs.
        linkageAPI = new CloudRpcLinkageImpl(createRetrofit(ZTEHomecareSDK.getServerInfo().getIFTTTURL()));
        homeHostAPI = new CloudRpcHomeHostImpl(createRetrofit(ZTEHomecareSDK.getServerInfo().getHomehostURL()));
        sceneAPI = new CloudRpcSceneImpl(createRetrofit(ZTEHomecareSDK.getServerInfo().getIFTTTURL()));
        withQueryAPI = new CloudRpcWithQueryImpl(
                createRetrofit(ZTEHomecareSDK.getServerInfo().getHomehostURL()));
    }


    private Retrofit createRetrofit(String defaultURL) {
        OkHttpClient client = createHttpClient();
        // A failed client build yields a null Retrofit, which is passed on to the API
        // implementation as is.
        if (client == null) {
            return null;
        } else {
            return new Retrofit.Builder()
                    .baseUrl(baseUrl.length() > 0 ? baseUrl : defaultURL)
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(new Handler(Looper.getMainLooper())::post)   // answers reach the main thread, as Retrofit posts them on a device
                    .client(client)
                    .build();
        }
    }

    private OkHttpClient createHttpClient() {
        OkHttpClient okHttpClient = null;
        try {
            // The hostnameVerifier field below is assigned by its initializer before the
            // constructor body runs initApis, so it is already set here.
            okHttpClient = new OkHttpClient.Builder()
                    .addInterceptor(new LogInterceptor())
                    .sslSocketFactory(SSLUtil.getSslParams().sSLSocketFactory, SSLUtil.getSslParams().trustManager)
                    .hostnameVerifier(hostnameVerifier)
                    .build();
        } catch (Exception e) {
            // Any exception while building, such as from SSLUtil, is swallowed and reported only
            // as the null return value.
            if (LogSwitch.isLogOn)
                e.printStackTrace();
        }
        return okHttpClient;
    }

    public void setBaseURL(String url) {
        String oldURL = baseUrl;
        baseUrl = url;
        // Rebuilds only on a real change: setting the same URL twice rebuilds once. equals needs
        // the current baseUrl to be non-null.
        if (!oldURL.equals(url)) {
            initApis();
        }
    }

    public final HostnameVerifier hostnameVerifier = new HostnameVerifier() {
        @Override
        public boolean verify(String hostname, SSLSession session) {
            // Logs every hostname checked during the TLS handshake.
            LogUtils.logd(TAG, "verify hostname: " + hostname);
            if (TextUtils.isEmpty(hostname)) {
                return false;
            }
            List<String> excludeHosts = Arrays.asList(getExcludedHosts());
            // Listed hosts are matched by exact string and refused even when their certificate
            // would pass.
            if (excludeHosts.contains(hostname)) {
                return false;
            }
            // the host must still match the server certificate
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

}
