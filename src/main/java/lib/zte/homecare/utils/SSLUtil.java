/*
 * Lazily builds and caches SSL parameters from HttpsUtils with no certificate streams or key
 * material, returning null until the SDK context exists; setSslParams replaces the cached value,
 * and passing null forces a rebuild on the next call.
 */
package lib.zte.homecare.utils;

import com.zhy.http.okhttp.https.HttpsUtils;

import lib.zte.homecare.ZTEHomecareSDK;

/**
 * 此类描述的是：获取默认SSL参数
 */
public class SSLUtil {

	public static HttpsUtils.SSLParams sslParams;

	public static HttpsUtils.SSLParams getSslParams() {

		if (sslParams == null) {
			if (ZTEHomecareSDK.getContext() == null) {
				return sslParams;
			}
			sslParams = HttpsUtils.getSslSocketFactory(null, null, null);
		}
		return sslParams;
	}

	public static void setSslParams(HttpsUtils.SSLParams sslParams) {
		SSLUtil.sslParams = sslParams;
	}
}
