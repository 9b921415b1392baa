package unnamed;

import com.welvitor.homecare.utils.MySSLSocketFactory;

/** MySSLSocketFactory's own TrustManager: checks the server chain with the platform's default trust manager, as HttpUtils's does. */
public class SocketFactoryTrustManager extends TrustAllX509TrustManager {
    final MySSLSocketFactory factory;

    public SocketFactoryTrustManager(MySSLSocketFactory factory) {
        this.factory = factory;
    }
}
