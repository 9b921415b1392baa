package lib.zte.homecare.net.cloud;

import com.welvitor.homecare.utils.Log.LogUtils;

import java.io.IOException;

import lib.zte.homecare.logging.HomecareLog;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each cloud call (method, url, status, time taken) while SDK logcat output is on. Bodies
 * are not logged, since they may carry tokens.
 */
public class LogInterceptor implements Interceptor {
    public static final String TAG = "CloudRpc";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        if (!HomecareLog.isLogcatEnabled()) {
            return chain.proceed(request);
        }
        long start = System.nanoTime();
        LogUtils.logd(TAG, "--> " + request.method() + " " + request.url());
        try {
            Response response = chain.proceed(request);
            LogUtils.logd(TAG, "<-- " + response.code() + " " + request.url() + " ("
                    + (System.nanoTime() - start) / 1000000L + " ms)");
            return response;
        } catch (IOException e) {
            LogUtils.loge(TAG, "<-- failed " + request.url(), e);
            throw e;
        }
    }
}
