// Stand-in for okhttputils' HttpsUtils: builds an SSLSocketFactory and X509TrustManager. Given
// certificates (X.509, PEM or DER streams) are trusted in addition to the system CAs; with no
// certificates the system trust store alone is used. A BKS key store and password, when given,
// supply the client key.
package com.zhy.http.okhttp.https;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public class HttpsUtils {

    public static class SSLParams {
        public SSLSocketFactory sSLSocketFactory;
        public X509TrustManager trustManager;
    }

    public static SSLParams getSslSocketFactory(InputStream[] certificates, InputStream bksFile, String password) {
        try {
            X509TrustManager system = trustManagerFor(null);
            X509TrustManager trustManager = system;
            // With no certificates this stub leaves the system trust store in charge, whereas
            // okhttputils then installs its own trust manager that passes every server chain.
            if (certificates != null && certificates.length > 0) {
                trustManager = new CombinedTrustManager(trustManagerFor(certificateStore(certificates)), system);
            }
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(keyManagers(bksFile, password), new TrustManager[]{trustManager}, null);
            SSLParams params = new SSLParams();
            params.sSLSocketFactory = context.getSocketFactory();
            params.trustManager = trustManager;
            return params;
        } catch (Exception e) {
            throw new IllegalStateException("cannot build SSL parameters", e);
        }
    }

    private static KeyStore certificateStore(InputStream[] certificates) throws Exception {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        int index = 0;
        for (InputStream in : certificates) {
            if (in == null) continue;
            try {
                for (java.security.cert.Certificate cert : factory.generateCertificates(in)) {
                    store.setCertificateEntry("cert" + index++, cert);
                }
            } finally {
                closeQuietly(in);
            }
        }
        if (index == 0) {
            throw new CertificateException("no certificate found in the given streams");
        }
        return store;
    }

    private static X509TrustManager trustManagerFor(KeyStore store) throws Exception {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        for (TrustManager tm : factory.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                return (X509TrustManager) tm;
            }
        }
        throw new IllegalStateException("no X509TrustManager in " + Arrays.toString(factory.getTrustManagers()));
    }

    private static KeyManager[] keyManagers(InputStream bksFile, String password) throws Exception {
        if (bksFile == null || password == null) {
            return null;
        }
        try {
            KeyStore store = KeyStore.getInstance("BKS");
            store.load(bksFile, password.toCharArray());
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(store, password.toCharArray());
            return factory.getKeyManagers();
        } finally {
            closeQuietly(bksFile);
        }
    }

    private static void closeQuietly(InputStream in) {
        try {
            in.close();
        } catch (IOException ignored) {
        }
    }

    /** Trusts a server chain that either the given certificates or the system CAs accept. */
    private static class CombinedTrustManager implements X509TrustManager {
        private final X509TrustManager custom;
        private final X509TrustManager system;

        CombinedTrustManager(X509TrustManager custom, X509TrustManager system) {
            this.custom = custom;
            this.system = system;
        }

        @Override
        public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            system.checkClientTrusted(chain, authType);
        }

        @Override
        public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
            try {
                custom.checkServerTrusted(chain, authType);
            } catch (CertificateException e) {
                system.checkServerTrusted(chain, authType);
            }
        }

        @Override
        public X509Certificate[] getAcceptedIssuers() {
            List<X509Certificate> all = new ArrayList<X509Certificate>(Arrays.asList(custom.getAcceptedIssuers()));
            all.addAll(Arrays.asList(system.getAcceptedIssuers()));
            return all.toArray(new X509Certificate[0]);
        }
    }
}
