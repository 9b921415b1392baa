/*
 * Supplies TLS sockets to the Apache HTTP client's scheme registry. They come from one lazily
 * created TLS SSLContext built with the platform's default key managers, trust managers and random
 * source. A single shared instance is exposed through getSocketFactory, and the context inside it
 * is made on the first socket request and reused afterwards. Both socket paths, a fresh connect
 * through connectSocket and layering over an existing socket through the four-argument
 * createSocket, end by handshaking and checking the host name with the default HostnameVerifier,
 * which closes the socket and throws on a mismatch.
 */
package com.welvitor.homecare.utils.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSocket;

import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.scheme.LayeredSocketFactory;
import org.apache.http.conn.scheme.SocketFactory;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class SelfSignedCertsSSLSocketFactory implements LayeredSocketFactory,
        SocketFactory {
    private static final SelfSignedCertsSSLSocketFactory sharedInstance =
            new SelfSignedCertsSSLSocketFactory();

    public static SelfSignedCertsSSLSocketFactory getSocketFactory() {
        return sharedInstance;
    }

    /**
     * Left null until the first socket is requested; only the synchronized getSslContext reads or
     * writes it.
     */
    private SSLContext sslContext = null;

    private SelfSignedCertsSSLSocketFactory() {
    }

    private static SSLContext createSslContext() throws IOException {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null arguments select the default key managers, the default trust managers and the
            // default SecureRandom.
            sslContext.init(null, null, null);
            return sslContext;
        } catch (Exception e) {
            // Any failure, such as an unavailable TLS algorithm, is rethrown as IOException
            // carrying only the original message.
            throw new IOException(e.getMessage());
        }
    }

    /**
     * Synchronized so that concurrent first calls build a single context; a failed build leaves
     * the field null, so the next call tries again.
     */
    private synchronized SSLContext getSslContext() throws IOException {
        if (sslContext == null)
            sslContext = createSslContext();
        return sslContext;
    }

    private static void verifyHostname(SSLSocket socket, String host) throws IOException {
        // The handshake runs first so that the session holds the peer certificates the verifier
        // inspects.
        socket.startHandshake();
        // Uses the process-wide default verifier, so replacing HttpsURLConnection's default also
        // changes this check.
        if (!HttpsURLConnection.getDefaultHostnameVerifier().verify(host, socket.getSession())) {
            socket.close();
            throw new SSLPeerUnverifiedException("Hostname " + host + " not verified");
        }
    }

    @Override
    public Socket connectSocket(Socket socket, String host, int port,
            InetAddress localAddress, int localPort, HttpParams httpParams)
                    throws IOException, UnknownHostException,
                    ConnectTimeoutException {
        // Both values come from the HttpParams; SslHttpStack sets the connect timeout to 5000 ms
        // and the read timeout to the request's timeout.
        int connTimeout = HttpConnectionParams.getConnectionTimeout(httpParams);
        int soTimeout = HttpConnectionParams.getSoTimeout(httpParams);
        SSLSocket sslSocket = null;
        InetSocketAddress remoteAddress = new InetSocketAddress(host, port);
        // A passed-in socket is cast to SSLSocket, so it must come from this factory's
        // createSocket(); any other socket type throws ClassCastException.
        if (socket != null)
            sslSocket = (SSLSocket) socket;
        else
            sslSocket = (SSLSocket) createSocket();

        // Bind locally only when a local address or port was requested.
        if (localAddress != null || localPort > 0) {
            // A negative port becomes 0, which lets the system pick a free local port.
            localPort = localPort < 0 ? 0 : localPort;
            InetSocketAddress isa = new InetSocketAddress(localAddress,
                    localPort);
            sslSocket.bind(isa);
        }
        sslSocket.connect(remoteAddress, connTimeout);
        sslSocket.setSoTimeout(soTimeout);
        verifyHostname(sslSocket, host);
        return sslSocket;
    }

    @Override
    public Socket createSocket() throws IOException {
        return getSslContext().getSocketFactory().createSocket();
    }

    @Override
    public boolean isSecure(Socket socket) throws IllegalArgumentException {
        // Reports every socket as secure without inspecting the argument.
        return true;
    }

    @Override
    public Socket createSocket(Socket socket, String host, int port,
            boolean autoClose) throws IOException, UnknownHostException {
        // Layers TLS over an already connected socket; autoClose decides whether closing the TLS
        // socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket) getSslContext().getSocketFactory().createSocket(
                socket, host, port, autoClose);
        verifyHostname(sslSocket, host);
        return sslSocket;
    }

    @Override
    public boolean equals(Object obj) {
        // Matches any object of exactly this class; hashCode uses the class hash so that equal
        // objects share a hash.
        return ((obj != null) && obj.getClass().equals(
                SelfSignedCertsSSLSocketFactory.class));
    }

    @Override
    public int hashCode() {
        return SelfSignedCertsSSLSocketFactory.class.hashCode();
    }
}
