/*
 * Adapts Apache HttpClient's SSLSocketFactory so that every socket it creates comes from its own
 * TLS SSLContext, which is set up with a SocketFactoryTrustManager.
 */
package com.welvitor.homecare.utils;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

import unnamed.SocketFactoryTrustManager;

/**
 * 使用自定义TrustManager的SSLSocketFactory
 */
public class MySSLSocketFactory extends SSLSocketFactory {

    /**
     * This initializer runs after super() and before the constructor body, so the context exists
     * when init is called.
     */
    SSLContext sslContext = SSLContext.getInstance("TLS");

    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        SocketFactoryTrustManager tm = new SocketFactoryTrustManager(this);
        // Null key managers and a null random source leave those to the installed providers'
        // defaults.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
                               boolean autoClose) throws IOException, UnknownHostException {
        // Wraps an existing socket in TLS for the given host and port; autoClose decides whether
        // closing it closes the inner socket.
        return sslContext.getSocketFactory().createSocket(socket, host, port,
                autoClose);
    }

    @Override
    public Socket createSocket() throws IOException {

        return sslContext.getSocketFactory().createSocket();
    }


}
