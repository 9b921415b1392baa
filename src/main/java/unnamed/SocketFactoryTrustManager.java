package unnamed;

import com.welvitor.homecare.utils.MySSLSocketFactory;

import java.security.cert.X509Certificate;

import javax.net.ssl.X509TrustManager;

/** MySSLSocketFactory's own TrustManager: accepts every certificate chain. */
public class SocketFactoryTrustManager implements X509TrustManager {
    final MySSLSocketFactory factory;

    public SocketFactoryTrustManager(MySSLSocketFactory factory) {
        this.factory = factory;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) {
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return new X509Certificate[0];
    }
}
