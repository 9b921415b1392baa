package lib.zte.homecare.utils;

import com.zhy.http.okhttp.https.HttpsUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import lib.zte.homecare.ZTEHomecareSDK;
import lib.zte.homecare.entity.BlowfishECB;
import lib.zte.homecare.entity.CertificateResouce;
import lib.zte.homecare.znative.CylaRo;

/**
 * 此类描述的是：获取自定义证书
 */
public class MySSLUtil {

	public static HttpsUtils.SSLParams sslParams;

	public static HttpsUtils.SSLParams getSslParams() {

		// Built once, on first use. Until the SDK context is set this returns null. The
		// certificate bundle from CylaRo is Blowfish-ECB decrypted, unzipped and passed as one
		// stream. Calling setSslParams(null) forces a rebuild.
		if (sslParams == null) {
			if (ZTEHomecareSDK.getContext() == null) {
				return sslParams;
			}
            BlowfishECB ecb=new BlowfishECB(CylaRo.getInstence().getBlowfishKey());
            String certificateResouce = CertificateResouce.decompressForZip(ecb.decryptByte(CylaRo.getInstence().getCertificateResouce()));
            HttpsUtils.SSLParams params = HttpsUtils.getSslSocketFactory(new InputStream[]{new ByteArrayInputStream(certificateResouce.getBytes())}, null, null);
            sslParams = params;
        }
         return sslParams;
     }

     public static void setSslParams(HttpsUtils.SSLParams sslParams) {
         MySSLUtil.sslParams = sslParams;
     }
 }
